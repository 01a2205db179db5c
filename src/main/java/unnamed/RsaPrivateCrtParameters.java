/*
 * Holds an RSA private key in Chinese Remainder Theorem form. The parent holds the modulus and
 * private exponent under a true flag, and this class keeps the five CRT values, whose getters
 * return them unchanged. Nothing checks that the values agree with each other or with the modulus.
 */
package unnamed;

import java.math.BigInteger;

/**
 * RSA private key parameters that carry the primes and the CRT values besides
 * the modulus and private exponent of <code>RsaKeyParameters</code>.
 */
public final class RsaPrivateCrtParameters extends RsaKeyParameters {
    /**
     * With p = 61 and q = 53: modulus 3233, e = 17, d = 2753, dP = 2753 mod 60 = 53, dQ = 2753 mod
     * 52 = 49, and qInv = 38, since 53 × 38 = 2014 = 33 × 61 + 1.
     */
    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;

    /**
     * Only the modulus and the private exponent are passed on to
     * <code>RsaKeyParameters</code>; the public exponent is not stored.
     *
     * @param modulus the modulus.
     * @param publicExponent not used.
     * @param privateExponent the private exponent.
     * @param p the first prime.
     * @param q the second prime.
     * @param dP the private exponent mod p - 1.
     * @param dQ the private exponent mod q - 1.
     * @param qInv the inverse of q mod p.
     */
    public RsaPrivateCrtParameters(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p,
        BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        // Passing true marks the key private, so getExponent returns the private exponent.
        super(true, modulus, privateExponent);

        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    /**
     * Gets the first prime.
     *
     * @return <code>BigInteger</code> representation of p
     */
    public BigInteger getP() {
        return p;
    }

    /**
     * Gets the second prime.
     *
     * @return <code>BigInteger</code> representation of q
     */
    public BigInteger getQ() {
        return q;
    }

    /**
     * Gets dP.
     *
     * @return <code>BigInteger</code> representation of dP
     */
    public BigInteger getDP() {
        return dP;
    }

    /**
     * Gets dQ.
     *
     * @return <code>BigInteger</code> representation of dQ
     */
    public BigInteger getDQ() {
        return dQ;
    }

    /**
     * Gets qInv.
     *
     * @return <code>BigInteger</code> representation of qInv
     */
    public BigInteger getQInv() {
        return qInv;
    }
}
