/*
 * Stand-in for the Vosk recognizer (org.vosk.Recognizer of the vosk / vosk-android packages),
 * whose native library has no build for this host. It keeps the real signatures and JSON shapes
 * but recognises no words: it splits 16-bit mono audio at silence (0.3 s below a fixed level) and
 * reports each sounding stretch as text computed from its samples, its zero-crossing pitch to the
 * nearest 10 Hz and its length, e.g. "440Hz 0.5s". A finished stretch is {"text":…} from
 * getResult, the one still sounding is {"partial":…}, and getFinalResult flushes it as text.
 */
package org.vosk;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class Recognizer implements AutoCloseable {
    /** A sample at or above this magnitude (about -30 dBFS) counts as sound. */
    private static final int LOUD = 1000;
    private final float sampleRate;
    private final int silenceGap;
    private boolean sounding;
    private boolean positive;
    /** Samples and zero crossings since the stretch began, and both up to its last loud sample. */
    private int length;
    private int crossings;
    private int voicedLength;
    private int voicedCrossings;
    private String result = "";

    public Recognizer(Model model, float sampleRate) throws IOException {
        this.sampleRate = sampleRate;
        this.silenceGap = Math.round(sampleRate * 0.3f);
    }

    /** True when a stretch has just ended; getResult then holds its text. */
    public boolean acceptWaveForm(short[] data, int len) {
        boolean finished = false;
        for (int i = 0; i < len; i++) {
            short sample = data[i];
            boolean loud = Math.abs(sample) >= LOUD;
            if (!sounding) {
                if (!loud) {
                    continue;
                }
                sounding = true;
                positive = sample >= 0;
                length = crossings = voicedLength = voicedCrossings = 0;
            }
            length++;
            if ((sample >= 0) != positive) {
                positive = !positive;
                crossings++;
            }
            if (loud) {
                voicedLength = length;
                voicedCrossings = crossings;
            } else if (length - voicedLength >= silenceGap) {
                result = describe();
                sounding = false;
                finished = true;
            }
        }
        return finished;
    }

    public String getResult() {
        return json("text", result);
    }

    public String getPartialResult() {
        return json("partial", sounding ? describe() : "");
    }

    public String getFinalResult() {
        String text = sounding ? describe() : "";
        sounding = false;
        return json("text", text);
    }

    @Override
    public void close() {
    }

    /** The current stretch up to its last loud sample. */
    private String describe() {
        int hertz = Math.round(voicedCrossings * sampleRate / (2f * voicedLength) / 10f) * 10;
        return String.format(Locale.ROOT, "%dHz %.1fs", hertz, voicedLength / sampleRate);
    }

    private static String json(String key, String value) {
        return "{" + JSONObject.quote(key) + ":" + JSONObject.quote(value) + "}";
    }
}
