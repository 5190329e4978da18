package pl.calmetix.iqtest;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio track, as Robolectric gives it, but also reporting its buffer capacity
 * (getNativeFrameCount), which Robolectric leaves at 0.
 */
@Implements(AudioTrack.class)
public class AudioTrackCapacityShadow extends ShadowAudioTrack {
    @Implementation
    protected int native_get_buffer_capacity_frames() {
        return native_get_buffer_size_frames();
    }
}
