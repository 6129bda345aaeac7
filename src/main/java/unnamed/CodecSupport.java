/*
 * Matches encoder formats with codec capabilities: whether a codec accepts a format, and the
 * Config rewritten with the sample rate, channel count and bit rate that the format carries.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class CodecSupport {
    private CodecSupport() {
    }

    public static boolean isFormatSupported(MediaCodecInfo.CodecCapabilities capabilities, MediaFormat format) {
        return capabilities.isFormatSupported(format);
    }

    public static Config applyFormat(Config config, MediaFormat format) {
        // A key the format lacks (raw audio has no bit rate) keeps the configured value.
        return config.copy(config.codecType, config.sink, config.device,
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channelCount),
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE, config.sampleRate),
                format.getInteger(MediaFormat.KEY_BIT_RATE, config.bitRate));
    }
}
