/*
 * Adapts RsaEngine to the Cipher interface. initCipher creates the engine once and re-initializes
 * it for each key and mode. process runs one block through encodeInput, the modular exponentiation
 * and decodeOutput.
 */
package unnamed;

import java.math.BigInteger;

public final class RsaCipher implements Cipher {

    /**
     * Null until initCipher is first called. getInputSize and getOutputSize dereference it
     * directly, while process checks for null first.
     */
    private RsaEngine eng;

    /// RSA cipher constructor
    public RsaCipher() {
    }

    /// Performs preliminary initialization of asymmetric cryptographic algorithm.
    /// @param forEncryption Operation mode of this algorithm (true for encryption).
    /// @param param Algorithm-specific parameters.
    public final void initCipher(boolean forEncryption, CipherKey param) {
        if (this.eng == null) {
            this.eng = new RsaEngine();
        }

        // The engine is reused, so a later call with another key or mode replaces the earlier
        // setting for all following calls.
        this.eng.init(forEncryption, param);
    }

    /// {@inheritDoc}
    public final int getInputSize() {
        return this.eng.getInputBlockSize();
    }

    /// {@inheritDoc}
    public final int getOutputSize() {
        return this.eng.getOutputBlockSize();
    }

    /// Encode, decode or process the data in the block depending on
    /// the operation mode passed to initCipher.
    /// @param in the buffer containing the data to be encode or decode
    /// @param inOff offset of the data in the input buffer
    /// @param inLen length of the data in the input buffer
    /// @return byte buffer with the processed data.
    public final byte[] process(byte[] in, int inOff, int inLen) {
        if (this.eng == null) {
            throw new IllegalStateException("RSA engine not initialised");
        } else {
            // Only a single block is handled. Input longer than the modulus allows is rejected
            // with DataLengthException rather than split into several blocks.
            BigInteger input = this.eng.encodeInput(in, inOff, inLen);
            BigInteger output = this.eng.modPowWithKey(input);
            return this.eng.decodeOutput(output);
        }
    }
}
