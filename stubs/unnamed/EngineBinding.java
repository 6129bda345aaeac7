/*
 * Stand-in for the Flutter engine's FlutterPlugin.FlutterPluginBinding: hands a plug-in the
 * engine's messenger.
 */
package unnamed;

public class EngineBinding {
    public Messenger messenger;

    public EngineBinding(Messenger messenger) {
        this.messenger = messenger;
    }
}
