/*
 * Background service that, when started with the check-update action, runs a hosts download task
 * with itself as the callback handler. It then compares the first downloaded entry against the MD5
 * and date saved in default shared preferences when hosts were last applied. If neither matches,
 * it posts a notification that opens the home activity; either way the service stops itself once
 * the download reports back.
 */
package mobi.rallebex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Date;

public class CheckingUpdateService extends Service implements DownloadHostsTask.TaskHandler {
    public static final String ACTION_CHECK_UPDATE = "action_check_update";

    private Configuration mConf;
    private SharedPreferences mPref;
    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mConf = Configuration.getInstance();
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleStartCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStartCommand(intent);
        // The system does not recreate the service if it is killed before the check finishes.
        return START_NOT_STICKY;
    }

    private void handleStartCommand(Intent intent) {
        Log.i("Starting Server Connection Service for action :: " + intent.getAction());
        // Any other action is only logged; no download starts and nothing here stops the service.
        if (ACTION_CHECK_UPDATE.equals(intent.getAction())) {
            Log.i("Checking update for hosts at %s", mConf.getUpdateSiteUrl(this));
            DownloadHostsTask task = new DownloadHostsTask(this, false);
            // Results come back through onDownloadCompleted, since this service is passed to the
            // task as its handler.
            task.execute();
        }
    }

    @Override
    public void onDownloadCompleted(Hosts[] hostsArray) {
        // The check is done, so the started service ends.
        stopSelf();
        // An empty result leaves nothing to compare, so no notification is shown.
        if (Utils.isEmptyArray(hostsArray)) {
            return;
        }

        // The hosts are up to date when either the MD5 or the update date matches the last applied one.
        boolean isUpdated = false;
        String md5 = mPref.getString(PrefKeys.KEY_LAST_UPDATE_MD5, null);
        Date currentUpdate = null;
        // Zero is the stored default and means no date was saved, which leaves currentUpdate null.
        long currentUpdateLong = mPref.getLong(PrefKeys.KEY_LAST_UPDATE_DATE, 0);
        if (currentUpdateLong != 0) {
            currentUpdate = new Date(currentUpdateLong);
        }

        if (md5 != null && hostsArray[0].md5.equals(md5)) {
            isUpdated = true;
        } else if (currentUpdate != null && hostsArray[0].updateDate != null
                && hostsArray[0].updateDate.equals(currentUpdate)) {
            isUpdated = true;
        }

        if (!isUpdated) {
            notifyUpdates();
        }
    }

    public void notifyUpdates() {
        String message = getString(R.string.msg_hasUpdate);
        Notification notice = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
        Intent intent = new Intent(this, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notice.setLatestEventInfo(this, message, null, pIntent);
        // Using the message resource id as the notification id makes a later notice replace an
        // earlier one instead of stacking.
        mNotificationManager.notify(R.string.msg_hasUpdate, notice);
    }
}
