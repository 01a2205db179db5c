/*
 * Adapts the platform's javax.crypto AES in ECB mode without padding to the BlockCipher interface,
 * so chaining and padding are left to the classes that wrap it. init must run before processBlock,
 * since it creates the cipher object.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/// AES on single 16-byte blocks; the key is the KeyData's bytes (16 or 32).
public final class AesEngine implements BlockCipher {
    private javax.crypto.Cipher aes;

    public final void init(boolean forEncryption, CipherKey key) {
        try {
            this.aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            // Key errors, such as a length that AES rejects, surface as IllegalArgumentException
            // with the original message.
            this.aes.init(forEncryption ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new SecretKeySpec(((KeyData) key).getData(), "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public final int getBlockSize() {
        return 16;
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            // Always feeds exactly 16 bytes from inOff and returns the count that update reports
            // as written.
            return this.aes.update(in, inOff, 16, out, outOff);
        } catch (ShortBufferException e) {
            throw new DataLengthException(e.toString());
        }
    }

    /**
     * ECB keeps no state between blocks, so there is nothing to reset.
     */
    public final void reset() {
    }
}
