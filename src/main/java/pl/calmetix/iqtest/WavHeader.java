package pl.calmetix.iqtest;

final class WavHeader {
    int bufferSize = 0;
    int channelConfig = 0;
    int dataSize = 0;
    int encoding = 0;
    int sampleRate = 0;
    /**
     * 3 is AudioManager.STREAM_MUSIC. Zeros left in other fields mean the header held no
     * recognised value.
     */
    int streamType = 3;

    WavHeader() {
    }
}
