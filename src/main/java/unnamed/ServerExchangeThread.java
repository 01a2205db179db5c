/*
 * Performs one HTTP POST exchange for a PaymentScreen on a background thread. It sends a type-5
 * packet whose body is the configured id, reads the reply packet and writes the outcome to the
 * screen's result form. A type-5 reply is decrypted with the session key and parsed into a service
 * name and a list of ResultFields stored on the screen, after which the sign command is offered.
 * Other reply types show fixed messages or a decrypted server text. Any exception is shown on the
 * form, the connection is always closed, and the back command is added at the end in every case.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ServerExchangeThread extends Thread {
    private final PaymentScreen paySc;

    ServerExchangeThread(PaymentScreen screen) {
        this.paySc = screen;
    }

    public final void run() {
        HttpConnection connection = null;

        try {
            connection = (HttpConnection) Connector.open(PaynetMobile.server);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
            connection.setRequestProperty("Content-Language", "en-US");
            // The length starts at zero and is set once the body is known, because writePacket
            // writes this field exactly as given.
            Packet request = new Packet((short) 5, (byte) 1, (short) 0, null);
            byte[] body = PaymentScreen.buildRequestBody(this.paySc);
            request.setPayload(body);
            request.setLength((short) body.length);
            OutputStream out = connection.openOutputStream();
            // writePacket closes the output stream, so the request body is complete before the
            // response code is asked for.
            PaymentScreen.writePacket(this.paySc, request, out);
            // For any status other than 200, the form keeps its status line and only the back
            // command is added.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                // Clears the status line before any reply is shown.
                PaymentScreen.getResultForm(this.paySc).deleteAll();
                InputStream in = connection.openInputStream();
                // readPacket returns null for a truncated or unreadable reply. The switch below
                // then throws NullPointerException, which the catch shows on the form.
                Packet response = PaymentScreen.readPacket(this.paySc, in);
                // The session key is stored as hex text and decoded to raw bytes, which the byte[]
                // constructor uses as the AES key.
                SymmetricCipher cipher = new SymmetricCipher(HexCodec.decode(PaynetMobile.keyStore.getSessionKey()));
                byte[] plain;
                ByteArrayInputStream byteIn;
                DataInputStream dataIn;
                int serviceId;
                int fieldCount;
                String text;
                switch (response.getType()) {
                    case 5:
                        PaymentScreen.getResultForm(this.paySc).append("Tranzaktsiya so\'nggi muvaffaqiyatli\n\n");
                        plain = cipher.decrypt(response.getPayload());
                        byteIn = new ByteArrayInputStream(plain);
                        dataIn = new DataInputStream(byteIn);
                        // The decrypted payload holds the service id as a UTF string with a
                        // decimal number, then a four-byte field count, then for each field three
                        // UTF strings and an int of flags. A non-numeric id throws
                        // NumberFormatException, which ends up on the form.
                        serviceId = Integer.parseInt(dataIn.readUTF());
                        PaymentScreen.getResultForm(this.paySc)
                                .append("Servis: " + PaymentScreen.getServiceName(this.paySc, serviceId) + "\n");
                        fieldCount = dataIn.readInt();
                        // A fresh Vector replaces any earlier list before fields are added, so
                        // fields from an older reply are never mixed in.
                        PaymentScreen.setFields(this.paySc, new Vector());

                        for (int i = 0; i < fieldCount; ++i) {
                            ResultField field = new ResultField();
                            // the first string of each field is skipped
                            text = dataIn.readUTF();
                            field.setLabel(dataIn.readUTF());
                            text = dataIn.readUTF();
                            field.setValue(text);
                            int flags = dataIn.readInt();
                            field.setFlags(flags);
                            PaymentScreen.getFields(this.paySc).addElement(field);
                            // Flag bit 8 decides which fields are shown on screen, independently
                            // of bit 4, which the printers use.
                            if ((field.getFlags() & 8) != 0) {
                                PaymentScreen.getResultForm(this.paySc)
                                        .append(field.getLabel() + ": " + field.getValue() + "\n");
                            }
                        }

                        // Added only after every field is stored, so ReceiptPrintThread always
                        // finds a complete list.
                        PaymentScreen.getResultForm(this.paySc).addCommand(PaymentScreen.getSignCommand(this.paySc));
                        break;
                    case 100:
                        // Codes 100, 103 and 105 show fixed messages without reading the payload;
                        // any unlisted type leaves the form empty.
                        PaymentScreen.getResultForm(this.paySc).append("Xato: Dastur versiyasini yangilash kerak");
                        break;
                    case 103:
                        PaymentScreen.getResultForm(this.paySc).append("Xato: Noto\'g\'ri imzo");
                        break;
                    case 105:
                        PaymentScreen.getResultForm(this.paySc).append("Xato: hammasi xato");
                        break;
                    case 106:
                        plain = cipher.decrypt(response.getPayload());
                        byteIn = new ByteArrayInputStream(plain);
                        dataIn = new DataInputStream(byteIn);
                        // Type 106 shows one decrypted server string in place of anything already
                        // on the form.
                        PaymentScreen.getResultForm(this.paySc).deleteAll();
                        text = dataIn.readUTF();
                        PaymentScreen.getResultForm(this.paySc).append(text + "\n");
                }
            }
        } catch (Exception e) {
            PaymentScreen.getResultForm(this.paySc).append("Exception: " + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        // Reached after every path, including errors, so the user can always leave the screen.
        PaymentScreen.getResultForm(this.paySc).addCommand(PaymentScreen.getBackCommand(this.paySc));
    }
}
