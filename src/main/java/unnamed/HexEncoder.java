/*
 * Converts bytes to lowercase hex text and back. encode writes two digits per byte to a stream.
 * decode and decodeString share the same table lookup and whitespace rules, and each writes one
 * byte per digit pair. The constructor builds the lookup tables once through initTables, which
 * needs hexChars to be set first.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A hex encoder and decoder. Not synchronized.
 */
public class HexEncoder {

    /**
     * Table containing hex chars.
     */
    protected final byte[] hexChars;

    /**
     * Table containing reverse hex mappings.
     */
    protected final byte[] reverseTable;

    /**
     * Encodes binary data into hex.
     * 
     * @param source
     *            source data
     * @param offset
     *            source starting offset
     * @param length
     *            source data length
     * @param dest
     *            destination stream
     * @return number of encoded bytes
     * @exception IOException
     *                if an I/O Error occur.
     */
    public int encode(final byte[] source, final int offset, final int length,
            final OutputStream dest) throws IOException {
        // Each byte becomes two lowercase hex digits, high nibble first, so 0x3C writes '3','c'.
        // The return value is twice length.
        for (int i = offset; i < offset + length; i++) {
            // Masking and then shifting by 4 gives the high nibble, 0 to 15, as an index into
            // hexChars.
            dest.write(hexChars[(source[i] & 0xFF) >>> 4]);
            dest.write(hexChars[(source[i] & 0x0F)]);
        }

        return length << 1;
    }

    /**
     * Decodes hex data into binary.
     * 
     * @param source
     *            source data
     * @param offset
     *            ignored; decoding always starts at the beginning of source
     * @param length
     *            number of source bytes to decode
     * @param dest
     *            destination stream
     * @return number of decoded bytes
     * @exception IOException
     *                if an I/O Error occur.
     */
    public int decode(final byte[] source, final int offset, final int length,
            final OutputStream dest) throws IOException {
        int pos = 0;
        int count = 0;

        // end counts from index 0, so length is the number of bytes from the start of source.
        int end = length;

        // skip trailing whitespace
        while (end > 0 && isWhitespace((char)source[end - 1])) {
            end--;
        }
        
        // Whitespace before each digit is skipped, so digits of one byte may be split by spaces or
        // newlines. Input must hold whole digit pairs.
        while (pos < end) {
            while (pos < end && isWhitespace((char)source[pos])) {
                pos++;
            }

            // ASCII characters that are not hex digits decode as 0. Bytes of 128 or more give a
            // negative index and throw ArrayIndexOutOfBoundsException.
            final byte b1 = reverseTable[source[pos++]];

            while (pos < end && isWhitespace((char)source[pos])) {
                pos++;
            }

            final byte b2 = reverseTable[source[pos++]];

            // "3c" yields (3 << 4) | 12 = 0x3C.
            dest.write(((b1 << 4) | b2));

            // count grows by one for each byte written, so it counts output bytes, not source
            // bytes.
            ++count;
        }

        // For example, "3c 0a\n" drops the trailing newline, skips the space, writes 0x3C and
        // 0x0A, and returns 2.
        return count;
    }
    
    /**
     * This is the String form of decode. A char of 128 or more is outside reverseTable and throws
     * ArrayIndexOutOfBoundsException.
     */
    public int decodeString(final String source, final OutputStream dest) throws IOException {
        // Follows the same steps as decode, but always over the whole string.
        int pos = 0;
        int count = 0;

        int end = source.length();

        // skip trailing whitespace
        while (end > 0 && isWhitespace(source.charAt(end - 1))) {
            end--;
        }
        
        while (pos < end) {
            while (pos < end && isWhitespace((char)source.charAt(pos))) {
                pos++;
            }

            // The char is used directly as an index into reverseTable.
            final byte b1 = reverseTable[source.charAt(pos++)];

            while (pos < end && isWhitespace((char)source.charAt(pos))) {
                pos++;
            }

            final byte b2 = reverseTable[source.charAt(pos++)];

            // write keeps only the low 8 bits of the int.
            dest.write(((b1 << 4) | b2));

            ++count;
        }

        return count;
    }    

    /**
     * Indicates whether given character is white space. whitespace is one of the
     * following: ' ' (space) '\t' (horizontal tab) '\n' (line feed) '\r'
     * (carriage return)
     * 
     * @param ch
     *            character to be checked
     * @return boolean value
     */
    private static boolean isWhitespace(final char ch) {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    /**
     * Initialises the codec tables.
     */
    protected void initTables() {
        // Entries not set from hexChars stay 0.
        for (int i = 0; i < hexChars.length; i++) {
            // The indices are the ASCII codes of '0' to '9' and 'a' to 'f', so reverseTable['c']
            // becomes 12.
            reverseTable[hexChars[i]] = (byte) i;
        }

        // Uppercase digits reuse the lowercase values, so decoding ignores case.
        reverseTable['A'] = reverseTable['a'];
        reverseTable['B'] = reverseTable['b'];
        reverseTable['C'] = reverseTable['c'];
        reverseTable['D'] = reverseTable['d'];
        reverseTable['E'] = reverseTable['e'];
        reverseTable['F'] = reverseTable['f'];
    }

    /**
     * Creates new HexEncoder instance.
     */
    public HexEncoder() {
        hexChars = // 0-f
        new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f' };
        // 128 entries cover the ASCII range only.
        reverseTable = new byte[128];
        // Called after both arrays are assigned, since it fills one from the other.
        initTables();
    }

}
