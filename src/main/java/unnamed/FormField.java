package unnamed;

/**
 * Represents a single field in a form.
 * <p>
 * Includes metadata such as name, label, type, length, and validation flags.
 */
public final class FormField {

    private String name;
    private String label;
    /**
     * OrderScreen maps these codes: "D" date, "T" time, "N" numeric text, "C" any text, "M"
     * multiple choice, "E" exclusive choice. Any other code gets no item.
     */
    private String type;
    /**
     * This value becomes the TextField maximum size, and the TextField constructor rejects zero or
     * less with IllegalArgumentException.
     */
    private int maxLength;
    /**
     * This flag is honoured only for enabled date, time and text fields.
     */
    private boolean required;
    /**
     * A disabled field still occupies its slot in the item array but gets no item and no entry in
     * the request.
     */
    private boolean enabled;

    /**
     * @return the field's programmatic name.
     */
    public final String getName() {
        return name;
    }

    /**
     * Sets the programmatic name of the field.
     *
     * @param name the field name.
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the user-friendly label.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Sets the user-friendly label.
     *
     * @param label the label text.
     */
    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * @return the field type code.
     */
    public final String getType() {
        return type;
    }

    /**
     * Sets the field type.
     *
     * @param type the field type.
     */
    public final void setType(final String type) {
        this.type = type;
    }

    /**
     * @return maximum allowed length of input.
     */
    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the maximum allowed length of input.
     *
     * @param maxLength maximum length.
     */
    public final void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * @return true if the field is required.
     */
    public final boolean isRequired() {
        return required;
    }

    /**
     * Marks the field as required or not.
     *
     * @param required true if required.
     */
    public final void setRequired(final boolean required) {
        this.required = required;
    }

    /**
     * @return true if the field is enabled.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the field.
     *
     * @param enabled true to enable.
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
