/*
 * Handles two jobs. To choose a printer, show starts a Bluetooth inquiry that fills a list through
 * deviceDiscovered. Picking an entry calls connect(printer, device), which searches that device
 * for a serial port service, and serviceSearchCompleted then saves the found URL in the
 * configuration. To print, connect() opens the saved URL and resets the printer. The write methods
 * then send ESC control sequences and text until disconnect closes the stream. Every write method
 * needs connect() first, since they all use the stream it opens.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The Bluetooth receipt printer: finds it and keeps its serial port service
 * URL in the configuration, and prints text to it with the control bytes of
 * a receipt printer's command set.
 */
public final class BluetoothPrinter implements DiscoveryListener {
    /**
     * The prefix byte of every printer command sent by this class.
     */
    private static final byte ESC = 0x1B;

    /** Serial port profile. */
    private static final UUID SERIAL_PORT = new UUID(0x1101);

    private final Displayable back;
    private final Display display;
    private final List deviceList = new List("Printer", List.IMPLICIT);
    /**
     * Holds the RemoteDevice objects in the same order as the list entries, so a list index
     * selects its device.
     */
    private final Vector devices = new Vector();
    private DiscoveryAgent agent;
    /**
     * Set by servicesDiscovered during a search; a null value after the search means no serial
     * port service was found.
     */
    private String serviceUrl;
    private StreamConnection connection;
    private OutputStream out;

    /**
     * @param back    screen shown after choosing the printer or a connection error
     * @param display current device display
     */
    public BluetoothPrinter(final Displayable back, final Display display) {
        this.back = back;
        this.display = display;
    }

    /**
     * Lists the devices that an inquiry finds; choosing one searches it for the printer service.
     */
    public final void show() {
        deviceList.setCommandListener(new DeviceSelectListener(this, deviceList));
        display.setCurrent(deviceList);
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            // GIAC finds all generally discoverable devices; the results arrive later through the
            // DiscoveryListener methods.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            Alerts.showAlert(back, display, e.toString());
        }
    }

    static void cancelInquiry(final BluetoothPrinter printer) {
        // agent is set only by show, so this needs show to have run first.
        printer.agent.cancelInquiry(printer);
    }

    static void connect(final BluetoothPrinter printer, final RemoteDevice device) {
        // Cleared first so that a URL left from an earlier device cannot count as found for this
        // one.
        printer.serviceUrl = null;
        try {
            // A null attribute set asks only for the default attributes, and the search is for the
            // serial port UUID alone.
            printer.agent.searchServices(null, new UUID[] {SERIAL_PORT}, device, printer);
        } catch (BluetoothStateException e) {
            Alerts.showAlert(printer.back, printer.display, e.toString());
        }
    }

    static Vector getDevices(final BluetoothPrinter printer) {
        return printer.devices;
    }

    public final void deviceDiscovered(final RemoteDevice device, final DeviceClass deviceClass) {
        String name;
        try {
            name = device.getFriendlyName(false);
        } catch (IOException e) {
            // When the name cannot be read, the address is listed instead, so an entry is never
            // missing.
            name = device.getBluetoothAddress();
        }
        devices.addElement(device);
        deviceList.append(name, null);
    }

    public final void inquiryCompleted(final int discoveryType) {
        if (devices.isEmpty()) {
            // Only an empty result raises an alert; otherwise the list stays up for the user to
            // pick from.
            Alerts.showAlert(back, display, "Qurilma topilmadi.");
        }
    }

    public final void servicesDiscovered(final int transactionId, final ServiceRecord[] records) {
        // Only the first matching record is kept, and its URL asks for neither authentication nor
        // encryption.
        serviceUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public final void serviceSearchCompleted(final int transactionId, final int responseCode) {
        if (serviceUrl == null) {
            Alerts.showAlert(back, display, "Qurilmada printer xizmati yo'q.");
            return;
        }
        // Saved in the configuration so that later connect() calls reach the printer without a new
        // search.
        PaynetMobile.configData.url = serviceUrl;
        PaynetMobile.configData.save();
        Alerts.showAlert(back, display, "Printer tanlandi.");
    }

    /**
     * Opens the printer chosen in Configuration.
     *
     * @throws ConnectionNotFoundException when no printer has been chosen
     */
    public final void connect() throws IOException {
        // The literal "nourl" is the configured value that means no printer has been chosen; the
        // exception lets print threads call showConnectionError.
        if ("nourl".equals(PaynetMobile.configData.url)) {
            throw new ConnectionNotFoundException("no printer chosen");
        }
        connection = (StreamConnection) Connector.open(PaynetMobile.configData.url);
        out = connection.openOutputStream();
        // ESC @ resets the printer to its defaults before any other command is sent.
        out.write(new byte[] {ESC, '@'});
    }

    public final void showConnectionError() {
        // queued behind the progress screen that the print thread has just asked for
        display.callSerially(new Runnable() {
            public void run() {
                Alerts.showAlert(back, display, "Printer ulanmadi. Printerni Konfiguratsiyada tanlang.");
            }
        });
    }

    /**
     * Selects the print mode (font and size bits).
     */
    public final void setMode(final byte mode) throws IOException {
        // ESC ! takes one byte of mode bits; AccountPrintThread passes 1.
        out.write(new byte[] {ESC, '!', mode});
    }

    public final void printLine(final String text, final boolean bold, final boolean underline)
            throws IOException {
        // ESC E n switches bold and ESC - n switches underline, both set before the text.
        out.write(new byte[] {ESC, 'E', (byte) (bold ? 1 : 0), ESC, '-', (byte) (underline ? 1 : 0)});
        // The text is sent as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
        // The newline ends the line, and both styles are switched off again, so each call starts
        // from plain text.
        out.write(new byte[] {'\n', ESC, 'E', 0, ESC, '-', 0});
    }

    public final void printCentered(final String text, final boolean bold, final boolean underline)
            throws IOException {
        // ESC a 1 centres the line, and ESC a 0 afterwards restores left alignment for later
        // lines.
        out.write(new byte[] {ESC, 'a', 1});
        printLine(text, bold, underline);
        out.write(new byte[] {ESC, 'a', 0});
    }

    /**
     * Prints text of several lines, a line for each.
     */
    public final void printText(final String text) throws IOException {
        // Splits on the newline character and prints each token as a plain line.
        String[] lines = new DelimitedTokenizer(text, "\n").getTokens();
        for (int i = 0; i < lines.length; i++) {
            printLine(lines[i], false, false);
        }
    }

    public final void feedLine() throws IOException {
        out.write('\n');
    }

    public final void disconnect() throws IOException {
        // The stream is closed before the connection it came from.
        out.close();
        connection.close();
    }
}
