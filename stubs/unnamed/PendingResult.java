/*
 * Stand-in for the Flutter engine's MethodChannel.Result: the one reply to a method call.
 */
package unnamed;

public interface PendingResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
