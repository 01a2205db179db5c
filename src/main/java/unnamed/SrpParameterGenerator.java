/*
 * Builds an RSA key pair from the public exponent, bit length, certainty and random source in
 * GeneratorParams. It picks two probable primes p and q, makes sure their product has exactly the
 * requested bit length, and then derives the private exponent and the CRT values. setParams must
 * be called before generateKeys.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Generates a key pair from two random probable primes.
 */
public final class SrpParameterGenerator {

    //big integer value 1
    private static final BigInteger one = BigInteger.valueOf(1L);

    private GeneratorParams params;

    /**
     * Default constructor.
     */
    public SrpParameterGenerator() {
        //empty constructor
    }

    /**
     * Sets up the generator settings.
     *
     * @param params Parameters for the generator.
     */
    public final void setParams(GeneratorParams params) {
        this.params = params;
    }

    /**
     * Generates the key pair.
     *
     * @return <code>KeyPair</code> containing a private and public key.
     */
    public final KeyPair generateKeys() {
        int size = params.getBitLength();
        // For size 512, p and q are 256 bits each, and |q - p| must be at least 170 bits long; an
        // odd size such as 513 gives p 257 bits and q 256 bits.
        int pBitLength = ((size + 1) / 2);
        int qBitLength = (size - pBitLength);
        int threshold = (size / 3);

        //bignum operations
        BigInteger n;
        BigInteger p;
        BigInteger q;
        BigInteger d;
        BigInteger g = params.getPublicExponent();
        BigInteger qInv;
        BigInteger dP;
        BigInteger dQ;

        do {
            // A candidate is accepted only if p mod g is not 1 and g shares no factor with p - 1,
            // so that g can later be inverted modulo (p - 1)(q - 1).
            p = new BigInteger(pBitLength, 1, params.getRandom());
        } while (p.mod(g).equals(one) || !p.isProbablePrime(
                params.getCertainty())
                || (!g.gcd(p.subtract(one)).equals(one)));

        while (true) {
            do {
                q = new BigInteger(qBitLength, 1, params.getRandom());
            } while (q.subtract(p).abs().bitLength() < threshold
                    || q.mod(g).equals(one)
                    || (!q.isProbablePrime(params.getCertainty()))
                    || (!g.gcd(q.subtract(one)).equals(one)));

            n = p.multiply(q);

            // Two 256-bit primes can multiply to only 511 bits, which is why this loop repeats.
            if (n.bitLength() != params.getBitLength()) {
                //target bit length missed: keep the larger prime and pick a new q
                p = (p.compareTo(q) < 0) ? q : p;
            } else {
                break;
            }
        }

        // p must be the larger prime because qInv is computed as the inverse of q modulo p.
        if (p.compareTo(q) < 0) {
            //swap if need be
            BigInteger x1 = p;
            
            p = q;
            q = x1;
        }

        BigInteger pLessOne = p.subtract(one);
        BigInteger qLessOne = q.subtract(one);
        d = g.modInverse(pLessOne.multiply(qLessOne));
        dP = d.mod(pLessOne);
        dQ = d.mod(qLessOne);
        qInv = q.modInverse(p);

        return new KeyPair(new RsaKeyParameters(false, n, g),
                new RsaPrivateCrtParameters(n, g, d, p, q, dP, dQ, qInv));
    }
}
