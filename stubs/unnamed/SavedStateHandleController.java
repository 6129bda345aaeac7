/*
 * Stand-in for androidx.lifecycle.SavedStateHandleController (an AAR this build does not take):
 * attaching marks it attached, keeps the registry its state is saved to, and observes the
 * lifecycle so that ON_DESTROY detaches it. Attaching twice is refused, as in androidx.
 * OnRecreation stands in for the class the registry re-creates after a recreation to re-attach
 * every ViewModel's handle.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class SavedStateHandleController implements LifecycleEventObserver {
    public boolean isAttached;
    public SavedStateRegistry registry;

    public void attachToLifecycle(SavedStateRegistry registry, Lifecycle lifecycle) {
        if (isAttached) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }
        isAttached = true;
        this.registry = registry;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            isAttached = false;
            source.getLifecycle().removeObserver(this);
        }
    }

    public static final class OnRecreation {
    }
}
