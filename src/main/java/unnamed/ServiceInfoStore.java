/*
 * Persists the downloaded service catalog as one record of a record store and rebuilds the shared
 * catalog lists and tables from it. saveServiceInfo writes the raw bytes, and loadServiceInfo
 * reads them back and hands them to parseCatalog. parseCatalog empties every list and table, then
 * adds one object per recognised line. serviceType creates service types on demand, so F lines may
 * come before their T line or without one.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the service catalog that Configuration downloads and fills the
 * catalog lists of <code>PaynetMobile</code> from it.
 * <p>
 * The catalog is UTF-8 text, one record a line, its fields split by '|':
 * <code>C|key|name</code> category, <code>V|category|key|name</code> vendor,
 * <code>S|vendor|service id|service type|name</code> service,
 * <code>T|code</code> service type, <code>F|type|name|label|D/T/N/C/M/E|max length|required|enabled</code>
 * field of a service type (1 is true), <code>P|service id|text</code> pre-receipt text and
 * <code>R|service id|text</code> receipt text.
 * </p>
 */
public final class ServiceInfoStore {
    private static final String STORE_NAME = "services";

    private ServiceInfoStore() {
    }

    /**
     * Loads the catalog saved last time; leaves the lists as they are when there is none.
     */
    public static void loadServiceInfo() {
        try {
            // Opening with false throws RecordStoreNotFoundException, a RecordStoreException, when
            // nothing was ever saved; the first catch turns that into a silent no-op.
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            // The first record is the catalog, because saving deletes the store and then adds a
            // single record.
            byte[] catalog = store.enumerateRecords(null, null, false).nextRecord();
            store.closeRecordStore();
            parseCatalog(catalog);
        } catch (RecordStoreException e) {
            // no catalog yet
        } catch (IOException e) {
            // Only the UTF-8 decoding in parseCatalog raises this, and by then the lists have
            // already been cleared.
            System.out.println(e);
        }
    }

    /**
     * Keeps the downloaded catalog, replacing the one saved before.
     */
    public static void saveServiceInfo(byte[] catalog) {
        try {
            try {
                // Deleting first leaves exactly one record after the add, the one loadServiceInfo
                // reads back.
                RecordStore.deleteRecordStore(STORE_NAME);
            } catch (RecordStoreNotFoundException e) {
                // nothing saved before
            }
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            store.addRecord(catalog, 0, catalog.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    /**
     * Replaces the contents of the catalog lists with those of the catalog given.
     */
    public static void parseCatalog(byte[] catalog) throws IOException {
        // Everything is cleared before parsing, so a catalog lacking some kind of line leaves that
        // list empty rather than stale; a line that fails leaves the lists partly filled.
        PaynetMobile.categoryList.removeAllElements();
        PaynetMobile.vendorList.removeAllElements();
        PaynetMobile.serviceList.removeAllElements();
        PaynetMobile.serviceTypeList.clear();
        PaynetMobile.preChequeInfoList.clear();
        PaynetMobile.chequeInfoList.clear();

        String[] records = new DelimitedTokenizer(new String(catalog, "UTF-8"), "\r\n").getTokens();
        for (int i = 0; i < records.length; i++) {
            String[] f = new DelimitedTokenizer(records[i], "|").getTokens();
            // Lines whose first field is none of the tags below are skipped; each handled tag
            // needs all its fields and numeric keys, or a runtime exception ends the parse.
            if ("C".equals(f[0])) {
                Category category = new Category();
                category.setId(Integer.parseInt(f[1]));
                category.setName(f[2]);
                PaynetMobile.categoryList.addElement(category);
            } else if ("V".equals(f[0])) {
                Vendor vendor = new Vendor();
                vendor.setCategoryId(Integer.parseInt(f[1]));
                vendor.setId(Integer.parseInt(f[2]));
                vendor.setName(f[3]);
                PaynetMobile.vendorList.addElement(vendor);
            } else if ("S".equals(f[0])) {
                Service service = new Service();
                service.setVendorId(Integer.parseInt(f[1]));
                service.setId(Integer.parseInt(f[2]));
                service.setTypeCode(Integer.parseInt(f[3]));
                service.setTitle(f[4]);
                PaynetMobile.serviceList.addElement(service);
            } else if ("T".equals(f[0])) {
                serviceType(f[1]);
            } else if ("F".equals(f[0])) {
                // Example: F|2|acct|Account|N|12|1|0 appends to type 2, created if new, a field of
                // kind N with max length 12 that is required and not enabled.
                ServiceType type = serviceType(f[1]);
                if (type.getFields() == null) {
                    type.setFields(new Vector());
                }
                FormField field = new FormField();
                field.setName(f[2]);
                field.setLabel(f[3]);
                field.setType(f[4]);
                field.setMaxLength(Integer.parseInt(f[5]));
                // Only the exact string 1 counts as true; 0, empty or anything else is false.
                field.setRequired("1".equals(f[6]));
                field.setEnabled("1".equals(f[7]));
                type.getFields().addElement(field);
            } else if ("P".equals(f[0]) || "R".equals(f[0])) {
                // A later P or R line for the same service id replaces the earlier text.
                Hashtable texts = "P".equals(f[0]) ? PaynetMobile.preChequeInfoList : PaynetMobile.chequeInfoList;
                texts.put(new Integer(Integer.parseInt(f[1])), f[2]);
            }
        }
    }

    /**
     * Returns the service type of the given code, adding it when it is new.
     */
    private static ServiceType serviceType(String code) {
        // Codes go through parseInt, so 02 and 2 both map to the Integer 2 and share one
        // ServiceType.
        Integer key = new Integer(Integer.parseInt(code));
        ServiceType type = (ServiceType) PaynetMobile.serviceTypeList.get(key);
        if (type == null) {
            type = new ServiceType();
            type.setCode(key.intValue());
            PaynetMobile.serviceTypeList.put(key, type);
        }
        return type;
    }
}
