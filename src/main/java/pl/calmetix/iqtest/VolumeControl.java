/*
 * Applies a 0 to 100 volume level to a WavPlayer, clamping the level and storing it in
 * player.volume.
 */
package pl.calmetix.iqtest;

import android.media.AudioTrack;

public final class VolumeControl implements ControlHandle {
	
	public WavPlayer player;
	
	public VolumeControl(WavPlayer player) {
		this.player = player;
	}
	/**
	 * 
	 * @param level between 0 and 100
	 */
	public int setVolume(int level) {
		int limitedLevel;
		if (level > 100) {
			limitedLevel = 100; 
		} else if (level < 0) {
			limitedLevel = 0;
		} else {
			limitedLevel = level;
		}
		player.volume = limitedLevel;
		// Level 50 over the usual 0.0 to 1.0 span gives 0.5 for both channels.
		float v = ( AudioTrack.getMaxVolume() - AudioTrack.getMinVolume() ) * limitedLevel / 100f;
		player.track.setStereoVolume(v, v);
		return player.volume;
	}
}
