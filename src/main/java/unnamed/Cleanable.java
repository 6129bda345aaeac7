/*
 * Something that can report that it is logically removed and may be unlinked.
 */
package unnamed;

public interface Cleanable {
    boolean canClean();
}
