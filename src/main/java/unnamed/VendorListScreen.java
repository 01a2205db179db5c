/*
 * Shows the vendors of one category as an implicit list. The constructor filters
 * PaynetMobile.vendorList by category id into a local Vector, and show fills the List from it in
 * the same order. Selecting an entry opens a ServiceListScreen for that vendor, with this list as
 * the screen to return to.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class VendorListScreen implements CommandListener {
    private Displayable previous = null;
    private Display display = null;
    /**
     * Holds the filtered vendors in list order, so a selected index maps directly to an element.
     */
    private Vector vendors;
    private List vendorList;
    private Command backCommand = new Command("Orqaga", Command.BACK, 1);

    public VendorListScreen(Displayable prev, Display display, int categoryId) {
        this.vendorList = new List("Поставщики", List.IMPLICIT);
        this.previous = prev;
        this.display = display;
        this.vendors = new Vector();

        for (int i = 0; i < PaynetMobile.vendorList.size(); ++i) {
            var vendor = (Vendor) PaynetMobile.vendorList.elementAt(i);
            // Vendors keep their order from the global list; if none match, the screen shows an
            // empty list.
            if (vendor.getCategoryId() == categoryId) {
                this.vendors.addElement(vendor);
            }
        }
    }

    public final void show() {
        int a = 0;
        // Each call appends entries to the same List, so the entries are added once for every
        // call.
        for (a = 0; a < this.vendors.size(); ++a) {
            var vendor = (Vendor) this.vendors.elementAt(a);
            vendorList.append(vendor.getName(), null);
        }

        vendorList.addCommand(backCommand);
        vendorList.setCommandListener(this);
        display.setCurrent(vendorList);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Back returns to the screen that was passed to the constructor.
            display.setCurrent(previous);
        } else if (c == List.SELECT_COMMAND) {
            int idx = ((List) d).getSelectedIndex();
            // Works because the list entries and the Vector were filled in the same order.
            var vendor = (Vendor) vendors.elementAt(idx);
            var screen = new ServiceListScreen(vendorList, display, vendor);
            screen.show();
        }
    }
}
