/*
 * SpeechSession's optional level sink: gets each 100 ms chunk's peak sample value (0..32768).
 */
package unnamed;

public interface Provider extends Provider2 {
}
