package pl.calmetix.iqtest;

import android.media.AudioManager;

final class WavHeader {
    int bufferSize = 0;
    int channelConfig = 0;
    int dataSize = 0;
    int encoding = 0;
    int sampleRate = 0;
    /**
     * Zeros left in other fields mean the header held no recognised value.
     */
    int streamType = AudioManager.STREAM_MUSIC;

    WavHeader() {
    }
}
