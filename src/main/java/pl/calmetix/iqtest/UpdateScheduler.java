/*
 * Sets a one-shot alarm that sends the refresh broadcast INTERVAL (six hours) from now. The
 * broadcast is limited to this package and carries the code under the "ssc" extra. Because the
 * request code is 0 and FLAG_UPDATE_CURRENT is used, each call replaces the pending alarm instead
 * of adding a new one.
 */
package pl.calmetix.iqtest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the alarm that sends the next refresh broadcast; the code says what asked for it.
 */
final class UpdateScheduler {
    static final long INTERVAL = 6L * 60 * 60 * 1000;

    private UpdateScheduler() {
    }

    static void schedule(AppContext appCtx, long code) {
        ActionNames names = appCtx.config.actions;
        Intent refresh = new Intent(names.refreshAction).setPackage(appCtx.context.getPackageName()).putExtra(names.extraPrefix + "ssc", code);
        PendingIntent pending = PendingIntent.getBroadcast(appCtx.context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) appCtx.context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, pending);
    }
}
