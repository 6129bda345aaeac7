/*
 * Builds a window-insets value with nothing set. The per-API builders extend it.
 */
package unnamed;

public class InsetsBuilder {

    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper();
    }
}
