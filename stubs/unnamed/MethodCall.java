/*
 * Stand-in for the Flutter engine's MethodCall (not served by any registry): a method name and
 * its arguments as the Dart side sent them.
 */
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key when the arguments are a map; null otherwise. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
