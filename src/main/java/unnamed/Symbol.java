/*
 * A named marker object. Markers such as MediaUtilsKt.CLOSED are compared by identity only; the
 * name is there for toString.
 */
package unnamed;

public final class Symbol {
    public final String name;

    public Symbol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
