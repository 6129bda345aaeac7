/*
 * Converts a message to a ByteBuffer and back, with decode as the inverse of encode.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec
{
  public abstract ByteBuffer encode(Object message);
  public abstract Object decode(ByteBuffer buffer);
}
