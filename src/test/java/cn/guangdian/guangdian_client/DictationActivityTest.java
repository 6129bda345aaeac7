/*
 * Robolectric tests of what DictationActivity hands back to its caller. The transcript test gives
 * the app a model folder in its files directory, grants the microphone, and feeds a tone through
 * ShadowAudioRecord. It then waits on SpeechSession's executor, drains the main looper, and checks
 * the result code and the EXTRA_TRANSCRIPT string. The cancel test checks that a denied microphone
 * request and a back press each finish the activity with RESULT_CANCELED.
 */
package cn.guangdian.guangdian_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import unnamed.SpeechSession;

@RunWith(RobolectricTestRunner.class)
public class DictationActivityTest {
    /**
     * Creates a file of the given length without writing its contents, because setLength on a new
     * RandomAccessFile extends it. Size checks then see the full length at almost no disk cost.
     * Parent folders are made first because names such as "am/final.mdl" contain a subfolder.
     */
    private static void sparse(File dir, String name, long size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    @Test
    public void returnsTheTranscript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File model = new File(app.getFilesDir(), "vosk-model-small-cn-0.22");
        // These lengths, together with the uuid text, are the same values that speechModelInstall
        // in MediaUtilsJvmTest treats as an already installed model, so no download is attempted.
        sparse(model, "am/final.mdl", 15901896);
        sparse(model, "graph/Gr.fst", 26082259);
        Files.write(new File(model, "uuid").toPath(), "vosk-model-small-cn-0.22-v1".getBytes());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A one-element array so the anonymous source can advance the sample counter across
        // separate read calls.
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos[0]++) {
                    // Samples 0 to 7999 follow a sine of amplitude 10000, and later samples are 0.
                    // For example, pos 10 gives 10000·sin(0.55π) ≈ 9877.
                    data[offset + i] = (short) (pos[0] < 8000 ? 10000 * Math.sin(Math.PI * pos[0] * 0.055) : 0);
                }
                return size;
            }
        });
        DictationActivity activity = Robolectric.buildActivity(DictationActivity.class).setup().get();
        // A no-op task on SpeechSession.executor must finish within 60 seconds before the looper
        // is drained; get throws TimeoutException otherwise.
        SpeechSession.executor.submit(() -> null).get(60, TimeUnit.SECONDS);
        // Draining the main looper runs the work posted back to the activity, which sets its
        // result before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("440Hz 0.5s", shadowOf(activity).getResultIntent().getStringExtra(DictationActivity.EXTRA_TRANSCRIPT));
    }

    @Test
    public void backOrDenialCancels() {
        DictationActivity denied = Robolectric.buildActivity(DictationActivity.class).setup().get();
        // -1 is a denied grant; the request code is read from the request the activity made during
        // setup, so it is not hard-coded here.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        DictationActivity back = Robolectric.buildActivity(DictationActivity.class).setup().get();
        back.onBackPressed();
        for (Activity activity : new Activity[]{denied, back}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }
}
