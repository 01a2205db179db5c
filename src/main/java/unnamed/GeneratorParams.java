package unnamed;

import java.math.BigInteger;

/// Settings of the RSA key generator: the public exponent, the random
/// source, the modulus size in bits and the prime test certainty.
public final class GeneratorParams {
    private final BigInteger base;
    private final CryptoRandom random;
    private final int bitLength;
    private final int limit;

    public GeneratorParams(BigInteger base, CryptoRandom random, int bitLength, int limit) {
        this.base = base;
        this.random = random;
        this.bitLength = bitLength;
        this.limit = limit;
    }

    public final BigInteger getBase() {
        return this.base;
    }

    public final CryptoRandom getRandom() {
        return this.random;
    }

    public final int getBitLength() {
        return this.bitLength;
    }

    public final int getLimit() {
        return this.limit;
    }
}
