/*
 * An encoding to be run by the named platform MediaCodec encoder, with the format it accepted and
 * the listener that receives its output.
 */
package unnamed;

import android.media.MediaFormat;

public final class CodecEncoder {
    public final Config config;
    public final Encoder encoder;
    public final MediaFormat format;
    public final EncoderListener listener;
    public final String codecName;

    public CodecEncoder(Config config, Encoder encoder, MediaFormat format, EncoderListener listener,
            String codecName) {
        this.config = config;
        this.encoder = encoder;
        this.format = format;
        this.listener = listener;
        this.codecName = codecName;
    }
}
