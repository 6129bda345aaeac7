/*
 * Stand-in for the Flutter engine's ActivityPluginBinding: the activity a plug-in is attached to.
 * The project's DrawableTintHelper (host form) is the implementation the engine stand-in hands in.
 */
package unnamed;

import android.app.Activity;

public interface ActivityBinding {
    Activity getActivity();
}
