/*
 * addSeed replaces the state with the digest of the old state and the seed. nextBytes fills the
 * output one digest block at a time, each block being the digest of the state and the next counter
 * value, and it leaves the state unchanged. Both methods are synchronized because they share the
 * digest and the counter.
 */
package unnamed;

/// Digest-based random generator: seeds are digested into the state, and
/// each output block is the digest of the state and a running counter.
public final class DigestRandomGenerator implements RandomGenerator {
    private final Digest digest;
    private final byte[] state;
    private long counter = 1;

    public DigestRandomGenerator(Digest digest) {
        this.digest = digest;
        this.state = new byte[digest.getDigestSize()];
    }

    public final synchronized void addSeed(long seed) {
        this.digest.update(this.state, 0, this.state.length);
        digestLong(seed);
        this.digest.doFinal(this.state, 0);
    }

    public final synchronized void nextBytes(byte[] bytes) {
        byte[] block = new byte[this.state.length];
        for (int off = 0; off < bytes.length; off += block.length) {
            this.digest.update(this.state, 0, this.state.length);
            // The counter starts at 1 and goes up for every block, so output blocks differ even
            // while the state stays the same.
            digestLong(this.counter++);
            this.digest.doFinal(block, 0);
            // For example, with a 20-byte digest, 45 requested bytes take three blocks, and the
            // last block copies only 5 bytes.
            System.arraycopy(block, 0, bytes, off, Math.min(block.length, bytes.length - off));
        }
    }

    private void digestLong(long value) {
        for (int i = 0; i < 8; i++) {
            // The bytes of the long go in least significant first.
            this.digest.update((byte) (value >>> (8 * i)));
        }
    }
}
