/*
 * Wraps one shared HexEncoder in byte-array helpers. Each call collects the encoder's output in a
 * fresh ByteArrayOutputStream and returns its bytes. IOExceptions from the encoder are rethrown
 * unchecked, so callers see only RuntimeException when the input is bad or encoding fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hex encoding and decoding helpers.
 */
public final class HexCodec {
    private static final HexEncoder encoder = new HexEncoder();
    
    /**
     * Encodes a buffer to Hex.
     *
     * @param buf Buffer of data to encode to Hex.
     * @return <code>byte[]</code> encoded output.
     */
    public static byte[] encode(byte[] buf) {
        // Encodes the whole buffer, two output bytes for each input byte, so a 32-byte digest
        // becomes 64 bytes.
        return HexCodec.encode(buf, 0, buf.length);
    }

    /**
     * Encodes a buffer to Hex, always starting at the beginning of the buffer.
     *
     * @param buf Buffer of data to encode to Hex.
     * @param off Not used.
     * @param len Length into the buffer to encode.
     * @return <code>byte[]</code> encoded output.
     */
    private static byte[] encode(byte[] buf, int off, int len) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try { 
            encoder.encode(buf, 0, len, outputStream);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return outputStream.toByteArray();
    }
    
    /**
     * Decodes a Hex buffer.
     *
     * @param buf Buffer of data to decode from Hex to <code>byte[]</code>.
     * @return <code>byte[]</code> decoded output.
     */
    public static byte[] decode(byte[] buf) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Treats the bytes of buf as hex characters, as produced by encode. This lets
            // KeyManager turn stored hex strings back into raw bytes through getBytes.
            encoder.decode(buf, 0, buf.length, outputStream);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return outputStream.toByteArray();
    }
    
    /**
     * Decodes a Hex string.
     *
     * @param s Hex string to decode.
     * @return <code>byte[]</code> decoded output.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // String variant, used by callers that hold hex text such as the session key.
            encoder.decodeString(s, outputStream);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return outputStream.toByteArray();
    }
}
