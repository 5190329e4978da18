package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The engine runs the main menu, the quiz screen and the dialogs from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EngineTest {
    private ActivityController<MainActivity> controller;
    private IqTestWorker worker;

    @Before
    public void launch() throws Exception {
        this.controller = Robolectric.buildActivity(MainActivity.class);
        this.worker = StartupTest.start(this.controller);
    }

    @After
    public void close() {
        this.controller.pause().stop().destroy();
    }

    private void touch(int action, int x, int y) {
        View view = this.controller.get().findViewById(R.id.page);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth() / 720f, y * view.getHeight() / 1280f, 0));
    }

    private void key(int keyCode) {
        this.controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        this.controller.get().onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Taps entry i of the main menu: press, a move on it, release. */
    private void pickEntry(int i) {
        int y = 549 + i * 130 + 50;
        touch(MotionEvent.ACTION_DOWN, 300, y);
        touch(MotionEvent.ACTION_MOVE, 310, y + 5);
        touch(MotionEvent.ACTION_UP, 310, y + 5);
    }

    private QuizScreen quiz() throws Exception {
        StartupTest.waitFor(this.worker, 100);
        return (QuizScreen) this.worker.current;
    }

    private static void waitState(QuizScreen quiz, int state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (quiz.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, quiz.state);
    }

    @Test
    public void playByTouchStartsARunAndTheCornerLeadsBack() throws Exception {
        ItemListScreen menu = (ItemListScreen) this.worker.current;
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        assertEquals(0, menu.selectedIndex);
        touch(MotionEvent.ACTION_MOVE, 300, 900);
        assertEquals(-1, menu.selectedIndex);
        touch(MotionEvent.ACTION_UP, 300, 900);
        assertEquals(3, this.worker.state);
        pickEntry(0);
        QuizScreen quiz = quiz();
        waitState(quiz, 2);
        this.worker.screen.onPointer(2, 600, 1250);
        StartupTest.waitFor(this.worker, 3);
        assertTrue(this.worker.current instanceof ItemListScreen);
    }

    @Test
    public void keysMoveTheSelectionAndPickAnEntry() throws Exception {
        ItemListScreen menu = (ItemListScreen) this.worker.current;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, menu.selectedIndex);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(4, menu.selectedIndex);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(quiz().state <= 1);
    }

    @Test
    public void leaderboardEntryShowsTheTableAndATapReturns() throws Exception {
        pickEntry(1);
        QuizScreen quiz = quiz();
        waitState(quiz, 7);
        assertTrue(quiz.gameOver);
        this.worker.screen.onPointer(2, 360, 640);
        StartupTest.waitFor(this.worker, 3);
    }

    @Test
    public void soundEntryTurnsTheSoundOffForTheNextRun() throws Exception {
        pickEntry(2);
        Thread.sleep(300);
        StartupTest.waitFor(this.worker, 3);
        pickEntry(0);
        assertFalse(quiz().soundEnabled);
    }

    @Test
    public void exitEntryLeavesAndNewRunEntryStartsAFreshRun() throws Exception {
        pickEntry(4);
        assertTrue(this.controller.get().isFinishing());
        pickEntry(3);
        QuizScreen quiz = quiz();
        waitState(quiz, 1);
        assertEquals(0, quiz.quizModel.score);
        assertEquals(0, quiz.quizModel.position);
    }

    @Test
    public void dialogSwitchesLabelsAndItsAnswerReachesTheScreen() throws Exception {
        pickEntry(3);
        QuizScreen quiz = quiz();
        waitState(quiz, 2);
        // A tap on the stake strip asks whether to raise the stake: OK / Anuluj.
        this.worker.screen.onPointer(2, 100, 1100);
        ChoiceMenu dialog = this.worker.screen.menu;
        assertEquals(11, dialog.style);
        this.worker.screen.onKeyPressed(-4);
        assertEquals(1, dialog.selectedIndex());
        Thread.sleep(400);
        this.worker.screen.onKeyPressed(-5);
        Thread.sleep(300);
        assertSame(GameContext.NONE, this.worker.screen.menu);
        assertSame(GameContext.NONE, this.worker.result);
        assertEquals(2, quiz.state);
    }

    @Test
    public void longDialogTextScrollsByKeysAndDrag() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            text.append("Linia tekstu numer ").append(i).append('\n');
        }
        ChoiceMenu dialog = ChoiceMenu.createWithOptions(this.worker.screen, 1, text.toString(), ChoiceMenu.buttonsOk);
        this.worker.screen.setMenu(dialog);
        Thread.sleep(200);
        int[] before = rows();
        this.worker.screen.onKeyPressed(-2);
        Thread.sleep(400);
        int[] scrolled = rows();
        assertFalse(java.util.Arrays.equals(before, scrolled));
        // Dragging up moves the text further; the thumb follows.
        this.worker.screen.onPointer(0, 300, 600);
        this.worker.screen.onPointer(1, 300, 100);
        this.worker.screen.onPointer(2, 300, 100);
        Thread.sleep(200);
        assertFalse(java.util.Arrays.equals(scrolled, rows()));
    }

    /** A column of the frame through the dialog's text. */
    private int[] rows() {
        int[] column = new int[800];
        this.worker.screen.frameBuffer.image.getPixels(column, 0, 1, 120, 200, 1, 800);
        return column;
    }

    @Test
    public void messageReachesTheGameAndWakesTheWaitingThread() throws Exception {
        pickEntry(3);
        QuizScreen quiz = quiz();
        // requestAndWait(0) saves both records on the message thread, then lets the caller go.
        PrefsIndex.clear("IQTG");
        this.worker.sendCommand("IQTG");
        this.worker.requestAndWait(0);
        String record = PrefsIndex.prefs.getString("IQTG1", null);
        assertTrue(record != null && record.startsWith("0,0,"));
    }
}
