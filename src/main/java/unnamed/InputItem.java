/*
 * Marker type of the items an InputPredicate tests.
 */
package unnamed;

public interface InputItem {
}
