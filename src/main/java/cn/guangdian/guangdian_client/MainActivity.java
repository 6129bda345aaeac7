/*
 * The app's activity: the Flutter screen (the FlutterActivity stand-in) with the app's method
 * channels, one MainActivityMethodHandler each, and the microphone plug-in. The handlers park their
 * pending results and picker limits here; the activity completes them from its activity and
 * permission results (request codes 4812, 4814, 4815, 4820, 4821, 4822 and 4823).
 */
package cn.guangdian.guangdian_client;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.client.android.Intents;

import io.flutter.embedding.android.FlutterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelPlugin;
import unnamed.FilePatternHolder;
import unnamed.ImageSaver;
import unnamed.MainActivityMethodHandler;
import unnamed.MediaSaveTask;
import unnamed.Messenger;
import unnamed.PendingResult;

/**
 * Each request code below is answered by exactly one pending field, and every branch clears that
 * field before answering, so a late or repeated result cannot answer a call twice.
 */
public class MainActivity extends FlutterActivity {
    /** Channel names by the handler's which value (0 to 6). */
    private static final String[] CHANNELS = {
            "dictation", "reply_sound", "gallery", "camera", "cache", "updater", "login_scan"
    };

    /**
     * Set while DictationActivity is open; request 4815 answers it with the transcript, or null
     * when that screen cancels.
     */
    public PendingResult pendingDictationResult;
    public MediaPlayer player;
    /**
     * Answered by request 4822 with the picked URI strings, or an empty list when nothing was
     * picked.
     */
    public PendingResult pendingGalleryResult;
    /**
     * Caps both the multiple-selection flag in buildPickIntent and the number of URIs pickedItems
     * keeps.
     */
    public int maxItems;
    /** pickMedia's imagesOnly argument. */
    public boolean imagesOnly;
    /**
     * Byte limit checked in pickedItems; an item of exactly this size is kept.
     */
    public int maxFileSize;
    /**
     * Answered by ActivityTask or ActivityErrorTask after a save, or with PERMISSION_DENIED on
     * request 4814.
     */
    public PendingResult pendingSaveResult;
    /**
     * Run only when the storage permission for request 4814 is granted.
     */
    public ImageSaver pendingGalleryAction;
    /** The 'save' (create-document) call's result, and its bytes below. */
    public PendingResult pendingDocumentResult;
    /**
     * Written to the URI that request 4812 returns, then dropped together with the result.
     */
    public byte[] pendingImageBytes;
    /**
     * Held across both the camera permission request 4821 and the capture request 4823.
     */
    public PendingResult pendingCameraResult;
    public PendingResult pendingScanResult;
    /**
     * Kept so request 4823 can report the path; the camera returns no path itself.
     */
    public File cameraFile;
    /** Update packages in cache/updates are named beacon-update-BUILD.apk; group 1 is BUILD. */
    public final FilePatternHolder beaconUpdatePattern = new FilePatternHolder("beacon-update-(\\d+)\\.apk");

    @Override
    public void configureFlutterEngine(Messenger messenger) {
        // The loop index becomes the handler's which, so a channel's position in CHANNELS fixes
        // the value its handler receives.
        for (int which = 0; which < CHANNELS.length; which++) {
            messenger.setMethodCallHandler(CHANNELS[which], new MainActivityMethodHandler(this, which));
        }
        // The plug-in's ChannelHandler serves the separate "microphone" channel.
        addPlugin(new ChannelPlugin());
    }

    /** A plain content pick for one MIME type, for devices without a photo picker. */
    public static Intent buildPickIntent(MainActivity activity, String mimeType) {
        // With maxItems of 1 or less, the picker is asked for a single item.
        return new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, activity.maxItems > 1);
    }

    /** Opens the camera on a new cache/camera file; request 4823 answers with its path. */
    public void launchCamera(PendingResult result) {
        try {
            File dir = new File(getCacheDir(), "camera");
            dir.mkdirs();
            // The millisecond timestamp gives each capture a new file in cache/camera.
            cameraFile = new File(dir, "beacon-camera-" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, "cn.guangdian.guangdian_client.fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 4823);
        } catch (Exception e) {
            // Clears the pending call so a later 4823 result cannot answer it after this error.
            pendingCameraResult = null;
            result.error("CAMERA_FAILED", e.getMessage(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case except the camera one needs data, since that is where its answer comes from.
        boolean ok = resultCode == RESULT_OK && data != null;
        PendingResult result;
        switch (requestCode) {
            case 4812: {
                result = pendingDocumentResult;
                byte[] bytes = pendingImageBytes;
                // Cleared before the save starts, so a second 4812 result finds nothing to answer.
                pendingDocumentResult = null;
                pendingImageBytes = null;
                Uri uri = ok ? data.getData() : null;
                if (result != null && uri != null) {
                    // The bytes are written on a new thread, off the UI thread; the task answers
                    // the result itself.
                    new Thread(new MediaSaveTask(this, uri, bytes, result, 2)).start();
                } else if (result != null) {
                    // A cancelled document picker answers null rather than an error.
                    result.success(null);
                }
                return;
            }
            case 4815:
                result = pendingDictationResult;
                pendingDictationResult = null;
                if (result != null) {
                    result.success(ok ? data.getStringExtra(DictationActivity.EXTRA_TRANSCRIPT) : null);
                }
                return;
            case 4820:
                result = pendingScanResult;
                pendingScanResult = null;
                if (result != null) {
                    result.success(ok ? data.getStringExtra(Intents.Scan.RESULT) : null);
                }
                return;
            case 4822:
                result = pendingGalleryResult;
                pendingGalleryResult = null;
                if (result != null) {
                    result.success(ok ? pickedItems(data) : new ArrayList<String>());
                }
                return;
            case 4823:
                result = pendingCameraResult;
                pendingCameraResult = null;
                if (result != null) {
                    // Only resultCode is checked: the camera writes to the EXTRA_OUTPUT file, and
                    // data can be null here.
                    result.success(resultCode == RESULT_OK ? cameraFile.getAbsolutePath() : null);
                }
                return;
        }
    }

    /** The picked items' URI strings: at most maxItems, leaving out those over maxFileSize. */
    private List<String> pickedItems(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multiple selections arrive as ClipData; a single pick may arrive only through getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> picked = new ArrayList<>();
        for (Uri uri : uris) {
            long size = sizeOf(uri);
            // Order is kept: with maxItems 3 and maxFileSize 5000000, five picks whose second is
            // 8000000 bytes keep the first, third and fourth. Unreadable items (size -1) are
            // always dropped.
            if (picked.size() < maxItems && size >= 0 && size <= maxFileSize) {
                picked.add(uri.toString());
            }
        }
        return picked;
    }

    /** The item's size in bytes, or -1 when it cannot be opened or measured. */
    private long sizeOf(Uri uri) {
        try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (fd == null) {
                return -1;
            }
            long length = fd.getLength();
            // getLength is UNKNOWN_LENGTH for a descriptor covering the whole file, so the file's
            // stat size is used instead; that call can itself give -1, which pickedItems drops.
            return length != AssetFileDescriptor.UNKNOWN_LENGTH ? length : fd.getParcelFileDescriptor().getStatSize();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's grant is checked; each request here asks for one.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 4814) {
            ImageSaver action = pendingGalleryAction;
            pendingGalleryAction = null;
            if (action != null && granted) {
                action.save();
            } else if (pendingSaveResult != null) {
                PendingResult result = pendingSaveResult;
                pendingSaveResult = null;
                result.error("PERMISSION_DENIED", "Storage permission denied", null);
            }
        } else if (requestCode == 4821 && pendingCameraResult != null) {
            if (granted) {
                // pendingCameraResult stays set so request 4823 can answer it.
                launchCamera(pendingCameraResult);
            } else {
                PendingResult result = pendingCameraResult;
                pendingCameraResult = null;
                result.error("PERMISSION_DENIED", "Camera permission denied", null);
            }
        }
    }
}
