package pl.calmetix.iqtest;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher activity and waits for the main menu; helpers to play the game on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected IqTestWorker worker;
    protected QuizScreen quiz;

    @Before
    public void launch() throws Exception {
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.worker = ((IqTestGame) this.controller.get().game).worker;
        waitFor(3);
    }

    @After
    public void close() {
        billing.Store.answerPaid(false);
        this.controller.pause().stop().destroy();
    }

    /** Waits up to 15 s for the condition. */
    protected static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the engine's state, and a frame in it. */
    protected void waitFor(int state) throws Exception {
        await(() -> this.worker.state == state);
        Thread.sleep(200);
    }

    /** Waits for the quiz screen's state, and a frame in it. */
    protected void waitState(int state) throws Exception {
        await(() -> this.quiz.state == state);
        Thread.sleep(100);
    }

    protected void tap(int x, int y) {
        this.worker.screen.onPointer(0, x, y);
        this.worker.screen.onPointer(2, x, y);
    }

    protected void key(int code) {
        this.worker.screen.onKeyPressed(code);
        this.worker.screen.onKeyReleased(code);
    }

    /** Taps entry i of the main menu. */
    protected void pickEntry(int i) {
        tap(300, 549 + i * 130 + 50);
    }

    /** Picks the new-run entry and waits for the given state of the quiz. */
    protected void newRun(int state) throws Exception {
        pickEntry(3);
        waitFor(100);
        this.quiz = (QuizScreen) this.worker.current;
        waitState(state);
    }

    protected void tapAnswer(int i) {
        tap(i % 2 == 0 ? 100 : 500, i < 2 ? 870 : 970);
    }

    protected int rightAnswer() {
        return this.quiz.quizModel.correctAnswers[this.quiz.quizModel.questionIndex];
    }

    /** Picks label index of the open dialog, confirms it and waits for it to be answered. */
    protected void answerDialog(int index) throws Exception {
        ChoiceMenu dialog = this.worker.screen.menu;
        while (dialog.selectedIndex() != index) {
            this.worker.screen.onKeyPressed(-4);
            Thread.sleep(400);
        }
        this.worker.screen.onKeyPressed(-5);
        await(() -> this.worker.screen.menu != dialog);
        Thread.sleep(100);
    }
}
