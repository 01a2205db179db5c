/*
 * Holds symmetric key bytes as a CipherKey, which SymmetricCipher passes to its block cipher on
 * every init.
 */
package unnamed;

/// Specification of the key for symmetric cryptographic algorithm as
/// as sequence of bytes.
/// @see CipherKey
public final class KeyData implements CipherKey {

    /**
     * Sized exactly to the key length and filled by copying, so later changes to the caller's
     * array do not reach it.
     */
    private byte[] data;

    /// Wraps a key given as a sequence of bytes.
    /// @param key A sequence of bytes to be wrapped to object.
    public KeyData(byte[] key) {
        // A null key throws NullPointerException here, when key.length is read.
        this(key, 0, key.length);
    }

    /// Constructs a key from a part of sequence of bytes.
    /// @param key A sequence of bytes.
    /// @param offset Location of the key data in the array (not applied; copying starts at index 0).
    /// @param length Key length (in bytes).
    private KeyData(byte[] key, int offset, int length) {
        this.data = new byte[length];
        System.arraycopy(key, 0, this.data, 0, length);
    }

    /// {@inheritDoc}
    /// @return An array of bytes store key
    public final byte[] getData() { return this.data; }
}
