package unnamed;

import java.math.BigInteger;

/**
 * Key parameters that carry five further values besides those
 * of <code>KeyPairParameters</code>.
 */
public final class CurveParams extends KeyPairParameters {
    private BigInteger x;
    private BigInteger y;
    private BigInteger z;
    private BigInteger w;
    private BigInteger v;

    /**
     * Only n and q are passed on to <code>KeyPairParameters</code>;
     * g is not stored.
     *
     * @param n first value passed to the superclass.
     * @param g not used.
     * @param q second value passed to the superclass.
     * @param x the x value.
     * @param y the y value.
     * @param z the z value.
     * @param w the w value.
     * @param v the v value.
     */
    public CurveParams(BigInteger n, BigInteger g, BigInteger q, BigInteger x,
        BigInteger y, BigInteger z, BigInteger w, BigInteger v) {
        super(true, n, q);

        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.v = v;
    }

    /**
     * Gets the current X value.
     *
     * @return <code>BigInteger</code> representation of X
     */
    public BigInteger getX() {
        return x;
    }

    /**
     * Gets the current Y value.
     *
     * @return <code>BigInteger</code> representation of Y
     */
    public BigInteger getY() {
        return y;
    }

    /**
     * Get the current Z value.
     *
     * @return <code>BigInteger</code> representation of Z
     */
    public BigInteger getZ() {
        return z;
    }

    /**
     * Gets the current W value.
     *
     * @return <code>BigInteger</code> representation of W
     */
    public BigInteger getW() {
        return w;
    }

    /**
     * Gets the current V value.
     *
     * @return <code>BigInteger</code> representation of V
     */
    public BigInteger getV() {
        return v;
    }
}
