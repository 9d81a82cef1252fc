/*
 * Drives HomeActivity through Robolectric on the device layout set up by AppTestBase. The tests
 * cover start-up, including the configuration folders, the daily update alarm, the home screen
 * texts and a release note shown once. They also cover the site, toggle and check-update choices
 * saved to preferences, the menu, the backup made when foreign hosts are found, and the alerts
 * shown when su or mount is missing. Most tests open the screen, click a view or menu item, pick a
 * dialog item through latestAlert, then check files, preferences and view text.
 */
package mobi.rallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestBase {

    private HomeActivity open() {
        // setupActivity takes the activity through create, start and resume; idling then shows the
        // dialogs and finishes the work posted to the main looper during start-up.
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        idle();
        return activity;
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<String>();
        // Covers every dialog shown so far in the test, across all openings, so a check after a
        // second opening also sees the messages from the first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        return messages;
    }

    @Test
    public void startSetsUpConfigurationAlarmAndHomeScreen() {
        // Called before any activity opens, so the folders and the alarm checked here come from
        // application start-up alone.
        Configuration conf = Configuration.getInstance();
        assertEquals(Environment.getExternalStoragePublicDirectory("RalleBex"), conf.getHomeDir());
        assertTrue(conf.getCacheDir().isDirectory() && conf.getTempDir().isDirectory());

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        // 86400000 ms is 24 × 60 × 60 × 1000, one day.
        assertEquals(86400000L, alarms.get(0).interval);
        Intent check = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(CheckingUpdateService.ACTION_CHECK_UPDATE, check.getAction());
        assertEquals(CheckingUpdateService.class.getName(), check.getComponent().getClassName());

        HomeActivity activity = open();
        assertEquals("Apply", text(activity, R.id.btn_applyRalleBex));
        assertEquals("Never updated", text(activity, R.id.text_lastUpdate));
        assertEquals("AdFree hosts", text(activity, R.id.text_updateSite));
        // A second opening must not show the release note again.
        open();
        List<String> messages = shownMessages();
        String releaseNote = app.getString(R.string.release_note);
        // Equal first and last indexes mean the note appears at most once, and contains below
        // means it appears at least once.
        assertEquals(messages.indexOf(releaseNote), messages.lastIndexOf(releaseNote));
        assertTrue(messages.contains(releaseNote));
    }

    @Test
    public void changeUpdateSiteSavesAndShowsTheChoice() {
        HomeActivity activity = open();
        activity.findViewById(R.id.btn_changeSite).performClick();
        // Item 1 of the site list is the MVPS site, which is saved as its URL and shown by its
        // label.
        latestAlert().clickOnItem(1);
        assertEquals(Configuration.URL_MVPS_ADS_BLOCKING_HOSTS,
                PreferenceManager.getDefaultSharedPreferences(app).getString(PrefKeys.KEY_UPDATE_SITE, null));
        assertEquals("MVPS hosts", text(activity, R.id.text_updateSite));
    }

    @Test
    public void menuShowsAboutAndOpensHelpAndFeedback() throws Exception {
        HomeActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0\nBuilt on 2026-12-14",
                ((TextView) about.findViewById(R.id.text)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("http://rallebex.example/help"), help.getData());

        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("RalleBex 1.0 v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(app.getString(R.string.email_reportProblem_body))
                && body.contains("App: 1.0 (build 1)") && body.contains("Rooted: true"));
        assertEquals("feedback@rallebex.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment is the dump zip from DeviceHelper. Its /hosts entry holds the system
        // hosts unchanged, and hosts_orig and hosts_clean are there because opening the screen
        // created them.
        try (ZipFile zip = new ZipFile(attachments.get(0).getPath())) {
            assertEquals(FOREIGN_HOSTS, new String(zip.getInputStream(zip.getEntry("/hosts")).readAllBytes()));
            assertTrue(zip.getEntry("/hosts_orig") != null && zip.getEntry("/hosts_clean") != null);
        }
    }

    @Test
    public void openingBacksUpForeignHostsAndCreatesClean() throws Exception {
        open();
        String readMe = app.getString(R.string.msg_originalHostsReadMe);
        // A hosts file without the app's marker line is kept as hosts_orig, prefixed by the
        // read-me text and a newline.
        assertEquals(readMe + "\n" + FOREIGN_HOSTS, read(Configuration.HOSTS_ORIGINAL));
        assertTrue(shownMessages().contains(app.getString(R.string.msg_backupToOriginal)));
        assertEquals("#RalleBex_Android\n\n" + Hosts.META_KEY_CLEAN_HOSTS, read(Configuration.HOSTS_CLEAN));

        // An empty hosts file is a first run: the original file gets the read-me alone.
        write(Configuration.HOSTS_SYSTEM, "");
        Configuration.HOSTS_ORIGINAL.delete();
        open();
        assertEquals("#RalleBex_Android\n\n" + readMe + "\n", read(Configuration.HOSTS_ORIGINAL));
    }

    /** Opens the home screen with the file at path moved aside for the while. */
    private void openWithout(String path) throws Exception {
        Path file = new File(path).toPath();
        Path aside = new File(path + ".aside").toPath();
        // REPLACE_EXISTING lets a leftover aside copy be overwritten.
        Files.move(file, aside, StandardCopyOption.REPLACE_EXISTING);
        try {
            open();
        } finally {
            // Moved back in finally, so the next opening and later tests find the file even if
            // opening throws.
            Files.move(aside, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void openingWithoutSuOrRemountAlerts() throws Exception {
        openWithout("/system/xbin/su");
        assertTrue(shownMessages().contains(app.getString(R.string.msg_noRoot)));
        // Without root, no backup or clean file is created.
        assertFalse(Configuration.HOSTS_ORIGINAL.exists() || Configuration.HOSTS_CLEAN.exists());

        // This machine's own mount cannot remount the plain /system folder.
        openWithout("/system/xbin/mount");
        // shownMessages also holds the dialogs from the first opening; the check only needs the
        // mount message to be among them.
        assertTrue(shownMessages().contains(app.getString(R.string.msg_noMount)));
    }

    @Test
    public void toggleCopiesTheChosenHostsAndRecordsTheType() throws Exception {
        // All four files are written before opening, so each toggle choice has known content to
        // copy.
        write(Configuration.HOSTS_SYSTEM, "#RalleBex_Android\n");
        write(Configuration.HOSTS_BAK, "#RalleBex_Android\nbak\n");
        write(Configuration.HOSTS_ORIGINAL, "orig\n");
        write(Configuration.HOSTS_CLEAN, "clean\n");
        HomeActivity activity = open();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        String[] expected = { "#RalleBex_Android\nbak\n", "orig\n", "clean\n" };
        // Option 0 copies hosts_bak, option 1 hosts_orig and option 2 hosts_clean into the system
        // hosts. Only option 0 sets the smart-hosts flag and turns the apply button into Check
        // update.
        for (int option = 0; option < 3; option++) {
            activity.findViewById(R.id.btn_toggle).performClick();
            latestAlert().clickOnItem(option);
            assertEquals(expected[option], read(Configuration.HOSTS_SYSTEM));
            assertEquals(option == 0, pref.getBoolean(PrefKeys.KEY_USING_SMART_HOSTS, false));
            assertEquals(option == 0 ? "Check update" : "Apply", text(activity, R.id.btn_applyRalleBex));
        }
    }

    @Test
    public void checkUpdateDailyBoxSavesAndShowsTheChoice() {
        HomeActivity activity = open();
        activity.findViewById(R.id.chk_checkUpdate).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(PrefKeys.KEY_CHECK_UPDATE, false));
        // A fresh opening shows the box checked, so the screen reads the choice back from
        // preferences.
        assertTrue(((CheckBox) open().findViewById(R.id.chk_checkUpdate)).isChecked());
    }
}
