package unnamed;

/**
 * Plain payload cipher parameter object: the key parameters handed on together with the random
 * source that padding and signing draw from.
 */
public final class PlainPayload implements CipherKey {
    private final CipherKey parameters;
    private final CryptoRandom random;

    /**
     * Creates new plain payload parameter object.
     *
     * @param parameters the key parameters
     * @param random the random source
     */
    public PlainPayload(CipherKey parameters, CryptoRandom random) {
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
