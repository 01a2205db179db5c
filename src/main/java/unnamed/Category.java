/*
 * Plain holder of a category name and its integer id; they stay null and 0 until the setters are
 * called.
 */
package unnamed;

/**
 * A catalog category: its name and the key its vendors refer to.
 */
public final class Category {
    private String name;
    private int id;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the key that VendorListScreen compares with <code>Vendor.getCategoryId()</code>.
     */
    public final int getId() {
        return id;
    }

    public final void setId(final int id) {
        this.id = id;
    }
}
