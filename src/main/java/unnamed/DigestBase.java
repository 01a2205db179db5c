package unnamed;

/**
 * Base implementation of MD4 family style digest.
 */
public abstract class DigestBase implements Digest {

    /**
     * Buffer of bytes to be hashed.
     */
    private byte[] buffer = new byte[4];

    /**
     * Current position in the buffer.
     */
    private int bufferPos;

    /**
     * Total byte count processed.
     */
    private long byteCount;

    /**
     * Updates digest with given byte.
     * 
     * @param in
     *            input byte value
     */
    public final void update(final byte in) {
        buffer[bufferPos++] = in;

        if (bufferPos == buffer.length) {
            processBlock(buffer, 0);
            bufferPos = 0;
        }

        ++byteCount;
    }

    /**
     * Updates digest with whole buffer contents.
     * 
     * @param in
     *            input buffer
     * @param inOff
     *            starting at offset
     * @param inLen
     *            number of bytes to process
     */
    public final void update(final byte[] in, final int inOff, final int inLen) {
        int length = inLen;
        int offset = inOff;

        // fill the current word
        while ((bufferPos != 0) && (length > 0)) {
            update(in[offset]);
            offset++;
            length--;
        }

        // process whole words.
        while (length > buffer.length) {
            // Whole words are hashed straight from the input while the buffer is empty. The > test
            // sends an exact last word through update(byte), which processes it there.
            processBlock(in, offset);
            offset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }

        // load in the remainder.
        while (length > 0) {
            update(in[offset]);
            offset++;
            length--;
        }
    }

    /**
     * Finishes of using whatever hashing algorithm is implemented by the subclass.
     */
    public final void finish() {
        // Taken before padding, so pad bytes are not counted. 10 bytes give 80 bits.
        final long bitLength = (byteCount << 3);

        // add the pad bytes.
        update((byte) 128);

        // Zeros fill to a word boundary. If 0x80 completes a word, no zeros are added.
        while (bufferPos != 0) {
            update((byte) 0);
        }

        processLength(bitLength);

        processFinalBlock();
    }

    /**
     * Resets digest back to its initial state.
     */
    public void reset() {
        byteCount = 0;

        bufferPos = 0;

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    /**
     * Protected constructor.
     * 
     */
    protected DigestBase() {
    }

    /**
     * Processes 4 bytes.
     * 
     * @param in
     *            input byte buffer.
     * @param inOff
     *            buffer offset.
     */
    protected abstract void processBlock(byte[] in, int inOff);

    /**
     * Processes the length word chunk.
     * 
     * @param bitLength
     *            length of the data processed in bits.
     */
    protected abstract void processLength(long bitLength);

    /**
     * Processes these last word chunk.
     */
    protected abstract void processFinalBlock();

}
