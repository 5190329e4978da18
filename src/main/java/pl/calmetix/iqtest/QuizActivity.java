/*
 * Base activity for the quiz: subclasses implement initialize, which onCreate calls before it
 * reads the layout, preference and startup fields. onCreate either hands the launch intent to
 * LaunchHelper, when startup handling is on and stored preferences exist, or sets up assets, a new
 * ScreenManager and the settings copied from game, optionally followed by a StartupTask. Key
 * events and activity results go to the ScreenManager's current screen. Pause, resume and destroy
 * are forwarded to game, with their exceptions swallowed.
 */
package pl.calmetix.iqtest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class QuizActivity extends Activity {
    /**
     * Set by every constructor; the instance it replaces is kept in previousInstance so that
     * onCreate can destroy that instance's game.
     */
    public static QuizActivity instance;
    private static QuizActivity previousInstance;
    /**
     * Key/value pairs stored flat as key, value, key, value, copied from game.midletExtras.
     */
    private String[] pairs;
    /**
     * Index of the first key that is the AppBase.EMPTY_STRING object itself, or -1; it splits the
     * pairs into the group joinPairs lists and the group after it.
     */
    private int duplicateIndex = -1;
    public boolean startupEnabled;
    public static AssetManager assetManager;

    public BaseView imageContainer;
    public Class gameClass;
    public Class menuClass;
    public Class startClass;
    public AppBase game;
    public boolean paused;
    public String prefsKey;
    public int baseWidth;
    public int baseHeight;
    public String appTitle;
    public String appSubtitle;
    public String midletName;
    public String midletVersion;
    public String midletVendor;
    public String midletDescription;
    public String midletIcon;
    public String midletJarUrl;
    public String midletJarSize;
    public String midletDataSize;
    public String midletConfig;
    public String midletProfile;
    public String midletSource;
    public String midletUrl;
    public String midletPermissions;
    public String midletUpdateUrl;
    public String midletSignature;
    public boolean isPaused;
    public boolean isFinished;
    public int pageViewId;
    public int layoutId;
    public String okLabel;
    public String cancelLabel;
    public String addContactLabel;
    public String chooseTitle;
    public String noContactTitle;
    public String noContactMessage;

    static {
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};
    }

    public QuizActivity() {
        // Creates one of each empty holder class and discards it.
        new UnusedHolderOne();
        new UnusedHolderTwo();
        new UnusedHolderThree();
        new UnusedHolderFour();
        if (instance != null) previousInstance = instance;
        instance = this;
    }
    /**
     * Returns "name/value" for the first key equal to name, skipping the separator slot, or name
     * itself when nothing matches; pairs a,1,b,2 give "b/2" for b.
     */
    public final String lookupLabel(String name) {
        if (pairs != null) {
            int len = pairs.length;
            for (int i = 0; i < len; i += 2) {
                if ((duplicateIndex == -1 || i != duplicateIndex) && pairs[i].equals(name)) return name + "/" + pairs[i + 1];
            }
        }
        return name;
    }
    public abstract void initialize();
    /**
     * The chosen contact comes back through onActivityResult, where codes 2 and 3 go to a
     * ContactField.
     */
    public final void pickContact(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }
    /**
     * Copies the descriptive settings and pairs from game, so game must be set before this call,
     * then finds the separator and finally runs s, if given, on the calling thread.
     */
    public void loadSettings(Runnable s) {
        midletName = game.midletName;
        midletVersion = game.midletVersion;
        midletVendor = game.midletVendor;
        midletDescription = game.midletDescription;
        midletIcon = game.midletIcon;
        midletJarUrl = game.midletJarUrl;
        midletJarSize = game.midletJarSize;
        midletDataSize = game.midletDataSize;
        midletConfig = game.midletConfig;
        midletProfile = game.midletProfile;
        midletSource = game.midletSource;
        midletUrl = game.midletUrl;
        midletPermissions = game.midletPermissions;
        midletUpdateUrl = game.midletUpdateUrl;
        midletSignature = game.midletSignature;
        pairs = game.midletExtras;
        duplicateIndex = -1;
        if (pairs != null) {
            int len = pairs.length;
            for (int i = 0; i < len; i += 2) {
                // Compared with ==, so only that exact string object marks the split, not an equal
                // string.
                if (pairs[i] == AppBase.EMPTY_STRING) {
                    duplicateIndex = i;
                    break;
                }
            }
        }
        isPaused = game.isPaused;
        isFinished = game.isFinished;
        if (s != null) {
            s.run();
        }
    }
    /**
     * Joins the pairs before the separator as "key/value" parts separated by ", "; a,1,b,2
     * followed by the separator give "a/1, b/2". With no separator the bound is -1 and the result
     * is empty.
     */
    public final String joinPairs() {
        String s = "";
        if (pairs != null) {
            int stop = duplicateIndex;
            for (int i = 0; i < stop; i += 2) s += pairs[i] + "/" + pairs[i + 1] + ", ";
        }
        return s.length() > 2 ? s.substring(0, s.length() - 2) : "";
    }
    /**
     * True only when a separator exists and the last key equal to s comes after it; keys a,
     * separator, a give true for a.
     */
    public final boolean isDuplicateKey(String s) {
        if (pairs == null || duplicateIndex == -1) return false;
        boolean found = false;
        int len = pairs.length;
        for (int i = 0; i < len; i += 2) {
            if (i != duplicateIndex && pairs[i].equals(s)) {
                // found is overwritten at each match, so the last matching key decides.
                found = i >= duplicateIndex;
            }
        }
        return found;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ScreenManager.instance != null) {
            if (requestCode == 1 && ScreenManager.instance.current instanceof PhotoSlot) {
                PhotoSlot photo = (PhotoSlot) ScreenManager.instance.current;
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    Bitmap bm;
                    try {
                        bm = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), selectedImageUri);
                        int srcWidth = bm.getWidth();
                        int srcHeight = bm.getHeight();
                        // A preset box other than the 1x1 default is only shrunk, keeping the
                        // picture's aspect ratio; the default box takes the picture's own size.
                        if (photo.width != 1 || photo.height != 1) {
                            if (srcWidth > photo.width || srcHeight > photo.height) {
                                // Box 100x100 and picture 400x200: 100*400 > 100*200, so height
                                // becomes 100*200/400 = 50, giving 100x50; the shrunk box stays on
                                // the slot for later picks.
                                if (photo.height * srcWidth > photo.width * srcHeight) photo.height = photo.width * srcHeight / srcWidth;
                                else photo.width = photo.height * srcWidth / srcHeight;
                            }
                        } else {
                            photo.width = srcWidth;
                            photo.height = srcHeight;
                        }
                        // The bitmap is drawn stretched into the box, so a picture smaller than a
                        // preset box is enlarged to fill it.
                        photo.image = Sprite.create(photo.width, photo.height);
                        CanvasWrapper graphics = photo.image.getGraphics();
                        graphics.canvas.drawBitmap(bm, null, new Rect(0, 0, photo.width, photo.height), null);
                    } catch (FileNotFoundException e) {
                        // A failed load, including running out of memory on a large picture,
                        // leaves the slot without an image; update still runs.
                        photo.image = null;
                        e.printStackTrace();
                    } catch (IOException e) {
                        photo.image = null;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        photo.image = null;
                        e.printStackTrace();
                    }
                    photo.update();
                } else {
                    // A cancelled pick is reported to the slot's controller as option 3.
                    photo.controller.handleResult(photo.findOption(3), photo);
                }
            } else if (requestCode == 2 && ScreenManager.instance.current instanceof ContactField) {
                ContactField contactField = (ContactField) ScreenManager.instance.current;
                contactField.handleContactResult(resultCode, data, new ContactPicker(contactField));
            } else if (requestCode == 3 && ScreenManager.instance.current instanceof ContactField) {
                ContactField contactField = (ContactField) ScreenManager.instance.current;
                contactField.handleContactResult(resultCode, data, new FieldContactPicker(contactField));
            } else if (requestCode == 4 && ScreenManager.instance.current instanceof BaseResources) {
                BaseResources canvas = (BaseResources) ScreenManager.instance.current;
                if (CameraCapture.getInstance() != null) CameraCapture.handleCaptureResult(resultCode, data, canvas);
            } else if (requestCode == 5 && ScreenManager.instance.current instanceof BaseResources) {
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        // A static assetManager left by an earlier onCreate in this process means this is a second
        // activity: the earlier game is destroyed, its errors are ignored, and the process is
        // killed.
        if (assetManager != null) {
            try {
                previousInstance.game.onDestroy();
            } catch (AppException e) {
            } catch (Exception e) {
            }
            Process.killProcess(Process.myPid());
        }
        // initialize must run first, because layoutId, prefsKey, pageViewId and startupEnabled are
        // read right after it.
        initialize();
        setContentView(layoutId);
        PrefsIndex.prefs = getSharedPreferences("RMS", 0);
        // True when the "RMS" preferences hold no entries under prefsKey; this chooses between
        // handling the intent now and running StartupTask later.
        boolean empty = PrefsIndex.countEntries(prefsKey) == 0;
        boolean deferStartup = startupEnabled && empty;
        boolean handled = false;
        if (startupEnabled && !empty) {
            // If LaunchHelper handles the intent, the setup below is skipped: assetManager,
            // ScreenManager.instance and the copied settings keep whatever they held.
            handled = LaunchHelper.handleIntent(this, intent, ContentOverlay.attach(this));
        }
        imageContainer = findViewById(pageViewId);
        Runnable task;
        if (handled) {
            task = null;
        } else {
            // This assignment is what the check at the top of onCreate detects on a later call.
            assetManager = getAssets();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            ScreenManager.instance = new ScreenManager();
            if (startupEnabled && deferStartup) task = new StartupTask(this);
            else task = null;
            // loadSettings copies the settings first and then runs the StartupTask, if any.
            loadSettings(task);
        }
    }
    @Override protected void onDestroy() {
        super.onDestroy();
        paused = false;
        if (game != null) {
            try {
                game.onDestroy();
            } catch (AppException e) {
            } catch (Exception e) {
            }
        }
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up/down go to the system, so the music stream volume changes.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        if (ScreenManager.instance == null) return false;

        // Repeats are not forwarded but are still consumed. The D-pad keys up, down, left, right
        // and centre map to codes -1..-5. Keys with no character (0) are dropped.
        if (event.getRepeatCount() == 0) {
            Screen display = ScreenManager.instance.current;
            // For other screens false is returned, so the system handles the key.
            if (!(display instanceof BaseResources)) return false;

            BaseResources canvas = (BaseResources) display;
            int code;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: code = -1; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: code = -2; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: code = -3; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: code = -4; break;
                case KeyEvent.KEYCODE_DPAD_CENTER: code = -5; break;
                default: code = event.getUnicodeChar(); break;
            }
            if (code != 0) canvas.onKeyPressed(code);
        }
        // Every non-volume key is consumed while a BaseResources screen is current, even one
        // dropped for having no character.
        return true;
    }
    /**
     * Mirror of onKeyDown with the same key mapping, sent to onKeyReleased.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyUp(keyCode, event);
        }
        if (ScreenManager.instance == null) return false;

        if (event.getRepeatCount() == 0) {
            Screen display = ScreenManager.instance.current;
            if (!(display instanceof BaseResources)) return false;

            BaseResources canvas = (BaseResources) display;
            int code;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: code = -1; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: code = -2; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: code = -3; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: code = -4; break;
                case KeyEvent.KEYCODE_DPAD_CENTER: code = -5; break;
                default: code = event.getUnicodeChar(); break;
            }
            if (code != 0) canvas.onKeyReleased(code);
        }
        return true;
    }
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent gets its own new overlay.
        if (startupEnabled) LaunchHelper.handleIntent(this, intent, ContentOverlay.attach(this));
    }
    @Override protected void onPause() {
        super.onPause();
        paused = true;
        if (game != null) {
            // Media is paused and the current screen hidden before game.onPause; both calls share
            // one try, so an exception in onHide also skips game.onPause.
            MediaControl.pauseAll();
            try {
                if (ScreenManager.instance.current instanceof BaseResources) ((BaseResources) ScreenManager.instance.current).onHide();
                game.onPause();
            } catch (Exception e) {}
        }
    }
    @Override protected void onRestart() {
        super.onRestart();
    }
    @Override protected void onResume() {
        super.onResume();
        paused = false;
        if (game != null) {
            MediaControl.resumeAll();
            try {
                // isActive makes one resume skip onShow and is cleared by it; game.onStart runs on
                // every resume that has a game.
                if (game.isActive) {
                    game.isActive = false;
                } else if (ScreenManager.instance.current instanceof BaseResources) {
                    ((BaseResources) ScreenManager.instance.current).onShow();
                }
                game.onStart();
            } catch (AppException e) {
            } catch (Exception e) {
            }
        }
    }
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override protected void onStart() {
        super.onStart();
    }
    @Override protected void onStop() {
        super.onStop();
    }
}
