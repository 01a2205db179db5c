package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Connects to the device picked from the device list.
 */
final class DeviceSelectListener implements CommandListener {

    DeviceSelectListener(final BluetoothPrinter parent, final List deviceSelect) {
        this.parent = parent;
        this.deviceSelect = deviceSelect;
    }

    /**
     * Event handler: command was selected. Connects to selected bluetooth device.
     * 
     * @param command
     *            action command
     * @param display
     *            command source
     */
    public final void commandAction(final Command command, final Displayable display) {
        // Stops the running device inquiry before connecting.
        BluetoothPrinter.cancelInquiry(parent);
        // List positions must match the order of the devices vector, since the selected index is
        // used directly.
        BluetoothPrinter.connect(parent, (RemoteDevice) BluetoothPrinter.getDevices(parent)
                .elementAt(deviceSelect.getSelectedIndex()));
    }

    /**
     * Associated writer.
     */
    private final BluetoothPrinter parent;
    /**
     * List displayed select bluetooth device.
     */
    private final List deviceSelect;
}
