/*
 * Runs SpeechSession's recognition loop under Robolectric and feeds it a synthetic 16 kHz tone
 * through ShadowAudioRecord. Callbacks reach the tests only after the main looper is idled. The
 * constructor callbacks fill lists of partial texts, levels and events (started and final text),
 * which the tests read after each run. Stop and cancel are set from inside the audio source at a
 * chosen sample, so they arrive in the middle of a recording.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.vosk.Model;
import org.vosk.Recognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechSessionTest {
    private final List<Object> events = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final List<Integer> levels = new ArrayList<>();
    private SpeechSession session;

    @Before
    public void setUp() {
        // The final text and the start signal both go into events, so the tests can check their
        // order.
        session = new SpeechSession(RuntimeEnvironment.getApplication(), text -> {
            texts.add((String) text);
            return Unit.INSTANCE;
        }, text -> {
            events.add("final " + text);
            return Unit.INSTANCE;
        }, level -> {
            levels.add((Integer) level);
            return Unit.INSTANCE;
        }, started -> {
            events.add("started");
            return Unit.INSTANCE;
        }, null, 0);
    }

    /** 440 Hz for 0.5 s, 880 Hz from 1 s to 1.3 s, silence elsewhere; at sample `at` sets a flag. */
    private void record(int at, boolean stop) throws Exception {
        // The sample counter lives outside each read, so every buffer continues the signal where
        // the last one ended.
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos[0]++) {
                    int p = pos[0];
                    // At 16000 samples per second, samples 0..7999 are 0.5 s of 440 Hz and samples
                    // 16000..20799 are 0.3 s of 880 Hz.
                    int hz = p < 8000 ? 440 : p >= 16000 && p < 20800 ? 880 : 0;
                    data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * hz * p / 16000));
                    // The flag is set while the sample at index at is produced; at = -1 never
                    // matches, so neither flag is set.
                    if (p == at && stop) session.stopRequested = true;
                    if (p == at && !stop) session.cancelled = true;
                }
                return size;
            }
        });
        session.runRecognition(new Recognizer(null, 16000f));
        // Posted callbacks are delivered only after this idle, so the lists are complete when
        // record returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsStartLevelRunningAndFinalText() throws Exception {
        record(-1, false);
        assertEquals(List.of("started", "final 440Hz 0.5s，880Hz 0.3s"), events);
        // Gives 600 level reports, starting near the 10000 amplitude and ending at 0 once the
        // signal is silent.
        assertEquals(600, levels.size());
        assertTrue(levels.get(0) > 9900 && levels.get(599) == 0);
        // Partial texts grow in 0.1 s steps and are reported only when they change, so the silent
        // stretches add nothing.
        assertEquals(List.of("440Hz 0.1s", "440Hz 0.2s", "440Hz 0.3s", "440Hz 0.4s", "440Hz 0.5s",
                "440Hz 0.5s，880Hz 0.1s", "440Hz 0.5s，880Hz 0.2s", "440Hz 0.5s，880Hz 0.3s"), texts);
    }

    @Test
    public void cancelKeepsTheFinalTextButStopDropsIt() throws Exception {
        // Cancelling at sample 4799, about 0.3 s into the 440 Hz tone, still delivers the final
        // text recognized up to that point.
        record(4799, false);
        assertEquals(List.of("started", "final 440Hz 0.3s"), events);
        events.clear();
        // A fresh session, since the flags set in the previous run stay on the old one.
        setUp();
        // Stopping at the same sample drops the final text; only the start is reported.
        record(4799, true);
        assertEquals(List.of("started"), events);
        events.clear();
        // A second run on the stopped session reports nothing, not even the start.
        record(-1, false);
        assertEquals(List.of(), events);
    }

    @Test
    public void extractTextAndReleaseModel() throws Exception {
        // extractText trims the value and drops whitespace between CJK characters, the ideographic
        // space included, but keeps the single space between Latin words; a missing key gives an
        // empty string.
        assertEquals("你好世界", SpeechSession.extractText("{\"text\":\"\u3000你 好  世界 \"}", "text"));
        assertEquals("hi there", SpeechSession.extractText("{\"partial\":\" hi there\"}", "partial"));
        assertEquals("", SpeechSession.extractText("{}", "text"));
        // releaseModel clears the shared static model.
        SpeechSession.currentModel = new Model(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        SpeechSession.releaseModel();
        assertNull(SpeechSession.currentModel);
    }
}
