/*
 * The emoji metadata table found in a font's meta table by readMetadata: a FlatBuffers table
 * given by its little-endian buffer, the table's position, and its vtable start and size.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class EmojiMetadata {
    public ByteBuffer buffer;
    public int position;
    public int vtableStart;
    public int vtableSize;
}
