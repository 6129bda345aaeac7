/*
 * Connects a ChannelHandler to the engine's messenger once an activity is present, keeping the
 * engine binding from attach time so the messenger can be read later. The engine must attach
 * before the activity, because activity attach reads pluginBinding.messenger. Detaching from the
 * activity only clears the handler's activity binding and keeps the registered handler for reuse
 * on reattachment.
 */
package unnamed;

public class ChannelPlugin implements EnginePlugin, ActivityAwarePlugin {
    public ChannelHandler channelHandler;
    public EngineBinding pluginBinding;

    @Override
    public final void onAttachedToActivity(ActivityBinding activityBinding) {
        // Each attach builds a new handler and registers it, replacing the reference to any
        // earlier one.
        channelHandler = new ChannelHandler(20, activityBinding);
        ChannelSetup registrar = ChannelSetupHolder.INSTANCE;
        Messenger messenger = this.pluginBinding.messenger;
        // getClass acts as a null check on the registrar before the static register call.
        registrar.getClass();
        ChannelSetup.register(messenger, channelHandler);

    }

    @Override
    public final void onAttachedToEngine(EngineBinding flutterPluginBinding) {
        pluginBinding = flutterPluginBinding;
    }

    @Override
    public final void onDetachedFromActivity() {
        ChannelHandler channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.binding = null;
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        ChannelHandler channelHandler = this.channelHandler;
        if (channelHandler != null) {
            channelHandler.binding = null;
        }
    }

    @Override
    public final void onDetachedFromEngine(EngineBinding flutterPluginBinding) {
        pluginBinding = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityBinding activityBinding) {
        // After a configuration change the existing handler just takes the new activity binding; a
        // fresh handler is built and registered only if none exists yet.
        if (channelHandler != null) {
            channelHandler.binding = activityBinding;
        } else {
            channelHandler = new ChannelHandler(20, activityBinding);
            ChannelSetup registrar = ChannelSetupHolder.INSTANCE;
            Messenger messenger = this.pluginBinding.messenger;
            registrar.getClass();
            ChannelSetup.register(messenger, channelHandler);
        }
    }
}
