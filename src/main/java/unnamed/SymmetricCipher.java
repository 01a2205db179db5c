/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode through a padded buffered cipher.
 * The key is either given as raw bytes or derived as the SHA-256 digest of a string. Each call
 * re-initializes the one cipher instance with the stored key and the requested direction, then
 * runCipher processes the whole buffer and finishes it.
 */
package unnamed;

/// This class implements encryption and decryption methods for
/// symmetric cryptographic algorithm
/// @see KeyData
public class SymmetricCipher {

    /**
     * Shared by encrypt and decrypt; both methods are synchronized because each one re-initializes
     * this single instance.
     */
    private BufferedBlockCipher cipher;
    private KeyData key;

    private SymmetricCipher() {
    }

    /// Creates a cipher from a key given as a sequence of bytes.
    /// The digest is computed, but the raw key bytes are used as the key.
    /// @param keyBytes Key of symmetric cryptography algorithm as a sequence of bytes
    public SymmetricCipher(byte[] keyBytes) {
        var hash = new Sha256Digest();
        hash.update(keyBytes, 0, keyBytes.length);
        var keyHash = new byte[32];
        hash.doFinal(keyHash, 0);
        setKey(keyBytes);
    }

    /// Creates a cipher whose key is the digest of the given string
    /// @param key key of symmetric cryptographic algorithm as a string
    /// @see SymmetricCipher
    /// @see KeyData
    public SymmetricCipher(String key) {
        var hash = new Sha256Digest();
        // getBytes uses the platform default charset, so for non-ASCII strings the derived key
        // depends on that charset.
        hash.update(key.getBytes(), 0, key.getBytes().length);
        var keyHash = new byte[32];
        hash.doFinal(keyHash, 0);
        // The 32-byte digest always gives a 256-bit AES key, whatever the string length.
        setKey(keyHash);
    }

    private void setKey(byte[] keyBytes) {
        this.cipher = new PaddedBufferedBlockCipher(new CbcBlockCipher(new AesEngine()));
        this.key = new KeyData(keyBytes);
    }

    private byte[] runCipher(byte[] buf) throws CryptoException {
        // getOutputSize is an upper bound. For example, decrypting 32 bytes reserves room for up
        // to 32 but may produce fewer once padding is removed, so the array is trimmed to the
        // count actually written.
        byte[] result = new byte[this.cipher.getOutputSize(buf.length)];
        int tam = this.cipher.processBytes(buf, 0, buf.length, result, 0);
        // doFinal writes the last block at offset tam, right after what processBytes produced, and
        // returns its length.
        tam += this.cipher.doFinal(result, tam);
        if (tam < result.length) {
            byte[] bytes = new byte[tam];
            System.arraycopy(result, 0, bytes, 0, tam);
            result = bytes;
        }
        return result;
    }

    /// Encrypts data given.
    /// @param buf array of bytes to be encrypted
    /// @return encrypted data as a sequence of bytes
    /// @exception CryptoException when error occurs while encrypting data
    public synchronized byte[] encrypt(byte[] buf) throws CryptoException {
        // Null or empty input returns an empty array without initializing the cipher.
        if (buf == null || buf.length == 0) {
            return new byte[0];
        }
        this.cipher.init(true, this.key);
        return runCipher(buf);
    }

    /// Encrypts data stored in string.
    /// @param str text to be encrypted
    /// @return encrypted data as a sequence of bytes
    /// @exception CryptoException when error occurs while encrypting data
    public byte[] encryptString(String str) throws CryptoException {
        if (str == null || str.length() == 0) {
            return new byte[0];
        }
        // Converted with the platform default charset, like the string key.
        return encrypt(str.getBytes());
    }

    /// Decrypts data given.
    /// @param buf array of bytes to be decrypted
    /// @return decrypted data
    /// @exception CryptoException when error occurs while decrypting data
    public synchronized byte[] decrypt(byte[] buf) throws CryptoException {
        if (buf == null || buf.length == 0) {
            return new byte[0];
        }
        this.cipher.init(false, this.key);
        return runCipher(buf);
    }
}
