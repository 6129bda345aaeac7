/*
 * Posted by SpeechSession for every chunk: hands the chunk's peak sample value to the level sink.
 */
package unnamed;

public final class AmplitudeTask implements Runnable {
    private final SpeechSession session;
    private final int peak;

    public AmplitudeTask(SpeechSession session, int peak, int kind) {
        this.session = session;
        this.peak = peak;
    }

    @Override
    public void run() {
        session.primaryProvider.invoke(peak);
    }
}
