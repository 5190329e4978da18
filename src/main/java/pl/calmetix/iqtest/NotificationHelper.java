package pl.calmetix.iqtest;

import android.content.Intent;

/**
 * Sends a parsed message on as the notification broadcast.
 */
final class NotificationHelper {
    private NotificationHelper() {
    }

    static void postNotification(AppContext appCtx, Intent notification) {
        appCtx.context.sendBroadcast(notification);
    }
}
