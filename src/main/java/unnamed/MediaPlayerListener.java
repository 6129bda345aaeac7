/*
 * Callback contract receiving either a prepared MediaPlayer or a PlaybackError.
 */
package unnamed;

import android.media.MediaPlayer;

public interface MediaPlayerListener {

    public void onPrepared(MediaPlayer mediaPlayer);

    public void onError(PlaybackError error);
}
