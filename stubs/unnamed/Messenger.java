/*
 * Stand-in for the Flutter engine's binary messenger: one method-call handler per channel name,
 * and send(), which does what the Dart side does when it invokes a method on a channel.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class Messenger {
    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public MethodCallHandler getMethodCallHandler(String channel) {
        return handlers.get(channel);
    }

    /** A channel with no handler answers not-implemented, as a missing plug-in does. */
    public void send(String channel, MethodCall call, PendingResult reply) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), null);
        }
    }
}
