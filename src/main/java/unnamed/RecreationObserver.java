/*
 * Waits for a lifecycle to reach ON_START, then stops observing it and asks the saved-state
 * registry to re-attach the ViewModels' state handles on the next recreation.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RecreationObserver implements LifecycleEventObserver {
    public final Lifecycle lifecycle;
    public final SavedStateRegistry registry;

    public RecreationObserver(Lifecycle lifecycle, SavedStateRegistry registry) {
        this.lifecycle = lifecycle;
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            lifecycle.removeObserver(this);
            registry.runOnNextRecreation(SavedStateHandleController.OnRecreation.class);
        }
    }
}
