/*
 * Shows the services of one vendor as an implicit list and opens an order screen for the chosen
 * one. The constructor copies matching entries from the shared serviceList into a private Vector.
 * That Vector keeps the same order as the list entries appended in show, so a selected index maps
 * straight back to its Service. Selecting an item looks up the service's type in serviceTypeList
 * by type code; Back returns to the screen passed in.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ServiceListScreen implements CommandListener
{
    private Vector services;
    private Vendor vendor;
    private Displayable returnScreen = null;
    private Display display = null;
    private List list;
    private Command backCommand = new Command("Orqaga", Command.BACK, 1);

    public ServiceListScreen(Displayable screen, Display display, Vendor vendor)
    {
        list = new List((new StringBuffer()).append("Xizmatlar - ").append(vendor.getName()).toString(), List.IMPLICIT);
        returnScreen = screen;
        this.display = display;
        this.vendor = vendor;
        services = new Vector();

        // Filtering happens only once, here, so services added to the shared list afterwards do
        // not appear on this screen.
        for(int i = 0; i < PaynetMobile.serviceList.size(); i++)
        {
            Service service;
            if((service = (Service)PaynetMobile.serviceList.elementAt(i)).getVendorId() == vendor.getId())
            {
                services.addElement(service);
            }
        }
    }

    public final void show()
    {
        for(int i = 0; i < services.size(); i++)
        {
            Service service = (Service)services.elementAt(i);
            list.append(service.getTitle(), null);
        }

        list.addCommand(backCommand);
        list.setCommandListener(this);
        display.setCurrent(list);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            display.setCurrent(returnScreen);
        }
        else if(command == List.SELECT_COMMAND)
        {
            Service service = (Service)services.elementAt(((List)displayable).getSelectedIndex());
            // The map is keyed by an Integer wrapping the type code. The found ServiceType is
            // passed to OrderScreen together with the vendor name, and buildForm is called on it.
            ServiceType serviceType = (ServiceType)PaynetMobile.serviceTypeList.get(new Integer(service.getTypeCode()));
            System.out.println((new StringBuffer()).append("Service type: ").append(serviceType.getCode()).toString());
            OrderScreen orderScreen;
            (orderScreen = new OrderScreen(list, display, service, serviceType, vendor.getName())).buildForm();
        }
    }
}
