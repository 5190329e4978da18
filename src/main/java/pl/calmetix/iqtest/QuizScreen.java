/*
 * Runs one quiz session on a 720x1280 canvas as a state machine whose states are 1 intro, 2 timed
 * question, 3 answer result, 4 and 5 moving on, 6 prize wheel, 7 high scores, 8 nickname entry, 9
 * the final dialog, 10 wrong-answer dialog and 11 stake roll-back. The input callbacks mostly set
 * volatile request fields (nextState, pendingAction, pendingLifeline, pendingStakeChange,
 * selection) and replace repaintToken. Each render frame applies those requests in a fixed order,
 * calls enterState when nextState differs from state, advances that state's animations and timer,
 * then draws it. enterScreen with loadAssets true must run first, since it creates the sprites,
 * animations and sound player the rest use.
 */
package pl.calmetix.iqtest;

import java.util.Vector;

public final class QuizScreen extends Component {
	public static int tierValues[];
	/**
	 * Fixed-point curve for the state-11 roll-back: render indexes it by the remaining countdown,
	 * multiplies the entry by rollbackLevel and shifts right by 10, so an entry of 1024 gives the
	 * full starting level.
	 */
	public static int timeScale[];
	public static int zoneOffsets[];
	/**
	 * Indices into the sound list built in enterScreen; a correct answer plays one of these three,
	 * picked with BaseProtocol.randomIndex(3), and wrongSounds works the same way for a wrong
	 * answer.
	 */
	private static final int[] correctSounds = { 5, 6, 7 };
	private static final int[] wrongSounds = { 8, 9, 10 };
	public SoundPlayer sound;
	/**
	 * Time of the previous render frame; render takes now minus this as the frame delta that every
	 * timer and animation advances by, and onSignal resets it on SENTINEL.
	 */
	private long lastTick;
	private WrappedText questionLabel;
	private WrappedText answerLabels[];
	/**
	 * Points the next correct answer adds: stakes[level] times stakeMultiplier, kept current by
	 * updateStepValue.
	 */
	private long stepValue;
	private String scoreText = "0";
	/**
	 * Only enterState writes this, apart from the reset to 0 in enterScreen.
	 */
	byte state;
	private Sprite cardSprite;
	private Sprite moneyMark2;
	private Sprite moneyMark3;
	private Sprite moneyMark5;
	private Sprite moneyCards[];
	/**
	 * Level whose stake card drawStakes shows as current. It follows quizModel.level but is kept
	 * apart so state 11 can move it downward while the model level is already 0.
	 */
	private int currentLevel;
	/**
	 * Remaining blinks of the first stake card after the state-11 roll-back.
	 */
	private int pendingCount;
	/**
	 * Blink animation drawn in place of the current stake card during state 11; while it exists
	 * drawStakes draws no multiplier mark.
	 */
	private AnimationState movingCard;
	/**
	 * Intro animations started so far in state 1; render advances and draws each of them until all
	 * report alphaDone.
	 */
	private Vector animations;
	/**
	 * Time carried over since the intro step at animIndex was started; render subtracts each
	 * step's wait from it as the next step begins.
	 */
	private int elapsedAccum;
	private int animIndex;
	private AnimationState introAnims[];
	private int introDurations[];
	private AnimationState pauseButton;
	private AnimationState currentRowAnim;
	private AnimationState topAnim;
	private AnimationState bottomAnim;
	private Sprite answerBadgeBad;
	private Sprite answerBadgeGood;
	private Sprite soundOnIcon;
	private Sprite soundOffIcon;
	// selection[0]: 0 = answer row, 1 = hint row, -1 = none; selection[1]: index within that row
	private volatile byte[] selection;
	/**
	 * Lifeline or toggle requested by input: 1 fifty-fifty, 2 stop time, 3 sound on or off. render
	 * carries it out and sets it back to 0.
	 */
	private volatile byte pendingAction;
	private String levelLabel;
	private String[] prizeLabels;
	private String[] rankLabels;
	/**
	 * True while a dialog opened from this screen is waiting; state 2 then skips drawing the
	 * question and answers, and onIdle clears it when the dialog returns.
	 */
	private volatile boolean confirmingRaise;
	private Sprite backgroundImage;
	private Sprite timerBar;
	private Sprite timerBarBack;
	private Sprite pauseIcon;
	private Sprite menuIcon;
	private Sprite hint5050UsedIcon;
	private Sprite hintDtUsedIcon;
	private Sprite hint5050Icon;
	private Sprite hintDtIcon;
	private Sprite hintSelIcon;
	private Sprite hintOneIcon;
	private Sprite hintZeroIcon;
	private Sprite hintPlusIcon;
	private Sprite questionBox;
	private Sprite answerNormal;
	private Sprite answerSelected;
	private Sprite answerSelectedAlt;
	private Sprite answerLocked;
	private Sprite answerSelectedOverlay;
	private Sprite cardBackWin;
	/**
	 * Requested state; render calls enterState with it whenever it differs from state.
	 */
	volatile byte nextState;
	/**
	 * Which of the four answers are still shown; fifty-fifty clears entries and entering state 2
	 * sets all four again.
	 */
	boolean answersVisible[];
	/**
	 * Answer chosen for the current question, -1 for none and -2 when the timer ran out; entering
	 * state 3 copies it to lastSelectedAnswer and resets it to -1.
	 */
	byte selectedAnswerIndex;
	byte lastSelectedAnswer;
	String message;
	/**
	 * Remaining and total time for the question; timeLimit -1 means the timer is stopped and its
	 * bar is not drawn.
	 */
	int timeLeft;
	int timeLimit;
	long score;
	/**
	 * Multiplier 1, 2, 3 or 5 on the current stake; drawStakes marks 2, 3 and 5, and it goes back
	 * to 1 after every answer.
	 */
	int stakeMultiplier;
	/**
	 * Stock of fifty-fifty uses; canFiftyFifty says whether the button still works on this
	 * question. stopTimeCount and canStopTime do the same for stopping the timer.
	 */
	int fiftyFiftyCount;
	boolean canFiftyFifty;
	int stopTimeCount;
	boolean canStopTime;
	/**
	 * Outcome code. State 2 acts on 32 to 39 and clears it; for a style-5 dialog onIdle reads
	 * other small values from it and replaces them with one of those codes or 0.
	 */
	public volatile byte pendingLifeline;
	/**
	 * 1 resets the stake to level 0 with multiplier 1, 2 raises it one level; render applies and
	 * clears it right after any state change.
	 */
	volatile byte pendingStakeChange;
	volatile boolean answerCorrect;
	public boolean gameOver;
	/**
	 * Time left in the state-11 roll-back, counted down from 1000; -1 when none is running.
	 */
	int rollbackLevel;
	int countdown;
	public boolean soundEnabled;
	private IqTestWorker game;
	private BitmapFont questionFont;
	private BitmapFont answerFont;
	private BitmapFont scoreFont;
	private BitmapFont levelFont;
	public QuestionData quizModel;
	FortuneWheel lifelineController;
	/**
	 * Per answer, {left, right, top, bottom} in canvas pixels, laid out as a 2x2 grid with answers
	 * 0 and 1 on top.
	 */
	private int answerBounds[][];
	String[] playerNames;
	long[] prizeAmounts;
	/**
	 * Per stake level, the x offset from the current card's left edge to the multiplier mark drawn
	 * by drawStakes.
	 */
	private int[] moneyOffsets;
	/**
	 * Queue of score fade-out and fade-in animations built on a correct answer; state 3 plays them
	 * one at a time.
	 */
	private Vector winRows;
	/**
	 * True after pointer input and false after key input; each switch resets the selection, and in
	 * pointer mode no answer is highlighted.
	 */
	private boolean pointerMode;

	/**
	 * Fonts are taken from the worker here, while sprites, animations and the sound player are
	 * only created later by enterScreen.
	 */
	public QuizScreen(GameContext screenContext, IqTestWorker worker) {
		super(screenContext, 720, 1280);
		this.soundEnabled = true;
		this.game = worker;
		this.questionFont = this.game.smallFont;
		this.answerFont = this.game.smallFont;
		this.scoreFont = this.game.largeFont;
		this.levelFont = this.game.largeFont;
		this.quizModel = new QuestionData();
		this.lifelineController = new FortuneWheel(worker, this);
		this.answerBounds = new int[][] { { 2, 358, 830, 917 }, { 362, 718, 830, 917 }, { 2, 358, 932, 1019 }, { 362, 718, 932, 1019 } };
		// Starting high-score names, paired by index with prizeAmounts; onCommand shifts both
		// arrays together.
		this.playerNames = new String[] { "Anastazja", "Helmut", "Zenona", "Zbyszek", "Henryk" };
		// High-score amounts, best first; the last entry is the lowest score that qualifies for
		// the table at game end.
		this.prizeAmounts = new long[] { 100000, 10000, 5000, 2500, 1000 };
		this.moneyOffsets = new int[] { 251, 251, 251, 251, 251, 251, 251, 251, 251, 251, 267, 267, -74, -74, -80 };
		this.winRows = new Vector();
		this.pointerMode = true;
	}

	/**
	 * Applies the entry actions for newState. The loop lets states 4 and 5 hand over to 6, 10 or 9
	 * within the same call by updating newState and nextState and continuing; every other case
	 * returns after one pass.
	 */
	private final void enterState(byte newState) {
		while(true) {
			this.state = newState;
			switch(newState) {
				case 1: {
					// The set position moves forward before loading; if loading fails a style-2
					// dialog opens, and onIdle ends the game when it is answered.
					++this.quizModel.position;
					boolean loaded;
					if(this.quizModel.loadQuestionSet()) {
						this.score = 0L;
						this.stepValue = 0L;
						this.scoreText = "0";
						this.stakeMultiplier = 1;
						this.updateLevelLabel();
						this.canFiftyFifty = true;
						this.canStopTime = true;
						loaded = true;
					} else {
						this.game.code = 2;
						this.screen.menu = this.game.result = ChoiceMenu.createWithOptions(this.screen, 2, "Niestety nie można odczytać następnego pytania.", ChoiceMenu.buttonsOk);
						loaded = false;
					}

					if(loaded) {
						this.questionLabel = new WrappedText(this.screen, 58, 0, 612, "Witamy! Czas na pierwsze pytanie!", this.questionFont);
						// Centres the label vertically in the 189-pixel question box starting at y
						// 626; the shift applies to the whole difference, so an 89-pixel label
						// gets 626 + 50 = 676.
						this.questionLabel.posY = 626 + (189 - this.questionLabel.height >> 1);
					}

					this.elapsedAccum = 0;
					this.animIndex = 0;
					// Twenty-seven steps: one current stake card, fourteen card backs 28 pixels
					// apart, four answer boxes, four selection overlays, two hint buttons and
					// their two selection frames.
					this.introAnims = new AnimationState[27];
					this.introDurations = new int[this.introAnims.length];

					for(int i = 0; i < this.introAnims.length; ++i) {
						this.introAnims[i] = new AnimationState();
					}

					// intro sequence: stake cards, answer boxes, then hint buttons
					this.introAnims[0].setAlphaType((byte)1, new Object[] { this.moneyCards[this.currentLevel], new int[] { 14, 1077 } });
					// Each duration is the wait after that step starts before render adds the next
					// one. The total is 8300: 1600 for the cards, 1950 for the boxes, 2100 for the
					// overlays, 1250 for the hint icons and 1400 for the frames.
					this.introDurations[0] = 50;
					this.introAnims[1].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 303, 1077 } });
					this.introDurations[1] = 50;
					this.introAnims[2].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 331, 1077 } });
					this.introDurations[2] = 50;
					this.introAnims[3].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 359, 1077 } });
					this.introDurations[3] = 50;
					this.introAnims[4].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 387, 1077 } });
					this.introDurations[4] = 50;
					this.introAnims[5].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 415, 1077 } });
					this.introDurations[5] = 50;
					this.introAnims[6].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 443, 1077 } });
					this.introDurations[6] = 50;
					this.introAnims[7].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 471, 1077 } });
					this.introDurations[7] = 50;
					this.introAnims[8].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 499, 1077 } });
					this.introDurations[8] = 50;
					this.introAnims[9].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 527, 1077 } });
					this.introDurations[9] = 50;
					this.introAnims[10].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 555, 1077 } });
					this.introDurations[10] = 50;
					this.introAnims[11].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 583, 1077 } });
					this.introDurations[11] = 50;
					this.introAnims[12].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 611, 1077 } });
					this.introDurations[12] = 50;
					this.introAnims[13].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 639, 1077 } });
					this.introDurations[13] = 50;
					this.introAnims[14].setAlphaType((byte)1, new Object[] { this.cardSprite, new int[] { 667, 1077 } });
					this.introDurations[14] = 900;
					this.introAnims[15].setAlphaType((byte)1, new Object[] { this.answerNormal, new int[] { this.answerBounds[0][0], this.answerBounds[0][2] } });
					this.introDurations[15] = 350;
					this.introAnims[16].setAlphaType((byte)1, new Object[] { this.answerNormal, new int[] { this.answerBounds[1][0], this.answerBounds[1][2] } });
					this.introDurations[16] = 350;
					this.introAnims[17].setAlphaType((byte)1, new Object[] { this.answerNormal, new int[] { this.answerBounds[2][0], this.answerBounds[2][2] } });
					this.introDurations[17] = 350;
					this.introAnims[18].setAlphaType((byte)1, new Object[] { this.answerNormal, new int[] { this.answerBounds[3][0], this.answerBounds[3][2] } });
					this.introDurations[18] = 900;
					this.introAnims[19].setAlphaType((byte)2, new Object[] { this.answerSelectedOverlay, new int[] { this.answerBounds[0][0] - 3, this.answerBounds[0][2] - 2 } });
					this.introDurations[19] = 400;
					this.introAnims[20].setAlphaType((byte)2, new Object[] { this.answerSelectedOverlay, new int[] { this.answerBounds[1][0] - 3, this.answerBounds[1][2] - 2 } });
					this.introDurations[20] = 400;
					this.introAnims[21].setAlphaType((byte)2, new Object[] { this.answerSelectedOverlay, new int[] { this.answerBounds[2][0] - 3, this.answerBounds[2][2] - 2 } });
					this.introDurations[21] = 400;
					this.introAnims[22].setAlphaType((byte)2, new Object[] { this.answerSelectedOverlay, new int[] { this.answerBounds[3][0] - 3, this.answerBounds[3][2] - 2 } });
					this.introDurations[22] = 900;
					this.introAnims[23].setAlphaType((byte)1, new Object[] { this.hint5050Icon, new int[] { 486, 153 } });
					this.introDurations[23] = 350;
					this.introAnims[24].setAlphaType((byte)1, new Object[] { this.hintDtIcon, new int[] { 486, 310 } });
					this.introDurations[24] = 900;
					this.introAnims[25].setAlphaType((byte)2, new Object[] { this.hintSelIcon, new int[] { 483, 149 } });
					this.introDurations[25] = 400;
					this.introAnims[26].setAlphaType((byte)2, new Object[] { this.hintSelIcon, new int[] { 483, 306 } });
					this.introDurations[26] = 1000;
					this.animations = new Vector();
					// Only the first step starts now; render's state-1 loop adds the others as
					// their waits run out.
					this.animations.addElement(this.introAnims[0]);
					this.bottomAnim.setType((byte)12, null);
					break;
				}
				case 2: {
					// Entering a question frees the wheel images and the finished intro
					// animations, and reloads the background that state 6 dropped.
					this.lifelineController.releaseImages();
					if(this.animations != null) {
						int size = this.animations.size();

						for(int i = 0; i < size; ++i) {
							((AnimationState)this.animations.elementAt(i)).reset();
						}

						this.animations.removeAllElements();
						this.animations = null;
					}

					this.loadBackground();
					this.bottomAnim.setType((byte)11, null);
					this.questionLabel = new WrappedText(this.screen, 58, 0, 612, this.quizModel.labels[this.quizModel.questionIndex], this.questionFont);
					this.questionLabel.posY = 626 + (189 - this.questionLabel.height >> 1);
					this.answerLabels = new WrappedText[4];

					for(int i = 0; i < this.answerLabels.length; ++i) {
						this.answerLabels[i] = new WrappedText(this.screen, this.answerBounds[i][0] + 26, 0, 308, this.quizModel.options[this.quizModel.questionIndex][i], this.answerFont);
						this.answerLabels[i].posY = this.answerBounds[i][2] + (87 - this.answerLabels[i].height >> 1);
						this.answersVisible[i] = true;
					}

					// Each question starts a full 30000 countdown; a stop-time lifeline later sets
					// timeLimit to -1.
					this.timeLimit = 30000;
					this.timeLeft = 30000;
					this.updateStepValue();
					break;
				}
				case 3: {
					this.bottomAnim.setType((byte)12, null);
					// True from the start only at level 0, so a timeout or wrong answer there
					// still sends state 4 straight to the next question without the stake dialog.
					this.answerCorrect = this.quizModel.level == 0;
					if(this.selectedAnswerIndex == -2) {
						this.message = "Czas upłynął";
						if(this.soundEnabled) {
							this.sound.play(0);
						}
					} else if(this.selectedAnswerIndex == this.quizModel.correctAnswers[this.quizModel.questionIndex]) {
						this.answerCorrect = true;
						this.message = "Dobrze! Stawka wzrasta!";
						if(this.soundEnabled) {
							this.sound.play(correctSounds[BaseProtocol.randomIndex(3)]);
						}

						this.currentRowAnim = null;
						this.winRows.removeAllElements();
						// One fade-out and fade-in pair per multiplier step. With score 300, stake
						// 100 and multiplier 2 the rows show 300 to 400, then 400 to 500, and
						// score becomes 300 + 200 = 500.
						long levelValue = this.quizModel.stakes[this.quizModel.level];

						for(int i = 0; i < this.stakeMultiplier; ++i) {
							AnimationState fadeOut = new AnimationState();
							fadeOut.setAlphaType((byte)6, new Object[] { Long.toString(this.score + i * levelValue), this.scoreFont, new int[] { 206, 56, 1 } });
							this.winRows.addElement(fadeOut);
							AnimationState fadeIn = new AnimationState();
							fadeIn.setAlphaType((byte)7, new Object[] { Long.toString(this.score + (i + 1) * levelValue), this.scoreFont, new int[] { 206, 56, 1 } });
							this.winRows.addElement(fadeIn);
						}

						// stepValue still reflects the old level here, because the level is raised
						// only afterwards.
						this.scoreText = Long.toString(this.score += this.stepValue);
						// The level stops rising at the last entry of stakes.
						if(this.quizModel.level + 1 < this.quizModel.stakes.length) {
							this.currentLevel = ++this.quizModel.level;
						}
					} else {
						this.message = "Odpowiedź błędna";
						if(this.soundEnabled) {
							this.sound.play(wrongSounds[BaseProtocol.randomIndex(3)]);
						}
					}

					// Multiplier and lifeline buttons are reset for the next question, while
					// lastSelectedAnswer keeps the choice for drawing the result.
					this.stakeMultiplier = 1;
					this.updateStepValue();
					this.canFiftyFifty = true;
					this.canStopTime = true;
					this.lastSelectedAnswer = this.selectedAnswerIndex;
					this.selectedAnswerIndex = -1;
					break;
				}
				// State 5 forces the correct-answer path and then falls into state 4.
				case 5:
					this.answerCorrect = true;
				case 4: {
					// While questions remain, a correct answer leads to the wheel in state 6;
					// otherwise a style-6 dialog opens and state 10 waits for onIdle.
					if(this.quizModel.questionIndex + 1 < this.quizModel.labels.length) {
						if(this.answerCorrect) {
							++this.quizModel.questionIndex;
							this.updateLevelLabel();
							newState = 6;
							this.nextState = 6;
							continue;
						}

						this.game.code = 6;
						this.screen.menu = this.game.result = ChoiceMenu.createWithOptions(this.screen, 6, "Odpowiedź była błędna. Stawka następnego pytania zostanie zmniejszona. Czy chcesz temu zapobiec?", ChoiceMenu.buttonsOkCancel);
						newState = 10;
						this.nextState = 10;
						continue;
					}

					// After the last question the game ends. A score at or above the lowest high
					// score gets a style-7 dialog leading to nickname entry, anything lower a
					// style-8 dialog leading to the table; against the starting table 1000
					// qualifies and 999 does not.
					this.gameOver = true;
					this.game.requestAndWait(1);
					StringBuffer buffer = new StringBuffer(500);
					buffer.append("Liczba uzyskanych punktów to:\n").append(this.score);
					int reason;
					if(this.score >= this.prizeAmounts[this.prizeAmounts.length - 1]) {
						buffer.append(".\nGratulacje! Wpisz się na listę najlepszych!");
						reason = 7;
					} else {
						buffer.append(".\nNiestety to za mało, żeby dostać się do rankingu. Spróbuj ponownie! Na pewno się uda!");
						reason = 8;
					}

					this.game.result = ChoiceMenu.createWithOptions(this.screen, reason, buffer.toString(), ChoiceMenu.buttonsOk);
					this.game.code = this.game.result.style;
					this.screen.menu = this.game.result;
					newState = 9;
					this.nextState = 9;
					continue;
				}
				case 6:
					// The wheel draws its own full-screen image, so the background is dropped and
					// topAnim stops advancing; the wheel is highlighted when either lifeline stock
					// is positive.
					this.backgroundImage = null;
					this.lifelineController.loadImages();
					this.lifelineController.setHighlight(this.fiftyFiftyCount > 0 || this.stopTimeCount > 0);
					this.lifelineController.phase = 1;
					break;
				case 7:
					// Builds the table strings once; index 0 gets rank "1." and its amount as
					// text.
					this.prizeLabels = new String[this.prizeAmounts.length];
					this.rankLabels = new String[this.prizeAmounts.length];

					for(int i = 0; i < this.prizeAmounts.length; ++i) {
						this.prizeLabels[i] = Long.toString(this.prizeAmounts[i]);
						this.rankLabels[i] = new StringBuffer(3).append(i + 1).append(".").toString();
					}

					this.repaintToken = new Object();
					break;
				case 11:
					// Starting level for the roll-back in state 11. It is captured here before
					// render applies pendingStakeChange 1, which sets the level to 0.
					this.rollbackLevel = this.quizModel.level;
					this.countdown = 1000;
					break;
				default:
					break;
			}

			return;
		}
	}

	/**
	 * Draws the stake strip at y 1077: one card back per passed level 28 pixels apart, the current
	 * card in a 289-pixel slot, then one card per remaining level. At level 2 the backs sit at 14
	 * and 42, the current card at 70 and the remaining cards from 359.
	 */
	private final void drawStakes(CanvasWrapper canvas) {
		int x = 14;
		int level = this.currentLevel;

		for(int i = 0; i < level; ++i) {
			canvas.drawSprite(this.cardBackWin, x, 1077, 20);
			x += 28;
		}

		int markX;
		if(this.movingCard == null) {
			canvas.drawSprite(this.moneyCards[level], x, 1077, 20);
			markX = this.moneyOffsets[level] + x;
		} else {
			this.movingCard.draw(this.graphics);
			// Integer.MIN_VALUE marks that the blink animation owns the current card, so no
			// multiplier mark is drawn over it.
			markX = Integer.MIN_VALUE;
		}

		x += 289;

		for(int i = level + 1; i < this.quizModel.stakes.length; ++i) {
			canvas.drawSprite(this.cardSprite, x, 1077, 20);
			x += 28;
		}

		if(markX != Integer.MIN_VALUE) {
			switch(this.stakeMultiplier) {
				case 2: {
					this.graphics.drawSprite(this.moneyMark2, markX, 1065, 20);
					break;
				}
				case 3: {
					this.graphics.drawSprite(this.moneyMark3, markX, 1065, 20);
					break;
				}
				case 5: {
					this.graphics.drawSprite(this.moneyMark5, markX, 1065, 20);
					break;
				}
				default:
					break;
			}
		}

	}

	private final void loadBackground() {
		if(this.backgroundImage == null) {
			this.backgroundImage = BaseProtocol.loadSprite("bg");
		}

	}

	private final void updateLevelLabel() {
		// Shows a 1-based question number, e.g. "3 / 12" for question index 2 of 12 labels.
		this.levelLabel = this.quizModel.questionIndex + 1 + " / " + this.quizModel.labels.length;
	}

	/**
	 * With a stake of 500 at the current level and multiplier 3 this gives 1500; callers run it
	 * after each change of level or multiplier.
	 */
	private final void updateStepValue() {
		this.stepValue = this.quizModel.stakes[this.quizModel.level] * this.stakeMultiplier;
	}

	/**
	 * Spends one stop-time use, clamped at 0, and disables the button for this question. A key
	 * highlight on that button moves to the first visible answer, and setting timeLimit to -1
	 * stops the timer.
	 */
	private final void useStopTime() {
		if(--this.stopTimeCount < 0) {
			this.stopTimeCount = 0;
		}

		if(this.soundEnabled) {
			this.sound.play(1);
		}

		this.canStopTime = false;
		byte[] current = this.selection;
		if(current[0] == 1 && current[1] == 1) {
			for(int i = 0; i < this.answersVisible.length; ++i) {
				if(this.answersVisible[i]) {
					this.selection = new byte[] { 0, (byte)i };
					break;
				}
			}
		}

		this.timeLimit = -1;
		this.timeLeft = 0;
	}

	/**
	 * In pointer mode nothing is highlighted ({-1, 0}); with keys the first visible answer is, or
	 * answer 0 when answersVisible does not exist yet.
	 */
	private void resetSelection() {
		if(this.pointerMode) {
			this.selection = new byte[] { -1, 0 };
		} else {
			int first = 0;
			if(this.answersVisible != null) {
				for(int i = 0; i < this.answersVisible.length; ++i) {
					if(this.answersVisible[i]) {
						first = i;
						break;
					}
				}
			}

			this.selection = new byte[] { 0, (byte)first };
		}
	}

	/**
	 * Leaves the game for screen 3 after the same two saves the waitLock path performs. Any open
	 * dialog is closed first.
	 */
	private final void exitToMenu() {
		this.game.saveWithRetry(0);
		this.game.saveWithRetry(1);
		if(this.screen.hasMenu()) {
			this.screen.setMenu(GameContext.NONE);
		}

		this.screen.screenIndex = -1;
		this.game.switchTo(3);
	}

	/**
	 * Drops the sprites, animations, wheel data, question model and sound player; the pause button
	 * and both scene animations are reset first, and the sound player is released before its
	 * reference is cleared.
	 */
	@Override
	public final void clearBuffers() {
		this.backgroundImage = null;
		this.timerBar = null;
		this.timerBarBack = null;
		this.pauseIcon = null;
		this.menuIcon = null;
		if(this.pauseButton != null) {
			this.pauseButton.reset();
			this.pauseButton = null;
		}

		this.hint5050Icon = null;
		this.hintDtIcon = null;
		this.hint5050UsedIcon = null;
		this.hintDtUsedIcon = null;
		this.hintSelIcon = null;
		this.hintOneIcon = null;
		this.hintZeroIcon = null;
		this.hintPlusIcon = null;
		this.questionBox = null;
		this.answerNormal = null;
		this.answerSelected = null;
		this.answerSelectedAlt = null;
		this.answerLocked = null;
		this.answerSelectedOverlay = null;
		this.cardBackWin = null;
		this.cardSprite = null;

		for(int i = 0; i < this.moneyCards.length; ++i) {
			this.moneyCards[i] = null;
		}

		this.moneyCards = null;
		this.moneyMark2 = null;
		this.moneyMark3 = null;
		this.moneyMark5 = null;
		if(this.lifelineController != null) {
			FortuneWheel wheel = this.lifelineController;
			wheel.stripLock = null;
			wheel.gameState = null;
			wheel.segments = null;
			wheel.matrix = null;
			wheel.sectorWeights = null;
			wheel.releaseImages();
			this.lifelineController = null;
		}

		this.quizModel = null;
		this.moneyOffsets = null;
		this.answerBadgeBad = null;
		this.answerBadgeGood = null;
		if(this.topAnim != null) {
			this.topAnim.reset();
			this.topAnim = null;
		}

		if(this.bottomAnim != null) {
			this.bottomAnim.reset();
			this.bottomAnim = null;
		}

		this.soundOnIcon = null;
		this.soundOffIcon = null;
		this.sound.release();
		this.sound = null;
	}

	/**
	 * Applies an outcome identified by id, with activated as its yes or success flag: 1 to 3 add
	 * 1, 2 or 5 fifty-fifty uses, 4 to 6 the same for stop time, 7 and 8 settle a wheel result, 9
	 * and 10 settle the stake. Every case then clears the dialog result and closes any open menu.
	 */
	@Override
	public final void onState(int id, boolean activated) {
		switch(id) {
			case 1: {
				if(activated) {
					++this.fiftyFiftyCount;
				}
				break;
			}
			case 2: {
				if(activated) {
					this.fiftyFiftyCount += 2;
				}
				break;
			}
			case 3: {
				if(activated) {
					this.fiftyFiftyCount += 5;
				}
				break;
			}
			case 4: {
				if(activated) {
					++this.stopTimeCount;
				}
				break;
			}
			case 5: {
				if(activated) {
					this.stopTimeCount += 2;
				}
				break;
			}
			case 6: {
				if(activated) {
					this.stopTimeCount += 5;
				}
				break;
			}
			case 7: {
				// State 2 turns 37 into at least one use of each lifeline and 36 into empty
				// stocks.
				this.pendingLifeline = (byte)(activated?37:36);
				this.nextState = 2;
				break;
			}
			// On success the wheel's bonus flag is set; otherwise 32 makes state 2 end the game
			// with a score of 0.
			case 8: {
				if(activated) {
					this.lifelineController.bonusEnabled = true;
				} else {
					this.pendingLifeline = 32;
				}

				this.nextState = 2;
				break;
			}
			case 9: {
				// Accepting moves on to the next question with the stake kept; declining resets
				// the stake and state 11 rolls the strip back.
				if(activated) {
					this.nextState = 5;
				} else {
					this.pendingStakeChange = 1;
					this.nextState = 11;
				}

				this.repaintToken = new Object();
				break;
			}
			case 10: {
				if(activated) {
					this.pendingStakeChange = 2;
					this.repaintToken = new Object();
				}
				break;
			}
			default:
				break;
		}

		this.game.result = GameContext.NONE;
		if(this.screen.hasMenu()) {
			this.screen.setMenu(GameContext.NONE);
		}

	}

	/**
	 * Handles the nickname entry: the trimmed text must have 1 to 10 characters, each a letter, a
	 * digit or one of . , _. An invalid name opens a style-9 dialog, which onIdle answers by
	 * reopening the entry.
	 */
	@Override
	public final void onCommand(Event event) {
		if(event.equals(this.screen.textEvent)) {
			String entered = this.screen.textField.text;
			String name;
			if(entered == null) {
				name = "";
			} else {
				name = entered.trim();
			}

			char[] allowedChars = new char[] { '.', ',', '_' };
			boolean valid = false;
			if(name.length() != 0 && name.length() <= 10) {
				valid = true;

				for(int i = 0; i < name.length(); ++i) {
					char ch = name.charAt(i);
					if(!Character.isLowerCase(ch) && !Character.isUpperCase(ch) && !Character.isDigit(ch)) {
						boolean allowed = false;

						for(int k = 0; k < 3; ++k) {
							if(ch == allowedChars[k]) {
								allowed = true;
								break;
							}
						}

						if(!allowed) {
							valid = false;
							break;
						}
					}
				}
			}

			this.screen.hideTextEntry();
			if(!valid) {
				this.game.code = 9;
				this.screen.setMenu(this.game.result = ChoiceMenu.createWithOptions(this.screen, 9, "Możesz używać liter, cyfr oraz znaków ,._", ChoiceMenu.buttonsOk));
			} else {
				int rank = -1;

				// The rank is the first place whose amount the score reaches. With the starting
				// table a score of 6000 gets rank 2, places 2 and 3 move to 3 and 4, the old last
				// place is dropped, and the table is saved.
				for(int i = 0; i < this.prizeAmounts.length; ++i) {
					if(this.prizeAmounts[i] <= this.score) {
						rank = i;
						break;
					}
				}

				if(rank >= 0) {
					for(int i = this.prizeAmounts.length - 1; i > rank; --i) {
						this.prizeAmounts[i] = this.prizeAmounts[i - 1];
						this.playerNames[i] = this.playerNames[i - 1];
					}

					this.prizeAmounts[rank] = this.score;
					this.playerNames[rank] = name;
					this.game.saveWithRetry(0);
				}

				this.nextState = 7;
			}
		} else {
			// Any other command goes straight to the table.
			this.nextState = 7;
		}

	}

	/**
	 * With restart true, rebuilds labels and derived values from the stored model so play resumes
	 * in the stored state; states 0, 1, 8 and 9 restart the game instead through the recursive
	 * call. With restart false, resets the model and wheel, queues a shuffled question order and
	 * requests state 1. loadAssets loads every sprite and the sound player.
	 */
	public final void enterScreen(boolean restart, boolean loadAssets) {
		if(restart) {
			this.updateLevelLabel();
			this.updateStepValue();
			this.scoreText = Long.toString(this.score);
			this.currentLevel = this.quizModel.level;
			String label = "Witamy! Czas na pierwsze pytanie!";
			if(this.state != 1) {
				label = this.quizModel.labels[this.quizModel.questionIndex];
			}

			this.questionLabel = new WrappedText(this.screen, 58, 0, 612, label, this.questionFont);
			this.questionLabel.posY = 626 + (189 - this.questionLabel.height >> 1);
			this.answerLabels = new WrappedText[4];

			for(int i = 0; i < this.answerLabels.length; ++i) {
				this.answerLabels[i] = new WrappedText(this.screen, this.answerBounds[i][0] + 26, 0, 308, this.quizModel.options[this.quizModel.questionIndex][i], this.answerFont);
				this.answerLabels[i].posY = this.answerBounds[i][2] + (87 - this.answerLabels[i].height >> 1);
			}

			switch(this.state) {
				case 0:
				case 1:
				case 8:
				case 9: {
					this.enterScreen(false, false);
					break;
				}
				case 6: {
					if(this.lifelineController.phase == 3) {
						this.lifelineController.state = 32;
					}
					break;
				}
				// Resuming in the wrong-answer dialog counts as declining it: the stake is reset
				// and play continues with the next question.
				case 10: {
					this.pendingStakeChange = 1;
					this.currentLevel = 0;
					this.nextState = 5;
					break;
				}
				default:
					break;
			}
		} else {
			this.currentLevel = 0;
			QuestionData model = this.quizModel;
			model.questionQueue = null;
			model.position = -1;
			model.questionIndex = 0;
			model.level = 0;
			model.stage = 0;
			model.labels = null;
			model.options = null;
			model.correctAnswers = null;
			FortuneWheel wheel = this.lifelineController;
			// Twelve sectors, which render reads as 30 degrees each from the wheel angle.
			wheel.segments = new byte[] { 0, 5, 3, 0, 2, 1, 0, 8, 5, 0, 7, 4 };
			wheel.direction = IqTestWorker.randomIndex(wheel.segments.length);
			wheel.state = 0;
			wheel.phase = 0;
			wheel.spinTime = 0;
			wheel.sectorIndex = 0;
			wheel.spinSpeed = 0;
			wheel.remainingTime = 0;
			wheel.index = 0;
			wheel.angle = 0;
			wheel.needsAlign = true;
			wheel.lastRoll = -1;
			this.answersVisible = new boolean[4];
			this.nextState = 0;
			this.state = 0;
			this.fiftyFiftyCount = 1;
			this.stopTimeCount = 1;
			this.stakeMultiplier = 1;
			this.countdown = -1;
			// Entry i goes in at index randomIndex(i + 1) among the i already placed, so the third
			// entry can land before, between or after the first two.
			Vector shuffled = new Vector(model.questionTable.length);

			// random insertion shuffles the question order
			for(int i = 0; i < model.questionTable.length; ++i) {
				shuffled.insertElementAt(model.questionTable[i], IqTestWorker.randomIndex(i + 1));
			}

			model.questionQueue = shuffled;
			this.nextState = 1;
		}

		if(loadAssets) {
			this.timerBar = BaseProtocol.loadSprite("ts");
			this.timerBarBack = BaseProtocol.loadSprite("tsb");
			this.pauseIcon = BaseProtocol.loadSprite("sbpause");
			this.menuIcon = BaseProtocol.loadSprite("sbmenu");
			this.pauseButton = new AnimationState();
			this.pauseButton.setMoveType((byte)1, new Object[] { BaseProtocol.loadSprite("bp"), new int[] { 661, 709, 704, 709 } });
			this.hint5050Icon = BaseProtocol.loadSprite("hint5050");
			this.hintDtIcon = BaseProtocol.loadSprite("hintdt");
			this.hint5050UsedIcon = BaseProtocol.loadSprite("hint5050used");
			this.hintDtUsedIcon = BaseProtocol.loadSprite("hintdtused");
			this.hintSelIcon = BaseProtocol.loadSprite("hintsel");
			this.hintOneIcon = BaseProtocol.loadSprite("hintone");
			this.hintZeroIcon = BaseProtocol.loadSprite("hintzero");
			this.hintPlusIcon = BaseProtocol.loadSprite("hintplus");
			this.questionBox = BaseProtocol.loadSprite("qb");
			this.answerNormal = BaseProtocol.loadSprite("qan");
			this.answerSelected = BaseProtocol.loadSprite("qac");
			this.answerSelectedAlt = BaseProtocol.loadSprite("qaic");
			this.answerLocked = BaseProtocol.loadSprite("qasc");
			this.answerSelectedOverlay = BaseProtocol.loadSprite("qas");
			this.cardBackWin = BaseProtocol.loadSprite("casbw");
			this.cardSprite = BaseProtocol.loadSprite("casfw");
			this.moneyCards = new Sprite[] { BaseProtocol.loadSprite("casc0"), BaseProtocol.loadSprite("casc1"), BaseProtocol.loadSprite("casc2"), BaseProtocol.loadSprite("casc3"), BaseProtocol.loadSprite("casc4"), BaseProtocol.loadSprite("casc5"), BaseProtocol.loadSprite("casc6"), BaseProtocol.loadSprite("casc7"), BaseProtocol.loadSprite("casc8"), BaseProtocol.loadSprite("casc9"), BaseProtocol.loadSprite("casc10"), BaseProtocol.loadSprite("casc11"), BaseProtocol.loadSprite("casc12"), BaseProtocol.loadSprite("casc13"), BaseProtocol.loadSprite("casc14") };
			this.moneyMark2 = BaseProtocol.loadSprite("casm2");
			this.moneyMark3 = BaseProtocol.loadSprite("casm3");
			this.moneyMark5 = BaseProtocol.loadSprite("casm5");
			this.answerBadgeBad = BaseProtocol.loadSprite("gab");
			this.answerBadgeGood = BaseProtocol.loadSprite("gag");
			this.topAnim = new AnimationState();
			this.topAnim.setType((byte)10, null);
			this.bottomAnim = new AnimationState();
			this.bottomAnim.setType((byte)11, null);
			this.soundOnIcon = BaseProtocol.loadSprite("sne");
			this.soundOffIcon = BaseProtocol.loadSprite("snd");
			// In state 6 the wheel images are loaded instead of the background.
			if(this.state == 6) {
				this.lifelineController.loadImages();
			} else {
				this.loadBackground();
			}

			// Indices used in this screen: 0 on timeout, 1 when a lifeline is used, 5 to 7 for a
			// right answer, 8 to 10 for a wrong one and 11 when an answer is tapped.
			this.sound = new SoundPlayer(new String[] { "sreot", "srhu", "srwofg", "srwofb", "srwofs", "srag0", "srag1", "srag2", "srab0", "srab1", "srab2", "src" });
		}

		this.resetSelection();
	}

	/**
	 * Keyboard input; only releases (type 1) act. Code -7 leaves the game and -5 confirms the
	 * highlight. Answers 0 and 1 are on top and 2 and 3 below, with the hint buttons above them
	 * (fifty-fifty over stop time). -4 and -3 switch columns, and -2 and -1 move down and up.
	 * Always returns false.
	 */
	@Override
	public final boolean onKey(int type, int code) {
		// The first key after pointer input switches to key mode and highlights the first visible
		// answer before the key itself is handled.
		if(this.pointerMode) {
			this.pointerMode = false;
			this.resetSelection();
		}

		switch(this.state) {
			case 2: {
				byte[] current = this.selection;
				switch(code) {
					case -7: {
						if(type == 1) {
							this.exitToMenu();
						}
						break;
					}
					// Confirming either answers with the highlighted option or requests the
					// highlighted lifeline, which render then carries out.
					case -5: {
						if(type == 1) {
							switch(current[0]) {
								case 0: {
									this.selectedAnswerIndex = current[1];
									this.nextState = 3;
									break;
								}
								case 1: {
									switch(current[1]) {
										case 0: {
											this.pendingAction = 1;
											break;
										}
										case 1: {
											this.pendingAction = 2;
											break;
										}
										default:
											break;
									}
									break;
								}
								default:
									break;
							}

							this.repaintToken = new Object();
						}
						break;
					}
					// From a left answer this picks the right answer in the same row, or else the
					// one in the other row; hidden answers are skipped, and the hint row is never
					// reached sideways.
					case -4: {
						if(type == 1) {
							if(current[0] == 0) {
								switch(current[1]) {
									case 0: {
										if(this.answersVisible[1]) {
											this.selection = new byte[] { 0, 1 };
										} else if(this.answersVisible[3]) {
											this.selection = new byte[] { 0, 3 };
										}
										break;
									}
									case 2: {
										if(this.answersVisible[3]) {
											this.selection = new byte[] { 0, 3 };
										} else if(this.answersVisible[1]) {
											this.selection = new byte[] { 0, 1 };
										}
										break;
									}
									default:
										break;
								}
							}

							this.repaintToken = new Object();
						}
						break;
					}
					case -3: {
						if(type == 1) {
							if(current[0] == 0) {
								switch(current[1]) {
									case 1: {
										if(this.answersVisible[0]) {
											this.selection = new byte[] { 0, 0 };
										} else if(this.answersVisible[2]) {
											this.selection = new byte[] { 0, 2 };
										}
										break;
									}
									case 3: {
										if(this.answersVisible[2]) {
											this.selection = new byte[] { 0, 2 };
										} else if(this.answersVisible[0]) {
											this.selection = new byte[] { 0, 0 };
										}
										break;
									}
									default:
										break;
								}
							}

							this.repaintToken = new Object();
						}
						break;
					}
					case -2: {
						if(type == 1) {
							switch(current[0]) {
								case 0: {
									switch(current[1]) {
										case 0: {
											if(this.answersVisible[2]) {
												this.selection = new byte[] { 0, 2 };
											} else if(this.answersVisible[3]) {
												this.selection = new byte[] { 0, 3 };
											}
											break;
										}
										case 1: {
											if(this.answersVisible[3]) {
												this.selection = new byte[] { 0, 3 };
											} else if(this.answersVisible[2]) {
												this.selection = new byte[] { 0, 2 };
											}
											break;
										}
										default:
											break;
									}
									break;
								}
								// From fifty-fifty, down goes to stop time when it is usable and
								// otherwise to the first visible answer; from stop time it goes to
								// the first visible answer.
								case 1: {
									switch(current[1]) {
										case 0: {
											if(this.canStopTime) {
												this.selection = new byte[] { 1, 1 };
											} else {
												for(int i = 0; i < this.answersVisible.length; ++i) {
													if(this.answersVisible[i]) {
														this.selection = new byte[] { 0, (byte)i };
														break;
													}
												}
											}
											break;
										}
										case 1: {
											for(int i = 0; i < this.answersVisible.length; ++i) {
												if(this.answersVisible[i]) {
													this.selection = new byte[] { 0, (byte)i };
													break;
												}
											}
											break;
										}
										default:
											break;
									}
									break;
								}
								default:
									break;
							}

							this.repaintToken = new Object();
						}
						break;
					}
					case -1: {
						if(type == 1) {
							switch(current[0]) {
								case 0: {
									switch(current[1]) {
										// Up from a top answer goes to stop time, or to
										// fifty-fifty when stop time is spent; from a bottom
										// answer it first tries the answer above, then the other
										// top answer.
										case 0:
										case 1: {
											if(this.canStopTime) {
												this.selection = new byte[] { 1, 1 };
											} else if(this.canFiftyFifty) {
												this.selection = new byte[] { 1, 0 };
											}
											break;
										}
										case 2: {
											if(this.answersVisible[0]) {
												this.selection = new byte[] { 0, 0 };
											} else if(this.answersVisible[1]) {
												this.selection = new byte[] { 0, 1 };
											} else if(this.canStopTime) {
												this.selection = new byte[] { 1, 1 };
											} else if(this.canFiftyFifty) {
												this.selection = new byte[] { 1, 0 };
											}
											break;
										}
										case 3: {
											if(this.answersVisible[1]) {
												this.selection = new byte[] { 0, 1 };
											} else if(this.answersVisible[0]) {
												this.selection = new byte[] { 0, 0 };
											} else if(this.canStopTime) {
												this.selection = new byte[] { 1, 1 };
											} else if(this.canFiftyFifty) {
												this.selection = new byte[] { 1, 0 };
											}
											break;
										}
										default:
											break;
									}
									break;
								}
								case 1: {
									if(current[1] == 1) {
										if(this.canFiftyFifty) {
											this.selection = new byte[] { 1, 0 };
										}
									}
									break;
								}
								default:
									break;
							}

							this.repaintToken = new Object();
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			case 3: {
				if(code == -7) {
					if(type == 1) {
						this.exitToMenu();
					}
				} else if(type == 1) {
					// Any key released other than the exit key moves on from the answer
					// screen.
					this.nextState = 4;
					this.repaintToken = new Object();
				}
				break;
			}
			case 6: {
				if(code == -7) {
					if(type == 1) {
						this.exitToMenu();
					}
				} else {
					FortuneWheel wheel = this.lifelineController;
					// Only phase 1 reacts to keys: a release moves the wheel to phase 2.
					switch(wheel.phase) {
						case 1: {
							if(type == 1) {
								wheel.phase = 2;
							}
							break;
						}
						default:
							break;
					}
				}
				break;
			}
			case 7: {
				// On the table any released key returns to screen 3; no save is made on this path.
				if(type == 1) {
					this.screen.screenIndex = -1;
					this.game.switchTo(3);
				}
				break;
			}
			default:
				break;
		}

		return false;
	}

	/**
	 * Pointer input; only releases (type 2) are handled, except in state 6, where other types go
	 * to the wheel. Hit areas are the sound icon at the top left, the bottom-right corner from
	 * (475, 1203) to leave, and the hint buttons.
	 */
	@Override
	public final boolean onPointer(int type, int pointerX, int pointerY) {
		if(!this.pointerMode) {
			this.pointerMode = true;
			this.resetSelection();
		}

		switch(this.state) {
			// During the intro only the sound icon responds; render carries out the toggle.
			case 1: {
				if(type == 2) {
					if(pointerX >= -1 && pointerX <= 111 && pointerY >= 111 && pointerY <= 223) {
						this.pendingAction = 3;
						this.repaintToken = new Object();
					}
				}
				break;
			}
			case 2: {
				if(type == 2) {
					if(pointerX >= 475 && pointerY >= 1203) {
						this.exitToMenu();
						break;
					}

					for(int i = 0; i < this.answersVisible.length; ++i) {
						// Each hit box is the answer bounds grown by 15 pixels, so answer 0 covers
						// x -13 to 373 and y 815 to 932. Where boxes touch, the lower index wins
						// because the loop stops at the first hit.
						if(this.answersVisible[i] && pointerX >= this.answerBounds[i][0] - 15 && pointerX <= this.answerBounds[i][1] + 15 && pointerY >= this.answerBounds[i][2] - 15 && pointerY <= this.answerBounds[i][3] + 15) {
							if(this.soundEnabled) {
								this.sound.play(11);
							}

							this.selectedAnswerIndex = (byte)i;
							this.nextState = 3;
							this.repaintToken = new Object();
							return false;
						}
					}

					// The two hint buttons, fifty-fifty above and stop time below, each 160 by 126
					// pixels.
					if(pointerX >= 471 && pointerX <= 631 && pointerY >= 138 && pointerY <= 264) {
						this.pendingAction = 1;
						this.repaintToken = new Object();
						return false;
					}

					if(pointerX >= 471 && pointerX <= 631 && pointerY >= 295 && pointerY <= 421) {
						this.pendingAction = 2;
						this.repaintToken = new Object();
						return false;
					}

					// The stake strip, active only while a higher level exists. With 15 stakes its
					// right edge is 14 * 28 + 289 + 14 + 15 = 710; the style-11 dialog it opens is
					// answered in onIdle.
					if(this.quizModel.level + 1 < this.quizModel.stakes.length && pointerX >= -1 && pointerX <= (this.quizModel.stakes.length - 1) * 28 + 289 + 14 + 15 && pointerY >= 1062 && pointerY <= this.moneyCards[0].image.getHeight() + 1077 + 15) {
						this.confirmingRaise = true;
						this.game.code = 11;
						this.screen.setMenu(this.game.result = ChoiceMenu.createWithOptions(this.screen, 11, "Czy chcesz zwiększyć aktualną stawkę?", ChoiceMenu.buttonsOkCancel));
						break;
					}

					if(pointerX >= -1 && pointerX <= 111 && pointerY >= 111 && pointerY <= 223) {
						this.pendingAction = 3;
						this.repaintToken = new Object();
					}
				}
				break;
			}
			case 3: {
				if(type == 2) {
					if(pointerX >= 475 && pointerY >= 1203) {
						this.exitToMenu();
					} else if(this.quizModel.level + 1 < this.quizModel.stakes.length && pointerX >= -1 && pointerX <= (this.quizModel.stakes.length - 1) * 28 + 289 + 14 + 15 && pointerY >= 1062 && pointerY <= this.moneyCards[0].image.getHeight() + 1077 + 15) {
						this.confirmingRaise = true;
						this.game.code = 11;
						this.screen.setMenu(this.game.result = ChoiceMenu.createWithOptions(this.screen, 11, "Czy chcesz zwiększyć aktualną stawkę?", ChoiceMenu.buttonsOkCancel));
					} else if(pointerX >= -1 && pointerX <= 111 && pointerY >= 111 && pointerY <= 223) {
						this.pendingAction = 3;
						this.repaintToken = new Object();
					} else {
						// Any other tap on the result moves on, like a key release.
						this.nextState = 4;
						this.repaintToken = new Object();
					}
				}
				break;
			}
			case 6: {
				switch(type) {
					case 2: {
						if(pointerX >= 475 && pointerY >= 1203) {
							this.exitToMenu();
						} else if(pointerX >= -1 && pointerX <= 111 && pointerY >= 111 && pointerY <= 223) {
							this.pendingAction = 3;
							this.repaintToken = new Object();
						} else {
							// Taps elsewhere and every non-release event go to the wheel's own
							// input handling.
							this.lifelineController.handleInput(type);
						}
						break;
					}
					default: {
						this.lifelineController.handleInput(type);
						break;
					}
				}
				break;
			}
			case 7: {
				if(type == 2) {
					this.screen.screenIndex = -1;
					this.game.switchTo(3);
				}
				break;
			}
			default:
				break;
		}

		return false;
	}

	@Override
	public final boolean onSignal(Object source) {
		boolean result = true;
		// On SENTINEL, lastTick takes the current local time, so the next render delta counts from
		// this moment.
		if(source == SENTINEL) {
			this.lastTick = localTime(this.screen.app.currentTime());
		}

		boolean handled = super.onSignal(source);
		// If the base class left waitLock unhandled, the two saves are done and its waiters are
		// woken; the signal then counts as handled.
		if(!handled && source == IqTestWorker.waitLock) {
			this.game.saveWithRetry(0);
			this.game.saveWithRetry(1);
			synchronized(IqTestWorker.waitLock) {
				IqTestWorker.waitLock.notifyAll();
			}
		} else {
			result = handled;
		}

		return result;
	}

	/**
	 * Runs one frame. The update block runs only when alwaysDirty is set and no dialog result is
	 * pending; it applies pendingAction, then any state change, then pendingStakeChange, then the
	 * per-state timer and animation work. Breaking out of it skips the rest of the update but not
	 * the drawing, which happens when dirty is set and state is not 0.
	 */
	@Override
	public final boolean render() {
		int timeDelta = (int)(this.now - this.lastTick);
		this.lastTick = this.now;
		update: {
			if(this.alwaysDirty && this.game.result == GameContext.NONE) {
				switch(this.pendingAction) {
					case 1: {
						if(this.canFiftyFifty && this.fiftyFiftyCount > 0) {
							if(--this.fiftyFiftyCount < 0) {
								this.fiftyFiftyCount = 0;
							}

							if(this.soundEnabled) {
								this.sound.play(1);
							}

							// Only visible wrong answers are candidates. From four visible answers
							// two wrong ones go and two remain, so the button stays usable; a
							// second use hides the last wrong one, leaves one answer and disables
							// the button.
							Vector candidates = new Vector(this.answersVisible.length);

							for(int i = 0; i < this.answersVisible.length; ++i) {
								if(i != this.quizModel.correctAnswers[this.quizModel.questionIndex] && this.answersVisible[i]) {
									candidates.addElement(new Integer(i));
								}
							}

							// hide up to two random wrong answers
							for(int left = 2; !candidates.isEmpty() && left > 0; --left) {
								int pick = IqTestWorker.randomIndex(candidates.size());
								this.answersVisible[((Integer)candidates.elementAt(pick)).intValue()] = false;
								candidates.removeElementAt(pick);
							}

							candidates.removeAllElements();
							int visibleCount = 0;

							for(int i = 0; i < this.answersVisible.length; ++i) {
								if(this.answersVisible[i]) {
									++visibleCount;
								}
							}

							// With one answer left the button is disabled, and a key highlight on
							// it moves to that answer.
							this.canFiftyFifty = visibleCount > 1;
							if(!this.canFiftyFifty) {
								byte[] current = this.selection;
								if(current[0] == 1 && current[1] == 0) {
									for(int i = 0; i < this.answersVisible.length; ++i) {
										if(this.answersVisible[i]) {
											this.selection = new byte[] { 0, (byte)i };
											break;
										}
									}
								}
							}
						} else if(this.fiftyFiftyCount <= 0) {
							this.confirmingRaise = true;
							this.repaintToken = new Object();
							this.game.code = 3;
							this.screen.menu = this.game.result = ChoiceMenu.createWithOptions(this.screen, 3, "Szansa \'50 na 50\' została już wykorzystana. Czy chcesz uzupełnić zapasy?", new String[] { "Dodaj 5", "Dodaj 2", "Dodaj 1", "Anuluj" });
						}

						this.pendingAction = 0;
						break;
					}
					case 2: {
						if(this.canStopTime && this.stopTimeCount > 0) {
							this.useStopTime();
						} else if(this.stopTimeCount <= 0) {
							this.confirmingRaise = true;
							this.repaintToken = new Object();
							this.game.code = 4;
							this.screen.menu = this.game.result = ChoiceMenu.createWithOptions(this.screen, 4, "Szansa \'Zatrzymaj czas\' została już wykorzystana. Czy chcesz uzupełnić zapasy?", new String[] { "Dodaj 5", "Dodaj 2", "Dodaj 1", "Anuluj" });
						}

						this.pendingAction = 0;
						break;
					}
					case 3: {
						this.soundEnabled = !this.soundEnabled;
						// Muting clears queued sounds and queues a SoundCommand(-1, 0) under
						// queueLock, then wakes the player through its signal object.
						if(!this.soundEnabled) {
							SoundPlayer player = this.sound;
							synchronized(player.queueLock) {
								player.queue.removeAllElements();
								player.queue.addElement(new SoundCommand(-1, 0));
							}

							synchronized(player.signal) {
								player.signal.notifyAll();
							}
						}

						this.pendingAction = 0;
						break;
					}
					default:
						break;
				}

				// A requested state is entered before the per-state work below, which then already
				// runs for the new state in this frame.
				if(this.state != this.nextState) {
					this.enterState(this.nextState);
				}

				switch(this.pendingStakeChange) {
					case 1: {
						this.pendingStakeChange = 0;
						this.quizModel.level = 0;
						this.stakeMultiplier = 1;
						this.updateStepValue();
						break;
					}
					case 2: {
						this.pendingStakeChange = 0;
						// Raising stops at the last stake level, and the multiplier is kept.
						if(this.quizModel.level + 1 < this.quizModel.stakes.length) {
							this.currentLevel = ++this.quizModel.level;
							this.updateStepValue();
						}
						break;
					}
					default:
						break;
				}

				switch(this.state) {
					case 1: {
						if(!this.bottomAnim.done) {
							this.bottomAnim.advance(timeDelta);
						}

						this.elapsedAccum += timeDelta;
						if(this.introAnims != null) {
							// Starts every intro step whose wait has passed, so one long frame can
							// start several: with 120 accumulated and two waits of 50 it starts
							// two steps and keeps 20. After the last step the schedule arrays are
							// released.
							while(this.elapsedAccum >= this.introDurations[this.animIndex]) {
								this.elapsedAccum -= this.introDurations[this.animIndex];
								if(++this.animIndex < this.introAnims.length) {
									this.animations.addElement(this.introAnims[this.animIndex]);
									continue;
								}

								for(int i = 0; i < this.introAnims.length; ++i) {
									this.introAnims[i] = null;
								}

								this.introAnims = null;
								this.introDurations = null;
								break;
							}
						}

						// The intro ends once the schedule is used up and every started step
						// reports alphaDone; the question follows.
						boolean allDone = this.introAnims == null;
						int size = this.animations.size();

						for(int i = 0; i < size; ++i) {
							AnimationState anim = (AnimationState)this.animations.elementAt(i);
							if(!anim.alphaDone) {
								anim.advance(timeDelta);
								allDone = false;
							}
						}

						if(allDone) {
							this.nextState = 2;
						}

						this.dirty = true;
						break;
					}
					case 2: {
						if(!this.bottomAnim.done) {
							this.bottomAnim.advance(timeDelta);
						}

						// Wheel outcomes: 32 ends the game with score 0 and leaves the update
						// early, 33, 38 and 39 set multipliers 2, 3 and 5, 34 and 35 add one use
						// of a lifeline, 36 empties both stocks and 37 tops each up to at least 1.
						// Each is cleared once applied.
						switch(this.pendingLifeline) {
							case 32: {
								this.score = 0L;
								this.scoreText = "0";
								this.gameOver = true;
								this.game.requestAndWait(1);
								this.screen.screenIndex = -1;
								this.game.dispatch(11, new Integer(3));
								this.pendingLifeline = 0;
								this.nextState = 0;
								break update;
							}
							case 33: {
								this.stakeMultiplier = 2;
								this.updateStepValue();
								this.game.requestAndWait(0);
								this.pendingLifeline = 0;
								break;
							}
							case 34: {
								++this.fiftyFiftyCount;
								this.pendingLifeline = 0;
								break;
							}
							case 35: {
								++this.stopTimeCount;
								this.pendingLifeline = 0;
								break;
							}
							case 36: {
								this.fiftyFiftyCount = 0;
								this.stopTimeCount = 0;
								this.game.requestAndWait(0);
								this.pendingLifeline = 0;
								break;
							}
							case 37: {
								if(this.fiftyFiftyCount <= 0) {
									this.fiftyFiftyCount = 1;
								}

								if(this.stopTimeCount <= 0) {
									this.stopTimeCount = 1;
								}

								this.game.requestAndWait(0);
								this.pendingLifeline = 0;
								break;
							}
							case 38: {
								this.stakeMultiplier = 3;
								this.updateStepValue();
								this.game.requestAndWait(0);
								this.pendingLifeline = 0;
								break;
							}
							case 39: {
								this.stakeMultiplier = 5;
								this.updateStepValue();
								this.game.requestAndWait(0);
								this.pendingLifeline = 0;
								break;
							}
							default:
								break;
						}

						this.dirty = true;
						if(this.timeLimit != -1) {
							if(this.timeLeft > 0) {
								this.timeLeft -= timeDelta;
							}

							// On expiry the answer is recorded as -2 and state 3 is entered at
							// once; nextState is set too, so the next frame does not enter it
							// again.
							if(this.timeLeft <= 0) {
								this.timeLeft = 0;
								this.selectedAnswerIndex = -2;
								this.nextState = 3;
								this.enterState((byte)3);
							}
						}
						break;
					}
					case 3: {
						this.pauseButton.advance(timeDelta);
						if(!this.bottomAnim.done) {
							this.bottomAnim.advance(timeDelta);
						}

						// Win rows play one after another; each new row is advanced by 0 when it
						// is taken from the queue, and the plain score text returns once the queue
						// is empty.
						if(this.currentRowAnim != null && !this.currentRowAnim.alphaDone) {
							this.currentRowAnim.advance(timeDelta);
						} else if(!this.winRows.isEmpty()) {
							this.currentRowAnim = (AnimationState)this.winRows.elementAt(0);
							this.currentRowAnim.advance(0);
							this.winRows.removeElementAt(0);
						} else {
							this.currentRowAnim = null;
						}

						this.dirty = true;
						break;
					}
					case 6: {
						this.dirty = true;
						this.lifelineController.advance(timeDelta);
						break;
					}
					// During nickname entry nothing updates, not even topAnim, until onCommand
					// picks the next state.
					case 8:
						break update;
					case 11: {
						this.dirty = true;
						boolean running = this.countdown != -1;
						if(running) {
							// roll the stake back towards zero, then blink the first card
							if((this.countdown -= timeDelta) >= 0) {
								// The curve index falls from timeScale.length - 1 at countdown
								// 1000 toward 0; an entry of 512 with rollbackLevel 8 would show
								// level 4.
								this.currentLevel = timeScale[this.countdown * (timeScale.length - 1) / 1000] * this.rollbackLevel >> 10;
							} else {
								this.currentLevel = 0;
								this.countdown = -1;
								// The first card then blinks three times with type-4 alpha
								// animations, each restarted when the previous one reports
								// alphaDone.
								this.pendingCount = 3;
								this.movingCard = new AnimationState();
								this.movingCard.setAlphaType((byte)4, new Object[] { this.moneyCards[this.currentLevel], new int[] { 14, 1077 } });
							}
						} else {
							running = this.pendingCount > 0;
							if(running) {
								running = this.movingCard != null;
								if(running) {
									if(this.movingCard.alphaDone) {
										if(--this.pendingCount <= 0) {
											running = false;
										} else {
											this.movingCard.setAlphaType((byte)4, new Object[] { this.moneyCards[this.currentLevel], new int[] { 14, 1077 } });
										}
									}

									this.movingCard.advance(timeDelta);
								}
							}
						}

						// When the blinks end the animation is dropped and state 5 continues with
						// the next question at the reset stake.
						if(!running) {
							this.pendingCount = 0;
							this.movingCard.reset();
							this.movingCard = null;
							this.nextState = 5;
						}
						break;
					}
					default:
						break;
				}

				// topAnim runs only while the background is shown, that is outside state 6.
				if(this.backgroundImage != null) {
					this.topAnim.advance(timeDelta);
					this.dirty = true;
				}
			}
		}

		if(this.dirty && this.state != 0) {
			if(this.backgroundImage != null) {
				this.graphics.drawSprite(this.backgroundImage, 0, 0, 20);
				this.topAnim.draw(this.graphics);
			}

			// Drawing runs between pushState and popState, with popState in finally so clip and
			// transform changes are undone even when drawing throws; restoreState undoes a clip
			// inside a state.
			this.pushState();

			try {
				switch(this.state) {
					case 1: {
						if(!this.bottomAnim.done) {
							this.bottomAnim.draw(this.graphics);
						}

						this.graphics.drawSprite(this.questionBox, 0, 626, 20);
						this.questionLabel.dirty = true;
						this.questionLabel.paint(this.frameTime, this.graphics);
						this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
						this.levelFont.drawText(this.graphics, this.levelLabel, 122, 1221, 2);
						this.graphics.drawSprite(this.pauseIcon, 490, 1218, 20);
						int size = this.animations.size();

						for(int i = 0; i < size; ++i) {
							((AnimationState)this.animations.elementAt(i)).draw(this.graphics);
						}

						this.graphics.drawSprite(this.soundEnabled?this.soundOnIcon:this.soundOffIcon, 14, 126, 20);
						break;
					}
					case 2: {
						if(!this.bottomAnim.done) {
							this.bottomAnim.draw(this.graphics);
						}

						byte[] current = this.selection;
						if(!this.confirmingRaise) {
							// Only a selection in the answer row highlights an answer; a hint-row
							// selection gives -1, which matches none.
							byte selectedIndex = current[0] == 0 ? current[1] : (byte)-1;
							this.graphics.drawSprite(this.questionBox, 0, 626, 20);
							this.questionLabel.dirty = true;
							this.questionLabel.paint(this.frameTime, this.graphics);

							for(int i = 0; i < this.answerLabels.length; ++i) {
								if(this.answersVisible[i]) {
									this.graphics.drawSprite(this.answerNormal, this.answerBounds[i][0], this.answerBounds[i][2], 20);
									if(i == selectedIndex) {
										this.graphics.drawSprite(this.answerSelectedOverlay, this.answerBounds[i][0] - 3, this.answerBounds[i][2] - 2, 20);
									}

									this.answerLabels[i].dirty = true;
									this.answerLabels[i].paint(this.frameTime, this.graphics);
								}
							}
						}

						if(this.timeLimit != -1) {
							this.graphics.drawSprite(this.timerBarBack, 3, 1034, 20);
							// The bar shrinks from the left: with 15000 of 30000 left and a
							// 600-pixel bar, barWidth is 300 and the clip starts at x 610 - 300 =
							// 310.
							int barWidth = this.timeLeft * this.timerBar.image.getWidth() / this.timeLimit;
							this.graphics.clipRect(this.timerBar.image.getWidth() + 10 - barWidth, 1041, barWidth, this.timerBar.image.getHeight());
							this.graphics.drawSprite(this.timerBar, 10, 1041, 20);
							this.restoreState();
						}

						this.drawStakes(this.graphics);
						this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
						int hintX = 486;

						// Five pips per lifeline, filled for each use in stock; above five the
						// fifth becomes a plus icon, so a stock of 7 shows four filled pips and a
						// plus.
						for(int i = 0; i < 5; ++i) {
							if(i < this.fiftyFiftyCount) {
								if(i == 4 && this.fiftyFiftyCount > 5) {
									this.graphics.drawSprite(this.hintPlusIcon, hintX + 3, 252, 20);
								} else {
									this.graphics.drawSprite(this.hintOneIcon, hintX, 247, 20);
								}
							} else {
								this.graphics.drawSprite(this.hintZeroIcon, hintX, 247, 20);
							}

							hintX += 27;
						}

						if(this.canFiftyFifty) {
							this.graphics.drawSprite(this.hint5050Icon, 486, 153, 20);
							if(current[0] == 1 && current[1] == 0) {
								this.graphics.drawSprite(this.hintSelIcon, 483, 149, 20);
							}
						} else {
							this.graphics.drawSprite(this.hint5050UsedIcon, 486, 153, 20);
						}

						hintX = 486;

						for(int i = 0; i < 5; ++i) {
							if(i < this.stopTimeCount) {
								if(i == 4 && this.stopTimeCount > 5) {
									this.graphics.drawSprite(this.hintPlusIcon, hintX + 3, 409, 20);
								} else {
									this.graphics.drawSprite(this.hintOneIcon, hintX, 404, 20);
								}
							} else {
								this.graphics.drawSprite(this.hintZeroIcon, hintX, 404, 20);
							}

							hintX += 27;
						}

						if(this.canStopTime) {
							this.graphics.drawSprite(this.hintDtIcon, 486, 310, 20);
							if(current[0] == 1 && current[1] == 1) {
								this.graphics.drawSprite(this.hintSelIcon, 483, 306, 20);
							}
						} else {
							this.graphics.drawSprite(this.hintDtUsedIcon, 486, 310, 20);
						}

						this.levelFont.drawText(this.graphics, this.levelLabel, 122, 1221, 2);
						this.graphics.drawSprite(this.pauseIcon, 490, 1218, 20);
						this.graphics.drawSprite(this.soundEnabled?this.soundOnIcon:this.soundOffIcon, 14, 126, 20);
						break;
					}
					case 3:
					case 10:
					case 11: {
						this.graphics.drawSprite(this.questionBox, 0, 626, 20);
						this.questionLabel.dirty = true;
						this.questionLabel.paint(this.frameTime, this.graphics);

						for(int i = 0; i < this.answerLabels.length; ++i) {
							if(this.answersVisible[i]) {
								Sprite box;
								// The chosen answer uses answerSelected when right and
								// answerSelectedAlt when wrong; the right answer, if not chosen,
								// uses answerLocked.
								if(i == this.lastSelectedAnswer) {
									if(i == this.quizModel.correctAnswers[this.quizModel.questionIndex]) {
										box = this.answerSelected;
									} else {
										box = this.answerSelectedAlt;
									}
								} else if(i == this.quizModel.correctAnswers[this.quizModel.questionIndex]) {
									box = this.answerLocked;
								} else {
									box = this.answerNormal;
								}

								this.graphics.drawSprite(box, this.answerBounds[i][0], this.answerBounds[i][2], 20);
								this.answerLabels[i].dirty = true;
								this.answerLabels[i].paint(this.frameTime, this.graphics);
							}
						}

						// A black band at alpha 92 from y 563 to 611 carries the centred message;
						// the paint's previous alpha is restored afterwards.
						if(this.message != null) {
							this.graphics.setColor(0);
							int alpha = this.graphics.paint.getAlpha();
							this.graphics.paint.setAlpha(92);
							this.graphics.fillRect(0, 563, 720, 48);
							this.graphics.paint.setAlpha(alpha);
							this.answerFont.drawText(this.graphics, this.message, 360, 563 + (48 - this.answerFont.height >> 1), 2);
						}

						if(this.state == 3) {
							this.pauseButton.draw(this.graphics);
							// The badge appears once the bottom animation is done and is judged
							// from lastSelectedAnswer, so a timeout (-2) shows the bad badge.
							if(this.bottomAnim.done) {
								Sprite badge;
								if(this.lastSelectedAnswer == this.quizModel.correctAnswers[this.quizModel.questionIndex]) {
									badge = this.answerBadgeGood;
								} else {
									badge = this.answerBadgeBad;
								}

								this.graphics.drawSprite(badge, 292, 327, 20);
							} else {
								this.bottomAnim.draw(this.graphics);
							}

							if(this.currentRowAnim != null) {
								this.currentRowAnim.draw(this.graphics);
							} else {
								this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
							}
						} else {
							this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
						}

						this.drawStakes(this.graphics);
						this.levelFont.drawText(this.graphics, this.levelLabel, 122, 1221, 2);
						this.graphics.drawSprite(this.pauseIcon, 490, 1218, 20);
						this.graphics.drawSprite(this.soundEnabled?this.soundOnIcon:this.soundOffIcon, 14, 126, 20);
						break;
					}
					case 6: {
						FortuneWheel wheel = this.lifelineController;
						CanvasWrapper canvas = this.graphics;
						canvas.drawSprite(wheel.wheelImage, 0, 0, 20);
						canvas.drawSprite(wheel.spinImage, 646, 698 - wheel.spinSpeed, 20);
						if(wheel.primaryEffect == null) {
							wheel.matrix.reset();
							// Rotates the wheel bitmap by 285 plus wheel.angle degrees about its
							// point (257, 258), then moves it into place at (72, 217).
							wheel.matrix.setRotate(285.0F + wheel.angle, 257.0F, 258.0F);
							wheel.matrix.postTranslate(72.0F, 217.0F);
							canvas.canvas.drawBitmap(wheel.flashImage.image, wheel.matrix, canvas.paint);
						} else {
							wheel.primaryEffect.draw(canvas);
						}

						canvas.drawSprite(wheel.stopImage, 25, 444, 20);
						if(wheel.secondaryEffect == null) {
							// scrolling strip of the sector under the pointer and the next one
							int sector = wheel.angle % 360 / 30;
							int nextSector = 0;
							if(sector + 1 < wheel.segments.length) {
								nextSector = sector + 1;
							}

							// Scrolls within the 103-pixel strip: at angle 45 the sector is 1 and
							// the offset is -(15 * 103) / 30 = -51, and sector 11 pairs with
							// sector 0.
							int offsetY = -(wheel.angle % 30 * 103) / 30;
							// The label strip is drawn while holding stripLock, which the
							// finally block releases; then its clip and offset are undone.
							wheel.stripLock.lock();

							try {
								canvas.clipRect(18, 837, 679, 103);
								canvas.translate(0, offsetY);
								canvas.drawSprite(wheel.prizeImages[sector], 18, 837, 20);
								canvas.drawSprite(wheel.prizeImages[nextSector], 18, 940, 20);
							} finally {
								wheel.stripLock.unlock();
							}
							this.restoreState();
						} else {
							wheel.secondaryEffect.draw(canvas);
						}

						this.levelFont.drawText(this.graphics, this.levelLabel, 122, 1221, 2);
						this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
						this.drawStakes(this.graphics);
						this.graphics.drawSprite(this.pauseIcon, 490, 1218, 20);
						this.graphics.drawSprite(this.soundEnabled?this.soundOnIcon:this.soundOffIcon, 14, 126, 20);
						break;
					}
					case 7: {
						this.game.largeFont.drawText(this.graphics, "Najlepsze wyniki", 360, 674, 2);
						BitmapFont font = this.game.smallFont;
						int rowY = 782;

						// Rows start at y 782 and step by the font height plus 15.
						for(int i = 0; i < this.playerNames.length; ++i) {
							font.drawText(this.graphics, this.rankLabels[i], 80, rowY, 0);
							font.drawText(this.graphics, this.playerNames[i], 115, rowY, 0);
							font.drawText(this.graphics, this.prizeLabels[i], 640, rowY, 1);
							rowY += font.height + 15;
						}

						this.scoreFont.drawText(this.graphics, this.scoreText, 206, 56, 1);
						this.graphics.drawSprite(this.menuIcon, 490, 1218, 20);
						break;
					}
					default:
						break;
				}

				// Cleared after every draw, so the method returns true only when a frame was due
				// while state is 0.
				this.dirty = false;
			} finally {
				this.popState();
			}
		}

		return this.dirty;
	}

	/**
	 * Handles the result of the dialog last shown, chosen by its style. game.code is set to 1
	 * first; at the end, when showMenu is set, a code still at 1 means the dialog is finished and
	 * closed, while a case that stored a new code and dialog gets that dialog shown instead.
	 */
	@Override
	public final void onIdle() {
		boolean showMenu = false;
		if(this.game.result != GameContext.NONE) {
			this.game.code = 1;
			switch(this.game.result.style) {
				// A question set failed to load: the game ends and the worker switches to screen
				// 3.
				case 2: {
					if(this.screen.hasMenu()) {
						this.screen.setMenu(GameContext.NONE);
					}

					this.gameOver = true;
					this.game.requestAndWait(1);
					this.screen.screenIndex = -1;
					this.game.switchTo(3);
					this.game.result = GameContext.NONE;
					break;
				}
				case 3: {
					switch(this.game.result.selectedIndex()) {
						case 0: {
							this.game.forwardEvent(3);
							showMenu = false;
							break;
						}
						case 1: {
							this.game.forwardEvent(2);
							showMenu = false;
							break;
						}
						case 2: {
							this.game.forwardEvent(1);
							showMenu = false;
							break;
						}
						default: {
							showMenu = true;
							break;
						}
					}

					this.confirmingRaise = false;
					this.repaintToken = new Object();
					break;
				}
				case 4: {
					switch(this.game.result.selectedIndex()) {
						case 0: {
							this.game.forwardEvent(6);
							showMenu = false;
							break;
						}
						case 1: {
							this.game.forwardEvent(5);
							showMenu = false;
							break;
						}
						case 2: {
							this.game.forwardEvent(4);
							showMenu = false;
							break;
						}
						default: {
							showMenu = true;
							break;
						}
					}

					this.confirmingRaise = false;
					this.repaintToken = new Object();
					break;
				}
				case 5: {
					// Read together with pendingLifeline: 2 and 9 either forward event 8 or open
					// the style-10 warning, 6 either forwards event 7 or yields outcome 36, and 3,
					// 4, 5, 8 and 11 map to outcomes 33, 34, 35, 38 and 39. Every outcome returns
					// play to state 2.
					int lifelineType = 0;
					boolean hasResult;
					switch(this.pendingLifeline) {
						case 2:
						case 9: {
							if(this.game.result.selectedIndex() == 0) {
								this.game.forwardEvent(8);
								hasResult = false;
								showMenu = false;
								break;
							}

							this.game.code = 10;
							this.game.result = ChoiceMenu.createWithOptions(this.screen, 10, "Jeśli nie anulujesz losowania to stracisz wszystko! To będzie koniec gry. Czy chcesz anulować losowanie?", new String[] { "OK", "Nie" });
							hasResult = false;
							showMenu = true;
							break;
						}
						case 3: {
							lifelineType = 33;
							hasResult = true;
							showMenu = true;
							break;
						}
						case 4: {
							lifelineType = 34;
							hasResult = true;
							showMenu = true;
							break;
						}
						case 5: {
							lifelineType = 35;
							hasResult = true;
							showMenu = true;
							break;
						}
						case 6: {
							if(this.game.result.selectedIndex() == 0) {
								this.game.forwardEvent(7);
								hasResult = false;
								showMenu = false;
								break;
							}

							lifelineType = 36;
							hasResult = true;
							showMenu = true;
							break;
						}
						case 8: {
							lifelineType = 38;
							hasResult = true;
							showMenu = true;
							break;
						}
						case 11: {
							lifelineType = 39;
							hasResult = true;
							showMenu = true;
							break;
						}
						default: {
							hasResult = true;
							showMenu = true;
							break;
						}
					}

					this.pendingLifeline = (byte)lifelineType;
					if(hasResult) {
						this.nextState = 2;
					}
					break;
				}
				case 6: {
					// Wrong-answer dialog: the first button forwards event 9; any other resets the
					// stake and starts the state-11 roll-back.
					if(this.game.result.selectedIndex() == 0) {
						this.game.forwardEvent(9);
						break;
					}

					this.pendingStakeChange = 1;
					this.nextState = 11;
					this.repaintToken = new Object();
					showMenu = true;
					break;
				}
				case 7:
				// A qualifying score or an invalid name: the dialog closes, state 8 is requested
				// and the nickname field opens.
				case 9: {
					if(this.screen.hasMenu()) {
						this.screen.setMenu(GameContext.NONE);
					}

					this.nextState = 8;
					this.game.result = GameContext.NONE;
					this.screen.showTextEntry("Wpisz nick", "", 10, 0, false, ChoiceMenu.buttonsOk[0], "");
					break;
				}
				// The low-score dialog leads to the table and then closes through the default
				// path.
				case 8:
					this.nextState = 7;
				default: {
					showMenu = true;
					break;
				}
				case 10: {
					// Warning before the wheel result: the first button forwards event 8 and
					// clears the pending code; any other sets outcome 32, which ends the game in
					// state 2.
					if(this.game.result.selectedIndex() == 0) {
						this.pendingLifeline = 0;
						this.game.forwardEvent(8);
						break;
					}

					this.pendingLifeline = 32;
					this.nextState = 2;
					showMenu = true;
					break;
				}
				case 11: {
					// Stake-raise confirmation: the first button forwards event 10, the id onState
					// uses to raise the stake one level.
					if(this.game.result.selectedIndex() == 0) {
						this.game.forwardEvent(10);
						showMenu = false;
					} else {
						showMenu = true;
					}

					this.confirmingRaise = false;
					break;
				}
			}

			if(showMenu) {
				if(this.game.code == 1) {
					if(this.screen.hasMenu()) {
						this.screen.setMenu(GameContext.NONE);
					}

					this.game.result = GameContext.NONE;
				} else {
					this.screen.setMenu(this.game.result);
				}
			}

		}
	}
}
