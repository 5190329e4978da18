/*
 * Loads one WavPlayer for each name from "/name.wav" and registers it with MediaControl, then
 * starts a thread named "sound". That thread takes SoundCommands from the queue in order and plays
 * or stops sounds. play only adds to the queue under queueLock and wakes the thread through
 * signal. playSound plays at once on the caller's thread. release ends the loop and frees the
 * players.
 */
package pl.calmetix.iqtest;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The named WAV sounds, played by a thread of their own from a queue of SoundCommands.
 */
public final class SoundPlayer implements Runnable {
    public final Vector queue = new Vector();
    public final Object queueLock = new Object();
    public final Object signal = new Object();
    /**
     * A slot stays null when its file could not be opened or read, so each use checks for null
     * first.
     */
    final WavPlayer[] players;
    private volatile boolean released;

    public SoundPlayer(String[] names) {
        this.players = new WavPlayer[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                InputStream in = ResourceLoader.openResource("/" + names[i] + ".wav");
                try {
                    this.players[i] = new WavPlayer(in);
                } finally {
                    in.close();
                }
                MediaControl.add(this.players[i]);
            } catch (IOException e) {
                // A missing sound is logged and skipped, so the other sounds still load.
                Log.w("iqtest", "no sound " + names[i], e);
            }
        }
        new Thread(this, "sound").start();
    }

    /**
     * Queues sound index for the player's thread.
     */
    public void play(int index) {
        synchronized (this.queueLock) {
            this.queue.addElement(new SoundCommand(index, 0));
        }
        synchronized (this.signal) {
            this.signal.notifyAll();
        }
    }

    /**
     * Plays sound index at once, from the start.
     */
    public void playSound(int index) {
        WavPlayer player = this.players[index];
        if (player != null && !this.released) {
            player.play();
        }
    }

    @Override
    public void run() {
        while (!this.released) {
            SoundCommand command = null;
            // Only taking the command is done under the lock; the delay and the playing happen
            // outside it, so callers of play are not held up.
            synchronized (this.queueLock) {
                if (!this.queue.isEmpty()) {
                    command = (SoundCommand) this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                }
            }
            if (command == null) {
                synchronized (this.signal) {
                    try {
                        // The wait has a 500 ms limit, so a wake-up that comes between the empty
                        // check and the wait costs at most that long, and the released flag is
                        // checked again.
                        this.signal.wait(500L);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                if (command.delay > 0) {
                    try {
                        Thread.sleep(command.delay);
                    } catch (InterruptedException e) {
                    }
                }
                // A negative index stops every player in state 400, which is playing.
                if (command.index < 0) {
                    for (int i = 0; i < this.players.length; i++) {
                        if (this.players[i] != null && this.players[i].getState() == 400) {
                            this.players[i].stop();
                        }
                    }
                } else {
                    playSound(command.index);
                }
            }
        }
    }

    public void release() {
        // The flag is set before the wake-up, so the woken loop exits and playSound refuses any
        // later command.
        this.released = true;
        synchronized (this.signal) {
            this.signal.notifyAll();
        }
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] != null) {
                // A player leaves MediaControl before it is released, so pauseAll and resumeAll no
                // longer reach its track.
                MediaControl.remove(this.players[i]);
                this.players[i].release();
            }
        }
    }
}
