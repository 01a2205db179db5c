/*
 * Drives a status screen that fetches a result from the server and can print it. sendRequest shows
 * the result form and starts ServerExchangeThread. That thread uses this class's static helpers to
 * build, write and read packets, fills the form and the field list, and then adds the sign and
 * back commands. The sign command starts ReceiptPrintThread, which prints the stored fields. Both
 * threads share the result form, the fields Vector and the commands, reached through static
 * accessors that take the screen as their first argument.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PaymentScreen implements CommandListener {
    private Command backCommand = new Command("Orqaga", Command.BACK, 1);
    private Command signCommand = new Command("Imzo", Command.OK, 1);

    private Displayable previous = null;

    private Display display = null;
    /**
     * Created once per screen and reused by both threads; each server reply clears it before
     * writing.
     */
    private final Form resultForm = new Form("Сверка");
    /**
     * Null until a type-5 reply has been parsed. ReceiptPrintThread can read it safely because the
     * sign command that starts that thread is added only after this is set.
     */
    private Vector fields = null;

    public PaymentScreen(Displayable prev, Display display) {
        this.previous = prev;
        this.display = display;
    }

    /**
     * Each call appends the status line and starts a new exchange thread. The thread, not this
     * method, adds the back command, so the form has no commands until the exchange ends.
     */
    public final void sendRequest() {
        this.resultForm.append("Qo'shilmoqda...\n");
        this.resultForm.setCommandListener(this);
        this.display.setCurrent(this.resultForm);
        final ServerExchangeThread thread = new ServerExchangeThread(this);
        thread.start();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.previous);
        } else if (cmd == this.signCommand) {
            // The printer is created on first use only and kept in the static field. It is then
            // shared by later screens and keeps the form and display of the screen that created
            // it.
            if (PaynetMobile.printer == null) {
                PaynetMobile.printer = new BluetoothPrinter(this.resultForm, this.display);
            }

            Form form = new Form("Imzo");
            this.display.setCurrent(form);
            final ReceiptPrintThread thread = new ReceiptPrintThread(this);
            thread.start();
        }
    }

    /**
     * Reads a big-endian short type, a byte of flags and a short length, then exactly that many
     * payload bytes. Any IOException, including a stream that ends early, yields null instead of a
     * packet, and the stream is closed in every case. Because the length is a signed short, a
     * value of 32768 or more reads as negative, and new byte[] then throws
     * NegativeArraySizeException, which is not caught here.
     */
    private static Packet parsePacket(InputStream in) {
        Packet pkt = null;
        try {
            var dis = new DataInputStream(in);
            var type = dis.readShort();
            var flags = dis.readByte();
            var len = dis.readShort();
            var data = new byte[len];
            dis.readFully(data);
            pkt = new Packet(type, flags, len, data);
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return pkt;
    }

    /**
     * The body is just the configured paynetId in DataOutputStream's modified UTF-8: a two-byte
     * length followed by the encoded characters. A failure is rethrown unchanged through
     * sneakyThrow, without being declared.
     */
    static byte[] buildRequestBody(PaymentScreen paymentSc) {
        try {
            var baos = new ByteArrayOutputStream();
            var dataOS = new DataOutputStream(baos);
            dataOS.writeUTF(PaynetMobile.configData.paynetId);
            return baos.toByteArray();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the same header layout that parsePacket reads. The length field comes from the packet
     * and is not computed from the payload, so the caller must keep the two consistent. Errors are
     * printed to standard output instead of being thrown, and the stream is closed in every case,
     * so nothing more can be written to it afterwards.
     */
    static void writePacket(PaymentScreen paymentSc, Packet pkt, OutputStream out) {
        try {
            var baos = new ByteArrayOutputStream();
            var dataOS = new DataOutputStream(baos);
            dataOS.writeShort(pkt.getType());
            dataOS.writeByte(pkt.getFlags());
            dataOS.writeShort(pkt.getLength());
            dataOS.write(pkt.getPayload());
            byte[] bytes = baos.toByteArray();
            out.write(bytes);
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static Form getResultForm(PaymentScreen paymentSc) {
        return paymentSc.resultForm;
    }

    static Packet readPacket(PaymentScreen paymentSc, InputStream inputStream) {
        return parsePacket(inputStream);
    }

    /**
     * Linear search for the first service with a matching id; returns the empty string when none
     * matches.
     */
    static String getServiceName(PaymentScreen paymentSc, int serviceId) {
        String serviceName = "";
        for (int i = 0; i < PaynetMobile.serviceList.size(); i++) {
            var service = (Service) PaynetMobile.serviceList.elementAt(i);
            if (service.getId() == serviceId) {
                serviceName = service.getTitle();
                break;
            }
        }

        return serviceName;
    }

    /**
     * Returns the Vector just stored, so a caller can assign and use it in one expression.
     */
    static Vector setFields(PaymentScreen paymentSc, Vector vec) {
        return paymentSc.fields = vec;
    }

    static Vector getFields(PaymentScreen paymentSc) {
        return paymentSc.fields;
    }

    static Command getSignCommand(PaymentScreen paymentSc) {
        return paymentSc.signCommand;
    }

    static Command getBackCommand(PaymentScreen paymentSc) {
        return paymentSc.backCommand;
    }

    static Display getDisplay(PaymentScreen paymentSc) {
        return paymentSc.display;
    }

    /// Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type variable is unchecked, so the original throwable leaves unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
