/*
 * AudioTrack in static mode built from a WavHeader, which also records how many frames the WAV
 * data holds.
 */
package pl.calmetix.iqtest;

import android.media.AudioTrack;

public final class BufferedAudioTrack extends AudioTrack {
	public final int bufferFrames;
	public BufferedAudioTrack(WavHeader header) {
		super(header.streamType, header.sampleRate, header.channelConfig, 
			header.encoding, header.bufferSize, MODE_STATIC);
		// bufferSize divided by the native frame count gives bytes per frame: 4000/1000=4, so 8000
		// data bytes give 2000 frames.
		this.bufferFrames = header.dataSize/(header.bufferSize/getNativeFrameCount());
	}
}
