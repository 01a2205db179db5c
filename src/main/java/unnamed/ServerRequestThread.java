/*
 * Runs one request/response exchange with the server off the UI thread on behalf of an
 * OrderScreen. run shows a progress form, posts the packet built by the owner to
 * PaynetMobile.server, and lets the owner parse the reply; the reply type decides what is shown
 * next. Type 4 and type 106 replies carry a payload that is decrypted with the stored session key.
 * Every error path, including exceptions, puts the progress form on screen with the owner's back
 * command, and the connection is closed at the end in all cases.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * This is implemented as a separate thread so that applications
 * won't seem to hang.
 */
final class ServerRequestThread extends Thread {
    /**
     * All access to the owner's display, form, order and field list goes through OrderScreen's
     * static accessors with this reference.
     */
    private final OrderScreen owner;
    private final CommandListener listener;

    /**
     * The constructor requires the calling screen to provide itself so that
     * the thread can perform callbacks.
     *
     * @param parent    screen that started the request
     * @param listener  listener (delegate) for command handling
     */
    ServerRequestThread(OrderScreen parent, CommandListener listener) {
        this.owner = parent;
        this.listener = listener;
    }

    /**
     * Performs the HTTP request to deliver a command to the server and
     * handle the response.
     */
    public final void run() {
        // The progress form doubles as the error screen: error branches append a message to it and
        // add the back command, which listener then handles.
        Form result = new Form("Bog'lanmoqda...");
        result.setCommandListener(listener);
        OrderScreen.getDisplay(owner).setCurrent(result);
        HttpConnection c = null;

        //the following code handles the HTTP request/response cycle
        try {
            c = (HttpConnection) Connector.open(PaynetMobile.server);
            //1. set the request method and headers
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
            c.setRequestProperty("Content-Language", "en-US");

            //2. open the output stream and write the request packet
            Packet pkt = OrderScreen.buildPacket(owner);
            OrderScreen.sendPacket(owner, pkt, c.openOutputStream());

            //3. check the server response and handle it
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                Packet response = OrderScreen.readResponse(owner,
                        c.openInputStream());

                switch (response.getType()) {
                    case 4:
                        //list of service fields
                        SymmetricCipher cipher = new SymmetricCipher(
                                HexCodec.decode(
                                        PaynetMobile.keyStore.getSessionKey()));
                        byte[] payload = cipher.decrypt(response.getPayload());
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                payload);
                        DataInputStream dis = new DataInputStream(bais);
                        OrderScreen.getForm(owner).deleteAll();

                        // Payload layout: an int count, then for each entry two UTF strings of
                        // which only the second is kept as the label, a UTF value and an int flag
                        // word.
                        int serviceCount = dis.readInt();
                        String serviceCode;
                        String fieldName;
                        ResultField fieldItem = null;
                        // A new Vector replaces the owner's field list on every type 4 reply, so
                        // entries never accumulate across requests.
                        OrderScreen.setFieldList(owner, new Vector());

                        for (int i = 0; i < serviceCount; i++) {
                            fieldItem = new ResultField();
                            //the first string is skipped
                            serviceCode = dis.readUTF();
                            serviceCode = dis.readUTF();
                            fieldItem.setLabel(serviceCode);
                            fieldName = dis.readUTF();
                            fieldItem.setValue(fieldName);
                            int fieldFlag = dis.readInt();
                            fieldItem.setFlags(fieldFlag);
                            OrderScreen.getFieldList(owner).addElement(
                                    fieldItem);

                            //only items with flag 8 are shown on the form
                            if ((fieldItem.getFlags() & 0x08) != 0) {
                                OrderScreen.getForm(owner).append(
                                        fieldItem.getLabel() + ": "
                                                + fieldItem.getValue() + "\n");
                            }
                        }
                        // Every field, shown or not, is in the field list before the cheque step
                        // starts.
                        OrderScreen.startChequePrint(owner);
                        break;
                    case 100:
                        //program version must be updated
                        result.append("Xato: Dastur versiyasini yangilash kerak");
                        result.addCommand(OrderScreen.getBackCommand(owner));
                        OrderScreen.getDisplay(owner).setCurrent(result);
                        break;
                    case 103:
                        //invalid signature
                        result.append("Xato: Noto'g'ri imzo");
                        result.addCommand(OrderScreen.getBackCommand(owner));
                        OrderScreen.getDisplay(owner).setCurrent(result);
                        break;
                    case 106:
                        // cipher, payload, bais and dis were declared in the case 4 block and stay
                        // in scope here, so this branch only reassigns them; moving those
                        // declarations would stop this case from compiling.
                        cipher = new SymmetricCipher(HexCodec.decode(
                                PaynetMobile.keyStore.getSessionKey()));
                        payload = cipher.decrypt(response.getPayload());
                        bais = new ByteArrayInputStream(payload);
                        dis = new DataInputStream(bais);
                        OrderScreen.getForm(owner).deleteAll();
                        OrderScreen.getForm(owner).append(
                                "Servis: " + OrderScreen.getOrder(owner).getTitle() +
                                        "\n");

                        // The payload starts with one UTF string, which is appended below the
                        // service title before the form is shown.
                        String cardNumber = dis.readUTF();
                        OrderScreen.getForm(owner).append(cardNumber + "\n");

                        OrderScreen.getDisplay(owner).setCurrent(
                                OrderScreen.getForm(owner));
                        break;
                    case 105:
                        //general error
                        result.append("Xato: hammasi xato");
                        result.addCommand(OrderScreen.getBackCommand(owner));
                        OrderScreen.getDisplay(owner).setCurrent(result);
                        break;
                    // Any other response type leaves the progress form showing with no command
                    // added.
                    default:
                        break;
                }
            } else {
                result.append("HTTP error. Try again.");
                result.addCommand(OrderScreen.getBackCommand(owner));
                OrderScreen.getDisplay(owner).setCurrent(result);
            }
        } catch (Exception e) {
            result.append("Exception: " + e);
            result.addCommand(OrderScreen.getBackCommand(owner));
            OrderScreen.getDisplay(owner).setCurrent(result);
        } finally {
            // c stays null if Connector.open failed, so nothing is closed in that case. Close
            // errors are ignored so they cannot replace the result already shown.
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }
}
