/*
 * The receiver of a running encoder's output. createEncoderSetup only passes it on to the encoder
 * it builds; nothing in this program calls it yet, so it declares no methods.
 */
package unnamed;

public interface EncoderListener {
}
