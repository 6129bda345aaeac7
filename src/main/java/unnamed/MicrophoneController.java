/*
 * Holds the callback, config, device, recording state and level for one microphone; state starts
 * at STOP and level at -160.0.
 */
package unnamed;

import android.media.AudioDeviceInfo;

public final class MicrophoneController {
    public final AudioDeviceInfo device;
    public final Callback callback;
    public Config config;
    public RecordingState state;
    public double level;


    public MicrophoneController(final Callback callback, final Config config) {
        super();
        this.callback = callback;
        this.config = config;
        // Read once, so assigning a new config later leaves device unchanged.
        this.device = config.device;
        this.state = RecordingState.STOP;
        this.level = -160.0;
    }

}
