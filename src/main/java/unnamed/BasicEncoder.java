/*
 * Encodings that take the Config's sample rate, channel count and bit rate as they are: kind 0 is
 * AAC (its profile chosen by the CodecType), kind 1 FLAC and kind 2 Opus. Only AAC can be
 * streamed, as ADTS frames; FLAC and Opus need a container file.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class BasicEncoder implements Encoder {
    public final int kind;

    public BasicEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean supportsStreaming(Config config) {
        return kind == 0;
    }

    @Override
    public MediaFormat createFormat(Config config) {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType(), config.sampleRate, config.channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        if (kind == 0) {
            int profile;
            switch (config.codecType) {
                case AAC_ELD:
                    profile = MediaCodecInfo.CodecProfileLevel.AACObjectELD;
                    break;
                case AAC_HE:
                    profile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;
                    break;
                default:
                    profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
                    break;
            }
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        }
        return format;
    }

    @Override
    public String mimeType() {
        switch (kind) {
            case 0:
                return MediaFormat.MIMETYPE_AUDIO_AAC;
            case 1:
                return MediaFormat.MIMETYPE_AUDIO_FLAC;
            default:
                return MediaFormat.MIMETYPE_AUDIO_OPUS;
        }
    }
}
