/*
 * Stand-in for androidx.lifecycle.ViewModel (an AAR this build does not take): only its bag of
 * tags, which attachSavedStateHandle reads while holding the map's monitor.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ViewModel {
    public final Map<String, Object> tags = new HashMap<>();
}
