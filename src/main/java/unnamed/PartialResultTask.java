/*
 * Posted by SpeechSession with recognised text: kind 0 is the running text, for the provider;
 * kind 1 the final transcript, for the callback.
 */
package unnamed;

public final class PartialResultTask implements Runnable {
    private final SpeechSession session;
    private final String text;
    private final int kind;

    public PartialResultTask(SpeechSession session, String text, int kind) {
        this.session = session;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            session.callback.invoke(text);
        } else {
            session.provider.invoke(text);
        }
    }
}
