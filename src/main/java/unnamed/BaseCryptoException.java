package unnamed;

/**
 * General exception thrown when a (cryptographic) operation is not possible,
 * due to any reason (like incorrect size of provided data). Definitive reason
 * of failure is passed with string argument.
 */
public class BaseCryptoException extends Exception {

    /**
     * Constructs an instance with null (empty message) message.
     */
    public BaseCryptoException() {
    }

    /**
     * Constructs an instance with specified message.
     * 
     * @param msg
     *            the message to include in this exception
     */
    public BaseCryptoException(final String msg) {
        // HashedCipher.signData catches this exception and returns a null signature.
        super(msg);
    }

}
