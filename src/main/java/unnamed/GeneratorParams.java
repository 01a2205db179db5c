/*
 * Immutable holder of the four generator settings. The constructor stores them as given and does
 * no range checks.
 */
package unnamed;

import java.math.BigInteger;

/// Settings of the RSA key generator: the public exponent, the random
/// source, the modulus size in bits and the prime test certainty.
public final class GeneratorParams {
    private final BigInteger publicExponent;
    private final CryptoRandom random;
    private final int bitLength;
    private final int certainty;

    public GeneratorParams(BigInteger publicExponent, CryptoRandom random, int bitLength, int certainty) {
        this.publicExponent = publicExponent;
        this.random = random;
        this.bitLength = bitLength;
        this.certainty = certainty;
    }

    public final BigInteger getPublicExponent() {
        return this.publicExponent;
    }

    public final CryptoRandom getRandom() {
        return this.random;
    }

    public final int getBitLength() {
        return this.bitLength;
    }

    public final int getCertainty() {
        return this.certainty;
    }
}
