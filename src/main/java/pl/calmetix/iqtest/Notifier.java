/*
 * Shows a notification for a pushed message. show makes sure the "iqtest" channel exists and
 * builds an intent for MainActivity that carries the tag and the link under the configured extra
 * prefix. It then posts the notification under that tag, so a second notification with the same
 * tag replaces the first.
 */
package pl.calmetix.iqtest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a notification under its tag; touching it opens the game with the tag and the link, if
 * any, in the intent.
 */
final class Notifier {
    private Notifier() {
    }

    static void show(AppContext appCtx, String title, int tag, String link) {
        Context context = appCtx.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not fail; Android updates its name, here to
        // the current title.
        manager.createNotificationChannel(new NotificationChannel("iqtest", title, NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, MainActivity.class).putExtra(appCtx.config.actions.extraPrefix + "ssi", tag).putExtra(appCtx.config.actions.extraPrefix + "ssu", link);
        // The tag is also the PendingIntent's request code, so each tag gets its own pending
        // intent, and FLAG_UPDATE_CURRENT gives a repeated tag the new link.
        Notification notification = new Notification.Builder(context, "iqtest").setSmallIcon(android.R.drawable.star_on).setContentTitle(title).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, tag, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
        manager.notify(tag, notification);
    }
}
