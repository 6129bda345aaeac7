/*
 * A SpeechSession event sink, run on the main thread: the running text (the session's provider),
 * and through its subtypes the level (Provider) and the start of capture (Provider3).
 */
package unnamed;

public interface Provider2 {
    void invoke(Object value);
}
