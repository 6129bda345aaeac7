/*
 * Stand-in for the Flutter embedding's HiddenLifecycleReference: wraps the host's lifecycle
 * without touching it.
 */
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

public final class HiddenLifecycleReference {
    final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
