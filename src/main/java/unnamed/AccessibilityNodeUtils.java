/*
 * Static wrappers that call platform accessibility and Bundle methods directly, keeping those
 * calls in one class. getParcelable asks the Bundle for a BundledParcel under the given key.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityNodeUtils {

    public static Object getParcelable(String key, Bundle extras) {
        return extras.getParcelable(key, BundledParcel.class);
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo node) {
        return node.isTextSelectable();
    }
    public static String getNodeUniqueId(AccessibilityNodeInfo node) {
        return node.getUniqueId();
    }
}
