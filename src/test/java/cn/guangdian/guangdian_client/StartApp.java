/*
 * The start: runs MainActivity under Robolectric (the Android host here) and does what the Dart
 * side would: sends one method call to a channel MainActivity registered and prints the reply.
 * mvn -q test -Dtest=StartApp -Dchannel=cache -Dmethod=usage [-Dargs='{"category":"all"}'] [-Dseed=DIR]
 * seed: a folder copied into the app's cache folder first. A JSON array under "bytes" becomes a byte[].
 * Robolectric has no storage-stats service, so the start adds one that measures the app's folders,
 * and its media player needs to be told that every source plays (for one second).
 */
package cn.guangdian.guangdian_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.IStorageStatsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import unnamed.MethodCall;
import unnamed.PendingResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The activity is set up first so that getCacheDir points into Robolectric's app folders
        // before the seed is copied there.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String seed = System.getProperty("seed");
        if (seed != null) {
            Path from = new File(seed).toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                // Files.walk visits a folder before its contents, so mkdirs runs before any copy
                // into that folder. The seed root maps to the cache folder itself. Files.copy
                // without options fails if a target file already exists.
                for (Path p : (Iterable<Path>) paths::iterator) {
                    File to = new File(activity.getCacheDir(), from.relativize(p).toString());
                    if (Files.isDirectory(p)) to.mkdirs(); else Files.copy(p, to.toPath());
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowContextImpl host = Shadow.extract(activity.getBaseContext());
        // The proxy answers every IStorageStatsManager method. Only queryStatsForUid gets a
        // StorageStats, and every other method gets null. The stats are measured anew on each
        // call: codeBytes is the APK's length, and dataBytes is the recursive size of the data
        // folder.
        host.setSystemService(Context.STORAGE_STATS_SERVICE, new StorageStatsManager(activity,
                (IStorageStatsManager) Proxy.newProxyInstance(IStorageStatsManager.class.getClassLoader(),
                        new Class<?>[]{IStorageStatsManager.class}, (proxy, method, a) -> {
                    StorageStats stats = new StorageStats();
                    stats.codeBytes = new File(activity.getApplicationInfo().sourceDir).length();
                    stats.dataBytes = sizeOf(activity.getDataDir());
                    return method.getName().equals("queryStatsForUid") ? stats : null;
                })));
        String json = System.getProperty("args", "");
        // An empty or unset args property sends null arguments. Otherwise the JSON object becomes
        // a Java map through toJava.
        Object args = json.isEmpty() ? null : toJava("", new JSONObject(json));
        // A one-element array so the anonymous PendingResult can hand its text back; error replies
        // keep the code and message but not the details.
        String[] reply = new String[1];
        activity.getMessenger().send(System.getProperty("channel", "cache"),
                new MethodCall(System.getProperty("method", "usage"), args), new PendingResult() {
            public void success(Object result) { reply[0] = "success: " + result; }
            public void error(String code, String message, Object details) { reply[0] = "error: " + code + " " + message; }
            public void notImplemented() { reply[0] = "not implemented"; }
        });
        // Waits at most 100 rounds of looper idling and 50 ms sleeps, about five seconds. A call
        // that waits on another activity stays pending.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // With no reply, the next started activity is printed instead, for example the picker a
        // call opened and is waiting on.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(reply[0] != null ? reply[0]
                : "pending; started " + (started == null ? "nothing" : started));
    }

    /**
     * Sums file lengths recursively; a folder adds 0 for itself. listFiles returns null for a
     * plain file, and that is treated as having no children.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        long size = file.isFile() ? file.length() : 0;
        for (File child : children == null ? new File[0] : children) size += sizeOf(child);
        return size;
    }

    /**
     * Converts JSON to plain Java values: objects become HashMaps, recursively. Each value carries
     * its key, so only an array under the key "bytes" becomes a byte[]; for example,
     * {"bytes":[1,255]} gives {1, -1}, since (byte) 255 is -1. Other arrays stay JSONArray
     * objects, and JSONObject.NULL becomes null.
     */
    private static Object toJava(String key, Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, toJava(k, ((JSONObject) value).get(k)));
            }
            return map;
        }
        if (value instanceof JSONArray && key.equals("bytes")) {
            JSONArray array = (JSONArray) value;
            byte[] bytes = new byte[array.length()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) array.getInt(i);
            return bytes;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
