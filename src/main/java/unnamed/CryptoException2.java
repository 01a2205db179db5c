package unnamed;

/**
 * General exception thrown when a (cryptographic) operation is not possible,
 * due to any reason (like incorrect size of provided data). Definitive reason
 * of failure is passed with string argument.
 */
public class CryptoException2 extends Exception {

    /**
     * Constructs an instance with null (empty message) message.
     */
    public CryptoException2() {
    }

    /**
     * Constructs an instance with specified message.
     * 
     * @param msg
     *            the message to include in this exception
     */
    public CryptoException2(final String msg) {
        // HashedCipher.signData catches this exception and returns a null signature.
        super(msg);
    }

}
