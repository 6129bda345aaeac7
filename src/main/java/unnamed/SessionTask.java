/*
 * Posted by SpeechSession once the microphone is recording (kind 1): tells the owner through its
 * start sink.
 */
package unnamed;

public final class SessionTask implements Runnable {
    private final SpeechSession session;

    public SessionTask(SpeechSession session, int kind) {
        this.session = session;
    }

    @Override
    public void run() {
        session.secondaryProvider.invoke(null);
    }
}
