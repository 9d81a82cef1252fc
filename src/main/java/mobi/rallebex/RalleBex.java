/*
 * Schedules a repeating daily wake-up alarm that starts CheckingUpdateService with its
 * check-update action, first firing one day after the application starts; the PendingIntent stays
 * in a public static field.
 */
package mobi.rallebex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class RalleBex extends Application {
    public static PendingIntent sAutoSyncSender = null;

    public void onCreate() {
        Configuration.getInstance(this);
        Date nextUpdateTime = getNextCheckUpdateTime();
        Log.i("Next check update time is %s", nextUpdateTime.toString());

        Intent intent = new Intent(CheckingUpdateService.ACTION_CHECK_UPDATE).setClass(this,
                CheckingUpdateService.class);
        sAutoSyncSender = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm already set for an equal intent, so each restart
        // replaces the schedule instead of adding one.
        am.cancel(sAutoSyncSender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, nextUpdateTime.getTime(),
                AlarmManager.INTERVAL_DAY, sAutoSyncSender);
    }

    public static Date getNextCheckUpdateTime() {
        Date date = new Date();
        // Date.setDate rolls past month ends; for example, January 31 plus one becomes February 1.
        date.setDate(date.getDate() + 1);
        return date;
    }
}
