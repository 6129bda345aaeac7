/*
 * The state of one channel call: the PendingResult that answers it.
 */
package unnamed;

public final class CallState {
    private static final String ERROR_CODE = "ERROR";

    public final PendingResult result;

    public CallState(PendingResult result) {
        this.result = result;
    }

    // Answers the call with an error carrying the exception's message.
    public void fail(Exception e) {
        result.error(ERROR_CODE, e.getMessage(), null);
    }
}
