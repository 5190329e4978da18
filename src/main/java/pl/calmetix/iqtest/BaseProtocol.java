package pl.calmetix.iqtest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import billing.Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

/**
 * The engine. The loop thread (run) handles the events posted with dispatch, then draws the
 * current component, or the dialog over it, into the frame buffer of screen. A second thread
 * takes the messages posted with sendMessage to onResult, so that the loop can wait for them.
 * The state machine swaps the current component for the one createTask makes. Records are kept
 * in PrefsIndex, one entry per record type.
 */
public abstract class BaseProtocol implements Runnable {
    /** Records per store: type 0 holds the header byte, type 1 the data. */
    private static final int RECORDS = 2;
    private static final Random random = new Random();

    public final GameContext screen;
    public volatile int state;
    public int counter;
    public long deadline;
    public Object splash;
    public BitmapFont regularFont;
    public BitmapFont smallFont;
    public BitmapFont largeFont;
    public BitmapFont buttonFont;
    public BitmapFont textFont;
    /** Stands for a record that is there but holds nothing. */
    public final ByteArrayInputStream emptyStream = new ByteArrayInputStream(new byte[0]);
    /** Purchase settings; neutral here. */
    protected int baseTime = 0;
    protected int divisor = 1;
    protected String locale = "";
    volatile Component current;
    private volatile Thread thread;
    private ChoiceMenu shownMenu = GameContext.NONE;
    private final Vector events = new Vector();
    private final HandlerThread messageThread = new HandlerThread("messages");
    private final Handler messages;
    private int purchase;
    /** The purchase asked for: its progress text, amount and key. */
    private final Object[] purchaseRequest = new Object[3];
    private ChoiceMenu retryMenu;

    public BaseProtocol() {
        this.screen = new GameContext(this);
        this.messageThread.start();
        this.messages = new Handler(this.messageThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onResult(msg.obj);
            }
        };
    }

    /**
     * Starts the loop, and on the first start the set-up, the resources and the splash.
     */
    public final synchronized void start() {
        if (this.thread == null) {
            if (this.state == 0) {
                this.state = 1;
                new Thread("startup") {
                    @Override
                    public void run() {
                        setup();
                        loadResources();
                        waitForSplash();
                    }
                }.start();
            }
            this.thread = new Thread(this, "game");
            this.thread.start();
        }
    }

    /**
     * Stops the loop until the next start.
     */
    public final void stop() {
        stopLoop(this.thread);
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        while (this.thread == self) {
            long start = currentTime();
            frame();
            try {
                Thread.sleep(Math.max(5L, 40L - (currentTime() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame() {
        Object[] event;
        while ((event = nextEvent()) != null) {
            switch (((Integer) event[0]).intValue()) {
                case 11:
                    changeState(((Integer) event[1]).intValue());
                    break;
                case 18:
                    if (this.retryMenu != null && this.screen.menu == this.retryMenu) {
                        answerRetry();
                    } else if (this.current != null) {
                        this.current.onIdle();
                    }
                    break;
            }
        }
        synchronized (this.screen.lock) {
            long now = currentTime();
            Component component = this.current;
            if (this.state == 2) {
                this.screen.frame.drawSprite((Sprite) this.splash, 0, 0, 20);
                if (now >= this.deadline) {
                    synchronized (this.splash) {
                        this.splash.notifyAll();
                    }
                }
            } else if (component != null) {
                ChoiceMenu open = this.screen.menu;
                if (open != this.shownMenu) {
                    // The component's clock stands still under a dialog, and it is drawn whole
                    // again once the dialog closes.
                    if (this.shownMenu == GameContext.NONE && !component.isPaused()) {
                        component.pause();
                    }
                    if (open == GameContext.NONE) {
                        if (component.isPaused()) {
                            component.resume();
                        }
                        component.repaintToken = new Object();
                    } else {
                        this.screen.background = ChoiceMenu.renderTo(open, this.screen.background);
                    }
                    this.shownMenu = open;
                }
                if (open == GameContext.NONE) {
                    // A frame that fails is dropped; the loop goes on with the next one.
                    try {
                        component.paint(now, this.screen.frame);
                    } catch (RuntimeException e) {
                        Log.e("iqtest", "frame", e);
                    }
                } else {
                    open.paint(now, this.screen.frame);
                }
            }
        }
        this.screen.update(0);
    }

    private Object[] nextEvent() {
        synchronized (this.events) {
            if (this.events.isEmpty()) {
                return null;
            }
            Object[] event = (Object[]) this.events.elementAt(0);
            this.events.removeElementAt(0);
            return event;
        }
    }

    /**
     * Posts an event to the loop: 11 switches to the state given, 18 tells the current component
     * that the open dialog was answered.
     */
    public final void dispatch(int type, Object arg) {
        synchronized (this.events) {
            this.events.addElement(new Object[]{new Integer(type), arg});
        }
    }

    public final void switchTo(int newState) {
        dispatch(11, new Integer(newState));
    }

    /**
     * Posts a message to the message thread, which hands it to onResult.
     */
    public final void sendMessage(int what, Object obj) {
        this.messages.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Messages that the game does not take itself reach the current component, but for the
     * purchase request.
     */
    public void onResult(Object o) {
        if (o == this.purchaseRequest) {
            askStore();
            return;
        }
        Component component = this.current;
        if (component != null) {
            component.onSignal(o);
        }
    }

    /**
     * Makes the component of the new state current, its frame clock starting now, and lets the old
     * one go.
     */
    public final void changeState(int newState) {
        synchronized (this.screen.lock) {
            Object[] task = createTask(mapState(newState));
            Component old = this.current;
            if (old != null) {
                old.onFocus(false);
                if (old instanceof Screen) {
                    ((Screen) old).leave();
                }
                old.clearBuffers();
            }
            this.current = (Component) task[0];
            this.state = ((Integer) task[1]).intValue();
            this.current.onFocus(true);
            this.current.onSignal(Component.SENTINEL);
        }
    }

    /**
     * The state to go to when newState is asked for in the current state.
     */
    protected int mapState(int newState) {
        return newState;
    }

    /**
     * The component for a state and the state it stands for.
     */
    protected Object[] createTask(int newState) {
        throw new IllegalArgumentException("state " + newState);
    }

    /**
     * Stops run if it is the loop, and says whether it was.
     */
    protected boolean stopLoop(Thread run) {
        if (run == null || run != this.thread) {
            return false;
        }
        this.thread = null;
        run.interrupt();
        if (run != Thread.currentThread()) {
            try {
                run.join(2000L);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    /**
     * Ends the engine: the loop and the message thread stop, and the current component lets its
     * images and sounds go.
     */
    protected void onCancel() {
        stopLoop(this.thread);
        this.messageThread.quitSafely();
        synchronized (this.screen.lock) {
            if (this.current != null) {
                this.current.clearBuffers();
            }
        }
    }

    /**
     * True on the first launch, when the records are still to be made.
     */
    public boolean setup() {
        return PrefsIndex.countEntries(QuizActivity.instance.prefsKey) == 0;
    }

    protected void loadResources() {
        this.regularFont = new BitmapFont(32, 0xFFFFFFFF);
        this.smallFont = new BitmapFont(28, 0xFFFFFFFF);
        this.largeFont = new BitmapFont(44, 0xFFFFFFFF);
        this.buttonFont = new BitmapFont(34, 0xFF000000);
        this.textFont = new BitmapFont(30, 0xFFFFFFFF);
        ChoiceMenu.waveTable = createTable(33, true);
    }

    /**
     * n values from 0 to 1024: a quarter sine wave, or a parabola.
     */
    protected static int[] createTable(int n, boolean sine) {
        int[] table = new int[n];
        for (int i = 0; i < n; i++) {
            double x = (double) i / (n - 1);
            table[i] = (int) Math.round(1024 * (sine ? Math.sin(x * Math.PI / 2) : x * x));
        }
        return table;
    }

    protected void reportError(IqTestException e) {
        Log.e("iqtest", "records could not be set up", e);
    }

    protected abstract void waitForSplash();

    protected abstract String getRetryMessage();

    public Object lookup(String name) {
        return loadSprite(name);
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Asks for purchase n; showProgress then runs it.
     */
    public void forwardEvent(int n) {
        this.purchase = n;
    }

    /**
     * Runs the purchase asked for last: the progress text shows while the store is asked on the
     * message thread. Unpaid, the retry question is offered; the answer reaches the current
     * component as onState(n, paid).
     */
    protected void showProgress(String progress, String amount, String key, String retry) {
        this.screen.setMenu(ChoiceMenu.createMessage(this.screen, progress));
        this.purchaseRequest[0] = progress;
        this.purchaseRequest[1] = amount;
        this.purchaseRequest[2] = key;
        sendMessage(17, this.purchaseRequest);
    }

    private void askStore() {
        if (Store.purchase((String) this.purchaseRequest[2], (String) this.purchaseRequest[1])) {
            endPurchase(true);
        } else {
            this.retryMenu = ChoiceMenu.createWithOptions(this.screen, 0, getRetryMessage(), ChoiceMenu.buttonsOkRetry);
            this.screen.setMenu(this.retryMenu);
        }
    }

    /**
     * The retry question was answered: OK asks the store again.
     */
    private void answerRetry() {
        ChoiceMenu answered = this.retryMenu;
        this.retryMenu = null;
        if (answered.selectedIndex() == 0) {
            showProgress((String) this.purchaseRequest[0], (String) this.purchaseRequest[1], (String) this.purchaseRequest[2], getRetryMessage());
        } else {
            endPurchase(false);
        }
    }

    private void endPurchase(boolean paid) {
        this.screen.setMenu(GameContext.NONE);
        Component component = this.current;
        if (component != null) {
            component.onState(this.purchase, paid);
        }
    }

    // ── Records ───────────────────────────────────────────────────

    /**
     * Creates the record store.
     */
    public void createStore(String name) throws IqTestException {
        PrefsIndex.open(name, true).close();
    }

    /**
     * Replaces the store's records; record i holds records[i].
     */
    protected void writeRecords(String name, byte[][] records) throws IqTestException {
        PrefsIndex.clear(name);
        android.content.SharedPreferences.Editor editor = PrefsIndex.prefs.edit();
        for (int i = 0; i < records.length; i++) {
            editor.putString(name + i, PrefsIndex.bytesToString(records[i], records[i].length));
        }
        if (!editor.commit()) {
            throw new IqTestException(name);
        }
    }

    /**
     * Saves each record type through writeRecord; MissingIndexException when the store is absent.
     */
    protected void saveStore(String name) throws IqTestException {
        PrefsIndex.open(name, false).close();
        byte[][] records = new byte[RECORDS][];
        for (int type = 0; type < RECORDS; type++) {
            ByteArrayOutputStream os = newStream();
            writeRecord(name, type, os);
            records[type] = toBytes(os);
        }
        writeRecords(name, records);
    }

    /**
     * Loads each record type through readRecord; MissingIndexException when the store is absent.
     */
    protected void loadStore(String name) throws IqTestException {
        PrefsIndex.open(name, false).close();
        for (int type = 0; type < RECORDS; type++) {
            String record = PrefsIndex.prefs.getString(name + type, null);
            readRecord(name, type, record == null ? this.emptyStream : new ByteArrayInputStream(PrefsIndex.csvToBytes(record)));
        }
    }

    protected void readRecord(String name, int type, ByteArrayInputStream is) throws IqTestException {
    }

    protected void writeRecord(String name, int type, ByteArrayOutputStream os) {
    }

    public final ByteArrayOutputStream newStream() {
        return new ByteArrayOutputStream();
    }

    public final byte[] toBytes(ByteArrayOutputStream os) {
        return os.toByteArray();
    }

    public final long readNumber(ByteArrayInputStream is, int size) {
        return DataReader.readNumber(is, size);
    }

    public final String readString(ByteArrayInputStream is) {
        return DataReader.readString(is);
    }

    /**
     * The size low bytes of value, most significant first, as DataReader reads them.
     */
    public static void writeNumber(ByteArrayOutputStream os, long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            os.write((int) (value >>> shift));
        }
    }

    public final void writeString(ByteArrayOutputStream os, String value) {
        try {
            byte[] bytes = value.getBytes("UTF-8");
            writeNumber(os, bytes.length, 2);
            os.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── Images and drawing ────────────────────────────────────────

    /**
     * The image NAME.png from the resources.
     */
    public static Sprite loadSprite(String name) {
        try {
            InputStream in = ResourceLoader.openResource("/" + name + ".png");
            try {
                return new Sprite(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * The nine cells of a 3x3 sheet, row by row: corners, edges and middle of a frame.
     */
    public static Sprite[] splitFrames(Sprite sheet) {
        int w = sheet.image.getWidth() / 3;
        int h = sheet.image.getHeight() / 3;
        Sprite[] frames = new Sprite[9];
        for (int i = 0; i < 9; i++) {
            frames[i] = new Sprite(Bitmap.createBitmap(sheet.image, i % 3 * w, i / 3 * h, w, h));
        }
        return frames;
    }

    /**
     * Draws a width x height frame from splitFrames' cells, the corners margin square.
     */
    public static void drawFrame(CanvasWrapper g, Sprite[] frames, int width, int height, int margin) {
        int[] xs = {0, margin, width - margin};
        int[] ys = {0, margin, height - margin};
        int[] ws = {margin, width - 2 * margin, margin};
        int[] hs = {margin, height - 2 * margin, margin};
        for (int i = 0; i < 9; i++) {
            int x = xs[i % 3];
            int y = ys[i / 3];
            g.canvas.drawBitmap(frames[i].image, null, new Rect(x, y, x + ws[i % 3], y + hs[i / 3]), null);
        }
    }

    /**
     * One row per colour, of steps shades from half its alpha up to all of it.
     */
    public static int[][] createColorRamp(int steps, int first, int second, int third) {
        int[] colors = {first, second, third};
        int[][] ramp = new int[colors.length][steps];
        for (int row = 0; row < colors.length; row++) {
            int alpha = colors[row] >>> 24;
            for (int i = 0; i < steps; i++) {
                ramp[row][i] = (alpha * (steps + i + 1) / (2 * steps)) << 24 | (colors[row] & 0xFFFFFF);
            }
        }
        return ramp;
    }

    /**
     * A vertical bar 2 x halfWidth wide at x, y: the track in ramp row 0, the thumb in ramp row
     * row, each shaded from the edges to the middle. The thumb is at least minThumb high.
     */
    public static void drawScrollbar(CanvasWrapper g, int total, int visible, int position, int x, int y, int minThumb, int halfWidth, int[][] ramp, int row) {
        int thumb = Math.max(minThumb, visible * visible / Math.max(1, total));
        int thumbY = y + (total > visible ? position * (visible - thumb) / (total - visible) : 0);
        Paint paint = new Paint();
        for (int i = 0; i < 2 * halfWidth; i++) {
            int shade = Math.min(i, 2 * halfWidth - 1 - i) * ramp[0].length / halfWidth;
            paint.setColor(ramp[0][shade]);
            g.canvas.drawRect(x + i, y, x + i + 1, y + visible, paint);
            paint.setColor(ramp[row][shade]);
            g.canvas.drawRect(x + i, thumbY, x + i + 1, thumbY + thumb, paint);
        }
    }

    /**
     * A random number from 0 to n - 1.
     */
    public static int randomIndex(int n) {
        return random.nextInt(n);
    }
}
