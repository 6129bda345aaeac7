/*
 * The owner's settings handed to a SpeechSession. The session keeps them but reads nothing from
 * them, so the type has no members.
 */
package unnamed;

public interface Config2 {
}
