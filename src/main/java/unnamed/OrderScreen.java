package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Screen for entering additional order details and managing order fields.
 * <p>
 * Constructs a form from a {@link ServiceType}'s fields, allows input,
 * and provides commands to go back, send the order or seal it.
 */
public final class OrderScreen implements CommandListener {
    private Form form;
    private Item[] items;
    private Service order;
    private String label;
    private ServiceType serviceType;

    private Command sendCommand = new Command("Jo'natish", Command.OK, 1);
    private Command backCommand = new Command("Orqaga", Command.BACK, 1);
    private Command sealCommand = new Command("Muhr", Command.ITEM, 1);

    private Displayable previousDisplayable = null;
    private Display display = null;
    private Vector fieldList = null;

    /**
     * Constructs an OrderScreen.
     *
     * @param previous   previous Displayable to return to
     * @param display    the Display instance
     * @param order      the current order record
     * @param serviceType the ServiceType containing field definitions
     * @param label      additional label
     */
    public OrderScreen(final Displayable previous,
                       final Display display,
                       final Service order,
                       final ServiceType serviceType,
                       final String label) {
        this.order = order;
        this.label = label;
        this.previousDisplayable = previous;
        this.display = display;
        this.serviceType = serviceType;
        this.form = new Form(new StringBuffer()
                .append("Xarid - ")
                .append(order.getTitle())
                .toString());
    }

    /**
     * Builds the form UI from field definitions, adds commands, and shows it.
     */
    public void buildForm() {
        if (serviceType.getFields() != null) {
            int fieldCount = serviceType.getFields().size();
            // items has one slot per field definition, including disabled ones, so items[i] always
            // matches element i of the field list. Disabled fields and unknown type codes leave
            // their slot null, and only the items built are appended to the form.
            items = new Item[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                FormField field = (FormField) serviceType.getFields().elementAt(i);
                if (field.isEnabled()) {
                    if ("D".equals(field.getType())) {
                        items[i] = new DateField(field.getLabel(), DateField.DATE);
                    } else if ("T".equals(field.getType())) {
                        items[i] = new DateField(field.getLabel(), DateField.TIME);
                    } else if ("N".equals(field.getType())) {
                        items[i] = new TextField(field.getLabel(), null,
                                field.getMaxLength(), TextField.NUMERIC);
                    } else if ("C".equals(field.getType())) {
                        items[i] = new TextField(field.getLabel(), null,
                                field.getMaxLength(), TextField.ANY);
                    } else if ("M".equals(field.getType())) {
                        items[i] = new ChoiceGroup(field.getLabel(),
                                ChoiceGroup.MULTIPLE);
                    } else if ("E".equals(field.getType())) {
                        // buildPacket sends whether the first of these is selected
                        items[i] = new ChoiceGroup(field.getLabel(),
                                ChoiceGroup.EXCLUSIVE, new String[] {"Ha", "Yo'q"}, null);
                    }
                }
                if (items[i] != null) {
                    form.append(items[i]);
                }
            }
        }
        form.addCommand(backCommand);
        // The form gets either the seal command or the send command, never both. Seal appears only
        // when receiptSigned is 1 and fields exist.
        if (PaynetMobile.configData.receiptSigned == 1 && serviceType.getFields() != null) {
            form.addCommand(sealCommand);
        } else {
            form.addCommand(sendCommand);
        }
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Handles button commands: back, seal, or send.
     *
     * @param cmd the Command triggered
     * @param d   the Displayable where the command was issued
     */
    public void commandAction(final Command cmd, final Displayable d) {
        if (cmd == backCommand) {
            // Back from the form leaves this screen. Back from any other screen that uses this
            // listener returns to the form.
            if (d == form) {
                display.setCurrent(previousDisplayable);
            } else {
                display.setCurrent(form);
            }
        } else if (cmd == sealCommand) {
            if (PaynetMobile.printer == null) {
                // The printer is created once and shared. Later screens reuse it with the form and
                // display it was first given.
                PaynetMobile.printer = new BluetoothPrinter(form, display);
            }
            Form progressForm = new Form("Muhr");
            // The progress form replaces the order form before the print thread starts, so its
            // commands cannot be pressed again meanwhile.
            display.setCurrent(progressForm);
            PreChequePrintThread printThread =
                    new PreChequePrintThread(OrderScreen.this);
            printThread.start();
        } else if (cmd == sendCommand) {
            // Fields are validated before the key phrase is checked, so the user completes the
            // form before being asked for the phrase.
            if (!validateFields()) {
                Alerts.showAlert(form, display, "Maydon to'liq to'ldirilmagan!");
                return;
            }
            // Without a stored key phrase nothing is sent. The phrase screen returns to the form,
            // and the user must press send again.
            if (!PaynetMobile.keyStore.isLoaded()) {
                KeyPhraseScreen keyScreen = new KeyPhraseScreen(
                        "\u041a\u043e\u0434\u043e\u0432\u0430\u044f \u0444\u0440\u0430\u0437\u0430",
                        display, form);
                keyScreen.show();
                return;
            }
            ServerRequestThread requestThread =
                    new ServerRequestThread(OrderScreen.this, OrderScreen.this);
            // The request runs on its own thread, off the UI event thread.
            requestThread.start();
        }
    }

    /**
     * Reads a Packet from an InputStream and closes the stream.
     *
     * @param stream InputStream to read packet data from
     * @return Packet read or null on error
     */
    private static Packet readPacket(InputStream stream) {
        Packet packet = null;
        try {
            DataInputStream in = new DataInputStream(stream);
            // Wire layout: a 2-byte type, a 1-byte flag, a 2-byte unsigned length, then that many
            // payload bytes. A short stream raises EOFException, and the method returns null.
            short type = in.readShort();
            byte flags = in.readByte();
            short len = in.readShort();
            byte[] payload = new byte[len & 0xFFFF];
            in.readFully(payload);
            packet = new Packet(type, flags, len, payload);
        } catch (IOException e) {
            // ignore
        } finally {
            // The stream is closed on every path, so the caller must not reuse it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return packet;
    }

    /**
     * Validates that all required enabled fields have values.
     *
     * @return true if all required fields filled; false otherwise
     */
    private boolean validateFields() {
        boolean allValid = true;
        // With no items built, there is nothing to check and the form counts as valid.
        if (items == null) {
            return allValid;
        }
        for (int i = 0; i < items.length; i++) {
            FormField field = (FormField) serviceType.getFields().elementAt(i);
            if (field.isEnabled() && field.isRequired()) {
                boolean empty = false;
                // Only date, time and text fields are checked. Choice fields are never treated as
                // empty.
                if ("D".equals(field.getType()) || "T".equals(field.getType())) {
                    empty = ((DateField) items[i]).getDate() == null;
                } else if ("N".equals(field.getType()) || "C".equals(field.getType())) {
                    String text = ((TextField) items[i]).getString();
                    // Text made only of whitespace counts as empty.
                    empty = (text == null || text.trim().length() == 0);
                }
                if (empty) {
                    allValid = false;
                }
            }
        }
        return allValid;
    }

    /**
     * Builds an OrderScreen-specific request packet.
     *
     * @param screen OrderScreen instance
     * @return Packet to send
     */
    static Packet buildPacket(final OrderScreen screen) {
        // The packet starts with type 4, flag 1 and no payload. Length and payload are filled once
        // the body is serialized.
        Packet packet = new Packet((short)4, (byte)1, (short)0, null);
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bufferStream);
        try {
            // The body holds the service id and the service type code as UTF strings, an int count,
            // then a name and a value for each enabled field.
            out.writeUTF("" + screen.order.getId());
            out.writeUTF("" + screen.serviceType.getCode());
            if (screen.items != null) {
                out.writeInt(screen.items.length);
                for (int i = 0; i < screen.items.length; i++) {
                    FormField field = (FormField) screen.serviceType.getFields().elementAt(i);
                    if (field.isEnabled()) {
                        out.writeUTF(field.getName());
                        if ("D".equals(field.getType()) || "T".equals(field.getType())) {
                            // an optional date or time left empty is sent as an empty string
                            Date date = ((DateField)screen.items[i]).getDate();
                            out.writeUTF(date == null ? "" : date.toString());
                        } else if ("N".equals(field.getType()) || "C".equals(field.getType())) {
                            out.writeUTF(((TextField)screen.items[i]).getString());
                        } else if ("E".equals(field.getType())) {
                            // For an exclusive choice, only whether the first option is selected
                            // is sent.
                            out.writeBoolean(((ChoiceGroup)screen.items[i]).isSelected(0));
                        } else if ("M".equals(field.getType())) {
                            // A multiple choice sends its selected options, each ended by a comma.
                            ChoiceGroup choice = (ChoiceGroup)screen.items[i];
                            StringBuffer selected = new StringBuffer();
                            for (int c = 0; c < choice.size(); c++) {
                                if (choice.isSelected(c)) {
                                    selected.append(choice.getString(c)).append(',');
                                }
                            }
                            out.writeUTF(selected.toString());
                        }
                    }
                }
            } else {
                out.writeInt(0);
            }
            byte[] data = bufferStream.toByteArray();
            // Length and payload are set together, so the header agrees with the bytes.
            packet.setLength((short)data.length);
            packet.setPayload(data);
        } catch (IOException e) {
            // Writes into a byte array do not fail for I/O reasons. writeUTF can still throw
            // UTFDataFormatException for a string whose encoding exceeds 65535 bytes, and that
            // passes through unchecked.
            throw rethrowUnchecked(e);
        }
        return packet;
    }

    /**
     * Sends a Packet over the given OutputStream with encryption and signature,
     * then closes the stream.
     *
     * @param screen OrderScreen instance
     * @param packet Packet to send
     * @param out    OutputStream connected to the server
     */
    static void sendPacket(final OrderScreen screen,
                           final Packet packet,
                           final OutputStream out) {
        try {
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            DataOutputStream bufferOut = new DataOutputStream(bufferStream);
            // Frame layout: type, flag, a 2-byte body length, then the body. The body is the
            // client id, hex ciphertext and hex signature, each as a UTF string.
            bufferOut.writeShort(packet.getType());
            bufferOut.writeByte(packet.getFlags());
            byte[] rawPayload = packet.getPayload();

            ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
            DataOutputStream payloadOut = new DataOutputStream(payloadStream);

            // Encrypt payload
            SymmetricCipher cipher = new SymmetricCipher(HexCodec.decode(
                    PaynetMobile.keyStore.getSessionKey()));
            // The cipher is keyed with the session key's bytes, decoded from its hex.
            String encryptedHex = new String(HexCodec.encode(
                    cipher.encrypt(rawPayload)));

            // Sign payload
            String signedHex = new String(HexCodec.encode(
                    HashedCipher.signData(rawPayload)));

            // The signature is taken over the raw, unencrypted payload, so it has to be checked
            // against the decrypted bytes.
            payloadOut.writeUTF(PaynetMobile.configData.paynetId);
            payloadOut.writeUTF(encryptedHex);
            payloadOut.writeUTF(signedHex);

            byte[] finalPayload = payloadStream.toByteArray();
            bufferOut.writeShort((short)finalPayload.length);
            bufferOut.write(finalPayload);
            // The frame is written in one call only after it is fully assembled, so the length
            // prefix matches the body.
            out.write(bufferStream.toByteArray());
        } catch (Exception e) {
            // Any failure is only printed. The caller gets no signal, and the stream is still
            // closed below.
            System.out.println(new StringBuffer()
                    .append("Exception: ")
                    .append(e)
                    .toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Reads a response Packet from the server.
     *
     * @param screen OrderScreen instance
     * @param in     InputStream to read from
     * @return Packet read from the server
     */
    static Packet readResponse(final OrderScreen screen,
                               final InputStream in) {
        return OrderScreen.readPacket(in);
    }

    // --- Accessors for private fields ---

    static Form getForm(final OrderScreen screen) {
        return screen.form;
    }

    static Display getDisplay(final OrderScreen screen) {
        return screen.display;
    }

    static Vector setFieldList(final OrderScreen screen,
                               final Vector list) {
        screen.fieldList = list;
        return screen.fieldList;
    }

    static Vector getFieldList(final OrderScreen screen) {
        return screen.fieldList;
    }

    static void startChequePrint(final OrderScreen screen) {
        if (PaynetMobile.printer == null) {
            PaynetMobile.printer = new BluetoothPrinter(screen.form, screen.display);
        }
        ChequePrintThread thread =
                new ChequePrintThread(screen);
        thread.start();
    }

    static Command getBackCommand(final OrderScreen screen) {
        return screen.backCommand;
    }

    static Service getOrder(final OrderScreen screen) {
        return screen.order;
    }

    static String getLabel(final OrderScreen screen) {
        return screen.label;
    }

    static Item[] getItems(final OrderScreen screen) {
        return screen.items;
    }

    static ServiceType getServiceType(final OrderScreen screen) {
        return screen.serviceType;
    }

    static Command getSealCommand(final OrderScreen screen) {
        return screen.sealCommand;
    }

    static Command getSendCommand(final OrderScreen screen) {
        return screen.sendCommand;
    }

    // Rethrows a checked exception without declaring or wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw".
        throw (T) thrown;
    }
}
