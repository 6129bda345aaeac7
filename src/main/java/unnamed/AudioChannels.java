/*
 * Channel-count choice for an input device: the supported count nearest the requested one.
 */
package unnamed;

public final class AudioChannels {
    private AudioChannels() {
    }

    /** Returns the entry of counts (not empty) nearest requested; on a tie the earlier entry. */
    public static int nearest(int[] counts, int requested) {
        int best = counts[0];
        for (int count : counts) {
            if (Math.abs(count - requested) < Math.abs(best - requested)) {
                best = count;
            }
        }
        return best;
    }
}
