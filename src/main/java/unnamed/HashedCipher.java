/*
 * Wraps another Cipher with OAEP-style padding built from a digest and a mask function. On
 * encryption it pads and masks a message into a block and hands that block to the wrapped engine;
 * on decryption it runs the engine first, then unmasks and checks the result. initCipher must run
 * before the size methods or process, because it sets the direction flag and the random source
 * they read. lHash, the digest of empty encoding parameters, is computed once in the constructor
 * and sets both the seed length and the check field. Two static helpers build an RSA private key
 * from the app's key store: one decrypts through this padding and one signs bytes with a PSS
 * signer.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.math.BigInteger;

public class HashedCipher
    implements Cipher
{
    private CryptoRandom random;
    private Digest digest;
    private Digest mgfDigest;
    private Cipher engine;
    private boolean forEncryption;
    private byte[] lHash;

    /**
     * Stores value big-endian in dst[0..3], so counter 1 becomes the bytes 00 00 00 01.
     */
    private static void writeInt(int value, byte[] dst)
    {
        dst[0] = (byte)(value >> 24);
        dst[1] = (byte)(value >>> 16);
        dst[2] = (byte)(value >>> 8);
        dst[3] = (byte)value;
    }
    
    /**
     * Builds length mask bytes by hashing Z followed by a 4-byte counter, one digest-sized chunk
     * per counter value, and concatenating the chunks.
     */
    private byte[] maskGenerationFunction(byte[] Z, int zOff, int zLen, int length)
    {
        byte[] mask = new byte[length];
        byte[] hashBuf = new byte[mgfDigest.getDigestSize()];
        byte[] c = new byte[4];
        int counter = 0;
 
        digest.reset();
 
        do
        {
            writeInt(counter, c);
 
            mgfDigest.update(Z, zOff, zLen);
            mgfDigest.update(c, 0, c.length);
            mgfDigest.doFinal(hashBuf, 0);
 
            // Chunk number counter lands at offset counter * digest size. With a 20-byte digest
            // and length 107, the loop fills bytes 0..99 for counters 0 to 4.
            System.arraycopy(hashBuf, 0, mask, counter * hashBuf.length, hashBuf.length);
        }
        while (++counter < (length / hashBuf.length));
 
        // Covers the tail that is not a whole chunk. In the 107-byte example, counter 5 copies
        // only the first 7 bytes of its hash.
        if ((counter * hashBuf.length) < length)
        {
            writeInt(counter, c);
 
            mgfDigest.update(Z, zOff, zLen);
            mgfDigest.update(c, 0, c.length);
            mgfDigest.doFinal(hashBuf, 0);
 
            System.arraycopy(hashBuf, 0, mask, counter * hashBuf.length, mask.length - (counter * hashBuf.length));
        }
 
        return mask;
    }

    /**
     * One Sha1Digest serves for both lHash and the mask function, and there are no encoding
     * parameters.
     */
    public HashedCipher(Cipher cipher)
    {
        this(cipher, new Sha1Digest(), null);
    }

    private HashedCipher(
        Cipher cipher,
        Digest digest,
        byte[]          encodingParams)
    {
        this(cipher, digest, digest, null);
    }

    private HashedCipher(
        Cipher cipher,
        Digest digest,
        Digest mgfDigest,
        byte[]          encodingParams)
    {
        this.engine = cipher;
        this.digest = digest;
        this.mgfDigest = mgfDigest;
        // lHash has the digest's size, 20 bytes for Sha1Digest, and that size also fixes the seed
        // length and the layout offsets used below.
        this.lHash = new byte[digest.getDigestSize()];
        if (encodingParams != null)
        {
            digest.update(encodingParams, 0, encodingParams.length);
        }
        digest.doFinal(lHash, 0);
    }

    public HashedCipher()
    {
    }

    public void initCipher(
        boolean forEncryption,
        CipherKey param)
    {  
        // random is only used by encodeBlock to draw the seed. A ParametersWithRandom parameter brings
        // its own.
        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom p = (ParametersWithRandom)param;
            random = p.getRandom();
        }
        else
        {
            random = new CryptoRandom();
        }

        engine.initCipher(forEncryption, param);
        
        this.forEncryption = forEncryption;
    }

    public int getInputSize()
    {
        int baseSize = engine.getInputSize();

        if (forEncryption)
        {
            // The padding takes one sentinel byte plus the seed and lHash fields. If the engine
            // accepted 127 bytes, the caller could pass at most 127 - 1 - 40 = 86.
            return baseSize - 1 - 2 * lHash.length; 
        }
        else
        {
            return baseSize;
        }
    }

    public int getOutputSize()
    {
        int baseSize = engine.getOutputSize();

        if (forEncryption)
        {
            return baseSize;
        }
        else
        {
            // Decryption output loses the same 1 + 2 * lHash.length bytes of padding that
            // encryption adds.
            return baseSize - 1 - 2 * lHash.length; 
        }
    }

    public byte[] process(byte[] in, int inOff, int length) throws CryptoException
    {
        if (forEncryption)
        {
            return encodeBlock(in, inOff, length);
        }
        else
        {
            return decodeBlock(in, inOff, length);
        }
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen) throws CryptoException
    {
        // The block is laid out as seed, lHash, zero padding, a 0x01 sentinel and then the
        // message. Its length equals the engine's input size, because getInputSize already
        // subtracted this overhead.
        byte[]  block = new byte[getInputSize() + 1 + 2 * lHash.length];

        //
        // copy in the message
        //
        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        //
        // add sentinel
        //
        block[block.length - inLen - 1] = (byte) 1;

        //
        // as the block is already zeroed - there's no need to add PS (the >= 0 pad of 0)
        //

        //
        // add the hash of the encoding params.
        //
        System.arraycopy(lHash, 0, block, lHash.length, lHash.length);

        //
        // generate the seed.
        //
        byte[]  seed = new byte[lHash.length];

        // The seed is a fresh random value on every call.
        random.fillBytes(seed);
        
        //
        // mask the message block.
        //
        byte[]  mask = maskGenerationFunction(seed, 0, seed.length, block.length - lHash.length);

        // Masks everything after the seed field (lHash, padding, sentinel and message) with a mask
        // derived from the clear seed.
        for (int i = lHash.length; i != block.length; i++)
        {
            block[i] ^= mask[i - lHash.length];
        }

        //
        // add in the seed
        //
        System.arraycopy(seed, 0, block, 0, lHash.length);

        //
        // mask the seed.
        //
        mask = maskGenerationFunction(block, lHash.length, block.length - lHash.length, lHash.length);

        // Masks the seed itself with a mask derived from the already-masked remainder, so decoding
        // has to undo the two steps in reverse order.
        for (int i = 0; i != lHash.length; i++)
        {
            block[i] ^= mask[i];
        }

        //
        // return the encrypted block
        //
        return engine.process(block, 0, block.length);
    }

    /**
     * Reverses encodeBlock: it decrypts with the engine, unmasks the seed and then the rest,
     * checks lHash, and returns the bytes after the 0x01 sentinel.
     */
    private byte[] decodeBlock(byte[] in, int inOff, int inLen) throws CryptoException
    {
        byte[]  data = engine.process(in, inOff, inLen);

        //
        // if we are in the wrong block size we prepend zero bytes
        //
        if (data.length < engine.getOutputSize())
        {
            byte[]  tmp = new byte[engine.getOutputSize()];

            // Right-aligns a short engine result in a zeroed array so the seed and lHash offsets
            // match the encoded layout.
            System.arraycopy(data, 0, tmp, tmp.length - data.length, data.length);

            data = tmp;
        }

        //
        // unmask the seed.
        //
        if (data.length < (2 * lHash.length) + 1)
        {
            throw new CryptoException("data too short");
        }

        // The seed mask comes from the masked remainder, as in encodeBlock, so the seed must be
        // restored before the rest can be unmasked.
        byte[]  mask = maskGenerationFunction(data, lHash.length, data.length - lHash.length, lHash.length);

        for (int i = 0; i != lHash.length; i++)
        {
            data[i] ^= mask[i];
        }

        //
        // unmask the message block.
        //
        mask = maskGenerationFunction(data, 0, lHash.length, data.length - lHash.length);

        for (int i = lHash.length; i != data.length; i++)
        {
            data[i] ^= mask[i - lHash.length];
        }

        //
        // check the hash of the encoding params.
        //
        for (int i = 0; i != lHash.length; i++)
        {
            if (lHash[i] != data[lHash.length + i])
            {
                throw new CryptoException("data hash wrong");
            }
        }

        //
        // find the data block
        //
        int    start;

        // Skips the zero padding that follows lHash.
        for (start = 2 * lHash.length; start != data.length; start++)
        {
            if (data[start] != 0)
            {
                break;
            }
        }

        // The first nonzero byte must be the 0x01 sentinel with at least one byte after it. In a
        // 127-byte block carrying 10 message bytes, start is 116 and 10 bytes are returned.
        if (start >= (data.length - 1) || data[start] != 1)
        {
            throw new CryptoException("data start wrong " + start);
        }

        //
        // extract the data block
        //
        byte[]  output = new byte[data.length - (start + 1)];

        System.arraycopy(data, start + 1, output, 0, output.length);

        return output;
    }
        

    public static byte[] decryptData(byte[] phrase)
    {
        Cipher cipher = null;
        RsaCipher decode = new RsaCipher();

        cipher = new HashedCipher(decode);

        // Each key component is stored as hex text and becomes a BigInteger after hex decoding.
        RsaPrivateCrtParameters privateKey = new RsaPrivateCrtParameters(
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getModulus())), 
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPublicExponent())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrivateExponent())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeP())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeQ())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeExponentP())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeExponentQ())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getCrtCoefficient()))
            );

        // false selects decryption. Because the key is not a ParametersWithRandom, a CryptoRandom is
        // created but never used.
        cipher.initCipher(false, privateKey);

        byte[] decoded = null;

        try
        {
            // On a padding or hash mismatch the exception is printed and null is returned to the
            // caller.
            decoded = cipher.process(phrase, 0, phrase.length);
        }
        
        catch (CryptoException e)
        {
            System.out.println(e);
        }

        return decoded;
    }

    /**
     * Signs bytes
     * @param signableBytes an array of bytes for signing  
     */
    public static byte[] signData(byte[] signableBytes) {
        // initializing cipher
        Digest digest = new Sha1Digest();
        
        RsaCipher cipher = new RsaCipher();

        // Signs with RSA and SHA-1 through PSS, using a salt length of 20, which matches the SHA-1
        // digest size.
        PssSigner signer = new PssSigner(cipher, digest, 20);

        RsaPrivateCrtParameters privateKey = new RsaPrivateCrtParameters(
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getModulus())), 
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPublicExponent())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrivateExponent())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeP())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeQ())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeExponentP())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getPrimeExponentQ())),
            new BigInteger(HexCodec.decode(PaynetMobile.keyStore.getCrtCoefficient())));
        
        signer.init( true, privateKey);
        
        signer.update(signableBytes, 0, signableBytes.length);

        byte[] signature = null;
        
        try
        {
            // It returns null when signing throws CryptoException.
            signature = signer.generateSignature();
        }
        catch (BaseCryptoException e)
        {            
            
        }
        // signature stays null if generateSignature throws.
        return signature;
    }
}
