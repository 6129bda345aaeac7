/*
 * The state of a microphone recording; a MicrophoneController starts at STOP.
 */
package unnamed;

public enum RecordingState {
    RECORD,
    PAUSE,
    STOP
}
