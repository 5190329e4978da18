package pl.calmetix.iqtest;

/**
 * A request to a SoundPlayer: play sound index after delay milliseconds; index -1 stops all.
 */
public final class SoundCommand {
    public final int index;
    public final int delay;

    public SoundCommand(int index, int delay) {
        this.index = index;
        this.delay = delay;
    }
}
