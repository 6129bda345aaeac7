/*
 * Holds the CallState of the channel call in flight.
 */
package unnamed;

public final class CallHolder {
    public final Object target;

    public CallHolder(Object target) {
        this.target = target;
    }
}
