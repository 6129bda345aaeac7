/*
 * Sends the cache sizes map to the Dart side; posted to the UI thread by CacheSizeCalculator.
 * The int argument is the call site's task number and is not used.
 */
package unnamed;

import java.util.Map;

public final class DeliveryRunnable implements Runnable {
    private final PendingResult result;
    private final Map<?, ?> sizes;

    public DeliveryRunnable(PendingResult result, int id, Map<?, ?> sizes) {
        this.result = result;
        this.sizes = sizes;
    }

    @Override
    public void run() {
        result.success(sizes);
    }
}
