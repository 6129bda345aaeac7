/*
 * A raw-audio encoding that needs no platform codec: the PCM goes to the listener as recorded.
 */
package unnamed;

import android.media.MediaFormat;

public final class PassthroughEncoder {
    public final Config config;
    public final Encoder encoder;
    public final MediaFormat format;
    public final EncoderListener listener;

    public PassthroughEncoder(Config config, Encoder encoder, MediaFormat format, EncoderListener listener) {
        this.config = config;
        this.encoder = encoder;
        this.format = format;
        this.listener = listener;
    }
}
