package pl.calmetix.iqtest;

import java.util.Vector;

/**
 * Every live sound of the process, so that the activity can pause and resume them together.
 */
public final class MediaControl {
    static final Vector players = new Vector();
    private static final Vector paused = new Vector();

    private MediaControl() {
    }

    static void add(WavPlayer player) {
        players.addElement(player);
    }

    static void remove(WavPlayer player) {
        players.removeElement(player);
        paused.removeElement(player);
    }

    /**
     * Pauses the sounds that are playing (state 400).
     */
    public static synchronized void pauseAll() {
        for (int i = 0; i < players.size(); i++) {
            WavPlayer player = (WavPlayer) players.elementAt(i);
            if (player.getState() == 400) {
                player.track.pause();
                paused.addElement(player);
            }
        }
    }

    public static synchronized void resumeAll() {
        for (int i = 0; i < paused.size(); i++) {
            ((WavPlayer) paused.elementAt(i)).track.play();
        }
        paused.removeAllElements();
    }
}
