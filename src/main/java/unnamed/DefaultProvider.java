/*
 * The do-nothing sink a SpeechSession uses for a level (kind 1) or start (kind 2) sink its owner
 * leaves out.
 */
package unnamed;

public final class DefaultProvider implements Provider2 {
    public DefaultProvider(int kind) {
    }

    @Override
    public void invoke(Object value) {
    }
}
