/*
 * Pads a block by filling its tail with bytes equal to the pad length, and reads that length back
 * when unpadding.
 */
package unnamed;

/**
 * Standard padding scheme map.
 */
public class PaddingScheme {

    /**
     * Pads a block.
     *
     * @param block The block to pad.
     * @param off The offset within the block to start padding.
     * @return The number of bytes of padding added.
     */
    public int pad(byte[] block, int off) {
        // For example, an 8-byte block with off 5 gets three bytes of 3 and returns 3; an off
        // equal to the length writes nothing and returns 0.
        byte        code = (byte)(block.length - off);
        
        while (off < block.length) {
            block[off] = code;
            off++;
        }
        
        return code;
    }

    /**
     * Computes the length of padding based on padding the end
     * of the block.
     *
     * @param block The block to determine padding length for.
     * @return The number of padded bytes.
     * @throws CryptoException Where the padding is corrupt for any reason.
     */
    public int unpad(byte[] block)
        throws CryptoException {
        int         count = block[block.length - 1] & 0xff;
        
        // A count of zero or one larger than the block is rejected, as is any tail byte that
        // differs from the count.
        if (count > block.length || count == 0) {
            throw new CryptoException("pad block corrupted");
        }

        for (int i = 1; i <= count; i++) {
            if (block[block.length - i] != count) {
                throw new CryptoException("pad block corrupted");
            }
        }

        return count;
    }
}
