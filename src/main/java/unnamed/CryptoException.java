/*
 * Exception raised by the cipher code, such as SymmetricCipher's encrypt and decrypt; it only adds
 * two constructors to BaseCryptoException.
 */
package unnamed;

/// Indicates an error in a cryptography.
public final class CryptoException extends BaseCryptoException {

    /// Creates an exception with no details.
    public CryptoException() {
    }

    /// Creates an exception with a specified detail message.
    /// @param msg the detail message
    public CryptoException(String msg) {
        super(msg);
    }
}
