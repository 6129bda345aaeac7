/*
 * Reports a failed cache measure or clear to the Dart side; posted to the UI thread by
 * CacheSizeCalculator. The int argument is the call site's task number and is not used.
 */
package unnamed;

public final class ErrorRunnable implements Runnable {
    private final PendingResult result;

    public ErrorRunnable(PendingResult result, int id) {
        this.result = result;
    }

    @Override
    public void run() {
        result.error("CACHE_FAILED", "Cache could not be measured or cleared", null);
    }
}
