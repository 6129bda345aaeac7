/*
 * Records up to a minute of 16 kHz microphone audio and feeds it to a Vosk Recognizer, posting
 * peak amplitude, changed running text and a final transcript through mainHandler. runRecognition
 * blocks on AudioRecord.read in a loop, and the two volatile flags let another thread end it.
 * Finished utterances build up in a list and are joined with a full-width comma together with the
 * current partial. The Model and executor are static, so every session shares them.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.vosk.Model;
import org.vosk.Recognizer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SpeechSession {

    public static final FilePatternHolder spaceRemover = new FilePatternHolder("(?<=\\p{IsHan}) +(?=\\p{IsHan})");
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static ScheduledFuture scheduledTask;
    public static Model currentModel;
    public final Context context;
    public final Function1<String, Unit> callback;
    public final Function1<Object, Unit> provider;
    public final Function1<Object, Unit> primaryProvider;
    public final Function1<Object, Unit> secondaryProvider;
    public final Config2 config;
    public final Handler mainHandler;
    /**
     * Read by the recording loop; when set, runRecognition returns without fetching or posting a
     * final result.
     */
    public volatile boolean stopRequested;
    /**
     * Also ends the loop, but unlike stopRequested the final result is still fetched and posted
     * with flag 1.
     */
    public volatile boolean cancelled;

    public SpeechSession(
            Context context,
            Function1<Object, Unit> provider,
            Function1<String, Unit> callback,
            Function1<Object, Unit> levelProvider,
            Function1<Object, Unit> startProvider,
            Config2 config,
            int i
    ) {
        // Bits 8 and 16 of i swap in DefaultProvider instances: i = 24 ignores both passed
        // providers, i = 0 keeps both.
        Function1<Object, Unit> primary = (i & 8) != 0 ? new DefaultProvider(1) : levelProvider;
        Function1<Object, Unit> secondary = (i & 16) != 0 ? new DefaultProvider(2) : startProvider;
        this.context = context;
        this.provider = provider;
        this.callback = callback;
        this.primaryProvider = primary;
        this.secondaryProvider = secondary;
        this.config = config;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * optString gives an empty string for a missing key, so an absent field yields "" rather than
     * an error. Example: {"text":" 你 好 "} trims to "你 好" and returns "你好", while "hello world"
     * keeps its space.
     */
    public static final String extractText(String json, final String key) throws JSONException {
        String value = new JSONObject(json).optString(key);
        String trimmed = StringsKt.trim(value).toString();
        // Removes spaces between adjacent Han characters
        return ((Pattern) spaceRemover.pattern).matcher(trimmed).replaceAll("");
    }

    public static final void releaseModel() {
        Model model = currentModel;
        if (model != null) {
            model.close();
        }
        currentModel = null;
    }

    public final void runRecognition(Recognizer recognizer) throws JSONException {
        // 16 kHz, mono, 16-bit PCM
        int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for unsupported parameters, which falls
        // through to Checks.fail.
        if (minBufferSize > 0) {
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 8192));
            ArrayList<String> results = new ArrayList<>();
            try {
                // A stop before capture starts returns early; the finally block still releases the
                // recorder.
                if (stopRequested) {
                    return;
                }
                record.startRecording();
                // Checked after the start, so SessionTask is posted only once
                // capture has begun.
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IllegalStateException("Check failed.");
                }
                mainHandler.post(new SessionTask(this, 1));
                // 1600 samples is 100 ms at 16 kHz, so updates are posted about ten times a
                // second.
                short[] buffer = new short[1600];
                String lastText = "";
                int totalSamples = 0;
                String result;
                while (true) {
                    // Reset every chunk so an utterance is stored once, and null when the final
                    // step begins.
                    result = null;
                    // Stops after 60 seconds of audio at 16 kHz
                    if (stopRequested || cancelled || totalSamples >= 960000) {
                        break;
                    }
                    int read = record.read(buffer, 0, 1600);
                    if (read <= 0) {
                        throw new IllegalStateException("Check failed.");
                    }
                    totalSamples += read;
                    String partial;
                    // True marks the end of an utterance, so its text is kept and the partial
                    // cleared; otherwise only the running partial is read.
                    if (recognizer.acceptWaveForm(buffer, read)) {
                        String extracted = extractText(recognizer.getResult(), "text");
                        if (extracted.length() > 0) {
                            result = extracted;
                        }
                        if (result != null) {
                            results.add(result);
                        }
                        partial = "";
                    } else {
                        partial = extractText(recognizer.getPartialResult(), "partial");
                    }
                    // Example: results ["你好"] with partial "世界" gives "你好，世界"; empty strings are
                    // dropped so no stray commas appear.
                    ArrayList<String> combined = new ArrayList<>(results.size() + 1);
                    combined.addAll(results);
                    combined.add(partial);
                    ArrayList<String> nonempty = new ArrayList<String>();
                    for (String element : combined) {
                        if (element.length() > 0) {
                            nonempty.add(element);
                        }
                    }
                    String text = JoinUtils.joinToString(nonempty, "，", null, null, null, 62);
                    // Peak absolute sample value of this chunk
                    int peak = Math.abs(buffer[0]);
                    for (int index = 1; index < read; index++) {
                        int amplitude = Math.abs(buffer[index]);
                        if (peak < amplitude) {
                            peak = amplitude;
                        }
                    }
                    mainHandler.post(new AmplitudeTask(this, peak, 0));
                    // Amplitude is posted for every chunk, but text only when it differs from what
                    // was last posted.
                    if (!text.equals(lastText)) {
                        mainHandler.post(new PartialResultTask(this, text, 0));
                        lastText = text;
                    }
                }
                if (stopRequested) {
                    return;
                }
                // The final transcript is the stored utterances plus this flushed text; the last
                // partial is not included.
                final String finalText = extractText(recognizer.getFinalResult(), "text");
                if (finalText.length() > 0) {
                    result = finalText;
                }
                if (result != null) {
                    results.add(result);
                }
                String text = JoinUtils.joinToString(results, "，", null, null, null, 62);
                // Flag 1 marks the final transcript, while the loop posts with flag 0.
                mainHandler.post(new PartialResultTask(this, text, 1));
                return;
            } finally {
                try {
                    // stop runs only while recording, but release runs even if stop throws.
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        record.stop();
                    }
                } finally {
                    record.release();
                }
            }
        }
        Checks.fail("Check failed.");
    }
}
