/*
 * Runs a block cipher in CBC mode. When encrypting, each block is XORed with the previous
 * ciphertext block, or with the zero chain after init or reset, before encryption; decryption
 * reverses this. The chain array carries state from one processBlock call to the next, so blocks
 * must be passed in order.
 */
package unnamed;

/// Cipher block chaining around a block cipher, starting from a zero IV.
public final class CbcBlockCipher implements BlockCipher {
    private final BlockCipher cipher;
    private final byte[] chain;
    private boolean encrypting;

    public CbcBlockCipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.chain = new byte[cipher.getBlockSize()];
    }

    public final void init(boolean forEncryption, CipherKey key) {
        this.encrypting = forEncryption;
        reset();
        this.cipher.init(forEncryption, key);
    }

    public final int getBlockSize() {
        return this.chain.length;
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // The input is copied first so that in and out may be the same array, as
        // PaddedBufferedBlockCipher uses it; decryption also still needs the original ciphertext.
        byte[] block = new byte[this.chain.length];
        System.arraycopy(in, inOff, block, 0, block.length);
        if (this.encrypting) {
            for (int i = 0; i < block.length; i++) {
                block[i] ^= this.chain[i];
            }
            this.cipher.processBlock(block, 0, out, outOff);
            // The ciphertext just written becomes the chain for the next block.
            System.arraycopy(out, outOff, this.chain, 0, block.length);
        } else {
            this.cipher.processBlock(block, 0, out, outOff);
            for (int i = 0; i < block.length; i++) {
                out[outOff + i] ^= this.chain[i];
            }
            // Decryption chains on the received ciphertext, which was saved in block before out
            // was overwritten.
            System.arraycopy(block, 0, this.chain, 0, block.length);
        }
        return block.length;
    }

    public final void reset() {
        for (int i = 0; i < this.chain.length; i++) {
            this.chain[i] = 0;
        }
        this.cipher.reset();
    }
}
