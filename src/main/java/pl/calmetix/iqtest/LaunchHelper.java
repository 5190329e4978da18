package pl.calmetix.iqtest;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Launch tasks of the notification service: the first launch schedules the updates, and an intent
 * from a notification is looked at here.
 */
final class LaunchHelper {
    private LaunchHelper() {
    }

    static void launch(QuizActivity activity, AppContext appCtx) {
        UpdateScheduler.schedule(appCtx, 1);
    }

    /**
     * An intent from a notification clears that notification; when it carries a link, the link is
     * opened instead of the game while the content is covered, and the intent is taken.
     */
    static boolean handleIntent(QuizActivity activity, Intent intent, ProgressCallback progress) {
        ActionNames names = new AppContext(activity.getApplicationContext()).config.actions;
        int tag = intent == null ? 0 : intent.getIntExtra(names.extraPrefix + "ssi", 0);
        if (tag == 0) {
            return false;
        }
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag);
        String link = intent.getStringExtra(names.extraPrefix + "ssu");
        if (link == null) {
            return false;
        }
        if (progress != null) {
            progress.onStart();
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        activity.finish();
        if (progress != null) {
            progress.onFinish();
        }
        return true;
    }
}
