/*
 * Produces randomized RSA signatures in three steps: init with a key, feed the message through
 * update, then call generateSignature. generateSignature builds an encoded block from the message
 * hash, a random 20-byte salt and a mask derived by hashing, and runs that block through the
 * cipher engine. The public constructor passes the same Digest object as both the message digest
 * and the mask digest, so the steps that use them must stay in their current order. emBuf is
 * reused across signatures and zeroed after each one.
 */
package unnamed;

/**
 * PSS signature generation as described in PKCS# 1 v 2.1.
 */
public final class PssSigner {
    private Digest digest;
    private Digest mgfDigest;
    private Cipher engine;
    private CryptoRandom random;
    
    private int hashLen;
    private int saltLen;
    private int emBits;
    
    private byte[] salt;
    private byte[] mBuf;
    private byte[] emBuf;
    
    private byte trailer;

    /**
     * Basic constructor.
     *
     * @param engine The cipher engine.
     * @param digest The message digest.
     * @param saltLen Not used; the salt length is always 20.
     */
    public PssSigner(Cipher engine, Digest digest, int saltLen) {
        this(engine, digest, 20, (byte)0xbc);
    }  

    /**
     * Constructor for 8 bit trailer byte.
     */
    private PssSigner(Cipher engine, Digest digest, int saltLen, byte trailer) {
        this(engine, digest, digest, saltLen, (byte)0xbc);
    }

    /**
     * Constructor.
     *
     * @param engine
     * @param digest The message digest.
     * @param mgfDigest
     * @param saltLen
     * @param trailer
     */
    private PssSigner(Cipher engine, Digest digest,
            Digest mgfDigest, int saltLen, byte trailer) {
        this.engine = engine;
        this.digest = digest;
        this.mgfDigest = mgfDigest;
        this.hashLen = mgfDigest.getDigestSize();
        this.saltLen = saltLen;
        this.salt = new byte[saltLen];
        // mBuf holds 8 zero bytes, then the message hash, then the salt; with a 32-byte hash and
        // the 20-byte salt that is 60 bytes.
        this.mBuf = new byte[saltLen + 8 + hashLen];
        this.trailer = trailer;        
    }

    /**
     * Init signer; the engine is always initialised for signing.
     *
     * @param forSigning Not used.
     * @param param Key to use for signing.
     */
    public final void init(boolean forSigning, CipherKey param) {
        CipherKey     kParam;
        
        if (param instanceof ParametersWithRandom) {
            random = ((ParametersWithRandom) param).getRandom();
            kParam = ((ParametersWithRandom) param).getParameters();
        } else {
            kParam = param;
            random = new CryptoRandom();
        }

        engine.initCipher(true, kParam);

        RsaKeyParameters    kParams;

        if (kParam instanceof DummyKey) {
            kParams = null;
        } else {
            kParams = (RsaKeyParameters)kParam;
        }

        // emBits is one below the modulus size, e.g. 511 for a 512-bit key, which gives a 64-byte
        // emBuf.
        emBits = kParams.getModulus().bitLength() - 1;

        // With a 32-byte hash and a 20-byte salt, emBits must be at least 256 + 160 + 9 = 425.
        if (emBits < (8 * hashLen) + (8 * saltLen) + 9) {
            throw new IllegalArgumentException("key too small for specified " +
                    "hash and salt lengths");
        }

        emBuf = new byte[(emBits + 7) / 8];
        digest.reset();
    }
    
    /**
     * Update the internal digest with len bytes of input from inOff.
     */
    public final void update(byte[] input, int inOff, int len) {
        digest.update(input, inOff, len);
    }

    /**
     * Generate a signature for the message we've been loaded with using
     * the key we were initialised with.
     *
     * @throws CryptoException Where the signature could not be generated.
     */
    public final byte[] generateSignature()
        throws CryptoException {
        int off = mBuf.length - saltLen - hashLen;
        // The message hash goes right after the 8 leading zero bytes, at offset 60 - 20 - 32 = 8
        // in the example.
        digest.doFinal(mBuf, off);

        if (saltLen != 0) {
            random.fillBytes(salt);
            System.arraycopy(salt, 0, mBuf, mBuf.length - saltLen, saltLen);
        }

        byte[] h = new byte[hashLen];

        mgfDigest.update(mBuf, 0, mBuf.length);
        mgfDigest.doFinal(h, 0);
        // In a 64-byte emBuf with hashLen 32, the 0x01 separator lands at index 10 and the salt
        // fills indices 11 to 30. The bytes before the separator are zero because emBuf is either
        // new or was cleared by reset.
        emBuf[emBuf.length - saltLen - 1 - hashLen - 1] = 0x01;
        System.arraycopy(salt, 0, emBuf, emBuf.length - saltLen - hashLen - 1, saltLen);

        //Generate the mask from h and a 4-byte counter
        int off1 = 0;
        byte[] z = h;
        // The mask covers everything before the final hash and trailer, 64 - 32 - 1 = 31 bytes in
        // the example. So the loop makes no full blocks, and the tail step copies 31 bytes of a
        // single hash.
        byte[] out = new byte[emBuf.length - hashLen - 1];
        byte[] hashBuf = new byte[hashLen];

        byte[] C = new byte[4];
        int counter = 0;

        mgfDigest.reset();

        // Each mask block is the hash of h followed by the 4-byte big-endian counter.
        while (counter < out.length / hashLen) {
            intToBytes(counter, C);
            mgfDigest.update(z, off1, z.length);
            mgfDigest.update(C, 0, C.length);
            mgfDigest.doFinal(hashBuf, 0);
            System.arraycopy(hashBuf, 0, out, counter * hashLen, hashLen);
            counter++;
        }

        if (counter * hashLen < out.length) {
            intToBytes(counter, C);
            mgfDigest.update(z, off1, z.length);
            mgfDigest.update(C, 0, C.length);
            mgfDigest.doFinal(hashBuf, 0);
            System.arraycopy(hashBuf, 0, out, counter * hashLen,
                    out.length - (counter * hashLen));
        }

        // XORs the mask into the data part. The next step then clears the bits of emBuf[0] above
        // emBits, e.g. with 0xff >> 1 = 0x7f for a 64-byte block and emBits 511.
        for (int i = 0; i != out.length; i++) {
            emBuf[i] ^= out[i];
        }

        //mask off most significant bit
        emBuf[0] &= (0xff >> ((emBuf.length * 8) - emBits));

        // h occupies bytes 31 to 62 in the example, and the trailer takes the last byte.
        System.arraycopy(h, 0, emBuf, emBuf.length - hashLen - 1, hashLen);
        emBuf[emBuf.length - 1] = trailer;

        byte[] signature = engine.process(emBuf, 0, emBuf.length);

        reset();

        return signature;
    }

    /**
     * Reset the internal state
     */
    private void reset() {
        //Clear all fields.
        for (int i = 0; i != emBuf.length; i++) {
            emBuf[i] = 0;
        }
    }

    private static void intToBytes(int i, byte[] sp)
    {
        sp[0] = (byte)(i >> 24);
        sp[1] = (byte)(i >>> 16);
        sp[2] = (byte)(i >>> 8);
        sp[3] = (byte)i;
    }
}
