package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HeaderPacket represents an application-defined message packet type
 * containing a header name, value, and extra data.
 * <p>
 * Extends {@link Packet} with type 2 and flags set to 1.
 * </p>
 */
public final class HeaderPacket extends Packet {

    private String name;   // Header name
    private String value;  // Header value
    private String extra;  // Extra data

    /**
     * Constructor for HeaderPacket.
     *
     * @param type    (unused parameter; packet type is fixed to 2)
     * @param name    Header name string
     * @param value   Header value string
     * @param extra   Additional data string
     */
    public HeaderPacket(byte type, String name, String value, String extra) {
        super();
        // The type argument is not used. The type is always 2 and the flag always 1.
        this.type = 2;
        this.name = name;
        this.value = value;
        this.extra = extra;
        this.flags = 1;

        try {
            // Serialize packet fields into payload
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Each string is written as modified UTF-8 with a 2-byte length prefix. A null string
            // makes writeUTF throw NullPointerException out of the constructor.
            dos.writeUTF(name);
            dos.writeUTF(value);
            dos.writeUTF(extra);

            // Payload and length are set only after all three writes succeed.
            this.payload = bos.toByteArray();
            this.length = (short) payload.length;
        } catch (IOException e) {
            // a string too long to encode leaves no packet to send
            throw new IllegalArgumentException(e.toString());
        }
    }
}
