/*
 * The owner's listener for a MicrophoneController. The controller only keeps it, so it declares
 * no methods yet.
 */
package unnamed;

public interface Callback {
}
