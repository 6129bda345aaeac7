/*
 * Frees the reply-sound player once it has played to the end, and clears the activity's player
 * field unless a newer player has taken its place. The int argument is the call site's task number
 * and is not used.
 */
package unnamed;

import android.media.MediaPlayer;

import cn.guangdian.guangdian_client.MainActivity;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final MainActivity activity;

    public PlayerCompletionListener(int id, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
        if (activity.player == player) {
            activity.player = null;
        }
    }
}
