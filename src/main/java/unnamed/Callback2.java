/*
 * Called by the host once its saved state is available.
 */
package unnamed;

public interface Callback2 {
    void onAvailable(Bundle2 bundle2);
}
