/*
 * 16-bit PCM handed on without a platform codec: kind 0 is bare PCM, which can be streamed; kind 1
 * is WAV, whose header needs the final length, so it must go to a file.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.MediaFormat;

public final class RawEncoder implements Encoder {
    public final int kind;

    public RawEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean supportsStreaming(Config config) {
        return kind == 0;
    }

    @Override
    public MediaFormat createFormat(Config config) {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType(), config.sampleRate, config.channelCount);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        return format;
    }

    @Override
    public String mimeType() {
        return MediaFormat.MIMETYPE_AUDIO_RAW;
    }
}
