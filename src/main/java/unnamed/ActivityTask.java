/*
 * Answers a finished saveImage with true on the UI thread and frees the activity's busy slot for
 * the next save. The int argument is the call site's task number and is not used.
 */
package unnamed;

import cn.guangdian.guangdian_client.MainActivity;

public final class ActivityTask implements Runnable {
    private final MainActivity activity;
    private final PendingResult result;

    public ActivityTask(MainActivity activity, int id, PendingResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.pendingSaveResult = null;
        result.success(Boolean.TRUE);
    }
}
