/*
 * The project's one throwing helper (its files also name it CheckUtils.fail, Errors.illegalState
 * and, in compiled form, i8.p): always throws IllegalStateException with the message.
 */
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
