/*
 * Loads a whole WAV stream into a BufferedAudioTrack when constructed, then plays it through the
 * PlayerControl operations. The constructor parses the header, reads dataSize bytes of samples and
 * writes them to the track once. After that, play, stop, setLoopCount and release only drive that
 * track. firstPlayback lets the first play start directly, while each later play stops the track
 * and reloads the data first. createControl supplies a VolumeControl bound to this player.
 */
package pl.calmetix.iqtest;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WavPlayer implements AudioTrack.OnPlaybackPositionUpdateListener, PlayerControl {
    /**
     * True until the first play.
     */
    private boolean firstPlayback;
    private WavHeader header;
    /**
     * Set once, the first time play runs with listeners present, so the track listener is
     * registered only once.
     */
    private boolean listenerAttached;
    private List listeners;
    public int volume;

    public BufferedAudioTrack track;

    public WavPlayer(InputStream input) throws IOException {
        this.volume = 100;
        this.firstPlayback = true;
        this.header = parseHeader(input);
        // Sized from the header. If the stream ends early, readFully stops and the rest stays
        // zero.
        byte[] buffer = new byte[this.header.dataSize];
        readFully(input, buffer, 0, buffer.length);
        this.track = new BufferedAudioTrack(this.header);
        // Both channels are set to AudioTrack's maximum volume.
        this.track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        // All samples are written in one call before any playback.
        this.track.write(buffer, 0, this.header.dataSize);
        this.track.flush();
        this.listeners = new ArrayList();
    }

    /**
     * Reads len bytes, or up to the end of the stream, which may hand them over in several parts.
     */
    private static void readFully(InputStream input, byte[] b, int off, int len) throws IOException {
        for (int n; len > 0 && (n = input.read(b, off, len)) > 0; off += n, len -= n) {
        }
    }

    /**
     * Reads a fixed 44-byte header in little-endian order and takes the field offsets from it. The
     * channel count is at 22, the sample rate at 24, and bits per sample at 34. The chunk id is at
     * 36, with its size at 40. Any extra chunks are then skipped from the stream.
     */
    private static WavHeader parseHeader(InputStream input) throws IOException {
        WavHeader header = new WavHeader();
        ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        readFully(input, buffer.array(), buffer.arrayOffset(), buffer.capacity());
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(buffer.position() + 20);
        // Skips the audio format field.
        buffer.getShort();
        // 1 channel maps to mono and 2 channels to stereo. Any other count leaves 0.
        switch (buffer.getShort()) {
            case 1:
                header.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                break;
            case 2:
                header.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                break;
        }
        header.sampleRate = buffer.getInt();
        ((Buffer) buffer).position(buffer.position() + 6);
        // Byte rate and block align have been skipped, so this reads bits per sample.
        switch (buffer.getShort()) {
            case 8:
                header.encoding = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 16:
                header.encoding = AudioFormat.ENCODING_PCM_16BIT;
                break;
        }
        // skip chunks until the "data" chunk
        while (buffer.getInt() != 1635017060) {
            // The size follows the chunk id and is skipped as body bytes. The next 8-byte chunk
            // header is then read into the start of the buffer and read from position 0.
            input.skip(buffer.getInt());
            ((Buffer) buffer).rewind();
            readFully(input, buffer.array(), buffer.arrayOffset(), 8);
            ((Buffer) buffer).rewind();
        }
        // The data chunk's size. The stream is now at the first sample byte.
        header.dataSize = buffer.getInt();
        header.bufferSize = AudioTrack.getMinBufferSize(header.sampleRate, header.channelConfig, header.encoding);
        // Rounds the size up to a whole number of minimum buffers. For example, with dataSize
        // 10000 and a minimum of 4096, count goes from 2 to 3, and bufferSize becomes 12288.
        int count = header.dataSize / header.bufferSize;
        if (header.dataSize % header.bufferSize > 0) {
            count++;
        }
        header.bufferSize = count * header.bufferSize;
        return header;
    }

    @Override
    public final int getState() {
        // Returns 0 while the track is uninitialized or has no static data, 400 while it is
        // playing, and 300 otherwise.
        int state = 0;
        // A track without its data is reported as 0.
        switch (this.track.getState()) {
            case AudioTrack.STATE_UNINITIALIZED:
            case AudioTrack.STATE_NO_STATIC_DATA:
                break;
            default:
                state = 300;
                switch (this.track.getPlayState()) {
                    case AudioTrack.PLAYSTATE_PLAYING:
                        return 400;
                }
        }
        return state;
    }

    @Override
    public final ControlHandle createControl(String controlName) {
        // Accepts both the short name and the fully qualified name.
        if (controlName.equals("VolumeControl") || controlName.equals("javax.microedition.media.control.VolumeControl")) {
            return new VolumeControl(this);
        }
        return null;
    }

    @Override
    public final void setLoopCount(int count) {
        // A count of 0 is rejected, and -1 loops without end. Any other count plays that many
        // times in total. For example, 3 becomes 2 extra loops.
        int playCount;
        switch (count) {
            case   0:
                throw new IllegalArgumentException();
            case   -1:
                playCount = -1;
                break;
            default:
                playCount = count - 1;
                break;
        }
        // Loops over the whole loaded buffer, from frame 0 to bufferFrames.
        this.track.setLoopPoints(0, this.track.bufferFrames, playCount);
    }

    @Override
    public final void play() {
        // The first play starts from the freshly written data. Later plays stop and reload the
        // static data, so playback starts over.
        if (this.firstPlayback) {
            this.firstPlayback = false;
        } else {
            this.track.stop();
            this.track.reloadStaticData();
        }
        if (this.listeners.size() > 0 && !this.listenerAttached) {
            this.listenerAttached = true;
            this.track.setPlaybackPositionUpdateListener(this);
        }
        if (this.listenerAttached) {
            // For example, at 44100 Hz the marker is at frame 44, and the period is bufferFrames
            // minus 4410 frames.
            this.track.setNotificationMarkerPosition(this.header.sampleRate / 1000);
            this.track.setPositionNotificationPeriod(this.track.bufferFrames - (this.header.sampleRate / 10));
        }
        this.track.play();
    }

    @Override
    public final void stop() {
        // Stops playback. The track stays loaded, so play can start it again.
        this.track.stop();
        for (Object listener : this.listeners) {
        }
    }

    @Override
    public final void release() {
        // Frees the track. Nothing here recreates it, so the player is not used after this call.
        this.track.release();
        for (Object listener : this.listeners) {
        }
    }

    @Override
    public final void onMarkerReached(AudioTrack track) {
        for (Object listener : this.listeners) {
        }
    }

    @Override
    public final void onPeriodicNotification(AudioTrack track) {
        for (Object listener : this.listeners) {
        }
    }
}
