/*
 * The shared ChannelSetup instance the plug-in checks before registering.
 */
package unnamed;

public final class ChannelSetupHolder {
    public static final ChannelSetup INSTANCE = new ChannelSetup();
}
