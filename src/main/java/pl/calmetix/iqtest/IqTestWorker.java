/*
 * Runs the quiz game's worker through a splash wait, a list screen in state 3 and the game in
 * state 100. The game is kept in two stores: IQTS holds the question queue, prize amounts, names
 * and sound flag, and IQTG holds the running game and its wheel. readRecord and writeRecord encode
 * the same byte layout, and createTask loads both stores into a fresh QuizScreen, marking them
 * failed when a load does not succeed. Other threads post message 17 with a static lock and block
 * until onResult notifies it, so the lock arrays are shared by all instances.
 */
package pl.calmetix.iqtest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class IqTestWorker extends BaseProtocol implements Runnable {

	/**
	 * Set by createTask before any load, since readRecord and writeRecord use its fields; mapState
	 * clears it when it runs in state 100.
	 */
	private QuizScreen gameState;
    /**
     * Each saveWithRetry attempt clears this flag, and markFailed sets it.
     */
    private boolean failed;
	
    /**
     * Set in onResult from a choice request: the code from slot 0 of choiceLock and the menu built
     * from it.
     */
    public int code;
    public ChoiceMenu result = GameContext.NONE;

    /**
     * onCancel posts message 17 with this monitor in state 100 and blocks on it.
     */
    public final static Object waitLock = new Object();

    @Override
    final protected void waitForSplash() {
        this.splash = lookup("splash");
        this.counter++;
        // The deadline is 2000 ms after the current time.
        this.deadline = currentTime() + 2000L;
        this.state = 2;
        synchronized (this.splash) {
            try {
                // Blocks until another thread notifies the splash object; an interrupt ends the
                // wait the same way, and the selection is then reset to 0 before state 3.
                this.splash.wait();
            } catch (InterruptedException e) {}
        }
        this.screen.selection = 0;
        this.changeState(3);
	}

	@Override
	protected final int mapState(final int i) {
		// States 100 and 3 return i unchanged, state 100 also dropping gameState; other states use
		// the base mapping.
		switch (this.state) {
	case 100: {
		gameState = null;
		return i;
	}
	case 3: {
								return i;
			}
		default: {
			return super.mapState(i);
		}
		}
	}

	@Override
	public final void forwardEvent(final int i) {
		super.forwardEvent(i);
		// Every forwarded event also goes to showHint, which reacts only to codes 1 to 10.
		showHint(i);
	}

	public final void showHint(final int i) {
		// Each case shows the same busy text and retry prompt with a number, computed as a fixed
		// constant minus baseTime, integer-divided by divisor, and a key ending in the locale.
		// Cases 1 and 4 share a constant, as do 2 and 5, and 3 and 6 to 10.
		switch (i) {
		case 1: {
			this.showProgress("Operacja w toku...", Integer
					.toString((729168877 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINT5050#LOW" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 2: {
			this.showProgress("Operacja w toku...", Integer
					.toString((729568277 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINT5050#MID" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 3: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINT5050#HIGH" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 4: {
			this.showProgress("Operacja w toku...", Integer
					.toString((729168877 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINTDISABLETIME#LOW" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 5: {
			this.showProgress("Operacja w toku...", Integer
					.toString((729568277 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINTDISABLETIME#MID" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 6: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#HINTDISABLETIME#HIGH" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 7: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#LOSTHINTS" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 8: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#BANKRUT" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 9: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#RESETMONEYTRESHOLD" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		case 10: {
			this.showProgress("Operacja w toku...", Integer
					.toString((730566777 - this.baseTime)
							/ this.divisor), "ANDR#IQTEST#RAISEMONEYAMOUNT" + this.locale,
					"Nie udało się, spróbować jeszcze raz?");
			return;
		}
		}
	}

	@Override
	public final void onResult(final Object o) {
		if (o == requestLock) {
			// Slot 0 selects the action; a value other than 0 or 1 does nothing, but waiters are
			// still woken.
			switch (requestLock[0]) {
			case 0: {
				saveWithRetry(requestLock[1]);
				break;
			}
			case 1: {
				markFailed(requestLock[1]);
				break;
			}
			}
			// notifyAll runs only after the save or failure marking, so a thread in requestAndWait
			// resumes once that work is done.
			synchronized (requestLock) {
				requestLock.notifyAll();
			}
		} else if (o == choiceLock) {
			final ChoiceMenu menu;
			// Building the menu, clearing the slots and notifying all happen under choiceLock, so
			// a thread woken on it finds result set and the slots null; setMenu then runs outside
			// the lock.
			synchronized (choiceLock) {
				menu = result = ChoiceMenu.createWithOptions(this.screen, code = ((Integer) choiceLock[0]).intValue(), (String) choiceLock[1],
						(String[]) choiceLock[2]);
				for (int i = 0; i < choiceLock.length; i++) {
					choiceLock[i] = null;
				}
				choiceLock.notifyAll();
			}
			this.screen.setMenu(menu);
		} else {
			super.onResult(o);
		}
	}

	@Override
	public final void createStore(final String s) throws IqTestException  {

		super.createStore(s);

		byte[][] records;
		// Both known stores get a single payload holding the byte 1. Any other store gets only
		// the base handling.
		if (s.equals("IQTG")) {
			records = new byte[1][];
			for (int i = 0; i < 1; ++i) {
				final ByteArrayOutputStream os = newStream();
				os.write(1);
				records[i] = toBytes(os);
			}	
		} else if (s.equals("IQTS")) {
			records = new byte[1][];
			for (int i = 0; i < 1; ++i) {
				final ByteArrayOutputStream os = newStream();
				os.write(1);
				records[i] = toBytes(os);
			}
		} else {
			records = null;
		}

		if (records!=null) {
			// Runs only after the base createStore has handled the store.
			this.writeRecords(s, records);
		}
	}
	
	/**
	 * Sets failed, so writeRecord emits only the byte 1, and readRecord rejects any record
	 * starting with a nonzero byte. The flag stays set until saveWithRetry clears it.
	 */
	private void markFailed(int index) {
		failed = true;
		try {
			switch (index) {
			case 0: {
					this.saveStore("IQTS");
				break;
			}
			case 1: {
				this.saveStore("IQTG");
				break;
			}
			}
		} catch (IqTestException x) {
		}
	}
	
	public final void saveWithRetry(final int index) {
		// Each failure counts as an attempt; only a missing index also creates the record.
		for (int establish = 0; establish < 2;) {
			// Cleared on each attempt, so a failure marked earlier does not turn this save into
			// the marker byte.
			failed = false;

			try {
				switch (index) {
				case 0: {
						this.saveStore("IQTS");
					return;
				}
				case 1: {
					// IQTS is saved before IQTG; if it throws, IQTG is skipped for this attempt.
					this.saveStore("IQTS");
					this.saveStore("IQTG");
					return;
				}
				default: {
					return;
				}
				}
			} catch (MissingIndexException x) {
			} catch (IqTestException x) {
				++establish;
				continue;
			}
			// Example for index 0: the first saveStore throws MissingIndexException, establish
			// becomes 1 and IQTS is created, then the second pass saves again and returns. After
			// two failed attempts the method returns without reporting anything.
			++establish;
			try {
				switch (index) {
				case 0: {
					this.createStore("IQTS");
					break;
				}
				case 1: {
					this.createStore("IQTG");
					break;
				}
				}
			} catch (IqTestException x) {
			}
		}

	}

	/**
	 * Returns true when the record was handled. A missing record is created with createStore but
	 * still reports false. Indexes other than 0 and 1 report true.
	 */
	private boolean tryLoad(final int index) {
		try {
			switch (index) {
			case 0: {
				this.loadStore("IQTS");
					return true;
			}
			case 1: {
				this.loadStore("IQTG");
				return true;
			}
			default: {
				return true;
			}
			}
		} catch (MissingIndexException x) {
		} catch (IqTestException x) {
			return false;
		}
		try {
			switch (index) {
			case 0: {
				this.createStore("IQTS");
				break;
			}
			case 1: {
				this.createStore("IQTG");
				break;
			}
			}
		} catch (IqTestException x) {
		}
		return false;
	}

	@Override
	protected final boolean stopLoop(final Thread run) {
		// Saving happens only when the base reports the loop stopped, and the base answer is
		// passed through.
		if (super.stopLoop(run)) {
			switch (this.state) {
			case 100: {
				// While a game in state 100 is unfinished, both records are saved, IQTS first.
				if (!gameState.gameOver) {
					saveWithRetry(0);
					saveWithRetry(1);
				}
				break;
			}
			}
			return true;
		}
		return false;
	}

	@Override
	protected final String getRetryMessage() {
		return "Nie udało się, spróbować jeszcze raz?";
	}

	@Override
	protected final Object[] createTask(final int i) {
		Object x;
		switch (i) {
		case 3:
			x = new ItemListScreen(screen, this);
				break;
		case 100: {
			// Replaced before loading, because readRecord fills this new screen.
			gameState = new QuizScreen(screen, this);
			boolean ok = true;
			// IQTG is read only after IQTS loads. If IQTS fails, both stores are marked failed
			// without reading IQTG, and if only IQTG fails, just it is marked.
			if (!tryLoad(0)) {
				markFailed(0);
				markFailed(1);
				ok = false;
			} else if (!tryLoad(1)) {
				markFailed(1);
				ok = false;
			}
			// enterScreen is told whether both loads succeeded.
			gameState.enterScreen(ok, true);
			// The main menu's entries: 0 plays on, 1 shows the leaderboard, 2 turns the sound on or
			// off and goes back, 3 starts a new run.
			switch (screen.selection) {
			case 1:
				gameState.gameOver = true;
				gameState.nextState = 7;
				break;
			case 2:
				gameState.soundEnabled = !gameState.soundEnabled;
				// Index 0 saves IQTS, the store holding the sound flag.
				saveWithRetry(0);
				gameState.gameOver = true;
				switchTo(3);
				break;
			case 3:
				gameState.enterScreen(false, false);
				break;
			}
			x = gameState;
			break;
		}
		default:
			return super.createTask(i);
		}
		// The task pairs the screen with its state number as an Integer.
		return new Object[] { x, new Integer(i) };
	}

	@Override
	protected final void onCancel() {
		switch (this.state) {
		case 100: {
			// Only an unfinished game posts message 17 and blocks on waitLock; gameState can be
			// null here after mapState cleared it.
			if (gameState != null && !gameState.gameOver) {
				synchronized (waitLock) {
					this.sendMessage(17, waitLock);
					try {
						waitLock.wait();
					} catch (final InterruptedException ie) {
					}
				}
			}					
			break;
		}
		}
		super.onCancel();
	}

	public final void requestAndWait(final int index) {
		// Slot 1 is always 1, so requestAndWait(0) leads to saveWithRetry(1), which saves IQTS and
		// IQTG, and requestAndWait(1) leads to markFailed(1).
		requestLock[0] = index;
		requestLock[1] = 1;
		synchronized (requestLock) {
			// The message is sent while this thread holds the lock, and onResult needs the same
			// lock to notify, so the notify cannot come before wait releases the monitor. Any
			// exception, including an interrupt, just ends the wait.
			this.sendMessage(17, requestLock);
			try {
				requestLock.wait();
			} catch (final Exception e) {
			}
		}
	}

	@Override
	public boolean setup() {
		boolean ok = false;
		// Returns true only when the base setup and both createStore calls succeed.
		if (super.setup()) {
			try {
				this.createStore("IQTS");
				this.createStore("IQTG");
				ok = true;
			} catch (IqTestException e) {
				// On failure all three stores, IQTAD included, are removed one by one, each
				// removal's error ignored, before the first error is reported.
				try {
					Storage.remove("IQTAD");
				} catch (IqTestException x) {
				}
				try {
					Storage.remove("IQTS");
				} catch (IqTestException x) {
				}
				try {
					Storage.remove("IQTG");
				} catch (IqTestException x) {
				}
				this.reportError(e);
			}
		}
		return ok;
	}

	@Override
	protected final void loadResources() {
		super.loadResources();
		// QuizScreen takes its fonts from the worker; these are the game's own tables. The wheel's
		// sine is the dialogs' quarter sine wave, made once by the base load.
		FortuneWheel.sineTable = ChoiceMenu.waveTable;
		FortuneWheel.easingTable = createTable(65, false);
		QuizScreen.timeScale = createTable(33, false);
	}

	/**
	 * Slot 0 picks the path in onResult (0 saves with retries, 1 marks the records failed), and
	 * slot 1 is the index passed on. requestAndWait stores its argument in slot 0 and always 1 in
	 * slot 1.
	 */
	private final static int[] requestLock = new int[2];

	/**
	 * Holds an Integer code, a String and a String array for ChoiceMenu.createWithOptions;
	 * onResult sets all three to null after building the menu.
	 */
	private final static Object[] choiceLock = new Object[3];

	@Override
	protected final void readRecord(final String name, final int type, final ByteArrayInputStream is) throws IqTestException {

		// Checks in order: the base read, a null stream as missing, then the empty stream or a
		// nonzero leading byte as a failed record, which is what writeRecord leaves when failed is
		// set. Type 0 needs nothing beyond that byte.
		super.readRecord(name, type, is);
		if (is == null) {
			throw new MissingIndexException();
		}
		if (is == emptyStream || is.read() != 0) {
			throw new IqTestException();
		}
		if ("IQTS".equals(name)) {
			boolean success = false;
			switch (type) {
			case 0: {
				break;
			}
			case 1: {
				final QuizScreen context = this.gameState;
				// The type 1 payload carries its own leading 0 byte, matching writeRecord.
				if (is.read() == 0) {

					// Each queue entry is three 4-byte numbers, and removeUnknown filters the
					// vector before it replaces questionQueue.
					final int size = (int) this.readNumber(is, 4);
					final Vector queue = new Vector(size);
					for (int i = 0; i < size; i++) {
						final int arr[] = new int[3];

						arr[0] = (int)readNumber(is, 4);
						arr[1] = (int)readNumber(is, 4);
						arr[2] = (int)readNumber(is, 4);
						queue.addElement(arr);
					}
					context.quizModel.removeUnknown(queue);
					context.quizModel.questionQueue = queue;
					context.quizModel.position = (int)readNumber(is, 4);
					// A saved position at or past the queue end restarts at 0, for example
					// position 5 with 5 entries.
					if (context.quizModel.position >= queue.size()) {
						context.quizModel.position = 0;
					}

					final int prizeCount = (int)readNumber(is, 4);
					// Arrays are reallocated only when the stored count differs from the current
					// length; otherwise they are filled in place.
					if (prizeCount != context.prizeAmounts.length) {
						context.prizeAmounts = new long[prizeCount];
					}
					for (int i = 0; i < prizeCount; i++) {

						context.prizeAmounts[i] = readNumber(is, 8);
					}

					final int nameCount = (int)readNumber(is, 4);
					if (nameCount != context.playerNames.length) {
						context.playerNames = new String[nameCount];
					}
					for (int i = 0; i < nameCount; i++) {

						context.playerNames[i] = readString(is);
					}

					// The record is accepted only if the prize and name counts match; the flags
					// byte keeps sound in bit 2, as writeRecord writes it.
					if (context.prizeAmounts.length == context.playerNames.length) {
						final int flags = is.read();

						context.soundEnabled = (flags & 0x0002) != 0;
						success = true;
					}

				}
				if (!success) {
					throw new IqTestException();
				}

				break;
			}
			}

		} else if ("IQTG".equals(name)) {
			boolean ok = false;
			switch (type) {
			case 0: {
				break;
			}
			case 1: {
				final QuizScreen context = this.gameState;
				if (is.read() == 0) {

					// The position is applied and the question set loaded before the stage check,
					// so a record rejected later has still changed them.
					context.quizModel.position = (int)readNumber(is, 4);
					context.quizModel.loadQuestionSet();

					final int expected = (int)readNumber(is, 4);
					// A stored stage other than the current one rejects the record.
					if (expected == context.quizModel.stage) {

						context.quizModel.questionIndex = (int)readNumber(is, 4);
						// A question index that is not a valid labels index rejects the record. An
						// out-of-range level is only reset to 0.
						if (context.quizModel.questionIndex >= 0 && context.quizModel.questionIndex < context.quizModel.labels.length) {

							context.quizModel.level = (int)readNumber(is, 4);
							if (context.quizModel.level < 0 || context.quizModel.level >= context.quizModel.stakes.length) {
								context.quizModel.level = 0;
							}

							// Each single byte is cast back to byte, so values written between
							// -128 and 127 come back unchanged.
							context.state = (byte) is.read();

							context.nextState = (byte) is.read();

							context.pendingStakeChange = (byte) is.read();

							context.pendingLifeline = (byte) is.read();

							context.selectedAnswerIndex = (byte) is.read();

							context.lastSelectedAnswer = (byte) is.read();

							final int size = (int)readNumber(is, 4);
							// A new array is made every time, sized by the stored count.
							context.answersVisible = new boolean[size];
							for (int i = 0; i < size; i++) {
								context.answersVisible[i] = is.read() != 0;
							}

							context.timeLeft = (int)readNumber(is, 4);

							context.timeLimit = (int)readNumber(is, 4);

							context.stakeMultiplier = (int)readNumber(is, 4);

							context.score = readNumber(is, 8);

							context.rollbackLevel = (int)readNumber(is, 4);

							context.countdown = (int)readNumber(is, 4);

							context.fiftyFiftyCount = (int)readNumber(is, 4);

							context.stopTimeCount = (int)readNumber(is, 4);

							// Bits 1, 2 and 4 match the way writeRecord packs them.
							final int flags = is.read();
							context.canFiftyFifty = (flags & 0x0001) != 0;
							context.canStopTime = (flags & 0x0002) != 0;
							context.answerCorrect = (flags & 0x0004) != 0;

							// Tag 0 means null, 1 the empty string and 2 a stored string; any
							// other tag leaves message as it was.
							switch (is.read()) {
							case 0: {
								context.message = null;
								break;
							}
							case 1: {
								context.message = "";
								break;
							}
							case 2: {
								context.message = readString(is);
								break;
							}
							}

							final FortuneWheel fw = context.lifelineController;
							// leaving this block early keeps ok false
							lifeline: {
							// The lifeline section must start with 0, which writeRecord always
							// writes.
							if (is.read() != 0) {
								break lifeline;
							}

							fw.phase = (byte) is.read();

							fw.state = (byte) is.read();

							fw.index = (int)readNumber(is, 4);

							final int length = (int)readNumber(is, 4);
							// segments is reused only when it exists and its length matches.
							if (fw.segments == null || length != fw.segments.length) {
								fw.segments = new byte[length];
							}
							for (int i = 0; i < length; i++) {
								fw.segments[i] = (byte) is.read();
							}

							fw.sectorIndex = (int)readNumber(is, 4);

							fw.direction = (int)readNumber(is, 4);

							fw.spinSpeed = (int)readNumber(is, 4);

							fw.spinTime = (int)readNumber(is, 4);

							fw.offset = (int)readNumber(is, 4);

							fw.remainingTime = (int)readNumber(is, 4);

							fw.position = (int)readNumber(is, 4);

							fw.angle = (int)readNumber(is, 4);

							fw.prizeIndex = (int)readNumber(is, 4);

							fw.lastRoll = (int)readNumber(is, 4);

							// Bit 1 is needsAlign and bit 2 bonusEnabled, as writeRecord packs
							// them.
							final int wheelFlags = is.read();
							fw.needsAlign = (wheelFlags & 0x0001) != 0;
							fw.bonusEnabled = (wheelFlags & 0x0002) != 0;

							// Each effect is preceded by a presence byte, and a readState that
							// returns false rejects the record.
							if (is.read() == 0) {
								fw.primaryEffect = null;
							} else {
								fw.primaryEffect = new AnimationState();
								if (!fw.primaryEffect.readState(is)) {
									break lifeline;
								}
							}
							if (is.read() == 0) {
								fw.secondaryEffect = null;
								ok = true;
							} else {
								fw.secondaryEffect = new AnimationState();
								ok = fw.secondaryEffect.readState(is);
							}
							}

						}
					}
				}
				if (!ok) {
					throw new IqTestException();
				}

				break;
			}
			}

		}
	}

	@Override
	protected final void writeRecord(final String name, final int type, final ByteArrayOutputStream os) {

		super.writeRecord(name, type, os);
		// A failed write holds only the byte 1 after the base output, which readRecord rejects.
		if (this.failed) {
			os.write(1);
		} else {
			os.write(0);

			// Field order and widths below must mirror readRecord exactly. Types other than 1
			// write only the leading 0.
			if (name.equals("IQTG")) {
				switch (type) {
				case 1: {
					final QuizScreen context = this.gameState;
					// The payload's own leading 0 is the byte that the type 1 branch of readRecord
					// checks.
					os.write(0);

					writeNumber(os, context.quizModel.position, 4);

					writeNumber(os, context.quizModel.stage, 4);

					writeNumber(os, context.quizModel.questionIndex, 4);

					writeNumber(os, context.quizModel.level, 4);

					// OutputStream.write keeps only the low 8 bits of each of these byte fields.
					os.write(context.state);

					os.write(context.nextState);

					os.write(context.pendingStakeChange);

					os.write(context.pendingLifeline);

					os.write(context.selectedAnswerIndex);

					os.write(context.lastSelectedAnswer);

					writeNumber(os, context.answersVisible.length, 4);
					for (int i = 0; i < context.answersVisible.length; i++) {
						os.write(context.answersVisible[i] ? 1 : 0);
					}

					writeNumber(os, context.timeLeft, 4);

					writeNumber(os, context.timeLimit, 4);

					writeNumber(os, context.stakeMultiplier, 4);

					writeNumber(os, context.score, 8);

					writeNumber(os, context.rollbackLevel, 4);

					writeNumber(os, context.countdown, 4);

					writeNumber(os, context.fiftyFiftyCount, 4);

					writeNumber(os, context.stopTimeCount, 4);

					os.write((context.canFiftyFifty ? 1 : 0) | (context.canStopTime ? 2 : 0) | (context.answerCorrect ? 4 : 0));

					// Message tags are 0 for null, 1 for empty and 2 followed by the string.
					if (context.message == null) {
						os.write(0);
					} else if (context.message.length() == 0) {
						os.write(1);
					} else {
						os.write(2);
						writeString(os, context.message);
					}

					final FortuneWheel fw = context.lifelineController;
					os.write(0);

					os.write(fw.phase);

					os.write(fw.state);

					writeNumber(os, fw.index, 4);

					// The segment count comes first, then one byte per segment.
					final int length = fw.segments.length;
					writeNumber(os, length, 4);
					for (int i = 0; i < length; i++) {
						os.write(fw.segments[i]);
					}

					writeNumber(os, fw.sectorIndex, 4);

					writeNumber(os, fw.direction, 4);

					writeNumber(os, fw.spinSpeed, 4);

					writeNumber(os, fw.spinTime, 4);

					writeNumber(os, fw.offset, 4);

					writeNumber(os, fw.remainingTime, 4);

					writeNumber(os, fw.position, 4);

					writeNumber(os, fw.angle, 4);

					writeNumber(os, fw.prizeIndex, 4);

					writeNumber(os, fw.lastRoll, 4);

					os.write((fw.needsAlign ? 1 : 0) | (fw.bonusEnabled ? 2 : 0));

					// Each effect gets presence byte 1 before its own state, or 0 when absent.
					if (fw.primaryEffect == null) {
						os.write(0);
					} else {
						os.write(1);
						fw.primaryEffect.writeState(os);
					}

					if (fw.secondaryEffect == null) {
						os.write(0);
					} else {
						os.write(1);
						fw.secondaryEffect.writeState(os);
					}

					break;
				}
				}

			} else if (name.equals("IQTS")) {
				switch (type) {
				case 1: {
					final QuizScreen context = this.gameState;
					os.write(0);

					// Each queued int[] needs at least three values; only the first three are
					// written.
					final Vector queue = context.quizModel.questionQueue;
					final int size = queue.size();
					writeNumber(os, size, 4);
					for (int i = 0; i < size; i++) {
						final int[] arr = (int[]) queue.elementAt(i);

						writeNumber(os, arr[0], 4);
						writeNumber(os, arr[1], 4);
						writeNumber(os, arr[2], 4);
					}

					writeNumber(os, context.quizModel.position, 4);

					writeNumber(os, context.prizeAmounts.length, 4);
					for (int i = 0; i < context.prizeAmounts.length; i++) {
						writeNumber(os, context.prizeAmounts[i], 8);
					}

					writeNumber(os, context.playerNames.length, 4);
					for (int i = 0; i < context.playerNames.length; i++) {
						writeString(os, context.playerNames[i]);
					}

					// Sound goes in bit 2, the bit readRecord tests; the other bits are always 0.
					os.write(context.soundEnabled ? 2 : 0);

					break;
				}
				}

			}
		}

	}
}
