/*
 * Stand-in for androidx.appcompat's AppCompatDelegate (AppCompat is not part of this build): the
 * two steps an AppCompat activity runs when its saved state becomes available.
 */
package unnamed;

public interface AppCompatDelegate {
    void installViewFactory();

    void onCreate();
}
