/*
 * Answers a failed saveImage with SAVE_FAILED and the failure's message on the UI thread and frees
 * the activity's busy slot. The int argument is the call site's task number and is not used.
 */
package unnamed;

import cn.guangdian.guangdian_client.MainActivity;

public final class ActivityErrorTask implements Runnable {
    private final MainActivity activity;
    private final PendingResult result;
    private final Exception failure;

    public ActivityErrorTask(MainActivity activity, PendingResult result, Exception failure, int id) {
        this.activity = activity;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public void run() {
        activity.pendingSaveResult = null;
        result.error("SAVE_FAILED", failure.getMessage(), null);
    }
}
