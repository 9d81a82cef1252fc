/*
 * Drives the apply button, the sections screen and the update-check service against a hosts file
 * served on this machine, and checks what each step leaves in the hosts files, preferences, alerts
 * and notifications. Each test first sets the site's answer with serveUpdateSite, then goes
 * through apply(), which returns the screen the home activity tried to open, or null when it
 * stayed put and showed an alert. The sections tests pass that intent straight into
 * SectionsActivity, so the download and the save are tested as one chain. The MD5 of the served
 * text, stored in preferences, is what marks a download as already applied, both for apply and for
 * the daily check.
 */
package mobi.rallebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.net.ServerSocket;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Apply, the sections screen and the daily check, against hosts served from this machine.
 */
public class UpdateHostsTest extends AppTestBase {
    /**
     * Two marked sections after an update header; the tests expect these two, in order, followed
     * by a trailing "Original" entry, three items in all.
     */
    static final String SITE_HOSTS = "#UPDATE:26-12-01 10:00\n"
            + "#Ads START\n127.0.0.1 ads.example\n#Ads END\n"
            + "#Track START\n127.0.0.1 track.example\n#Track END\n";

    /**
     * Runs idle() after the click so the download and its result reach the main thread before
     * asking which activity was started; null means none was, and an alert should explain why.
     */
    private Intent apply() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_applyRalleBex).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void applyOpensSectionsOrSaysNoUpdate() throws Exception {
        serveUpdateSite(200, SITE_HOSTS);
        Intent sections = apply();
        assertEquals(SectionsActivity.class.getName(), sections.getComponent().getClassName());
        assertArrayEquals(new String[] { "Ads", "Track", "Original" },
                sections.getStringArrayExtra(SectionsActivity.EXTRA_SECTION_NAMES));

        // Storing the hash of the exact served text makes the same download count as already
        // applied, so the second apply opens nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PrefKeys.KEY_LAST_UPDATE_MD5, DigestUtils.md5Hex(SITE_HOSTS)).commit();
        assertEquals(null, apply());
        assertEquals(app.getString(R.string.msg_noUpdate), latestAlert().getMessage());
    }

    @Test
    public void failedDownloadShowsTheReason() throws Exception {
        // Both failures must leave the home screen in place with an alert whose message starts
        // with the cause.
        serveUpdateSite(404, "gone");
        assertEquals(null, apply());
        assertEquals("Error", latestAlert().getTitle());
        assertTrue(latestAlert().getMessage().toString().startsWith("Download failed: HTTP 404"));

        int port;
        // Binding to port 0 and closing the socket at once yields a port with nothing listening,
        // so the download is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PrefKeys.KEY_UPDATE_SITE, "http://127.0.0.1:" + port + "/hosts").commit();
        assertEquals(null, apply());
        String message = latestAlert().getMessage().toString();
        assertTrue(message, message.startsWith("Download failed: java.net.ConnectException"));
    }

    @Test
    public void saveWritesCheckedSectionsAndRecordsTheUpdate() throws Exception {
        serveUpdateSite(200, SITE_HOSTS);
        Intent intent = apply();
        ActivityController<SectionsActivity> sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup();
        // Index 1 is Track; unchecking it leaves Ads and Original checked, so the expected file is
        // the header, the Ads section, then the original hosts.
        sections.get().getListView().setItemChecked(1, false);
        sections.get().findViewById(R.id.btn_save).performClick();

        String written = "#RalleBex_Android\n\n#Ads START\n127.0.0.1 ads.example\n#Ads END\n\n"
                + read(Configuration.HOSTS_ORIGINAL);
        // After a save the system hosts and the backup hold the same text.
        assertEquals(written, read(Configuration.HOSTS_SYSTEM));
        assertEquals(written, read(Configuration.HOSTS_BAK));
        assertTrue(sections.get().isFinishing());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(DigestUtils.md5Hex(SITE_HOSTS), pref.getString(PrefKeys.KEY_LAST_UPDATE_MD5, null));
        assertTrue(pref.getBoolean(PrefKeys.KEY_USING_SMART_HOSTS, false));

        // A fresh home screen reads the saved state: the button now offers a check, and the
        // header's two-digit year is shown with four digits.
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("Check update", ((TextView) again.findViewById(R.id.btn_applyRalleBex)).getText().toString());
        assertEquals("2026-12-01 10:00", ((TextView) again.findViewById(R.id.text_lastUpdate)).getText().toString());
    }

    @Test
    public void saveWithNothingOrOnlyOriginalCheckedAndCancel() throws Exception {
        serveUpdateSite(200, SITE_HOSTS);
        Intent intent = apply();
        ActivityController<SectionsActivity> sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup();
        // With nothing checked, save only alerts and the system hosts keep their foreign content.
        sections.get().getListView().clearChoices();
        sections.get().findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.msg_noSectionSelected), latestAlert().getMessage());
        assertEquals(FOREIGN_HOSTS, read(Configuration.HOSTS_SYSTEM));

        // The original hosts alone are a choice too.
        sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup();
        sections.get().getListView().clearChoices();
        // Index 2 is Original, so the saved file is the header and the original hosts alone.
        sections.get().getListView().setItemChecked(2, true);
        sections.get().findViewById(R.id.btn_save).performClick();
        assertEquals("#RalleBex_Android\n\n" + read(Configuration.HOSTS_ORIGINAL), read(Configuration.HOSTS_SYSTEM));
        // Restoring the foreign hosts and removing the backup lets the cancel case show that it
        // touches neither file.
        write(Configuration.HOSTS_SYSTEM, FOREIGN_HOSTS);
        Configuration.HOSTS_BAK.delete();

        sections = Robolectric.buildActivity(SectionsActivity.class, intent).setup();
        sections.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(sections.get().isFinishing());
        assertEquals(FOREIGN_HOSTS, read(Configuration.HOSTS_SYSTEM));
        assertFalse(Configuration.HOSTS_BAK.exists());
    }

    @Test
    public void dailyCheckNotifiesOnlyNewHostsWhenTheBoxIsOn() throws Exception {
        serveUpdateSite(200, SITE_HOSTS);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent check = new Intent(CheckingUpdateService.ACTION_CHECK_UPDATE);

        // With the check box off, the service makes no request and posts nothing.
        Robolectric.buildService(CheckingUpdateService.class, check).create().startCommand(0, 1);
        idle();
        assertEquals(0, requests);
        assertEquals(0, shadowOf(notifications).size());

        pref.edit().putBoolean(PrefKeys.KEY_CHECK_UPDATE, true)
                .putString(PrefKeys.KEY_LAST_UPDATE_MD5, DigestUtils.md5Hex(SITE_HOSTS)).commit();
        // With the box on and the stored hash matching the served text, one request is made but
        // nothing is posted.
        Robolectric.buildService(CheckingUpdateService.class, check).create().startCommand(0, 1);
        idle();
        assertEquals(1, requests);
        assertEquals(0, shadowOf(notifications).size());

        // Any other stored hash counts as new hosts, so a notification keyed by the message's
        // resource id is expected.
        pref.edit().putString(PrefKeys.KEY_LAST_UPDATE_MD5, "older").commit();
        Robolectric.buildService(CheckingUpdateService.class, check).create().startCommand(0, 1);
        idle();
        assertEquals(app.getString(R.string.msg_hasUpdate),
                shadowOf(shadowOf(notifications).getNotification(R.string.msg_hasUpdate)).getContentTitle());
    }
}
