/*
 * Puts the plug-in's ChannelHandler on the messenger's "microphone" channel.
 */
package unnamed;

public final class ChannelSetup {
    public static void register(Messenger messenger, ChannelHandler handler) {
        messenger.setMethodCallHandler("microphone", handler);
    }
}
