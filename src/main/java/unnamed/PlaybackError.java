/*
 * A media playback failure: MediaPlayer's error kind (what) and its detail code (extra).
 */
package unnamed;

public final class PlaybackError {
    public final int what;
    public final int extra;

    public PlaybackError(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }
}
