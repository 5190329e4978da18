/*
 * Runs a prize wheel as a small state machine that is driven by periodic advance calls. State 1
 * sweeps sectorIndex back and forth and rolls the hidden surprise prize. Button 2 in handleInput
 * requests state 2, which sets a target position and eases the wheel onto it over 4000 ms while
 * two animation effects play. Reaching the target requests state 3, which turns the landed
 * segment's kind into a message, a sound and a pendingLifeline code on the quiz screen, then opens
 * a choice menu. Every request goes through phase and is applied by the next advance.
 */
package pl.calmetix.iqtest;

import android.graphics.Matrix;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class FortuneWheel {
    /**
     * Both tables are filled elsewhere and read as fixed point scaled by 1024, since each use
     * shifts right by 10. easingTable is read from its last entry down to its first as a spin runs
     * out. sineTable is swept by the swing in state 1, and its length also scales offset.
     */
    public static int[] easingTable;
    public static int[] sineTable;

    /**
     * Index of the current segment in segments, kept in range by the modulo in advance.
     */
    public int index;
    /**
     * The state whose logic advance runs: 1 is the swing, 2 the spin-down and 3 the result.
     */
    public byte state;
    /**
     * The requested state, read at the start of each advance; the value 32 asks advance to
     * re-apply the current state.
     */
    public volatile byte phase;
    /**
     * Kind code of each segment, 0 to 8; applyState case 3 maps each kind to its result, and
     * setHighlight switches kinds 5 and 6 in place.
     */
    public byte[] segments;

    /**
     * When set, prize 0 from the roll becomes prize 2, and a landing on a kind-1 segment is moved
     * back by one.
     */
    public boolean bonusEnabled;
    /**
     * Either 1 or -1; it flips each time spinTime wraps past 800 ms.
     */
    int direction;
    int position;
    /**
     * Values 0 to 2 are special prizes; from 3 on, prizeIndex - 3 indexes messages.
     */
    int prizeIndex;
    /**
     * Milliseconds left of the spin-down, starting from 4000.
     */
    int remainingTime;
    int offset;
    int spinTime;
    int spinSpeed;
    /**
     * Wheel angle in degrees, 30 per segment.
     */
    int angle;
    int sectorIndex;
    /**
     * Message index drawn last time, so the next draw can avoid it.
     */
    int lastRoll;
    /**
     * One-shot request to steer the next spin onto a winning kind; applyState clears it.
     */
    boolean needsAlign;
    int[] sectorWeights;
    String[] messages;
    QuizScreen gameState;
    IqTestWorker game;
    Matrix matrix;
    /** Held while the prize strip is drawn. */
    Lock stripLock = new ReentrantLock();
    AnimationState secondaryEffect;
    AnimationState primaryEffect;
    Sprite wheelImage;
    Sprite spinImage;
    Sprite stopImage;
    Sprite flashImage;
    Sprite[] prizeImages;
    private boolean resourcesLoaded;

    /**
     * segments, the tables and the images are left unset; segments must be assigned before
     * setHighlight runs or a spin reaches state 2.
     */
    public FortuneWheel(IqTestWorker game, QuizScreen gameState) {
        this.game = game;
        this.gameState = gameState;
        // Weights out of the 100-value roll in applyState: prizes 0, 1 and 2 get 10, 5 and 15, and
        // the other 70 fall through to a text prize from messages.
        sectorWeights = new int[] { 10, 5, 15 };
        messages = new String[] {
            "Niespodzianka! Od naszego sponsora - nagroda! Zapas paliwa do plecaka rakietowego :)",
            "Niespodzianka! Bilet na pokaz filmu Terminator 55! Do odebrania w kasie Kina Moskwa",
            "Niespodzianka! Darmowy zapas powietrza na rok! Do odebrania na zewnątrz. ",
            "Niespodzianka! Wygrywasz szybsze rozładowanie baterii komórki o 10%!",
            "Niespodzianka! Bilion dolarów Zimbabwe! Do odbioru w banku centralnym Harare",
            "Niespodzianka! Działka na Księżycu! Podpisanie aktu jutro w Kraterze Ciołkowskiego",
            "Niespodzianka! Sto gram antymaterii! Nagrodę wyślemy pocztą. ",
            "Niespodzianka! Roczny zapas wody w proszku! Instrukcja użycia: rozpuścić w wodzie.",
            "Niespodzianka! Wycieczka do Hogwartu! Zbiórka jutro na peronie dziewięć i trzy czwarte.",
            "Niespodzianka! 100% zniżki na bilet wstępu do Borów Tucholskich!"
        };
        matrix = new Matrix();
    }

    /**
     * The flag makes repeat calls do nothing until releaseImages clears it.
     */
    public final void loadImages() {
        if (!resourcesLoaded) {
            wheelImage = BaseProtocol.loadSprite("wofbg");
            spinImage = BaseProtocol.loadSprite("woffs");
            stopImage = BaseProtocol.loadSprite("wofws");
            flashImage = BaseProtocol.loadSprite("wofw");
            Sprite resource = BaseProtocol.loadSprite("wofrdn");
            Sprite leftHint = BaseProtocol.loadSprite("wofrlh");
            Sprite additionalLife = BaseProtocol.loadSprite("wofrah5050");
            Sprite livesLost = BaseProtocol.loadSprite("wofrdc");
            Sprite stopTime = BaseProtocol.loadSprite("wofrb");
            Sprite timeCanceled = BaseProtocol.loadSprite("wofrtc");
            Sprite pointsIdea = BaseProtocol.loadSprite("wofrsrp");
            Sprite additionalTime = BaseProtocol.loadSprite("wofrahdt");
            // Twelve entries with reused sprites: resource fills slots 0, 3, 6 and 9, and leftHint
            // fills slots 1 and 8.
            prizeImages = new Sprite[] { resource, leftHint, additionalLife, resource, livesLost, stopTime, resource, timeCanceled, leftHint, resource, pointsIdea, additionalTime };
            resourcesLoaded = true;
        }
    }

    public final void advance(int deltaTime) {
        // phase is read once, so a write that lands during this call is handled on the next tick.
        byte pendingPhase = phase;
        // For 32, phase is first reset to state and then that state's setup runs again; any other
        // pending value different from state is applied as the new state.
        if (pendingPhase == 32) applyState(phase = state);
        else if (state != pendingPhase) applyState(pendingPhase);
        byte effectType;

        switch (state) {
            case 1:
                // Wrap spinTime into 0..799 and reverse direction at each wrap; a 1700 ms step
                // from 0 wraps twice, to 100, and leaves direction unchanged.
                spinTime += deltaTime;
                int last = sineTable.length - 1;
                while (spinTime >= 800) {
                    spinTime -= 800;
                    direction = -direction;
                }
                // With a 101-entry table (last is 100), spinTime 200 gives 25, or 75 when
                // direction is negative, so the index ping-pongs across the table every 800 ms.
                sectorIndex = spinTime * last / 800;
                if (direction < 0) sectorIndex = last - sectorIndex;
                // The sine entry scaled by 443/1024; an entry of 1024 gives 443.
                spinSpeed = (sineTable[sectorIndex] * 443) >> 10;
                break;
            case 2:
                remainingTime -= deltaTime;
                if (remainingTime > 0) {
                    // step starts at the last easing entry at 4000 ms and moves toward entry 0;
                    // with an 11-entry table it is 10 at 4000 ms and 5 at 2000 ms.
                    int step = (remainingTime * (easingTable.length - 1)) / 4000;
                    // Count back from position by the eased share of offset; position 25, offset
                    // 20 and easing 512 give 25 - 10 = 15, which is 3 with 12 segments.
                    index = (position - ((easingTable[step] * offset) >> 10)) % segments.length;
                    // The angle is multiplied before the shift, so it moves by fractions of a
                    // segment; with easing 500 and offset 20, index drops by 9 but angle by 292
                    // degrees rather than 270.
                    angle = (position * 30 - ((easingTable[step] * offset * 30) >> 10)) % 360;
                    if (primaryEffect != null) {
                        // Effects change type at the 3200 ms and 2400 ms marks and are dropped
                        // once less than 2400 ms remain.
                        effectType = getEffectTypeA();
                        if (effectType == -1) primaryEffect = null;
                        else {
                            if (primaryEffect.type != effectType) primaryEffect.setType(effectType, null);
                            primaryEffect.advance(deltaTime);
                        }
                    }
                    if (secondaryEffect != null) {
                        effectType = getEffectTypeB();
                        if (effectType == -1) secondaryEffect = null;
                        else {
                            if (secondaryEffect.type != effectType) secondaryEffect.setType(effectType, null);
                            secondaryEffect.advance(deltaTime);
                        }
                    }
                } else {
                    // Snap to the final segment and request the result, which the next advance
                    // applies.
                    index = position % segments.length;
                    angle = index * 30;
                    phase = 3;
                }
                break;
        }
    }

    /**
     * Sets state and runs that state's one-time setup; only 1, 2 and 3 have setup, and any other
     * value only changes state.
     */
    private final void applyState(byte newState) {
        switch(state = newState) {
            case 1:
                // Start the swing at a random point with a direction taken from the low bit, then
                // call advance(0) so that sectorIndex and spinSpeed are set at once.
                spinTime = IqTestWorker.randomIndex(800);
                direction = (spinTime & 1) != 0 ? -1 : 1;
                advance(0);
                // The roll is compared with the running sums 10, 15 and 30: a roll of 12 passes 10
                // but not 15, so it gives prize 1, and a roll of 30 or more falls through to a
                // text prize.
                int roll = IqTestWorker.randomIndex(100), sum = 0;
                for (int i = 0; i < sectorWeights.length; ++i) {
                    sum += sectorWeights[i];
                    if (sum > roll) {
                        prizeIndex = i;
                        if (bonusEnabled && prizeIndex == 0) prizeIndex = 2;
                        return;
                    }
                }
                // Redraw up to 20 times to avoid repeating the last message; after 20 draws a
                // repeat is accepted.
                int attempts = 20;
                do roll = IqTestWorker.randomIndex(messages.length);
                while (roll == lastRoll && --attempts > 0);
                lastRoll = roll;
                prizeIndex = roll + 3;
                break;
            case 2:
                if (gameState.soundEnabled) gameState.sound.play(4);
                remainingTime = 4000;
                // Travel is 17 segments plus up to 28 more in proportion to where the swing stood:
                // index 0 gives 17, the last index gives 45, and index 50 of 100 gives 17 + 14 =
                // 31.
                offset = 17 + ((sectorIndex * 28) / (sineTable.length - 1));
                position = index + offset;
                // Move the landing to the first segment of kind 2, 3, 4 or 8 found by scanning
                // forward with wrap-around; if a full lap finds none, the scan returns to its
                // start and nothing moves.
                if (needsAlign) {
                    needsAlign = false;
                    int oldPosition = position;
                    int align = position % segments.length, alignIndex = align, nextAlign;
                    search:
                    for (int i = 0; i < segments.length; ++i) {
                        switch (segments[alignIndex]) {
                            case 2:
                            case 3:
                            case 4:
                            case 8: break search;
                            default:
                                if (++alignIndex >= segments.length) alignIndex = 0;
                        }
                    }
                    // The distance is taken without wrapping, so a match found after wrapping
                    // pulls the target back: with 12 segments, align 10 and a match at 1 give -9,
                    // which still lands on segment 1.
                    nextAlign = alignIndex - align;
                    position = oldPosition + nextAlign;
                }
                if (bonusEnabled && segments[position % segments.length] == 1) --position;
                // remainingTime is 4000 here, so the effects start at types 2 and 7.
                byte effectType = getEffectTypeA();
                if (effectType != -1) {
                    primaryEffect = new AnimationState();
                    primaryEffect.setType(effectType, null);
                }
                effectType = getEffectTypeB();
                if (effectType != -1) {
                    secondaryEffect = new AnimationState();
                    secondaryEffect.setType(effectType, null);
                }
                break;
            case 3:
                // Effects that are still alive, for example when one large step ended the spin,
                // are reset and released.
                if (primaryEffect != null) {
                    primaryEffect.reset();
                    primaryEffect = null;
                }
                if (secondaryEffect != null) {
                    secondaryEffect.reset();
                    secondaryEffect = null;
                }
                String message = null;
                String[] choices = ChoiceMenu.buttonsOk;
                // Each kind gives a message, sound 2 on prizes or 3 on losses, and a
                // pendingLifeline code for the quiz screen. Kinds 1 and 5 and prize 0 of kind 7
                // offer an OK/Nie pair instead of the single OK. A kind with no case leaves
                // message null.
                switch (segments[index]) {
                    case 0:
                        message = "Nic się nie dzieje";
                        gameState.pendingLifeline = 1;
                        break;
                    case 1:
                        message = "Bankrut! Tracisz wszystko! :( Czy chcesz anulować losowanie?";
                        choices = new String[] { "OK", "Nie" };
                        if (gameState.soundEnabled) gameState.sound.play(3);
                        gameState.pendingLifeline = 2;
                        break;
                    case 2:
                        message = "Wygrywasz podwójną stawkę za następne pytanie! :)";
                        if (gameState.soundEnabled) gameState.sound.play(2);
                        gameState.pendingLifeline = 3;
                        break;
                    case 3:
                        message = "Wygrywasz dodatkową szansę '50 na 50'.";
                        if (gameState.soundEnabled) gameState.sound.play(2);
                        gameState.pendingLifeline = 4;
                        break;
                    case 4:
                        message = "Wygrywasz dodatkową szansę 'Zatrzymaj czas'.";
                        if (gameState.soundEnabled) gameState.sound.play(2);
                        gameState.pendingLifeline = 5;
                        break;
                    case 5:
                        message = "Tracisz wszystkie szanse! :( Czy chcesz anulować losowanie?";
                        choices = new String[] { "OK", "Nie" };
                        if (gameState.soundEnabled) gameState.sound.play(3);
                        gameState.pendingLifeline = 6;
                        break;
                    case 6:
                        message = "Tracisz wszystkie szanse!";
                        if (gameState.soundEnabled) gameState.sound.play(3);
                        gameState.pendingLifeline = 1;
                        break;
                    case 7:
                        switch(prizeIndex) {
                            case 0:
                                message = "Niespodzianka! Niestety bankrutujesz :( Czy chcesz anulować losowanie?";
                                choices = new String[] { "OK", "Nie" };
                                if (gameState.soundEnabled) gameState.sound.play(3);
                                gameState.pendingLifeline = 9;
                                break;
                            case 1:
                                message = "Niespodzianka! Poprawna odpowiedź w następnym pytaniu to:\n" +
                                    gameState.quizModel.options[gameState.quizModel.questionIndex][gameState.quizModel.correctAnswers[gameState.quizModel.questionIndex]];
                                if (gameState.soundEnabled) gameState.sound.play(2);
                                gameState.pendingLifeline = 10;
                                break;
                            case 2:
                                message = "Niespodzianka! Stawka za następne pytanie wzrasta pięć razy!";
                                if (gameState.soundEnabled) gameState.sound.play(2);
                                gameState.pendingLifeline = 11;
                                break;
                            default:
                                // Text prizes come from the roll made in state 1.
                                int idx = prizeIndex - 3;
                                if (idx < 0 && idx >= messages.length) idx = 0;
                                message = messages[idx];
                                if (gameState.soundEnabled) gameState.sound.play(2);
                                gameState.pendingLifeline = 7;
                                break;
                        }
                        break;
                    case 8:
                        message = "WOW! Wygrywasz potrójną stawkę za następne pytanie! :)";
                        if (gameState.soundEnabled) gameState.sound.play(2);
                        gameState.pendingLifeline = 8;
                        break;
                }
                // The result is shown as a choice menu built with id 5 and stored both as the
                // screen's menu and as game.result.
                game.code = 5;
                game.screen.menu = game.result = ChoiceMenu.createWithOptions(game.screen, 5, message, choices);
                break;
        }
    }

    /** Returns the effect type for the primary animation based on progress. */
    private final byte getEffectTypeA() {
        // Buckets of 800 ms: 5 only at exactly 4000, 4 for 3200 to 3999, 3 for 2400 to 3199, and
        // lower values give no effect.
        switch ((remainingTime * 5) / 4000) {
            case 3: return 4;
            case 4: return 3;
            case 5: return 2;
            default: return (byte) -1;
        }
    }

    /** Returns the effect type for the secondary animation based on progress. */
    private final byte getEffectTypeB() {
        // Same buckets as getEffectTypeA, mapped to the secondary types 7, 8 and 9.
        switch ((remainingTime * 5) / 4000) {
            case 3: return 9;
            case 4: return 8;
            case 5: return 7;
            default: return (byte) -1;
        }
    }

    /**
     * Turns kind 6 into kind 5 when on, and kind 5 into kind 6 when off. A kind-5 result offers an
     * OK/Nie choice and sets pendingLifeline 6; a kind-6 result only reports the loss and sets
     * pendingLifeline 1.
     */
    public final void setHighlight(boolean on) {
        for (int i = 0; i < segments.length; ++i) {
            switch(segments[i]) {
                case 5:
                    if (!on) segments[i] = 6;
                    break;
                case 6:
                    if (on) segments[i] = 5;
                    break;
            }
        }
    }

    /**
     * Drops every sprite reference and clears the flag so the next loadImages loads them again;
     * does nothing when nothing is loaded.
     */
    public final void releaseImages() {
        if (resourcesLoaded) {
            resourcesLoaded = false;
            wheelImage = null;
            spinImage = null;
            stopImage = null;
            flashImage = null;
            for (int i = 0; i < prizeImages.length; prizeImages[i++] = null);
            prizeImages = null;
        }
    }

    /**
     * Only state 1 reacts: button 2 requests the spin-down, which the next advance applies.
     */
    public final void handleInput(int button) {
        switch(state) {
            case 1:
                if (button == 2) phase = 2;
        }
    }
}
