/*
 * Stand-in for the Flutter engine's MethodChannel.MethodCallHandler. An exception thrown here is
 * turned into an "error" reply by the Messenger, as the engine does.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, PendingResult result) throws Exception;
}
