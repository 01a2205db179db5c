/*
 * Plain mutable holder for one result line; the setters store what they get without checks.
 */
package unnamed;

/**
 * One line of a server result: label, value and display flags
 * (8 shown on the form, 4 printed, 2 printed in bold).
 */
public final class ResultField {
    private String label;
    private String value;
    /**
     * Bit mask of the flags above, each tested on its own bit: 12 = 8 + 4 is shown and printed,
     * but not bold.
     */
    private int flags;

    public final String getLabel() {
        return label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
    }
}
