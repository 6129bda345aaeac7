/*
 * A display cutout. The default insets never have one, so nothing creates it.
 */
package unnamed;

public final class CutoutInfo {
    private CutoutInfo() {
    }
}
