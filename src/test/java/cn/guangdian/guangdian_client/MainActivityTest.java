/*
 * Robolectric tests that drive MainActivity through its messenger. Each test sends a MethodCall on
 * a named channel, catches the activity start or permission request that follows, and feeds back a
 * result with receiveResult or onRequestPermissionsResult. It then reads what the Reply recorded.
 * Replies can arrive after posted work runs, so await alternates draining the main looper with
 * short sleeps. Most tests also send a second call on the same channel while the first is pending
 * and expect a busy error.
 */
package cn.guangdian.guangdian_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.MethodCall;
import unnamed.PendingResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt in setUp for every test, so no test sees another's pending calls.
     */
    private MainActivity activity;
    private ShadowActivity shadow;

    /**
     * Records the single outcome of a call; the fields are volatile because await polls them while
     * the reply may be set from another thread. Errors keep only "E:" plus the code, so a test
     * compares one string and the message and details are dropped.
     */
    static class Reply implements PendingResult {
        volatile boolean done;
        volatile Object value;

        public void success(Object result) { value = result; done = true; }
        public void error(String code, String message, Object details) { value = "E:" + code; done = true; }
        public void notImplemented() { value = "notImplemented"; done = true; }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per process; each test has a new cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Built after the FileProvider roots are cleared, so the activity's provider resolves
        // against this test's cache folder.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * keyValues alternate key and value, for example ("limit", 2, "imagesOnly", true). With none,
     * the call still gets an empty map, not null. An odd count throws
     * ArrayIndexOutOfBoundsException on keyValues[i + 1].
     */
    private Reply send(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        activity.getMessenger().send(channel, new MethodCall(method, args), reply);
        return reply;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 10 ms each time, about two
     * seconds in all. The assertTrue makes a call that never answers fail here rather than return
     * null.
     */
    private Object await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 200 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reply.done);
        return reply.value;
    }

    /**
     * Takes the next recorded start, so calls must follow the order in which the activity started
     * things; the request code identifies which feature started it.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Makes a file of size zero bytes under the activity's cache folder, creating subfolders. The
     * sizes matter in the byte-limit and cache-usage checks.
     */
    private File file(String path, int size) throws Exception {
        File f = new File(activity.getCacheDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void dictationReturnsTranscript() throws Exception {
        // recognize starts DictationActivity with request code 4815. While it is pending, a second
        // recognize gets the lowercase "busy" code, and an unknown method gets notImplemented.
        Reply reply = send("dictation", "recognize");
        Intent intent = started(4815).intent;
        assertEquals(DictationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("E:busy", await(send("dictation", "recognize")));
        assertEquals("notImplemented", await(send("dictation", "listen")));
        shadow.receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(DictationActivity.EXTRA_TRANSCRIPT, "你好，世界"));
        assertEquals("你好，世界", await(reply));
    }

    @Test
    public void replySoundPlaysAndReleases() throws Exception {
        // Every media source reports a 300 ms duration with no preparation delay. Idling one
        // second therefore lets playback complete, after which the activity has set player to
        // null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Reply reply = send("reply_sound", "replySound");
        assertNull(await(reply));
        assertTrue(activity.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.player);
    }

    @Test
    public void pickMediaKeepsLimitAndSize() throws Exception {
        // Trace of the picked files with limit 2 and remainingBytes 10: a (5 bytes) fits, leaving
        // 5; big (20) is over and is skipped; c (3) fits, leaving 2; d would fit, but two items
        // are already kept. The result is [a, c], in pick order. imagesOnly selects
        // ACTION_PICK_IMAGES.
        Reply reply = send("gallery", "pickMedia", "limit", 2, "imagesOnly", true, "remainingBytes", 10);
        ShadowActivity.IntentForResult picker = started(4822);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("E:BUSY", await(send("gallery", "pickMedia")));
        Uri a = Uri.fromFile(file("a.jpg", 5)), big = Uri.fromFile(file("b.jpg", 20));
        Uri c = Uri.fromFile(file("c.jpg", 3)), d = Uri.fromFile(file("d.jpg", 1));
        ClipData clip = ClipData.newRawUri("", a);
        for (Uri u : new Uri[]{big, c, d}) clip.addItem(new ClipData.Item(u));
        Intent data = new Intent();
        data.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList(a.toString(), c.toString()), await(reply));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageWritesAlbumEntry() throws Exception {
        // Native graphics mode is set on this test, and these decoded bytes are accepted as an
        // image by saveImage, while the two-byte array later is rejected.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // A call with no bytes fails with SAVE_FAILED, and no busy state is left behind for the
        // next call.
        assertEquals("E:SAVE_FAILED", await(send("gallery", "saveImage", "name", "x.png")));
        Reply reply = send("gallery", "saveImage", "bytes", png, "name", "/a/My Photo.v2.png");
        assertEquals("E:BUSY", await(send("gallery", "saveImage", "bytes", png)));
        assertEquals(Boolean.TRUE, await(reply));
        // The display name "/a/My Photo.v2.png" becomes "MyPhotov2.png". The folder prefix, the
        // space and the inner dot are dropped, and the ".png" extension is kept.
        assertEquals("MyPhotov2.png", shadowOf(activity.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("E:SAVE_FAILED", await(send("gallery", "saveImage", "bytes", new byte[]{1, 2})));
    }

    @Test
    public void saveWritesPickedDocument() throws Exception {
        // save opens ACTION_CREATE_DOCUMENT with request code 4812. The bytes are written only
        // after a target URI comes back; registerOutputStream captures what the content resolver
        // writes there.
        Reply reply = send("gallery", "save", "bytes", new byte[]{1, 2, 3}, "name", "a.bin");
        Intent intent = started(4812).intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
        assertEquals("E:BUSY", await(send("gallery", "save", "bytes", new byte[1])));
        Uri target = Uri.parse("content://docs/a.bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(target, out);
        shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals(Boolean.TRUE, await(reply));
        assertArrayEquals(new byte[]{1, 2, 3}, out.toByteArray());
    }

    @Test
    public void captureAsksCameraThenReturnsPhoto() throws Exception {
        // capture first asks for the camera permission under request code 4821. Once granted, it
        // starts ACTION_IMAGE_CAPTURE with 4823. A null result intent still yields the photo path,
        // which must be a beacon-camera-<digits>.jpg file under a camera folder.
        Reply reply = send("camera", "capture");
        started(4821);
        assertEquals("E:BUSY", await(send("camera", "capture")));
        shadow.grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(4821, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent intent = started(4823).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        shadow.receiveResult(intent, Activity.RESULT_OK, null);
        String path = (String) await(reply);
        assertTrue(path.matches(".*/camera/beacon-camera-\\d+\\.jpg"));

        // The same request code with a denied grant (-1) ends the call with PERMISSION_DENIED
        // instead of starting the camera.
        reply = send("camera", "capture");
        activity.onRequestPermissionsResult(4821, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("E:PERMISSION_DENIED", await(reply));
    }

    @Test
    public void cacheUsageAndClear() throws Exception {
        // Trace for usage: camera counts only beacon-camera-1 (3 bytes). beacon-camera-2 is the
        // activity's current cameraFile, and other.txt does not match the beacon-camera name.
        // updates counts beacon-update-1 (4 bytes) but not the higher-numbered beacon-update-9.
        file("camera/beacon-camera-1.jpg", 3);
        activity.cameraFile = file("camera/beacon-camera-2.jpg", 50);
        File other = file("camera/other.txt", 5);
        File oldUpdate = file("updates/beacon-update-1.apk", 4);
        File newUpdate = file("updates/beacon-update-9.apk", 7);
        Map<?, ?> usage = (Map<?, ?>) await(send("cache", "usage"));
        assertEquals(3L, usage.get("camera"));
        assertEquals(4L, usage.get("updates"));
        // Clearing camera drops its usage to 0 while leaving the current camera file, other.txt
        // and the updates untouched. Clearing all then deletes the older update and keeps the
        // newest one.
        Map<?, ?> cleared = (Map<?, ?>) await(send("cache", "clear", "category", "camera"));
        assertEquals(0L, cleared.get("camera"));
        assertEquals(4L, cleared.get("updates"));
        assertTrue(activity.cameraFile.exists() && other.exists() && oldUpdate.exists());
        await(send("cache", "clear", "category", "all"));
        assertTrue(!oldUpdate.exists() && newUpdate.exists());
        assertEquals("notImplemented", await(send("cache", "size")));
        // The cache folder's path runs through a symbolic link.
        File cache = activity.getCacheDir(), real = new File(cache.getParentFile(), "real-cache");
        assertTrue(cache.renameTo(real));
        Files.createSymbolicLink(cache.toPath(), real.toPath());
        file("camera/beacon-camera-3.jpg", 6);
        assertEquals(6L, ((Map<?, ?>) await(send("cache", "usage"))).get("camera"));
    }

    @Test
    public void updaterAnswers() throws Exception {
        // installedPackagePath is the APK's sourceDir, and updateDirectory is the updates folder
        // inside the cache folder.
        assertEquals(activity.getApplicationInfo().sourceDir, await(send("updater", "installedPackagePath")));
        File updates = new File(activity.getCacheDir(), "updates");
        assertEquals(updates.getAbsolutePath(), await(send("updater", "updateDirectory")));
        File old = file("updates/beacon-update-1.apk", 1), newer = file("updates/beacon-update-2.apk", 1);
        // Asking for the installed build also deletes the lower-numbered update APK and keeps
        // beacon-update-2.
        Map<?, ?> build = (Map<?, ?>) await(send("updater", "installedBuild"));
        assertEquals(1L, build.get("build"));
        assertEquals("1.0", build.get("version"));
        assertTrue(build.containsKey("abi"));
        assertTrue(!old.exists() && newer.exists());
    }

    @Test
    public void installApk() throws Exception {
        // Only paths ending in .apk pass, and the check ignores case, since "update.APK" is
        // accepted. Without install permission, the call answers permission_required and opens the
        // unknown-sources settings screen. Once installs are allowed, it opens the installer with
        // a content URI rather than a file path.
        assertEquals("E:INVALID_APK", await(send("updater", "installApk", "path", file("updates/u.txt", 1).getPath())));
        String apk = file("updates/update.APK", 1).getPath();
        assertEquals("permission_required", await(send("updater", "installApk", "path", apk)));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadow.getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("installer_opened", await(send("updater", "installApk", "path", apk)));
        Intent install = shadow.getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void scanReturnsQrText() throws Exception {
        // scan starts LoginScannerActivity with request code 4820, limited to QR_CODE, and replies
        // with the SCAN_RESULT extra it gets back.
        Reply reply = send("login_scan", "scan");
        Intent intent = started(4820).intent;
        assertEquals(LoginScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("QR_CODE", intent.getStringExtra("SCAN_FORMATS"));
        assertEquals("E:BUSY", await(send("login_scan", "scan")));
        shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "login:42"));
        assertEquals("login:42", await(reply));
    }
}
