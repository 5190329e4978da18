/*
 * Drives quiz runs through the shared test helpers (taps at screen points, key codes and waits on
 * state numbers), then checks the quiz's message, score, level, leaderboard arrays and sound
 * players. To reach a case quickly, each test starts a run with newRun and then writes straight
 * into the quiz or its model: the question index, time left, score or question table.
 * enterNickname fills in the nickname dialog that opens after a confirm key on the end-of-run
 * menu.
 */
package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A quiz run from the main menu's new-run entry: answers, the clock, the end of the run, the
 * nickname, the leaderboard, an unreadable set and the sound.
 */
public class QuizTest extends GameTestBase {
    /** Types into the nickname dialog and presses its OK. */
    private void enterNickname(String name) throws Exception {
        // The dialog comes from the engine side, so this polls every 50 ms for up to 5 seconds and
        // idles the main looper each time so that posted work runs. The loop also ends at the
        // deadline when no dialog is showing.
        long end = System.currentTimeMillis() + 5000;
        AlertDialog dialog;
        do {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        } while ((dialog == null || !dialog.isShowing()) && System.currentTimeMillis() < end);
        // The dialog's own view is taken to be the text field itself. The looper is idled after
        // the OK click so the click's handler has run before the caller goes on.
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rightAnswerByTouchRaisesScoreAndLevel() throws Exception {
        newRun(2);
        tapAnswer(rightAnswer());
        waitState(3);
        assertEquals("Dobrze! Stawka wzrasta!", this.quiz.message);
        assertEquals(100L, this.quiz.score);
        assertEquals(1, this.quiz.quizModel.level);
        // After the verdict, a tap at (360, 500) moves on, which shows as questionIndex stepping
        // from 0 to 1.
        tap(360, 500);
        waitState(6);
        assertEquals(1, this.quiz.quizModel.questionIndex);
    }

    @Test
    public void wrongAnswerByKeysAndTheClockRunningOut() throws Exception {
        newRun(2);
        // Adding 1 modulo 4 never gives the right index: right answer 3 gives 0, and right answer
        // 1 gives 2.
        int wrong = (rightAnswer() + 1) % 4;
        // Keys: the first one highlights answer 0; right and down reach the others.
        key('x');
        // Odd indexes need key -4 and indexes 2 and 3 need key -2, so wrong 3 presses both and
        // wrong 0 presses neither.
        if (wrong % 2 == 1) {
            key(-4);
        }
        if (wrong >= 2) {
            key(-2);
        }
        // Key -5 confirms the highlighted answer, which lastSelectedAnswer then reports.
        key(-5);
        waitState(3);
        assertEquals(wrong, this.quiz.lastSelectedAnswer);
        assertEquals("Odpowiedź błędna", this.quiz.message);
        assertEquals(0L, this.quiz.score);
        // The app is restarted so the clock case starts a separate run. Setting timeLeft to 100
        // lets it run out soon, after which lastSelectedAnswer holds -2 instead of an answer
        // index.
        this.close();
        this.launch();
        newRun(2);
        this.quiz.timeLeft = 100;
        waitState(3);
        assertEquals("Czas upłynął", this.quiz.message);
        assertEquals(-2, this.quiz.lastSelectedAnswer);
    }

    @Test
    public void lastAnswerLeadsToNicknameAndLeaderboard() throws Exception {
        newRun(1);
        // Index 14 makes the next question the fifteenth. With the score set to 3000 after state
        // 2, a right answer gives 3100, which is expected at leaderboard slot 3 with "Zbyszek" at
        // slot 4.
        this.quiz.quizModel.questionIndex = 14;
        waitState(2);
        this.quiz.score = 3000L;
        tapAnswer(rightAnswer());
        waitState(3);
        tap(360, 500);
        waitState(9);
        assertTrue(this.quiz.gameOver);
        assertEquals(7, this.worker.screen.menu.style);
        key(-5);
        // This name, with a space and '!', leads to menu style 9 instead of the leaderboard, and a
        // second confirm opens the dialog again for "Ala_1".
        enterNickname("zły nick!");
        await(() -> this.worker.screen.menu.style == 9);
        key(-5);
        enterNickname("Ala_1");
        waitState(7);
        assertEquals("Ala_1", this.quiz.playerNames[3]);
        assertEquals(3100L, this.quiz.prizeAmounts[3]);
        assertEquals("Zbyszek", this.quiz.playerNames[4]);
        tap(360, 640);
        waitFor(3);
    }

    @Test
    public void unreadableSetShowsTheMessageAndLeadsToTheMenu() throws Exception {
        // An open dialog result holds the quiz in state 0 while its first set is broken.
        this.worker.result = ChoiceMenu.createMessage(this.worker.screen, "");
        newRun(0);
        // Overwrites the first table row's third field and the second field of every queued entry,
        // so the first set can't be read once the quiz moves on.
        this.quiz.quizModel.questionTable[0][2] = 1;
        for (int i = 0; i < this.quiz.quizModel.questionQueue.size(); i++) {
            ((int[]) this.quiz.quizModel.questionQueue.elementAt(i))[1] = 9;
        }
        // The dialog result is cleared only after the data is broken, which releases the quiz from
        // state 0.
        this.worker.result = GameContext.NONE;
        await(() -> this.worker.screen.menu.style == 2);
        key(-5);
        waitFor(3);
    }

    @Test
    public void soundPlaysWhenOnAndStopsWhenTurnedOff() throws Exception {
        newRun(2);
        SoundPlayer sound = this.quiz.sound;
        // Tapping any answer starts player 11. The tap at (50, 150) then turns sound off, after
        // which no player may remain in state 400.
        tapAnswer(0);
        await(() -> sound.players[11].getState() == 400);
        tap(50, 150);
        await(() -> !this.quiz.soundEnabled);
        await(() -> {
            for (int i = 0; i < sound.players.length; i++) {
                if (sound.players[i].getState() == 400) {
                    return false;
                }
            }
            return true;
        });
    }
}
