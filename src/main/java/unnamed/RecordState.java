package unnamed;

/**
 * Object used to store recordset information.
 */
public final class RecordState {

    /**
     * Sequence of records.
     */
    private int sequence;

    /**
     * Total number of records.
     */
    private int length;

    /**
     * Current record title.
     */
    private String title;

    /**
     * Current record offset.
     */
    private int offset;

    /**
     * Returns current sequence number.
     * 
     * @return current sequence
     */
    public final int getSequence() {
        return sequence;
    }

    /**
     * Sets new current sequence.
     * 
     * @param sequence
     *            new sequence
     */
    public final void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns total number of records.
     * 
     * @return total number of records
     */
    public final int getLength() {
        return length;
    }

    /**
     * Sets new current record list length.
     * 
     * @param length
     *            new record list length
     */
    public final void setLength(final int length) {
        // The value is stored as given. Nothing ties length to sequence or offset.
        this.length = length;
    }

    /**
     * Returns current record title.
     * 
     * @return current record title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Sets new current record title.
     * 
     * @param title
     *            new current record title
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Returns current record offset.
     * 
     * @return current record offset
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Sets current record offset.
     * 
     * @param offset
     *            current record offset
     */
    public final void setOffset(final int offset) {
        // The offset is not checked against length.
        this.offset = offset;
    }

}
