/*
 * Drives the running game through the launcher activity that GameTestBase sets up, checking the
 * main menu by touch and by keys, the leaderboard table, the sound and exit entries, a
 * confirmation dialog, a long scrolling dialog and a blocking message request. Touches go through
 * the activity's page view, scaled from a 720 by 1280 layout, while the base class's taps and keys
 * go straight to the worker's screen. The worker's and quiz screen's state numbers change apart
 * from the test thread, so each step polls for the expected state before asserting or sending the
 * next input.
 */
package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

/**
 * The engine runs the main menu, the quiz screen and the dialogs from the app's start.
 */
public class EngineTest extends GameTestBase {
    /**
     * Scales a point given in a 720 by 1280 layout to the page view's real size and sends it as a
     * new motion event whose down and event times are both now; for example, on a 1440-pixel-wide
     * view x 300 becomes 600.
     */
    private void touch(int action, int x, int y) {
        View view = this.controller.get().findViewById(R.id.page);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth() / 720f, y * view.getHeight() / 1280f, 0));
    }

    /**
     * Sends a full press and release through the activity's own key handlers, not the screen's, so
     * the activity's key path is what gets tested.
     */
    private void deviceKey(int keyCode) {
        this.controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        this.controller.get().onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void playByTouchStartsARunAndTheCornerLeadsBack() throws Exception {
        ItemListScreen menu = (ItemListScreen) this.worker.current;
        // A press at y 600 selects the first row even before any release.
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        assertEquals(0, menu.selectedIndex);
        // The selected row is drawn lit, with its markers.
        await(() -> this.worker.screen.bitmap.getPixel(110, 560) == 0xFFE0A030 && this.worker.screen.bitmap.getPixel(85, 560) == 0xFFFFE060);
        // Moving off the row clears the selection to -1, so the release there picks nothing and
        // the engine stays in state 3, the menu state that launch waits for.
        touch(MotionEvent.ACTION_MOVE, 300, 900);
        assertEquals(-1, menu.selectedIndex);
        touch(MotionEvent.ACTION_UP, 300, 900);
        assertEquals(3, this.worker.state);
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        // A move of 10 by 5 stays inside the first row, so this release picks it and the engine
        // goes to state 100 with a quiz screen current.
        touch(MotionEvent.ACTION_MOVE, 310, 605);
        touch(MotionEvent.ACTION_UP, 310, 605);
        waitFor(100);
        this.quiz = (QuizScreen) this.worker.current;
        waitState(2);
        // The bottom-right corner leaves the run, and state 3 brings the menu screen back.
        tap(600, 1250);
        waitFor(3);
        assertTrue(this.worker.current instanceof ItemListScreen);
    }

    @Test
    public void keysMoveTheSelectionAndPickAnEntry() throws Exception {
        ItemListScreen menu = (ItemListScreen) this.worker.current;
        // Two downs end at index 1, and two ups from there end at 4, so moving up past the top row
        // wraps to the last entry.
        deviceKey(KeyEvent.KEYCODE_DPAD_DOWN);
        deviceKey(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, menu.selectedIndex);
        deviceKey(KeyEvent.KEYCODE_DPAD_UP);
        deviceKey(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(4, menu.selectedIndex);
        deviceKey(KeyEvent.KEYCODE_DPAD_DOWN);
        deviceKey(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(100);
        assertTrue(((QuizScreen) this.worker.current).state <= 1);
    }

    @Test
    public void leaderboardEntryShowsTheTableUntilTheNextKeyOrTap() throws Exception {
        deviceKey(KeyEvent.KEYCODE_DPAD_DOWN);
        deviceKey(KeyEvent.KEYCODE_DPAD_DOWN);
        // Only the press is sent here, so the release can be tested on its own once the table is
        // up.
        this.controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor(100);
        this.quiz = (QuizScreen) this.worker.current;
        // Quiz state 7 with gameOver set is the table that the second entry shows.
        waitState(7);
        assertTrue(this.quiz.gameOver);
        // The release of the key that picked the entry leaves the table up.
        this.controller.get().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Thread.sleep(300);
        assertEquals(7, this.quiz.state);
        assertEquals(100, this.worker.state);
        // A fresh full press closes the table; after that the second entry is opened again by tap,
        // and a tap anywhere closes it.
        deviceKey(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(3);
        pickEntry(1);
        waitFor(100);
        this.quiz = (QuizScreen) this.worker.current;
        waitState(7);
        tap(360, 640);
        waitFor(3);
    }

    @Test
    public void soundEntryTurnsTheSoundOffForTheNextRun() throws Exception {
        // The third entry writes the IQTS1 record, and the next run is started only after that
        // record is non-empty, so the new quiz screen has to read sound as off.
        pickEntry(2);
        await(() -> PrefsIndex.prefs.getString("IQTS1", "").length() > 0);
        waitFor(3);
        pickEntry(0);
        waitFor(100);
        assertFalse(((QuizScreen) this.worker.current).soundEnabled);
    }

    @Test
    public void exitEntryLeavesAndNewRunEntryStartsAFreshRun() throws Exception {
        // The fifth entry finishes the activity; the new-run entry must still start at question 0
        // and position 0.
        pickEntry(4);
        assertTrue(this.controller.get().isFinishing());
        newRun(1);
        assertEquals(0, this.quiz.quizModel.questionIndex);
        assertEquals(0, this.quiz.quizModel.position);
    }

    @Test
    public void dialogSwitchesLabelsAndItsAnswerReachesTheScreen() throws Exception {
        newRun(2);
        // A tap on the stake strip asks whether to raise the stake: OK / Anuluj.
        tap(100, 1100);
        ChoiceMenu dialog = this.worker.screen.menu;
        assertEquals(11, dialog.style);
        // A single -4 press moves the dialog's selection to label 1, and -5 confirms it after a
        // 400 ms pause, the same pause that answerDialog waits.
        this.worker.screen.onKeyPressed(-4);
        assertEquals(1, dialog.selectedIndex());
        Thread.sleep(400);
        this.worker.screen.onKeyPressed(-5);
        await(() -> this.worker.screen.menu == GameContext.NONE);
        // The release of the key that closed the dialog does not answer the question under it.
        Thread.sleep(100);
        this.worker.screen.onKeyReleased(-5);
        Thread.sleep(300);
        // The result staying GameContext.NONE and quiz state staying 2 show that the late release
        // was not taken as an answer.
        assertSame(GameContext.NONE, this.worker.result);
        assertEquals(2, this.quiz.state);
        // Key -7 leaves the run for the menu.
        key(-7);
        waitFor(3);
    }

    /** A column of the frame through the dialog's text. */
    private int[] column() {
        int[] column = new int[800];
        // Reads one column at x 120, from y 200 down through 800 rows, so any vertical shift of
        // the text changes the array.
        this.worker.screen.frameBuffer.image.getPixels(column, 0, 1, 120, 200, 1, 800);
        return column;
    }

    @Test
    public void longDialogTextScrollsByKeysAndDrag() throws Exception {
        StringBuilder text = new StringBuilder();
        // At 120 lines, the text is longer than the dialog can show, so it has to scroll.
        for (int i = 0; i < 120; i++) {
            text.append("Linia tekstu numer ").append(i).append('\n');
        }
        this.worker.screen.setMenu(ChoiceMenu.createWithOptions(this.worker.screen, 1, text.toString(), ChoiceMenu.buttonsOk));
        Thread.sleep(200);
        int[] before = column();
        this.worker.screen.onKeyPressed(-2);
        Thread.sleep(400);
        int[] scrolled = column();
        assertFalse(Arrays.equals(before, scrolled));
        // Dragging up moves the text further.
        this.worker.screen.onPointer(0, 300, 600);
        this.worker.screen.onPointer(1, 300, 100);
        this.worker.screen.onPointer(2, 300, 100);
        Thread.sleep(200);
        assertFalse(Arrays.equals(scrolled, column()));
    }

    @Test
    public void messageReachesTheGameAndWakesTheWaitingThread() throws Exception {
        newRun(1);
        // requestAndWait(0) saves both records on the message thread, then lets the caller go.
        PrefsIndex.clear("IQTG");
        this.worker.createStore("IQTG");
        this.worker.requestAndWait(0);
        // The record is read right after the call, with no await, so it shows the write finished
        // before requestAndWait returned.
        String record = PrefsIndex.prefs.getString("IQTG1", null);
        assertTrue(record != null && record.startsWith("0,0,"));
    }
}
