/*
 * The dictation screen MainActivity opens for the "recognize" call (request code 4815). Once
 * RECORD_AUDIO is granted it installs the speech model under getFilesDir() on SpeechSession's
 * executor, loads it, and records through a SpeechSession, showing the level and the running
 * text. The final transcript comes back as RESULT_OK with EXTRA_TRANSCRIPT; "done" ends the
 * recording early with the transcript so far. Back, a denied permission or a failure gives
 * RESULT_CANCELED. The loaded model is released after five idle minutes.
 */
package cn.guangdian.guangdian_client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.vosk.Model;
import org.vosk.Recognizer;

import unnamed.MediaUtilsKt;
import unnamed.SpeechSession;

public class DictationActivity extends Activity {
    public static final String EXTRA_TRANSCRIPT = "transcript";
    private static final int REQUEST_RECORD_AUDIO = 1;
    private SpeechSession session;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation);
        textView = findViewById(R.id.dictation_text);
        ProgressBar levelBar = findViewById(R.id.dictation_level);
        session = new SpeechSession(this,
                text -> {
                    textView.setText((String) text);
                    return Unit.INSTANCE;
                },
                transcript -> {
                    deliver(transcript);
                    return Unit.INSTANCE;
                },
                level -> {
                    levelBar.setProgress((Integer) level);
                    return Unit.INSTANCE;
                },
                started -> {
                    textView.setText(R.string.dictation_listening);
                    return Unit.INSTANCE;
                },
                null, 0);
        findViewById(R.id.dictation_done).setOnClickListener(v -> session.cancelled = true);
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Ends a recording this screen no longer shows; a recreated screen starts its own.
        session.stopRequested = true;
        super.onDestroy();
    }

    private void start() {
        File baseDir = getFilesDir();
        SpeechSession.executor.execute(() -> {
            ScheduledFuture release = SpeechSession.scheduledTask;
            if (release != null) {
                release.cancel(false);
            }
            try {
                File modelDir = MediaUtilsKt.installSpeechModel(baseDir, () -> session.stopRequested,
                        percent -> runOnUiThread(() -> textView.setText(getString(R.string.dictation_downloading, percent))));
                if (SpeechSession.currentModel == null) {
                    SpeechSession.currentModel = new Model(modelDir.getPath());
                }
                try (Recognizer recognizer = new Recognizer(SpeechSession.currentModel, 16000f)) {
                    session.runRecognition(recognizer);
                }
            } catch (Exception e) {
                Log.w("DictationActivity", "Dictation failed", e);
                runOnUiThread(this::cancel);
            } finally {
                SpeechSession.scheduledTask = SpeechSession.executor.schedule(SpeechSession::releaseModel, 5, TimeUnit.MINUTES);
            }
        });
    }

    private void deliver(String transcript) {
        if (!isFinishing()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TRANSCRIPT, transcript));
            finish();
        }
    }

    private void cancel() {
        session.stopRequested = true;
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
