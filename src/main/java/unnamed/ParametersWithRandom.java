/*
 * Bundles a key with the random source that goes with it behind the same CipherKey type, so one
 * init argument carries both; CryptoTest hands it to PssSigner.init and HashedCipher.initCipher.
 */
package unnamed;

/**
 * Cipher parameter object: the key parameters handed on together with the random
 * source that padding and signing draw from.
 */
public final class ParametersWithRandom implements CipherKey {
    private final CipherKey parameters;
    private final CryptoRandom random;

    /**
     * Creates new parameter object.
     *
     * @param parameters the key parameters
     * @param random the random source
     */
    public ParametersWithRandom(CipherKey parameters, CryptoRandom random) {
        this.parameters = parameters;
        this.random = random;
    }

    public CipherKey getParameters() {
        return parameters;
    }

    public CryptoRandom getRandom() {
        return random;
    }
}
