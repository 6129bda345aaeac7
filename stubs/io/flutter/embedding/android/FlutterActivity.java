/*
 * Stand-in for the Flutter embedding's FlutterActivity and engine (neither is served by any
 * registry). It does the least the app needs: it creates the engine's Messenger, lets the
 * subclass register its channels and plug-ins in configureFlutterEngine, attaches plug-ins with
 * the project's own activity binding (DrawableTintHelper's host form), forwards permission
 * results to that binding, detaches the plug-ins on destroy, and resolves a Flutter asset key to
 * its path in the APK's assets. No Dart code runs: Messenger.send plays the Dart side.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAwarePlugin;
import unnamed.DrawableTintHelper;
import unnamed.EngineBinding;
import unnamed.EnginePlugin;
import unnamed.Messenger;

public class FlutterActivity extends Activity {
    private final List<EnginePlugin> plugins = new ArrayList<>();
    private Messenger messenger;
    private EngineBinding engineBinding;
    private DrawableTintHelper activityBinding;

    /** The path inside the APK's assets of a Flutter asset key, in the default assets folder. */
    public static String lookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger();
        engineBinding = new EngineBinding(messenger);
        activityBinding = new DrawableTintHelper(this, null);
        configureFlutterEngine(messenger);
    }

    /** Called once the engine exists; the subclass registers its channels and plug-ins here. */
    public void configureFlutterEngine(Messenger messenger) {
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void addPlugin(EnginePlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(engineBinding);
        if (plugin instanceof ActivityAwarePlugin) {
            ((ActivityAwarePlugin) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        for (EnginePlugin plugin : plugins) {
            if (plugin instanceof ActivityAwarePlugin) {
                ((ActivityAwarePlugin) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(engineBinding);
        }
        plugins.clear();
        super.onDestroy();
    }
}
