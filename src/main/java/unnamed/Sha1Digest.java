/*
 * Wraps the JDK's SHA-1 MessageDigest: update feeds bytes, doFinal writes the hash, and the
 * wrapper is then ready for a new message.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/// SHA-1, the 20-byte digest of the OAEP and PSS code.
public final class Sha1Digest implements Digest {
    private final MessageDigest sha;

    public Sha1Digest() {
        try {
            this.sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public final int getDigestSize() {
        return 20;
    }

    public final void update(byte in) {
        this.sha.update(in);
    }

    public final void update(byte[] in, int inOff, int len) {
        this.sha.update(in, inOff, len);
    }

    public final int doFinal(byte[] out, int outOff) {
        // digest() also resets the MessageDigest, so no reset call is needed between messages; out
        // needs 20 free bytes from outOff.
        byte[] hash = this.sha.digest();
        System.arraycopy(hash, 0, out, outOff, hash.length);
        return hash.length;
    }

    public final void reset() {
        this.sha.reset();
    }
}
