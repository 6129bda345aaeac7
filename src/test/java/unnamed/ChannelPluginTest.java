/*
 * Robolectric tests of the microphone channel. A requestPermission call asks for RECORD_AUDIO with
 * request code 1001 and answers true or false from the grant. The second test wires a
 * ChannelPlugin to a bare Messenger by hand. It moves the plugin through attach, a config-change
 * detach, a reattach and a final detach. While no activity is bound, calls fail with no_activity.
 * Every answer is appended to replies, so order matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import cn.guangdian.guangdian_client.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};
    private static final MethodCall ASK = new MethodCall("requestPermission", null);
    private final List<Object> replies = new ArrayList<>();
    /**
     * Shared by every call in a test: successes add the value, errors add only their code, and
     * notImplemented adds "none".
     */
    private final PendingResult reply = new PendingResult() {
        public void success(Object result) { replies.add(result); }
        public void error(String code, String message, Object details) { replies.add(code); }
        public void notImplemented() { replies.add("none"); }
    };

    @Test
    public void mainActivityAnswersTheMicrophoneCall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getMessenger().send("microphone", ASK, reply);
        // The permission request made through MainActivity uses request code 1001, and the grant
        // for that code is what answers the pending call.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1001, MIC, new int[]{0});
        assertEquals(List.of(true), replies);
    }

    @Test
    public void handlerFollowsTheActivityBinding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Messenger messenger = new Messenger();
        ChannelPlugin plugin = new ChannelPlugin();
        // The plugin is bound to the messenger before any activity, so its handler exists but has
        // no activity yet.
        plugin.onAttachedToEngine(new EngineBinding(messenger));
        DrawableTintHelper first = new DrawableTintHelper(activity, null);
        plugin.onAttachedToActivity(first);
        messenger.send("microphone", ASK, reply);
        // The grant result goes to the binding passed to the plugin, not to the activity; -1
        // answers false.
        first.onRequestPermissionsResult(1001, MIC, new int[]{-1});
        plugin.onDetachedFromActivityForConfigChanges();
        messenger.send("microphone", ASK, reply);
        DrawableTintHelper second = new DrawableTintHelper(activity, null);
        plugin.onReattachedToActivityForConfigChanges(second);
        messenger.send("microphone", ASK, reply);
        second.onRequestPermissionsResult(1001, MIC, new int[]{0});
        plugin.onDetachedFromActivity();
        messenger.send("microphone", ASK, reply);
        messenger.send("microphone", new MethodCall("other", null), reply);
        // Trace: denied gives false, the call while detached for a config change gives
        // no_activity, and the grant after the reattach gives true. After the final detach, the
        // call gives no_activity again, and an unknown method gives "none".
        assertEquals(List.of(false, "no_activity", true, "no_activity", "none"), replies);
    }
}
