/*
 * Single-method test deciding whether an InputItem passes; callers supply the condition.
 */
package unnamed;

public interface InputPredicate {
    boolean test(InputItem item);
}
