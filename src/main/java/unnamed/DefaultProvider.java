/*
 * The do-nothing sink a SpeechSession uses for a level (kind 1) or start (kind 2) sink its owner
 * leaves out.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DefaultProvider implements Function1<Object, Unit> {
    public DefaultProvider(int kind) {
    }

    @Override
    public Unit invoke(Object value) {
        return Unit.INSTANCE;
    }
}
