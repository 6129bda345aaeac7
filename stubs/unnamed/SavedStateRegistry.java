/*
 * Stand-in for androidx's SavedStateRegistry (an AAR this build does not take): restored state
 * bundles by key, each consumed once, and the classes to recreate on the next recreation.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SavedStateRegistry {
    public final Map<String, Bundle> restoredState = new HashMap<>();
    public final Set<String> toRecreate = new LinkedHashSet<>();

    public Bundle consumeRestoredStateForKey(String key) {
        return restoredState.remove(key);
    }

    public void runOnNextRecreation(Class<?> clazz) {
        toRecreate.add(clazz.getName());
    }
}
