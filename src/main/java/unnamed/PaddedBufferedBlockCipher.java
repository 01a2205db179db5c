/*
 * Adds padding to BufferedBlockCipher. When encrypting, doFinal always writes at least one padded
 * block. When decrypting, it requires a whole final block, decrypts it in place, and removes the
 * padding that PaddingScheme.unpad reports.
 */
package unnamed;

/// A BufferedBlockCipher whose last block carries the PaddingScheme padding.
public final class PaddedBufferedBlockCipher extends BufferedBlockCipher {
    private final PaddingScheme padding = new PaddingScheme();

    public PaddedBufferedBlockCipher(BlockCipher cipher) {
        super(cipher);
    }

    public final int getOutputSize(int len) {
        int total = len + this.bufOff;
        // Encryption rounds up to the next whole block and adds a full block when the input is
        // already aligned; with 16-byte blocks, 20 bytes need 32 and 32 need 48.
        return this.forEncryption ? total - total % this.buf.length + this.buf.length : total;
    }

    public final int doFinal(byte[] out, int outOff) throws CryptoException {
        int written = 0;
        if (this.forEncryption) {
            // A full held block is written first so that the padding gets a block of its own; 16
            // held bytes therefore give two output blocks, the second made entirely of padding.
            if (this.bufOff == this.buf.length) {
                written = this.cipher.processBlock(this.buf, 0, out, outOff);
                this.bufOff = 0;
            }
            this.padding.pad(this.buf, this.bufOff);
            written += this.cipher.processBlock(this.buf, 0, out, outOff + written);
        } else {
            if (this.bufOff != this.buf.length) {
                throw new CryptoException("last block incomplete in decryption");
            }
            // The block is decrypted in place in buf, so the padding can be read before anything
            // is copied out.
            this.cipher.processBlock(this.buf, 0, this.buf, 0);
            // unpad returns the padding length, and subtracting it from the block size gives the
            // number of data bytes to copy.
            written = this.buf.length - this.padding.unpad(this.buf);
            System.arraycopy(this.buf, 0, out, outOff, written);
        }
        this.bufOff = 0;
        return written;
    }
}
