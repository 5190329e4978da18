package pl.calmetix.iqtest;

import android.app.Activity;

import java.util.Arrays;
import java.util.Vector;

/**
 * The game as the activity sees it, a J2ME MIDlet: QuizActivity calls onStart when the activity
 * resumes, which starts the engine (made on the first call), onPause when it pauses, which stops
 * the engine's loop, and onDestroy, which ends the engine once.
 */
final class IqTestGame extends AppBase {
    IqTestWorker worker;

    /** The descriptor keys behind the named fields, in the order of midletFields. */
    private static final String[] KEYS = {"MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MIDlet-Description", "MIDlet-Icon", "MIDlet-Jar-URL",
            "MIDlet-Jar-Size", "MIDlet-Data-Size", "MicroEdition-Configuration", "MicroEdition-Profile", "MIDlet-1", "MIDlet-Install-Notify",
            "MIDlet-Info-URL", "MIDlet-Permissions", "MIDlet-Update-URL", "MIDlet-Jar-RSA-SHA1"};

    /**
     * Reads jadprops.txt: each descriptor key fills its field, and midletExtras lists the other
     * properties as key/value pairs, then the separator pair, then the descriptor keys found.
     */
    IqTestGame(Activity activity) {
        this.activity = activity;
        this.properties = loadProperties(activity.getAssets());
        String[] values = new String[KEYS.length];
        Vector extras = new Vector();
        Vector described = new Vector();
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = getProperty(KEYS[i], this.properties);
            if (values[i] != null) {
                described.addElement(KEYS[i]);
                described.addElement(values[i]);
            }
        }
        if (this.properties != null) {
            for (Object key : this.properties.keySet()) {
                if (!Arrays.asList(KEYS).contains(key)) {
                    extras.addElement(key);
                    extras.addElement(this.properties.get(key));
                }
            }
        }
        extras.addElement(EMPTY_STRING);
        extras.addElement(EMPTY_TEXT);
        extras.addAll(described);
        this.midletExtras = (String[]) extras.toArray(new String[extras.size()]);
        this.midletName = values[0];
        this.midletVendor = values[1];
        this.midletVersion = values[2];
        this.midletDescription = values[3];
        this.midletIcon = values[4];
        this.midletJarUrl = values[5];
        this.midletJarSize = values[6];
        this.midletDataSize = values[7];
        this.midletConfig = values[8];
        this.midletProfile = values[9];
        this.midletSource = values[10];
        this.midletTarget = values[11];
        this.midletUrl = values[12];
        this.midletPermissions = values[13];
        this.midletUpdateUrl = values[14];
        this.midletSignature = values[15];
    }

    @Override
    public void onPause() {
        this.isPaused = true;
        if (this.worker != null) {
            this.worker.stop();
        }
    }

    @Override
    public void onStart() {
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
