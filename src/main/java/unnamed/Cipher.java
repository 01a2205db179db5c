/*
 * Interface of the asymmetric block ciphers: set direction and key, query the block sizes, then
 * process one block.
 */
package unnamed;

/// Asymmetric block cipher: RSA itself, or a padding around it.
public interface Cipher {

    void initCipher(boolean forEncryption, CipherKey param);

    int getInputSize();

    int getOutputSize();

    byte[] process(byte[] in, int inOff, int length) throws CryptoException;
}
