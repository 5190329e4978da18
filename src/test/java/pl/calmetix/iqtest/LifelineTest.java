package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Lifelines, the wheel of fortune, the stake prompts and the purchases, in a running quiz.
 */
public class LifelineTest extends GameTestBase {
    private int visibleAnswers() {
        int n = 0;
        for (boolean visible : this.quiz.answersVisible) {
            n += visible ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fiftyFiftyHidesTwoWrongAnswersAndStopTimeStopsTheClock() throws Exception {
        newRun(2);
        tap(550, 200);
        await(() -> visibleAnswers() == 2);
        assertTrue(this.quiz.answersVisible[rightAnswer()]);
        assertEquals(0, this.quiz.fiftyFiftyCount);
        tap(550, 350);
        await(() -> this.quiz.timeLimit == -1);
        assertEquals(0, this.quiz.stopTimeCount);
        assertFalse(this.quiz.canStopTime);
        // None left: the offer to add more; unpaid, the retry question, then nothing is added.
        tap(550, 200);
        await(() -> this.worker.screen.menu.style == 3);
        answerDialog(2);
        await(() -> this.worker.screen.menu.style == 0);
        assertEquals("Nie udało się, spróbować jeszcze raz?", textOf(this.worker.screen.menu));
        answerDialog(1);
        assertSame(GameContext.NONE, this.worker.screen.menu);
        assertEquals(0, this.quiz.fiftyFiftyCount);
        // Paid, "Dodaj 2" for stop time gives two.
        billing.Store.answerPaid(true);
        this.quiz.canStopTime = true;
        tap(550, 350);
        await(() -> this.worker.screen.menu.style == 4);
        answerDialog(1);
        await(() -> this.quiz.stopTimeCount == 2);
        assertEquals(2, this.quiz.stopTimeCount);
        assertSame(GameContext.NONE, this.worker.result);
    }

    private static String textOf(ChoiceMenu menu) throws Exception {
        java.lang.reflect.Field children = ChoiceMenu.class.getDeclaredField("children");
        children.setAccessible(true);
        java.lang.reflect.Field lines = WrappedText.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return String.join(" ", (String[]) lines.get(((Component[]) children.get(menu))[0]));
    }

    @Test
    public void wheelStopsOnAKeyLandsAndGivesItsPrize() throws Exception {
        newRun(2);
        tapAnswer(rightAnswer());
        waitState(3);
        tap(360, 500);
        waitState(6);
        FortuneWheel wheel = this.quiz.lifelineController;
        await(() -> wheel.state == 1);
        // The power bar sweeps until stopped.
        int power = wheel.spinSpeed;
        await(() -> wheel.spinSpeed != power);
        // Any key stops the power bar, as a tap does.
        key('x');
        await(() -> wheel.state == 2);
        await(() -> this.worker.screen.menu.style == 5);
        // The first spin of a run lands on a prize: double or triple stake or an extra lifeline.
        byte segment = wheel.segments[wheel.index];
        assertTrue(segment == 2 || segment == 3 || segment == 4 || segment == 8);
        assertEquals(wheel.index * 30, wheel.angle);
        answerDialog(0);
        waitState(2);
        await(() -> this.quiz.pendingLifeline == 0);
        switch (segment) {
            case 2: assertEquals(2, this.quiz.stakeMultiplier); break;
            case 3: assertEquals(2, this.quiz.fiftyFiftyCount); break;
            case 4: assertEquals(2, this.quiz.stopTimeCount); break;
            default: assertEquals(3, this.quiz.stakeMultiplier); break;
        }
    }

    @Test
    public void eachSegmentSetsItsLifeline() throws Exception {
        newRun(2);
        FortuneWheel wheel = this.quiz.lifelineController;
        byte[] expected = {1, 2, 3, 4, 5, 6, 1, 0, 8};
        for (byte segment = 0; segment < expected.length; segment++) {
            if (segment == 7) {
                continue;
            }
            wheel.segments = new byte[]{segment};
            wheel.index = 0;
            wheel.state = 0;
            wheel.phase = 3;
            wheel.advance(0);
            assertEquals(expected[segment], this.quiz.pendingLifeline);
            assertEquals(5, this.worker.result.style);
        }
        // Surprises: bankrupt, the next right answer, five times the stake, a message.
        wheel.segments = new byte[]{7};
        byte[] surprises = {9, 10, 11, 7};
        for (int prize = 0; prize < surprises.length; prize++) {
            wheel.prizeIndex = prize + (prize == 3 ? 2 : 0);
            wheel.state = 0;
            wheel.phase = 3;
            wheel.advance(0);
            assertEquals(surprises[prize], this.quiz.pendingLifeline);
            if (prize == 1) {
                QuestionData model = this.quiz.quizModel;
                assertTrue(textOf(this.worker.result).endsWith(model.options[model.questionIndex][model.correctAnswers[model.questionIndex]]));
            }
        }
    }

    @Test
    public void stakeRaiseIsBoughtAndAWrongAnswerRollsTheStakeBack() throws Exception {
        newRun(2);
        billing.Store.answerPaid(true);
        tap(100, 1100);
        await(() -> this.worker.screen.menu.style == 11);
        answerDialog(0);
        await(() -> this.quiz.quizModel.level == 1);
        // A wrong answer above the lowest stake offers to keep it; declining rolls it back.
        billing.Store.answerPaid(false);
        tapAnswer((rightAnswer() + 1) % 4);
        waitState(3);
        tap(360, 500);
        waitState(10);
        assertEquals(6, this.worker.screen.menu.style);
        answerDialog(1);
        waitState(11);
        assertEquals(0, this.quiz.quizModel.level);
        // The run then goes on as after a right answer, at the lowest stake.
        waitState(6);
        assertEquals(1, this.quiz.quizModel.questionIndex);
        assertEquals(0, this.quiz.quizModel.level);
    }
}
