/*
 * What createEncoderSetup chose: the encoder to run (a CodecEncoder, or a PassthroughEncoder for
 * raw audio), the MediaFormat it was matched with, and the Config adjusted to that format.
 */
package unnamed;

import android.media.MediaFormat;

public final class EncoderSetup {
    public final Object encoder;
    public final MediaFormat format;
    public final Config config;

    public EncoderSetup(Object encoder, MediaFormat format, Config config) {
        this.encoder = encoder;
        this.format = format;
        this.config = config;
    }
}
