/*
 * Passes an error reply to a PendingResult on the main thread, whichever thread reports it:
 * error() posts a MediaSaveTask of kind 1, which calls target.error there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class ResultRelay {
    public final PendingResult target;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResultRelay(PendingResult target) {
        this.target = target;
    }

    public void error(String code, String message, Object details) {
        handler.post(new MediaSaveTask(this, code, message, details, 1));
    }
}
