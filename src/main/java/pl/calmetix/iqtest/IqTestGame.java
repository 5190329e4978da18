package pl.calmetix.iqtest;

import android.app.Activity;

/**
 * The game as the activity sees it, a J2ME MIDlet: QuizActivity calls onPause when the activity
 * resumes, which starts the engine (made on the first call), onStart when it pauses, which stops
 * the engine's loop, and onDestroy, which ends the engine once.
 */
final class IqTestGame extends AppBase {
    IqTestWorker worker;

    IqTestGame(Activity activity) {
        this.activity = activity;
        this.properties = loadProperties(activity.getAssets());
        this.midletName = getProperty("MIDlet-Name", this.properties);
        this.midletVendor = getProperty("MIDlet-Vendor", this.properties);
        this.midletVersion = getProperty("MIDlet-Version", this.properties);
    }

    @Override
    public void onStart() {
        this.isPaused = true;
        if (this.worker != null) {
            this.worker.stop();
        }
    }

    @Override
    public void onPause() {
        if (this.worker == null) {
            this.worker = new IqTestWorker();
            this.currentScreen = this.worker.screen;
            ScreenManager.instance.current = this.worker.screen;
        }
        this.isStarted = true;
        this.isPaused = false;
        this.worker.start();
    }

    @Override
    public void onDestroy() {
        if (this.worker != null && !this.isFinished) {
            this.worker.onCancel();
        }
        this.isFinished = true;
    }
}
