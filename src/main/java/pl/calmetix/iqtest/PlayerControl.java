/*
 * Playback operations on top of ControlProvider's named controls. WavPlayer implements them.
 */
package pl.calmetix.iqtest;

public interface PlayerControl extends ControlProvider {
    int getState();

    void play();

    void release();

    void setLoopCount(int loopCount);

    void stop();
}
