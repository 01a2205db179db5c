package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Screen with account information.
 */
public final class StatementScreen implements CommandListener {

    /**
     * Status code received from the server.
     */
    private int statusCode;
    
    /**
     * attempts is only set and read through the static accessors below.
     */
    private int attempts;

    /**
     * Form screen.
     */
    private Form form;

    /**
     * Command starting the account information request.
     */
    private Command downloadCommand;

    /**
     * Command implicitly connecting to printer and sending packet.
     */
    private Command signCommand;

    /**
     * Back link command.
     */
    private Command backCommand;

    /**
     * Drop-down date field.
     */
    private DateField dateField;

    /**
     * Back link screen.
     */
    private Displayable sourceScreen;

    /**
     * Current device display.
     */
    private Display display;

    /**
     * Creates the account information screen.
     * 
     * @param parent
     *            previous screen
     * @param bindDisplay
     *            current device display
     */
    public StatementScreen(final Displayable parent, final Display bindDisplay) {
        this.downloadCommand = new Command("Bajarildi", Command.OK, 1);
        this.signCommand = new Command("Imzo", Command.OK, 1);
        this.backCommand = new Command("Orqaga", Command.BACK, 1);
        this.dateField = new DateField("Hisob sanaga: ", DateField.DATE);
        this.sourceScreen = null;
        this.display = null;
        
        this.sourceScreen = parent;
        this.display = bindDisplay;
    }

    /**
     * Shows account information request form.
     */
    public final void show() {
        // A new Form is built on each call, so getForm returns the latest one. The date field can
        // belong to one form only, so the earlier form lets it go.
        if (form != null) {
            form.deleteAll();
        }
        form = new Form("Hisob");
        // The date resets to the current day every time the form is shown.
        dateField.setDate(new Date());

        form.append(dateField);

        form.addCommand(downloadCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);

        display.setCurrent(form);
    }

    /**
     * @param command
     *            action command
     * @param displayable
     *            command source
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Network and printing work runs on separate threads, so commandAction returns at once.
        if (command == downloadCommand) {
            AccountInfoThread accountThread;
            accountThread = new AccountInfoThread(this);
            accountThread.start();
        } else if (command == signCommand) {
            // All screens share one printer. It is created on first use with this form as its back
            // screen.
            if (PaynetMobile.printer == null) {
                PaynetMobile.printer = new BluetoothPrinter(form, display);
            }

            Form printerForm = new Form("Printing..");
            display.setCurrent(printerForm);

            AccountPrintThread printThread;
            printThread = new AccountPrintThread(this);
            printThread.start();
        } else if (command == backCommand) {
            display.setCurrent(sourceScreen);
        }
    }

    /**
     * Reads a packet from the given stream and closes the stream.
     * 
     * @param in
     *            InputStream to read from
     * @return a Packet, or <code>null</code> if the read fails
     */
    private static Packet readPacket(final InputStream in) {
        // Wire format, big-endian: 2-byte type, 1 flag byte, 2-byte length, then that many payload
        // bytes. Any IOException, including an early end of stream, yields null. The stream is
        // closed in every case.
        Packet packet = null;
        DataInputStream din = null;

        try {
            din = new DataInputStream(in);
            // Read the full packet from the stream.
            short type;
            byte flags;
            byte[] payload;
            short length;

            // Read the packet type
            type = din.readShort();

            // Read the flags
            flags = din.readByte();

            length = din.readShort();

            // A signed short caps the payload at 32767 bytes. A negative value would fail the
            // array allocation.
            if (length < 0) {
                throw new IOException("Invalid packet length: " + length);
            }

            payload = new byte[length];
            // This blocks until every payload byte arrives, or throws EOFException.
            din.readFully(payload);

            packet = new Packet(type, flags, length, payload);
        } catch (IOException e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Nothing to do on close error
                }
            }
        }
        return packet;
    }

    /**
     * Composes data for signing.
     * 
     * @return signature data
     */
    static byte[] buildSignatureData(StatementScreen screen) {
        // The output is the modified UTF-8 string with its 2-byte length prefix, followed by the
        // date as 8-byte epoch milliseconds.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        DataOutputStream writer = null;

        writer = new DataOutputStream(out);
        try {
            //
            // Configuration value
            // <UTF 8 string>
            //
            writer.writeUTF(PaynetMobile.configData.paynetId);

            //
            // Statement date
            // <8 bytes>
            //
            writer.writeLong(screen.dateField.getDate().getTime());

            // A configuration string over 65535 encoded bytes makes writeUTF throw, and null is
            // returned.
            return out.toByteArray();
        } catch (IOException ioe) {
            // This should never happen
            return null;
        }

    }

    /**
     * Writes a packet to the given stream and closes the stream.
     * 
     * @param screen
     *            current screen
     * @param p
     *            the packet to send
     * @param out
     *            OutputStream to send to
     */
    static void writePacket(StatementScreen screen, final Packet p, final OutputStream out) {
        // Mirrors readPacket. The length field comes from getLength, not payload.length. The
        // stream is closed afterwards, so each stream carries one packet.
        OutputStream packetOut = out;
        ByteArrayOutputStream buf = null;
        DataOutputStream dout = null;

        try {
            buf = new ByteArrayOutputStream();
            dout = new DataOutputStream(buf);

            dout.writeShort(p.getType());

            dout.writeByte(p.getFlags());

            dout.writeShort(p.getLength());

            // A null payload throws here. The exception is printed, nothing is sent, and the
            // stream is still closed.
            dout.write(p.getPayload());

            // The header and payload are buffered so they go out in a single write.
            packetOut.write(buf.toByteArray());
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        } finally {
            if (packetOut != null) {
                try {
                    packetOut.close();
                } catch (IOException ioe) {
                    // Nothing to do on an error
                }
                packetOut = null;
            }
        }
    }

    static Form getForm(StatementScreen screen) {
        return screen.form;
    }

    static DateField getDateField(StatementScreen screen) {
        return screen.dateField;
    }

    /**
     * screen is unused. The packet comes from in alone.
     */
    static Packet receivePacket(StatementScreen screen, InputStream in) {
        return readPacket(in);
    }

    static int setStatusCode(StatementScreen screen, int statusCode) {
        screen.statusCode = statusCode;
        return statusCode;
    }

    static int setAttempts(StatementScreen screen, int attempts) {
        screen.attempts = attempts;
        return attempts;
    }

    static int getStatusCode(StatementScreen screen) {
        return screen.statusCode;
    }

    static int getAttempts(StatementScreen screen) {
        return screen.attempts;
    }

    static Command getSignCommand(StatementScreen screen) {
        return screen.signCommand;
    }

    static Command getBackCommand(StatementScreen screen) {
        return screen.backCommand;
    }

    static Display getDisplay(StatementScreen screen) {
        return screen.display;
    }
}
