package unnamed;

/**
 * Network packet model.
 */
public class Packet {

    /**
     * Packet type.
     */
    protected short type;

    /**
     * Packet flags.
     */
    protected byte flags;

    /**
     * Payload length.
     */
    protected short length;

    /**
     * Payload data.
     */
    protected byte[] payload;

    /**
     * @param type
     *            packet type
     * @param flags
     *            packet flags
     * @param length
     *            packet payload length
     * @param payload
     *            packet body
     */
    public Packet(final short type, final byte flags, final short length, final byte[] payload) {
        this.type = type;
        this.flags = flags;
        // length is kept apart from payload and is never checked against payload.length.
        // writePacket sends both as given.
        this.length = length;
        this.payload = payload;
    }

    /**
     * Returns current packet type.
     * 
     * @return current packet type
     */
    public final short getType() {
        return type;
    }

    /**
     * Returns packet flags.
     * 
     * @return packet flags
     */
    public final byte getFlags() {
        return flags;
    }

    /**
     * Returns current packet payload length.
     * 
     * @return current packet payload length
     */
    public final short getLength() {
        return this.length;
    }

    /**
     * Sets new packet payload length.
     * 
     * @param length
     *            new packet payload length
     */
    public final void setLength(final short length) {
        // setLength and setPayload are independent, so callers must update both together.
        this.length = length;
    }

    /**
     * Returns packet payload.
     * 
     * @return packet payload
     */
    public final byte[] getPayload() {
        return payload;
    }

    /**
     * Sets new packet payload.
     * 
     * @param data
     *            new packet payload
     */
    public final void setPayload(final byte[] data) {
        // The array reference is stored, so later changes by the caller show in the packet.
        this.payload = data;
    }

    /**
     * Creates new empty packet.
     */
    public Packet() {
    }

}
