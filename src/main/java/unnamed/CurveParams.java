package unnamed;

/**
 * Key parameters that carry five further values besides those
 * of <code>KeyPairParameters</code>.
 */
public final class CurveParams extends KeyPairParameters {
    private ByteSource x;
    private ByteSource y;
    private ByteSource z;
    private ByteSource w;
    private ByteSource v;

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
    public CurveParams(ByteSource n, ByteSource g, ByteSource q, ByteSource x,
        ByteSource y, ByteSource z, ByteSource w, ByteSource v) {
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
     * @return <code>ByteSource</code> representation of X
     */
    public ByteSource getX() {
        return x;
    }

    /**
     * Gets the current Y value.
     *
     * @return <code>ByteSource</code> representation of Y
     */
    public ByteSource getY() {
        return y;
    }

    /**
     * Get the current Z value.
     *
     * @return <code>ByteSource</code> representation of Z
     */
    public ByteSource getZ() {
        return z;
    }

    /**
     * Gets the current W value.
     *
     * @return <code>ByteSource</code> representation of W
     */
    public ByteSource getW() {
        return w;
    }

    /**
     * Gets the current V value.
     *
     * @return <code>ByteSource</code> representation of V
     */
    public ByteSource getV() {
        return v;
    }
}
