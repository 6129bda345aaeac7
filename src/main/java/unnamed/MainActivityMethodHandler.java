/*
 * Answers calls from several Flutter method channels owned by MainActivity, with one handler
 * instance per channel and the which value picking the switch branch that runs. Most branches
 * follow one pattern: reject an unknown method name, reject a second call while the activity's
 * matching pending-result field is set, store the result there, then launch an activity or ask for
 * a permission. The activity later completes the stored result from its own callbacks. If a launch
 * throws here, the field is cleared and an error is returned. The cache branch hands work to a
 * background thread, and the installer branch answers directly.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.core.content.FileProvider;

import com.journeyapps.barcodescanner.ScanOptions;

import cn.guangdian.guangdian_client.DictationActivity;
import cn.guangdian.guangdian_client.LoginScannerActivity;
import cn.guangdian.guangdian_client.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

// MainActivity 各个 MethodChannel 的调用处理；which 选择具体通道，未列出的下标为扫码登录。
public final class MainActivityMethodHandler implements MethodCallHandler {
    /**
     * Channel selectors passed as which. Any value outside 0 to 5 falls into the default branch,
     * which is the QR login scan.
     */
    public static final int DICTATION = 0;
    public static final int REPLY_SOUND = 1;
    public static final int GALLERY = 2;
    public static final int CAMERA = 3;
    public static final int CACHE = 4;
    public static final int APK_INSTALLER = 5;

    /**
     * Fixed for the life of the handler, so each instance only ever serves the channel chosen at
     * construction.
     */
    public final int which;
    /**
     * All shared state lives on this activity: pending results, the player, picker limits and the
     * camera file. Each handler reads and writes it on the calling thread.
     */
    public final MainActivity activity;

    public MainActivityMethodHandler(MainActivity outer, int which) {
        this.which = which;
        this.activity = outer;
    }

    @Override
    public final void onMethodCall(MethodCall it, PendingResult result) throws PackageManager.NameNotFoundException {
        PendingResult r;
        switch (which) {
            case DICTATION: {
                r = result;
                String method = it.method;
                // A non-null pendingDictationResult means an earlier recognize call is still
                // waiting, so at most one dictation runs at a time.
                if (!Intrinsics.areEqual(method, "recognize")) {
                    r.notImplemented();
                } else if (activity.pendingDictationResult != null) {
                    r.error("busy", "语音输入正在使用", null);
                } else {
                    // Stored before the launch so the activity's result callback for request code
                    // 4815 can complete it.
                    activity.pendingDictationResult = r;
                    try {
                        Intent intent = new Intent(activity, DictationActivity.class);
                        activity.startActivityForResult(intent, 4815);
                    } catch (Exception ignored) {
                        // Cleared on a failed launch; otherwise every later call would be rejected
                        // as busy.
                        activity.pendingDictationResult = null;
                        r.error("start", "无法打开语音输入", null);
                    }
                }
                return;
            }

            case REPLY_SOUND: {
                r = result;
                String method = it.method;
                if (!Intrinsics.areEqual(method, "replySound")) {
                    r.notImplemented();
                } else {
                    // Releasing the previous player before making a new one keeps only one native
                    // player alive, even when calls overlap.
                    MediaPlayer existing = activity.player;
                    if (existing != null) {
                        existing.release();
                    }
                    MediaPlayer player = new MediaPlayer();
                    activity.player = player;
                    try {
                        // The Flutter asset key is resolved to a path inside the APK's assets
                        // before openFd opens it.
                        String assetName = MainActivity.lookupKeyForAsset("assets/audio/reply_complete.mp3");
                        AssetFileDescriptor asset = activity.getAssets().openFd(assetName);
                        // 出错时先关闭描述符（异常作为 cause），再原样抛出
                        try {
                            player.setDataSource(
                                    asset.getFileDescriptor(),
                                    asset.getStartOffset(),
                                    asset.getLength()
                            );
                        } catch (Throwable cause) {
                            CloseableKt.closeFinally(asset, cause);
                            throw cause;
                        }
                        // MediaPlayer keeps its own handle once setDataSource returns, so the
                        // descriptor can be closed before prepare and start.
                        asset.close();
                        player.setOnCompletionListener(new PlayerCompletionListener(0, activity));
                        player.prepare();
                        player.start();
                        r.success(null);
                    } catch (Exception t) {
                        // On any failure the half-built player is released and the field is
                        // nulled, so the next call does not release it twice.
                        player.release();
                        activity.player = null;
                        String message = t.getMessage();
                        r.error("audio", message, null);
                    }
                }
                return;
            }

            case GALLERY: {
                r = result;
                String method = it.method;
                if (Intrinsics.areEqual(method, "pickMedia")) {
                    if (activity.pendingGalleryResult != null) {
                        r.error("BUSY", "相册已打开", null);
                    } else {
                        Object value;
                        // A missing limit defaults to 4 and is then passed to coerceIn with 1
                        // and 4 before it is stored in maxItems.
                        value = it.argument("limit");
                        Integer limit = (Integer) value;
                        int limitInt = (limit != null) ? limit.intValue() : 4;
                        activity.maxItems = RangesKt.coerceIn(limitInt, 1, 4);
                        // Only a Boolean TRUE argument counts; a missing or non-Boolean imagesOnly
                        // leaves imagesOnly false.
                        value = it.argument("imagesOnly");
                        activity.imagesOnly = Intrinsics.areEqual(value, Boolean.TRUE);
                        value = it.argument("remainingBytes");
                        Integer remainingBytes = (Integer) value;
                        int remainingInt = (remainingBytes != null) ? remainingBytes.intValue() : 0;
                        // When imagesOnly is true the cap is 16,777,216 bytes (16 MiB);
                        // otherwise it is 67,108,864 bytes (64 MiB).
                        int maxAllowed = activity.imagesOnly ? 16 * 1024 * 1024 : 64 * 1024 * 1024;
                        // A missing remainingBytes defaults to 0 and goes through coerceIn with 0
                        // and that cap. The picker result handling reads the stored maxFileSize.
                        activity.maxFileSize = RangesKt.coerceIn(remainingInt, 0, maxAllowed);
                        // Set before the launch because the picked items come back through request
                        // code 4822.
                        activity.pendingGalleryResult = r;
                        try {
                            // The filter stored in the request object follows the same
                            // imagesOnly flag that chose the size cap.
                            PickVisualMedia.VisualMediaType filter = activity.imagesOnly
                                    ? PickVisualMedia.ImageOnly.INSTANCE
                                    : PickVisualMedia.ImageAndVideo.INSTANCE;
                            PickVisualMediaRequest request = PickVisualMediaRequestKt.PickVisualMediaRequest(
                                    filter);
                            Intent launch;
                            // If any of the three picker checks passes, the request goes through one
                            // of two builders. Otherwise a plain MIME-type pick intent is used.
                            if (MediaUtilsKt.isPhotoPickerAvailable()
                                    || MediaUtilsKt.resolvePickImagesAndroidX(activity) != null
                                    || MediaUtilsKt.resolvePickImages(activity) != null) {
                                int maxItems = activity.maxItems;
                                // Exactly one item uses PickVisualMedia. Any larger count uses
                                // PickMultipleVisualMedia, which is built with that count (2 to 4).
                                if (maxItems == 1) {
                                    PickVisualMedia picker = new PickVisualMedia();
                                    launch = picker.createIntent(activity, request);
                                } else {
                                    PickMultipleVisualMedia picker = new PickMultipleVisualMedia(maxItems);
                                    launch = picker.createIntent(activity, request);
                                }
                            } else {
                                // The fallback path cannot limit the number of items, so maxItems
                                // only matters in the branch above.
                                String filterString = "image/*";
                                if (activity.imagesOnly) {
                                    Intent pick = MainActivity.buildPickIntent(activity, filterString);
                                    launch = pick;
                                } else {
                                    Intent first = MainActivity.buildPickIntent(activity, filterString);
                                    // Without imagesOnly, the chooser's main entry picks images
                                    // and the extra initial intent picks videos, so both kinds can
                                    // be chosen.
                                    launch = Intent.createChooser(first, "照片 / 视频");
                                    launch.putExtra(
                                            Intent.EXTRA_INITIAL_INTENTS,
                                            (Parcelable[]) new Intent[]{MainActivity.buildPickIntent(activity, "video/*")}
                                    );
                                }
                            }
                            // Both the builder path and the fallback path report back under the
                            // same request code.
                            activity.startActivityForResult(launch, 4822);
                        } catch (Exception e2) {
                            // A failure while building or launching the picker is caught here too,
                            // so the busy flag never stays set after this error.
                            activity.pendingGalleryResult = null;
                            r.error("GALLERY_FAILED", "无法打开系统相册", null);
                        }
                    }
                    return;
                }
                if (Intrinsics.areEqual(method, "saveImage")) {
                    // The image bytes are checked before the busy state, so a call with no bytes
                    // never touches pendingSaveResult.
                    byte[] bytes = it.argument("bytes");
                    byte[] imageBytes = bytes;
                    if (imageBytes == null) {
                        r.error("SAVE_FAILED", "Missing image", null);
                    } else {
                        Object nameObj = it.argument("name");
                        String name = (String) nameObj;
                        if (activity.pendingSaveResult != null) {
                            r.error("BUSY", "An image save is in progress", null);
                        } else {
                            // ImageSaver also receives the result and the activity, so it can
                            // answer the call itself; pendingSaveResult blocks overlapping saves
                            // meanwhile.
                            activity.pendingSaveResult = r;
                            ImageSaver action = new ImageSaver(
                                    imageBytes,
                                    name,
                                    activity,
                                    r,
                                    1
                            );
                            // Below API 29, writing to shared storage needs
                            // WRITE_EXTERNAL_STORAGE. From 29 onward the save runs at once without
                            // asking.
                            boolean legacy = Build.VERSION.SDK_INT < 29;
                            if (legacy) {
                                boolean perm = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                                        == PackageManager.PERMISSION_GRANTED;
                                if (perm) {
                                    action.save();
                                } else {
                                    // The prepared action is parked until the permission answer
                                    // for request code 4814 arrives, so the bytes and name are not
                                    // lost while the dialog is shown.
                                    activity.pendingGalleryAction = action;
                                    String[] permNames = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                                    activity.requestPermissions(permNames, 4814);
                                }
                            } else {
                                action.save();
                            }
                        }
                    }
                    return;
                }
                // save differs from saveImage: the user picks the destination through the system
                // document creator, and the bytes are written later.
                if (Intrinsics.areEqual(method, "save")) {
                    if (activity.pendingDocumentResult != null) {
                        r.error("BUSY", "Another save is in progress", null);
                    } else {
                        activity.pendingDocumentResult = r;
                        Object bytesObj = it.argument("bytes");
                        byte[] bytesArg = (byte[]) bytesObj;
                        // The bytes must survive until the document URI comes back under request
                        // code 4812, so they are kept on the activity rather than on this handler.
                        activity.pendingImageBytes = bytesArg;
                        // CREATE_DOCUMENT with OPENABLE and a generic binary type lets the user
                        // choose any writable location and file name.
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/octet-stream");
                        Object nameObj = it.argument("name");
                        // The name argument only prefills the title; a null name leaves the user
                        // to type one.
                        intent.putExtra("android.intent.extra.TITLE", (String) nameObj);
                        try {
                            activity.startActivityForResult(intent, 4812);
                        } catch (Exception ex) {
                            // Both pending fields are reset together so a failed launch leaves no
                            // stale bytes for a later save.
                            activity.pendingDocumentResult = null;
                            activity.pendingImageBytes = null;
                            String message = ex.getMessage();
                            r.error("SAVE_FAILED", message, null);
                        }
                    }
                    return;
                }
                r.notImplemented();
                return;
            }

            case CAMERA: {
                r = result;
                String method = it.method;
                if (!Intrinsics.areEqual(method, "capture")) {
                    r.notImplemented();
                } else if (activity.pendingCameraResult != null) {
                    r.error("BUSY", "Another capture is in progress", null);
                } else {
                    // Set before the permission check so that both the permission callback (code
                    // 4821) and the capture path can find the waiting result.
                    activity.pendingCameraResult = r;
                    boolean granted = activity.checkSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        String[] permNames = new String[]{Manifest.permission.CAMERA};
                        activity.requestPermissions(permNames, 4821);
                    } else {
                        // With permission already granted, the capture starts at once and
                        // launchCamera gets the result directly.
                        activity.launchCamera(r);
                    }
                }
                return;
            }

            case CACHE: {
                r = result;
                String method = it.method;
                boolean isUsage = Intrinsics.areEqual(method, "usage");
                if (isUsage || Intrinsics.areEqual(method, "clear")) {
                    // usage and clear share one path; CacheSizeCalculator gets the whole call object, so
                    // it can tell the two apart by method name.
                    Object categoryArg = it.argument("category");
                    String categoryValue = (String) categoryArg;
                    // The current cameraFile is read here on the calling thread and handed to the
                    // task, so the task sees this value even if the field changes later.
                    File activeCameraFile = activity.cameraFile;
                    // The scan and delete work runs on a new thread rather than the thread that
                    // delivered the call; CacheSizeCalculator holds r and must complete it.
                    Thread task = new Thread(new CacheSizeCalculator(
                            activity, it, categoryValue, activeCameraFile, r
                    ));
                    task.start();
                } else {
                    r.notImplemented();
                }
                return;
            }

            case APK_INSTALLER: {
                r = result;
                String method = it.method;
                boolean isApkPath = Intrinsics.areEqual(method, "installedPackagePath");
                if (isApkPath) {
                    // sourceDir is the path of the installed base APK, returned as a plain string.
                    ApplicationInfo info = activity.getApplicationInfo();
                    String sourceDir = info.sourceDir;
                    r.success(sourceDir);
                    return;
                }
                boolean isBuild = Intrinsics.areEqual(method, "installedBuild");
                if (isBuild) {
                    String pkgName = activity.getPackageName();
                    // Requesting the app's own package should always succeed; the exception is
                    // declared on the method rather than caught.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkgName, 0);
                    // From API 28 the full long version code is used; older releases only have the
                    // int versionCode, widened here.
                    long installedVersionCode = (Build.VERSION.SDK_INT >= 28)
                            ? packageInfo.getLongVersionCode()
                            : packageInfo.versionCode;
                    // 删除版本号不高于已安装版本的更新包
                    File updatesDir = new File(activity.getCacheDir(), "updates");
                    // listFiles returns null when the directory is missing or cannot be read, so
                    // the cleanup is skipped and the reply is still sent.
                    File[] entries = updatesDir.listFiles();
                    if (entries != null) {
                        for (File entry : entries) {
                            // Each name is fully matched against the activity's pattern, and
                            // capture group 1 is taken as the build number. The group holder is
                            // created lazily and cached on the match object.
                            FilePatternHolder holder = activity.beaconUpdatePattern;
                            String fileName = entry.getName();
                            Matcher matcher = holder.pattern.matcher(fileName);
                            MatchResultWrapper match;
                            if (!matcher.matches()) {
                                match = null;
                            } else {
                                match = new MatchResultWrapper(matcher, fileName);
                            }
                            Long fileVersionCode = null;
                            if (match != null) {
                                List<String> groups = match.groups;
                                if (groups == null) {
                                    groups = match.groupValues();
                                    match.groups = groups;
                                }
                                String capture = (String) groups.get(1);
                                if (capture != null) {
                                    fileVersionCode = StringsKt.toLongOrNull(capture);
                                }
                            }
                            // Only regular files with a parsed number are deleted. For example,
                            // with installed build 120, a file whose captured number is 118 or 120
                            // is removed and one with 121 is kept; unmatched names stay.
                            if (entry.isFile()
                                    && fileVersionCode != null
                                    && fileVersionCode <= installedVersionCode) {
                                entry.delete();
                            }
                        }
                    }
                    // SUPPORTED_ABIS is ordered by device preference, so the first entry in the
                    // allowed set wins. A device that lists only x86 reports a null abi.
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    int count = supportedAbis.length;
                    String abi = null;
                    for (int i = 0; i < count; i++) {
                        String candidate = supportedAbis[i];
                        boolean supported = SetsKt.setOf(new String[]{"arm64-v8a", "armeabi-v7a", "x86_64"})
                                .contains(candidate);
                        if (supported) {
                            abi = candidate;
                            break;
                        }
                    }
                    Pair[] pairs = new Pair[]{
                            new Pair("version", packageInfo.versionName),
                            new Pair("build", Long.valueOf(installedVersionCode)),
                            new Pair("abi", abi),
                    };
                    // The reply map holds three keys: version is versionName (may be null), build
                    // is the long code and abi is the chosen ABI or null.
                    Map resultMap = MapsKt.mapOf(pairs);
                    r.success(resultMap);
                    return;
                }
                boolean isDir = Intrinsics.areEqual(method, "updateDirectory");
                if (isDir) {
                    // The same cache subdirectory that installedBuild cleans is reported here. It
                    // is not created, so the caller must handle it being absent.
                    File updatesDir = new File(activity.getCacheDir(), "updates");
                    String absPath = updatesDir.getAbsolutePath();
                    r.success(absPath);
                    return;
                }
                boolean isInstall = Intrinsics.areEqual(method, "installApk");
                if (isInstall) {
                    Object pathObj = it.argument("path");
                    String path = (String) pathObj;
                    // A missing path, a directory or a file that does not exist all fail the
                    // isFile check and end in INVALID_APK.
                    File file = (path != null) ? new File(path) : null;
                    boolean validFile = (file != null) && file.isFile();
                    boolean isApk = false;
                    if (validFile) {
                        String name = file.getName();
                        // The extension is whatever follows the last dot, compared
                        // case-insensitively. update.APK passes, while update or update. gives an
                        // empty extension and is rejected.
                        int dot = name.lastIndexOf('.', name.length() - 1);
                        String ext = (dot == -1) ? "" : name.substring(dot + 1);
                        String lower = ext.toLowerCase(Locale.ROOT);
                        boolean apkExt = lower.equals("apk");
                        if (apkExt) {
                            isApk = true;
                        }
                    }
                    if (!isApk) {
                        r.error("INVALID_APK", "Update package is unavailable", null);
                    } else {
                        // Before API 26 there is no per-app unknown-sources permission, so the
                        // install goes straight ahead.
                        boolean canInstall = Build.VERSION.SDK_INT < 26
                                || activity.getPackageManager().canRequestPackageInstalls();
                        Intent intent;
                        if (!canInstall) {
                            try {
                                // The settings screen is opened for this package, and the call
                                // still succeeds with permission_required; the caller must call
                                // installApk again after the user grants access.
                                intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                                intent.setData(Uri.parse(
                                        "package:" + activity.getPackageName()
                                ));
                                activity.startActivity(intent);
                                r.success("permission_required");
                            } catch (Exception perm) {
                                String msg = perm.getMessage();
                                r.error("INSTALL_PERMISSION", msg, null);
                            }
                        } else {
                            try {
                                // getUriForFile throws unless a provider with authority
                                // packageName + .fileprovider covers this file, and that ends in
                                // INSTALL_FAILED.
                                String authority = activity.getPackageName() + ".fileprovider";
                                Uri uri = FileProvider.getUriForFile(
                                        activity, authority, file
                                );
                                intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // The read grant lets the system installer open the content URI,
                                // since it cannot read the app's cache directly.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(intent);
                                r.success("installer_opened");
                            } catch (Exception inst) {
                                String msg = inst.getMessage();
                                r.error("INSTALL_FAILED", msg, null);
                            }
                        }
                    }
                    return;
                }
                r.notImplemented();
                return;
            }

            // Reached for which values 6 and above or below 0, not just one fixed index.
            default: {
                r = result;
                String method = it.method;
                if (!Intrinsics.areEqual(method, "scan")) {
                    r.notImplemented();
                } else if (activity.pendingScanResult != null) {
                    r.error("BUSY", "扫码正在进行", null);
                } else {
                    // Stored before launch; the scan result returns under request code 4820 and
                    // completes this result.
                    activity.pendingScanResult = r;
                    try {
                        ScanOptions options = new ScanOptions();
                        Map map = options.getMoreExtras();
                        options.setCaptureActivity(LoginScannerActivity.class);
                        // Only QR codes are decoded, and the options add try-harder decoding, a
                        // prompt, an unlocked orientation and no beep. LoginScannerActivity is the
                        // screen that opens.
                        options.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                        map.put("TRY_HARDER", Boolean.TRUE);
                        map.put("PROMPT_MESSAGE", "扫描 Beacon 电脑端的登录二维码");
                        map.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                        map.put("BEEP_ENABLED", Boolean.FALSE);
                        Intent intent = options.createScanIntent(activity);
                        activity.startActivityForResult(intent, 4820);
                    } catch (Exception ex) {
                        // Any failure while building or starting the scan intent frees the busy
                        // slot and reports SCAN_FAILED.
                        activity.pendingScanResult = null;
                        r.error("SCAN_FAILED", "无法打开相机", null);
                    }
                }
                return;
            }
        }
    }
}
