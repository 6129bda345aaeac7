/*
 * Measures the files under two cache subdirectories, camera and updates, deletes them on a clear
 * request, then reports their sizes on the UI thread. Each directory's regular files are filtered
 * by that directory's own rule and summed into a map keyed by directory name. On API 26 and up,
 * the app's code plus data bytes are added under total. Any exception, including the failed-delete
 * check, sends an error to the callback instead of a map. The work runs on whatever thread calls
 * run; only the two callback deliveries are posted to the UI thread.
 */
package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.storage.StorageManager;

import cn.guangdian.guangdian_client.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CacheSizeCalculator
        implements Runnable {

    
    public final MainActivity activity;

    public final MethodCall options;
                    
    public final String cacheType;
                    
    public final File keepFile;
                    
    public final PendingResult callback;

    public CacheSizeCalculator(MainActivity mainActivity, MethodCall methodCall, String str, File file, PendingResult result) {
                        
        activity = mainActivity;
                        
        options = methodCall;
                    
        cacheType = str;
                    
        keepFile = file;
                        
        callback = result;
    }

    @Override
    public final void run() {

        MainActivity mainActivity = activity;

        MethodCall methodCall = options;

        String target = cacheType;

        File currentFile = keepFile;

        PendingResult result = callback;

        try {
            // The installed version code is the upper bound for update files that may be counted
            // or removed.
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            long versionCode;
            // API 28 added the long version code; older devices fall back to the int field.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (String str : CollectionsKt.listOf(new String[]{"camera", "updates"})) {
                File file = new File(mainActivity.getCacheDir(), str);
                File[] listFiles = file.listFiles();
                // listFiles returns null when the directory is missing or unreadable, and that
                // case is treated as an empty directory with size 0.
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                ArrayList arrayList = new ArrayList();
                for (File file2 : listFiles) {
                    // Only regular files whose canonical parent equals the directory's canonical form
                    // are kept, so a symlink pointing outside the cache folder is neither counted nor
                    // deleted.
                    if (file2.isFile() && Intrinsics.areEqual(file2.getCanonicalFile().getParentFile(), file.getCanonicalFile())) {
                        if (Intrinsics.areEqual(str, "camera")) {
                            // The camera file passed in as keepFile is skipped, so it survives a
                            // clear and is left out of the size.
                            if (file2.equals(currentFile)) {
                                continue;
                            }
                            String name = file2.getName();
                            name.getClass();
                            // Any other camera file counts only if it has the expected name prefix
                            // and a .jpg extension.
                            if (!name.startsWith("beacon-camera-")) {
                                continue;
                            }
                            String name2 = file2.getName();
                            name2.getClass();
                            if (!name2.endsWith(".jpg")) {
                                continue;
                            }
                        } else {
                            FilePatternHolder regex = mainActivity.beaconUpdatePattern;
                            String name = file2.getName();
                            name.getClass();
                            // An update file must match the activity's pattern over its whole
                            // name, not just part of it.
                            Matcher matcher = regex.pattern.matcher(name);
                            matcher.getClass();
                            MatchResultWrapper matchEntire;
                            if (!matcher.matches()) {
                                matchEntire = null;
                            } else {
                                matchEntire = new MatchResultWrapper(matcher, name);
                            }
                            if (matchEntire == null) {
                                continue;
                            }
                            // Group list is created lazily and cached on the match.
                            List<String> groups = matchEntire.groups;
                            if (groups == null) {
                                groups = matchEntire.groupValues();
                                matchEntire.groups = groups;
                            }
                            // Group 1 of the match is read as the file's version; a missing group,
                            // or one that does not parse as a number, skips the file.
                            String group = (String) groups.get(1);
                            if (group == null) {
                                continue;
                            }
                            Number d = StringsKt.toLongOrNull(group);
                            // Only update files at or below the installed version are collected.
                            // For example, with versionCode 12, files whose group reads 10 or 12
                            // are kept and one reading 13 is left alone.
                            if (d == null || d.longValue() > versionCode) {
                                continue;
                            }
                        }
                        arrayList.add(file2);
                    }
                }
                // Deletion happens only for the clear method, and only for this directory when the
                // target names it or is all; any other method just measures.
                if (Intrinsics.areEqual(methodCall.method, "clear") && (Intrinsics.areEqual(target, str) || Intrinsics.areEqual(target, "all"))) {
                    for (Object o : arrayList) {
                        File file3 = (File) o;
                        // A failed delete is tolerated if the file is already gone; a file that
                        // still exists aborts the whole run into the error path.
                        if (!file3.delete() && file3.exists()) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                }
                // Sizes are summed after any deletion, and a deleted file reports length 0, so a
                // cleared directory's entry comes out as 0.
                Iterator it = arrayList.iterator();
                long j = 0;
                while (it.hasNext()) {
                    j += ((File) it.next()).length();
                }
                // LinkedHashMap keeps insertion order: camera, then updates, then total if
                // present.
                linkedHashMap.put(str, Long.valueOf(j));
            }
            if (Build.VERSION.SDK_INT >= 26) {
                Object obj;
                try {
                    StorageStatsManager statsManager = mainActivity.getSystemService(StorageStatsManager.class);
                    UUID uuid = StorageManager.UUID_DEFAULT;
                    // Anything the stats query throws is caught here and leaves total out instead
                    // of failing the call.
                    obj = statsManager.queryStatsForUid(uuid, mainActivity.getApplicationInfo().uid);
                } catch (Throwable th) {
                    obj = null;
                }
                StorageStats storageStats = (StorageStats) obj;
                if (storageStats != null) {
                    // total is the system's app code bytes plus data bytes, measured independently
                    // of the two directory sums.
                    linkedHashMap.put("total", Long.valueOf(storageStats.getAppBytes() + storageStats.getDataBytes()));
                }
            }
            mainActivity.runOnUiThread(new DeliveryRunnable(result, 5, linkedHashMap));
        } catch (Exception e) {
            // Only Exception is caught here, not Throwable; the callback receives an error through
            // ErrorRunnable.
            mainActivity.runOnUiThread(new ErrorRunnable(result, 1));
        }
    }
}
