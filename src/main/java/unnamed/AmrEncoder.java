/*
 * AMR (narrow or wide band): mono at a fixed sample rate, with the bit rate taken from the codec's
 * mode table as the highest mode not above the requested rate (the lowest mode when all are).
 * audioEncoder is the matching MediaRecorder.AudioEncoder value. AMR frames can be streamed.
 */
package unnamed;

import android.media.MediaFormat;

public final class AmrEncoder implements Encoder {
    public final String mime;
    public final int sampleRate;
    public final int[] bitRates;
    public final int audioEncoder;

    public AmrEncoder(String mime, int sampleRate, int[] bitRates, int audioEncoder) {
        this.mime = mime;
        this.sampleRate = sampleRate;
        this.bitRates = bitRates;
        this.audioEncoder = audioEncoder;
    }

    @Override
    public boolean supportsStreaming(Config config) {
        return true;
    }

    @Override
    public MediaFormat createFormat(Config config) {
        int bitRate = bitRates[0];
        for (int rate : bitRates) {
            if (rate <= config.bitRate) {
                bitRate = rate;
            }
        }
        MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String mimeType() {
        return mime;
    }
}
