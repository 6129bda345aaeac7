/*
 * A window-insets value; its impl answers the queries (fixed defaults, see WindowInsetsHolder).
 */
package unnamed;

public final class WindowInsetsWrapper {
    public final WindowInsetsHolder impl;

    public WindowInsetsWrapper() {
        this.impl = new WindowInsetsHolder(this);
    }
}
