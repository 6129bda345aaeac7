/*
 * SpeechSession's optional start sink: called with null once the microphone is recording.
 */
package unnamed;

public interface Provider3 extends Provider2 {
}
