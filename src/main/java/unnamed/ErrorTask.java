/*
 * Answers a failed 'save' with SAVE_FAILED and the failure's message on the UI thread.
 * The int argument is the call site's task number and is not used.
 */
package unnamed;

public final class ErrorTask implements Runnable {
    private final PendingResult callback;
    private final Exception failure;

    public ErrorTask(PendingResult callback, Exception failure, int id) {
        this.callback = callback;
        this.failure = failure;
    }

    @Override
    public void run() {
        callback.error("SAVE_FAILED", failure.getMessage(), null);
    }
}
