package unnamed;

/**
 * A catalog category: its name and the key its vendors refer to.
 */
public final class Category {
    private String name;
    private int vendors;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the key that VendorListScreen compares with <code>Category2.getId()</code>.
     */
    public final int getVendors() {
        return vendors;
    }

    public final void setVendors(final int vendors) {
        this.vendors = vendors;
    }
}
