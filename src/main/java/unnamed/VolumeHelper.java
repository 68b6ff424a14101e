/*
 * Wraps AudioManager. The read methods take any stream constant, but setVolume always writes the
 * music stream with flags 0, so no volume panel appears. Its value runs from 0 to
 * getMaxVolume(AudioManager.STREAM_MUSIC).
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stream volumes through AudioManager; setVolume changes the music stream.
 */
public class VolumeHelper {

    private AudioManager audioManager;

    public VolumeHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
