/*
 * Part of the symmetric cipher chain. init clears the buffer and initialises the wrapped block
 * cipher, processBytes collects input in buf, and doFinal handles the last block. A full block is
 * encrypted only when a further byte arrives, so the last block always stays in buf until doFinal.
 * Without padding, the total input must be a multiple of the block size. PaddedBufferedBlockCipher
 * overrides getOutputSize and doFinal to add padding.
 */
package unnamed;

/// Feeds a stream of bytes to a block cipher a block at a time. The last
/// block is held back until doFinal, where a padding may still change it.
public class BufferedBlockCipher {
    protected final BlockCipher cipher;
    protected final byte[] buf;
    protected int bufOff;
    protected boolean forEncryption;

    public BufferedBlockCipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.buf = new byte[cipher.getBlockSize()];
    }

    public void init(boolean forEncryption, CipherKey key) {
        this.forEncryption = forEncryption;
        this.bufOff = 0;
        this.cipher.init(forEncryption, key);
    }

    /// Room that processBytes and doFinal need for len more bytes.
    public int getOutputSize(int len) {
        // For example, 5 buffered bytes and 20 new ones need 25 bytes of room.
        return len + this.bufOff;
    }

    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        int written = 0;
        for (int i = 0; i < len; i++) {
            // After 32 bytes with a 16-byte block, this has written one block and 16 bytes still
            // wait in buf for doFinal.
            if (this.bufOff == this.buf.length) {
                written += this.cipher.processBlock(this.buf, 0, out, outOff + written);
                this.bufOff = 0;
            }
            this.buf[this.bufOff++] = in[inOff + i];
        }
        return written;
    }

    public int doFinal(byte[] out, int outOff) throws CryptoException {
        int written = 0;
        if (this.bufOff != 0) {
            if (this.bufOff != this.buf.length) {
                // A partial last block cannot be processed when there is no padding.
                throw new CryptoException("data not block size aligned");
            }
            written = this.cipher.processBlock(this.buf, 0, out, outOff);
        }
        // Cleared so that the next message starts with an empty buffer.
        this.bufOff = 0;
        return written;
    }
}
