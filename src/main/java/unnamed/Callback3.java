/*
 * SpeechSession's final-transcript sink, run once on the main thread when recognition ends.
 */
package unnamed;

public interface Callback3 {
    void invoke(String text);
}
