package unnamed;

/// Holds the asymmetric cipher that a padding scheme is built around.
public final class ModeWrapper {
    private final Cipher cipher;

    public ModeWrapper(Cipher cipher) {
        this.cipher = cipher;
    }

    public final Cipher getCipher() {
        return this.cipher;
    }
}
