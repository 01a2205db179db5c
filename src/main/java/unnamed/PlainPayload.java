package unnamed;

/**
 * Plain payload cipher parameter object.
 */
public final class PlainPayload implements CipherKey {

    /**
     * Creates new plain payload parameter object.
     */
    public PlainPayload() {
    }

}
