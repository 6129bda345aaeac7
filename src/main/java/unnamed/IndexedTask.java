/*
 * Answers a finished 'save' (bytes written to the picked document) with true on the UI thread.
 * The int argument is the call site's task number and is not used.
 */
package unnamed;

public final class IndexedTask implements Runnable {
    private final PendingResult callback;

    public IndexedTask(int id, PendingResult callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.success(Boolean.TRUE);
    }
}
