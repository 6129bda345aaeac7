/*
 * Listener for an asynchronous outcome: a value or an exception.
 */
package unnamed;

public interface ResultListener {
    void onSuccess(Object value);

    void onError(Exception e);
}
