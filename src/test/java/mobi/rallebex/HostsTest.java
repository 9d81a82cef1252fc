/*
 * Tests Hosts parsing: named sections kept in order together with their marker lines, the update
 * date and md5, a round trip through persist and load, a section of 5000 lines, and text that has
 * no sections.
 */
package mobi.rallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HostsTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesSectionsDateAndMd5AndPersists() throws Exception {
        // The added Mobile section uses "# Start" and "# End" markers, unlike the "#Ads START"
        // form, and both forms must be parsed.
        Hosts hosts = new Hosts("site", UpdateHostsTest.SITE_HOSTS + "# Start Mobile\n127.0.0.1 m.example\n# End\n");
        // Sections come back in the order of the text, so the map keeps insertion order.
        assertEquals(Arrays.asList("Ads", "Track", "Mobile"), new ArrayList<String>(hosts.sections.keySet()));
        assertEquals("#Ads START\n127.0.0.1 ads.example\n#Ads END\n", hosts.sections.get("Ads"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 10:00"), hosts.updateDate);
        assertEquals("bdae3840bbc39e5908d6331752e07120", hosts.md5);

        File snapshot = folder.newFile();
        hosts.persist(app, snapshot);
        Hosts loaded = Hosts.load(app, snapshot);
        assertEquals(hosts.md5, loaded.md5);
        assertEquals(hosts.updateDate, loaded.updateDate);
        assertEquals(hosts.sections, loaded.sections);
    }

    @Test
    public void parsesASectionOfThousandsOfEntries() {
        StringBuilder section = new StringBuilder("#Ads START\n");
        for (int i = 0; i < 5000; i++) {
            section.append("127.0.0.1 ads").append(i).append(".example\n");
        }
        section.append("#Ads END\n");
        assertEquals(section.toString(), new Hosts("site", section.toString()).sections.get("Ads"));
    }

    @Test
    public void textWithoutSectionsIsOneSectionAndNoSnapshotLoadsNull() {
        Hosts hosts = new Hosts("site", "127.0.0.1 a.example\n");
        // Text with no section markers becomes a single section keyed by the site name.
        assertEquals(Collections.singletonMap("site", "127.0.0.1 a.example\n"), hosts.sections);
        assertNull(hosts.updateDate);
        // A missing snapshot file loads as null rather than throwing.
        assertNull(Hosts.load(app, new File(folder.getRoot(), "missing")));
    }
}
