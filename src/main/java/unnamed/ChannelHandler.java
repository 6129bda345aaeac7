/*
 * The microphone plug-in's channel handler. "requestPermission" asks the bound activity for
 * RECORD_AUDIO (request code 1001) and queues the call's reply on a PermissionRequest in the
 * binding's request set, where DrawableTintHelper.onRequestPermissionsResult answers it with
 * true or false. Without a bound activity the call gets an error.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import java.util.HashSet;

public final class ChannelHandler implements MethodCallHandler {
    public ActivityBinding binding;
    private final PermissionRequest request = new PermissionRequest();

    /** kind is the selector the plug-in passes (20); this handler has no other kind. */
    public ChannelHandler(int kind, ActivityBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onMethodCall(MethodCall call, PendingResult result) {
        if (!"requestPermission".equals(call.method)) {
            result.notImplemented();
            return;
        }
        ActivityBinding current = binding;
        Activity activity = current == null ? null : current.getActivity();
        if (activity == null) {
            result.error("no_activity", "No activity is attached", null);
            return;
        }
        ((HashSet) ((DrawableTintHelper) current).groupD).add(request);
        request.callbacks.add(new PermissionCallback(result));
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    }
}
