/*
 * Runs LaunchHelper.launch for the activity with an AppContext built from its application context.
 */
package pl.calmetix.iqtest;

final class StartupTask implements Runnable {
    private QuizActivity activity;

    StartupTask(QuizActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        LaunchHelper.launch(activity, new AppContext(activity.getApplicationContext()));
    }
}
