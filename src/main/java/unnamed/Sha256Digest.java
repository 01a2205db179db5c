package unnamed;

/**
 * Implementation of the SHA-256 cryptographic hash algorithm.
 * <p>
 * Processes input in 512-bit blocks, using 64 rounds of mixing.
 * </p>
 */
public final class Sha256Digest extends DigestBase {
    // Current hash state words A-H
    private int stateA, stateB, stateC, stateD;
    private int stateE, stateF, stateG, stateH;
    // Message schedule array (64 words)
    private int[] schedule = new int[64];
    // Offset within the current 16-word buffer
    private int bufferOffset;

    // Round constants (K) as defined by FIPS 180-4
    private static int[] roundConstants = new int[]{
            1116352408, 1899447441, -1245643825, -373957723,
            961987163, 1508970993, -1841331548, -1424204075,
            -670586216, 310598401, 607225278, 1426881987,
            1925078388, -2132889090, -1680079193, -1046744716,
            -459576895, -272742522, 264347078, 604807628,
            770255983, 1249150122, 1555081692, 1996064986,
            -1740746414, -1473132947, -1341970488, -1084653625,
            -958395405, -710438585, 113926993, 338241895,
            666307205, 773529912, 1294757372, 1396182291,
            1695183700, 1986661051, -2117940946, -1838011259,
            -1564481375, -1474664885, -1035236496, -949202525,
            -778901479, -694614492, -200395387, 275423344,
            430227734, 506948616, 659060556, 883997877,
            958139571, 1322822218, 1537002063, 1747873779,
            1955562222, 2024104815, -2067236844, -1933114872,
            -1866530822, -1538233109, -1090935817, -965641998
    };

    /**
     * Constructs a new Sha256Digest and initializes internal state.
     */
    public Sha256Digest() {
        reset();
    }

    /**
     * Returns the digest size for SHA-256.
     *
     * @return 32 (bytes)
     */
    public final int getDigestSize() {
        return 32;
    }

    /**
     * Processes a single 32-bit word of input data.
     *
     * @param inputBlock the input byte array containing the word
     * @param blockOffset starting offset of the word in the input array
     */
    protected final void processBlock(byte[] inputBlock, int blockOffset) {
        // Convert four consecutive bytes into a 32-bit word
        int word = inputBlock[blockOffset++] << 24;
        // The first byte needs no mask because the shift by 24 pushes its sign-extended bits out.
        // The other bytes are masked with 0xFF, so a negative byte does not set bits above its
        // slot. Without the mask, 0x80 read as -128 and shifted by 16 would set every upper bit.
        word |= (inputBlock[blockOffset++] & 0xFF) << 16;
        word |= (inputBlock[blockOffset++] & 0xFF) << 8;
        word |= (inputBlock[blockOffset++] & 0xFF);

        // Store word into schedule array
        schedule[bufferOffset] = word;
        // After 16 words, run final block processing
        if (++bufferOffset == 16) {
            // Sixteen 32-bit words make one 512-bit block. Compressing it also zeroes the buffer
            // and restarts bufferOffset at 0.
            processFinalBlock();
        }
    }

    /**
     * Stores the message length in the last two words of the schedule.
     *
     * @param bitLength length of the message in bits
     */
    protected final void processLength(long bitLength) {
        // If bufferOffset > 14, process remaining before adding length
        if (bufferOffset > 14) {
            // Slots 14 and 15 are reserved for the length. If slot 14 already holds data, the
            // block is compressed first and the length goes into a fresh, zero-filled block.
            processFinalBlock();
        }
        // Append length in bits as 64-bit integer (two 32-bit words)
        schedule[14] = (int)(bitLength >>> 32);
        // The high word goes first, giving a big-endian 64-bit length. A 3-byte message has
        // bitLength 24, so schedule[14] is 0 and schedule[15] is 24.
        schedule[15] = (int) bitLength;
    }

    /**
     * Finalizes the hash computation and writes the output to the given buffer.
     *
     * @param output the array to store the resulting hash
     * @param outputOffset offset within output to begin writing
     * @return the number of bytes written (digest size)
     */
    public final int doFinal(byte[] output, int outputOffset) {
        // The state words are final only after finish() has run, so they must be read after it and
        // before reset().
        finish();
        // Convert 32-bit state words to bytes in big-endian order
        ByteUtils.intToBigEndian(stateA, output, outputOffset);
        ByteUtils.intToBigEndian(stateB, output, outputOffset + 4);
        ByteUtils.intToBigEndian(stateC, output, outputOffset + 8);
        ByteUtils.intToBigEndian(stateD, output, outputOffset + 12);
        ByteUtils.intToBigEndian(stateE, output, outputOffset + 16);
        ByteUtils.intToBigEndian(stateF, output, outputOffset + 20);
        ByteUtils.intToBigEndian(stateG, output, outputOffset + 24);
        ByteUtils.intToBigEndian(stateH, output, outputOffset + 28);
        // Resetting after output lets the same instance start a new hash at once.
        reset();
        return getDigestSize();
    }

    /**
     * Resets the digest to its initial state.
     */
    public final void reset() {
        super.reset();
        // Initialize hash values (H0-H7)
        stateA = 1779033703;
        // stateA is written in decimal: 1779033703 is 0x6A09E667. The other initial words are in
        // hex.
        stateB = 0xBB67AE85;
        stateC = 0x3C6EF372;
        stateD = 0xA54FF53A;
        stateE = 0x510E527F;
        stateF = 0x9B05688C;
        stateG = 0x1F83D9AB;
        stateH = 0x5BE0CD19;
        bufferOffset = 0;
        // The whole 64-word schedule is cleared here, not only the 16 input words.
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    /**
     * Compresses the schedule and updates hash state (FIPS 180-4). 
     */
    protected final void processFinalBlock() {
        int t1, t2; // temporaries

        // Message expansion: compute words 16-63
        for (int t = 16; t <= 63; t++) {
            t1 = schedule[t - 2];
            t2 = schedule[t - 15];
            // (x >>> n) | (x << 32-n) is a right rotation. The first term rotates W[t-2] by 17 and
            // 19 and shifts it by 10; the third rotates W[t-15] by 7 and 18 and shifts it by 3.
            // Int addition wraps modulo 2^32, as the hash requires.
            schedule[t] = (((t1 >>> 17) | (t1 << 15)) ^ ((t1 >>> 19) | (t1 << 13)) ^ (t1 >>> 10))
                    + schedule[t - 7]
                    + (((t2 >>> 7) | (t2 << 25)) ^ ((t2 >>> 18) | (t2 << 14)) ^ (t2 >>> 3))
                    + schedule[t - 16];
        }

        // Initialize working variables with current state
        int stateA = this.stateA;
        // These locals shadow the fields, so the rounds work on copies and the fields change only
        // in the final addition.
        int stateB = this.stateB;
        int stateC = this.stateC;
        int stateD = this.stateD;
        int stateE = this.stateE;
        int stateF = this.stateF;
        int stateG = this.stateG;
        int stateH = this.stateH;

        // Each loop pass performs eight rounds, so eight passes cover all 64. The values are never
        // shifted down a..h. Each round writes only two variables (d += t1 and h = new a), and the
        // next round names every variable one position later. After eight rounds the roles line up
        // again, so the argument order in each round must stay exactly as written.
        int t = 0;
        // Main compression loop (64 rounds, unrolled)
        for (int i = 0; i < 8; i++) {
            t1 = stateH + bigSigma1(stateE) + ch(stateE, stateF, stateG)
                    + roundConstants[t] + schedule[t];
            stateD += t1;
            // bigSigma0(a) + maj(a,b,c)
            stateH = t1 + bigSigma0(stateA) + maj(stateA, stateB, stateC);
            t++;

            t1 = stateG + bigSigma1(stateD) + ch(stateD, stateE, stateF)
                    + roundConstants[t] + schedule[t];
            stateC += t1;
            stateG = t1 + bigSigma0(stateH) + maj(stateH, stateA, stateB);
            t++;

            t1 = stateF + bigSigma1(stateC) + ch(stateC, stateD, stateE)
                    + roundConstants[t] + schedule[t];
            stateB += t1;
            stateF = t1 + bigSigma0(stateG) + maj(stateG, stateH, stateA);
            t++;

            t1 = stateE + bigSigma1(stateB) + ch(stateB, stateC, stateD)
                    + roundConstants[t] + schedule[t];
            stateA += t1;
            stateE = t1 + bigSigma0(stateF) + maj(stateF, stateG, stateH);
            t++;

            t1 = stateD + bigSigma1(stateA) + ch(stateA, stateB, stateC)
                    + roundConstants[t] + schedule[t];
            stateH += t1;
            stateD = t1 + bigSigma0(stateE) + maj(stateE, stateF, stateG);
            t++;

            t1 = stateC + bigSigma1(stateH) + ch(stateH, stateA, stateB)
                    + roundConstants[t] + schedule[t];
            stateG += t1;
            stateC = t1 + bigSigma0(stateD) + maj(stateD, stateE, stateF);
            t++;

            t1 = stateB + bigSigma1(stateG) + ch(stateG, stateH, stateA)
                    + roundConstants[t] + schedule[t];
            stateF += t1;
            stateB = t1 + bigSigma0(stateC) + maj(stateC, stateD, stateE);
            t++;

            t1 = stateA + bigSigma1(stateF) + ch(stateF, stateG, stateH)
                    + roundConstants[t] + schedule[t];
            stateE += t1;
            stateA = t1 + bigSigma0(stateB) + maj(stateB, stateC, stateD);
            t++;
        }

        // Add working variables back into state
        this.stateA += stateA;
        // The working values are added back into the chaining state, each sum wrapping modulo
        // 2^32.
        this.stateB += stateB;
        this.stateC += stateC;
        this.stateD += stateD;
        this.stateE += stateE;
        this.stateF += stateF;
        this.stateG += stateG;
        this.stateH += stateH;

        // Reset buffer
        this.bufferOffset = 0;
        // Only words 0-15 need clearing, because words 16-63 are recomputed from them on every
        // block. The zeroed block is what processLength writes into.
        for (int i = 0; i < 16; i++) {
            schedule[i] = 0;
        }
    }

    // --- Helper logical functions (FIPS 180-4) ---
    private static int ch(int x, int y, int z) {
        // Takes each bit from y where x is 1 and from z where x is 0.
        return (x & y) ^ ((~x) & z);
    }

    private static int maj(int x, int y, int z) {
        // Each result bit is the majority of the three input bits.
        return (x & y) ^ (x & z) ^ (y & z);
    }

    private static int bigSigma0(int x) {
        // Rotations by 2, 13 and 22.
        return ((x >>> 2) | (x << 30))
                ^ ((x >>> 13) | (x << 19))
                ^ ((x >>> 22) | (x << 10));
    }

    private static int bigSigma1(int x) {
        // Rotations by 6, 11 and 25.
        return ((x >>> 6) | (x << 26))
                ^ ((x >>> 11) | (x << 21))
                ^ ((x >>> 25) | (x << 7));
    }
}
