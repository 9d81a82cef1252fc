/*
 * Checks CompressionHelper against real files in a temporary folder. The cases are a round trip of
 * packing, extracting and gzipping; a zip that lists folders as entries of their own; and the
 * refusal of an entry whose path leaves the target folder.
 */
package mobi.rallebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressionHelperTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packsExtractsAndGzips() throws Exception {
        File source = folder.newFolder("source");
        new File(source, "sub").mkdir();
        write(new File(source, "a.txt"), "A");
        write(new File(source, "sub/b.txt"), "B");
        File zip = CompressionHelper.packageFolders(new String[] { source.getPath() },
                new File(folder.getRoot(), "pack.zip").getPath());

        File target = new File(folder.getRoot(), "target");
        // Two files were packed, a.txt and sub/b.txt, so two extracted files come back, and they
        // sit directly under target without the source folder's name.
        assertEquals(2, CompressionHelper.extractZipFile(zip.getPath(), target.getPath()).length);
        assertEquals("A", read(new File(target, "a.txt")));
        assertEquals("B", read(new File(target, "sub/b.txt")));

        File gzip = CompressionHelper.compressByGZip(zip);
        // The gzip file sits next to the zip with its .zip extension replaced, so pack.zip gives
        // pack.gzip.
        assertEquals(new File(folder.getRoot(), "pack.gzip"), gzip);
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gzip))) {
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void extractsAZipWithFolderEntries() throws Exception {
        File zip = new File(folder.getRoot(), "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A "sub/" entry with no data is a folder; putNextEntry closes each previous entry, so
            // the written byte goes to sub/b.txt.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write('B');
        }
        File target = new File(folder.getRoot(), "target");
        CompressionHelper.extractZipFile(zip.getPath(), target.getPath());
        assertEquals("B", read(new File(target, "sub/b.txt")));
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File zip = new File(folder.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // ".." climbs out of target, so if it were written the file would land at the
            // temporary folder's root, which is where the catch looks for it.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write('x');
        }
        try {
            CompressionHelper.extractZipFile(zip.getPath(), new File(folder.getRoot(), "target").getPath());
            // Reached only when no exception was thrown; the AssertionError from fail is not a
            // RalleBexException, so the catch does not swallow it.
            fail();
        } catch (RalleBexException expected) {
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }
}
