/*
 * Builds the registration request packet, whose payload is the Paynet ID followed by the PIN, each
 * written as a DataOutput UTF string (a two-byte length, then the bytes). The length field is
 * taken from the payload, so the packet is complete once the constructor returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Registration request: the Paynet ID and the PIN.
 * <p>
 * Extends {@link Packet} with type 1 and flags set to 1.
 * </p>
 */
public final class AuthPacket extends Packet {

    /**
     * @param type     (unused parameter; packet type is fixed to 1)
     * @param paynetId the terminal's Paynet ID
     * @param pin      the terminal's PIN
     */
    public AuthPacket(byte type, String paynetId, String pin) {
        super();
        this.type = 1;
        this.flags = 1;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(paynetId);
            dos.writeUTF(pin);

            // For example, ID "12" and PIN "34" give 8 payload bytes: 00 02 '1' '2' 00 02 '3' '4'.
            this.payload = bos.toByteArray();
            this.length = (short) payload.length;
        } catch (IOException e) {
            // ignore
        }
    }
}
