/*
 * Static helper that writes an int into a caller's array as four bytes, most significant first.
 */
package unnamed;

/// Byte order helpers of the digests.
public final class ByteUtils {

    private ByteUtils() {
    }

    /// Writes value into out[off..off+3], most significant byte first.
    public static void intToBigEndian(int value, byte[] out, int off) {
        // For example, 0x01020304 at offset 0 gives 01 02 03 04.
        out[off] = (byte) (value >>> 24);
        out[off + 1] = (byte) (value >>> 16);
        out[off + 2] = (byte) (value >>> 8);
        out[off + 3] = (byte) value;
    }
}
