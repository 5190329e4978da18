package pl.calmetix.iqtest;

import android.content.Intent;

/**
 * Launch tasks of the notification service: the first launch schedules the updates, and an intent
 * from a notification is taken here.
 */
final class LaunchHelper {
    private LaunchHelper() {
    }

    static void launch(QuizActivity activity, AppContext appCtx) {
        UpdateScheduler.schedule(appCtx, 1);
    }

    /**
     * Takes an intent that came from a notification: its notification is cleared while the content
     * is covered. Returns whether the intent was taken.
     */
    static boolean handleIntent(QuizActivity activity, Intent intent, ProgressCallback progress) {
        AppContext appCtx = new AppContext(activity.getApplicationContext());
        int tag = intent == null ? 0 : intent.getIntExtra(appCtx.config.actions.extraPrefix + "ssi", 0);
        if (tag == 0) {
            return false;
        }
        if (progress != null) {
            progress.onStart();
        }
        ((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(tag);
        if (progress != null) {
            progress.onFinish();
        }
        return true;
    }
}
