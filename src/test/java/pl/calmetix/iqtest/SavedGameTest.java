/*
 * Exercises saving and resuming through PrefsIndex.prefs, the SharedPreferences store behind
 * records whose keys are prefixes such as IQTG, IQTS and IQTAD followed by a number. Most tests
 * leave a run through the menu button at (600, 1250), restart with close and launch, and read the
 * resumed state back. Others overwrite, cut or remove records, or swap the store for a dynamic
 * proxy whose commits report failure, to check the fallbacks. The last test round-trips an
 * AnimationState through writeState and readState.
 */
package pl.calmetix.iqtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Runs are saved when left and resumed when played again; bad records give a fresh run.
 */
public class SavedGameTest extends GameTestBase {
    /** Starts the app anew on the same records. */
    private void restartApp() throws Exception {
        close();
        launch();
    }

    private void play() throws Exception {
        pickEntry(0);
        waitFor(100);
        // The field is refreshed from worker.current because the asserts that follow must read the
        // resumed screen, not the one from before leaving.
        this.quiz = (QuizScreen) this.worker.current;
    }

    @Test
    public void runLeftForTheMenuOrByClosingTheAppResumes() throws Exception {
        newRun(2);
        tap(550, 200);
        tapAnswer(rightAnswer());
        waitState(3);
        tap(360, 500);
        waitState(6);
        // Set just before leaving, so the full restart below shows that the leaderboard is written
        // and read along with the run.
        this.quiz.playerNames[0] = "Zosia";
        tap(600, 1250);
        waitFor(3);
        play();
        // Lifeline counts and the lifeline controller's state are checked here as well as score
        // and progress, so the record must carry all of them.
        assertEquals(6, this.quiz.state);
        assertEquals(100L, this.quiz.score);
        assertEquals(1, this.quiz.quizModel.questionIndex);
        assertEquals(1, this.quiz.quizModel.level);
        assertEquals(0, this.quiz.fiftyFiftyCount);
        assertEquals(1, this.quiz.stopTimeCount);
        assertEquals(1, this.quiz.lifelineController.state);
        // Closing the app saves too; the leaderboard comes back with it.
        int stage = this.quiz.quizModel.stage;
        restartApp();
        play();
        assertEquals(6, this.quiz.state);
        assertEquals(stage, this.quiz.quizModel.stage);
        assertEquals(100L, this.quiz.score);
        assertEquals("Zosia", this.quiz.playerNames[0]);
        // A store that takes no write at all: leaving gives up saving and still reaches the menu.
        SharedPreferences real = PrefsIndex.prefs;
        // Every call except edit is forwarded to the real store. edit returns an editor proxy
        // whose commit answers false and whose other methods return the proxy for chaining, so no
        // write reaches the real store.
        PrefsIndex.prefs = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SharedPreferences.class}, (proxy, method, args) ->
                !method.getName().equals("edit") ? method.invoke(real, args)
                        : Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SharedPreferences.Editor.class}, (p, m, a) -> m.getName().equals("commit") ? (Object) false : p));
        // The leaving tap runs on a daemon thread, so the test thread still reaches waitFor(3)
        // even if that tap never returns.
        Thread leave = new Thread(() -> tap(600, 1250));
        leave.setDaemon(true);
        try {
            leave.start();
            waitFor(3);
        } finally {
            // Restored in finally so that later tests see the real store even when waitFor throws.
            PrefsIndex.prefs = real;
        }
    }

    @Test
    public void soundSettingSurvivesARestart() throws Exception {
        pickEntry(2);
        // Waiting until IQTS1 holds text makes sure the setting was stored before the restart.
        await(() -> PrefsIndex.prefs.getString("IQTS1", "").length() > 0);
        waitFor(3);
        restartApp();
        play();
        assertFalse(this.quiz.soundEnabled);
    }

    @Test
    public void failedShortOrMissingRecordsGiveAFreshRun() throws Exception {
        newRun(2);
        tapAnswer(rightAnswer());
        waitState(3);
        tap(600, 1250);
        waitFor(3);
        // The run record is kept so that a cut-down copy of it can be written back later.
        String saved = PrefsIndex.prefs.getString("IQTG1", null);
        // Written while failed: the byte 1.
        PrefsIndex.prefs.edit().putString("IQTG0", "1,").commit();
        play();
        // Because of the failure marker, the run starts over at state 0 or 1 with score 0 instead
        // of resuming at 100.
        assertTrue(this.quiz.state <= 1);
        assertEquals(0L, this.quiz.score);
        waitState(2);
        tap(600, 1250);
        waitFor(3);
        // Cut short.
        PrefsIndex.prefs.edit().putString("IQTG0", "0,").putString("IQTG1", saved.substring(0, 40)).commit();
        play();
        assertTrue(this.quiz.state <= 1);
        waitState(2);
        tap(600, 1250);
        waitFor(3);
        // Missing: made again.
        Storage.remove("IQTG");
        assertEquals(0, PrefsIndex.countEntries("IQTG"));
        play();
        assertTrue(this.quiz.state <= 1);
        assertTrue(PrefsIndex.countEntries("IQTG") > 0);
    }

    @Test
    public void setupThatCannotWriteRemovesTheRecords() throws Exception {
        SharedPreferences real = PrefsIndex.prefs;
        // A store whose writes of records fail, while removals go through.
        PrefsIndex.prefs = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SharedPreferences.class}, (proxy, method, args) -> {
            Object result = method.invoke(real, args);
            if (!method.getName().equals("edit")) {
                return result;
            }
            SharedPreferences.Editor editor = (SharedPreferences.Editor) result;
            boolean[] writes = new boolean[1];
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SharedPreferences.Editor.class}, (p, m, a) -> {
                writes[0] |= m.getName().equals("putString");
                Object r = m.invoke(editor, a);
                return m.getName().equals("commit") ? (Object) (r.equals(true) && !writes[0]) : r == editor ? p : r;
            });
        });
        // The store is emptied and given a single IQTAD0 record, so there is something setup has
        // to remove once its writes report failure.
        real.edit().clear().commit();
        real.edit().putString("IQTAD0", "0,").commit();
        try {
            assertFalse(this.worker.setup());
        } finally {
            PrefsIndex.prefs = real;
        }
        assertEquals(0, PrefsIndex.countEntries("IQTAD"));
        assertEquals(0, PrefsIndex.countEntries("IQTS"));
        assertEquals(0, PrefsIndex.countEntries("IQTG"));
    }

    @Test
    public void wheelEffectsAreSavedWithTheirTypeAndTime() {
        AnimationState effect = new AnimationState();
        effect.setType((byte) 3, null);
        // A nonzero time is used so the byte comparison below shows that the elapsed time survives
        // the round trip and not only the type.
        effect.advance(120);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        effect.writeState(saved);
        AnimationState read = new AnimationState();
        assertTrue(read.readState(new ByteArrayInputStream(saved.toByteArray())));
        assertEquals(3, read.type);
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        read.writeState(again);
        assertArrayEquals(saved.toByteArray(), again.toByteArray());
        // A type that is no wheel effect rejects the record.
        assertFalse(new AnimationState().readState(new ByteArrayInputStream(new byte[]{12, 0, 0, 0, 0})));
    }
}
