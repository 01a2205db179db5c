/*
 * Mutable record for one catalog service, which ServiceInfoStore.parseCatalog fills from an S line
 * in the order vendor, id, type code, title; each field stays 0 or null until its setter runs.
 */
package unnamed;

/**
 * A catalog service: the key of its vendor, its own id, the code of its service type and its
 * title.
 */
public final class Service {
    private int vendorId;
    private int id;
    /**
     * The code is a key of PaynetMobile.serviceTypeList; for example, 2 finds the type built from
     * the T|2 and F|2 lines.
     */
    private int typeCode;
    private String title;

    /**
     * @return the key that ServiceListScreen compares with <code>Vendor.getId()</code>.
     */
    public final int getVendorId() {
        return vendorId;
    }

    public final void setVendorId(final int vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * @return the id that orders send and the receipt texts are kept under.
     */
    public final int getId() {
        return id;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the code of the service type that holds the order form's fields.
     */
    public final int getTypeCode() {
        return typeCode;
    }

    public final void setTypeCode(final int typeCode) {
        this.typeCode = typeCode;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }
}
