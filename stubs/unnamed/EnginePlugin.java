/*
 * Stand-in for the Flutter engine's FlutterPlugin interface.
 */
package unnamed;

public interface EnginePlugin {
    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);
}
