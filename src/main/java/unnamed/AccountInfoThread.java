/*
 * Runs on its own thread to fetch one day's statement. It posts a type 6 request, with
 * StatementScreen.buildSignatureData as its payload, over HTTP to the configured server and reads
 * the reply packet. It then fills the screen's form with either the decrypted statement lines or
 * an error message. The reply type is also stored on the screen through setStatusCode. Every path
 * ends by adding a back command, and only a type 6 reply adds the sign command.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

/**
 * Downloads the statement of the chosen day onto the statement form.
 */
final class AccountInfoThread extends Thread {
    private final StatementScreen screen;

    AccountInfoThread(StatementScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The form is fetched before the try so that the catch block and the closing back command
        // can always append to it.
        Form form = StatementScreen.getForm(this.screen);
        HttpConnection connection = null;

        try {
            connection = (HttpConnection) Connector.open(PaynetMobile.server);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
            connection.setRequestProperty("Content-Language", "en-US");
            byte[] body = StatementScreen.buildSignatureData(this.screen);
            // Type 6 and flags 1, with the signature data as payload; the payload length travels
            // as a short.
            Packet request = new Packet((short) 6, (byte) 1, (short) body.length, body);
            StatementScreen.writePacket(this.screen, request, connection.openOutputStream());
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                Packet response = StatementScreen.receivePacket(this.screen, connection.openInputStream());
                // The status is recorded before the switch, so it holds the reply type for error
                // codes and for types the switch ignores as well.
                StatementScreen.setStatusCode(this.screen, response.getType());
                // The session key is kept in the key store as hex and is decoded to raw bytes
                // here; this runs for every OK reply, including those whose payload is never
                // decrypted.
                SymmetricCipher cipher = new SymmetricCipher(HexCodec.decode(PaynetMobile.keyStore.getSessionKey()));
                DataInputStream dataIn;
                switch (response.getType()) {
                    case 6:
                        dataIn = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(response.getPayload())));
                        // The decrypted payload is a line count followed, for each line, by three
                        // UTF strings and an int of flags.
                        int lineCount = dataIn.readInt();
                        for (int i = 0; i < lineCount; ++i) {
                            // the first string of each line is skipped
                            dataIn.readUTF();
                            String label = dataIn.readUTF();
                            String value = dataIn.readUTF();
                            // A line is shown only when its flag int has the 8 bit set; for
                            // example, flags 12 shows the line as "label: value" and flags 4 hides
                            // it.
                            if ((dataIn.readInt() & 8) != 0) {
                                form.append(label + ": " + value + "\n");
                            }
                        }

                        // The sign command is offered only after a statement has been listed.
                        form.addCommand(StatementScreen.getSignCommand(this.screen));
                        break;
                    case 100:
                        form.append("Xato: Dastur versiyasini yangilash kerak");
                        break;
                    case 103:
                        form.append("Xato: Noto\'g\'ri imzo");
                        break;
                    case 105:
                        form.append("Xato: hammasi xato");
                        break;
                    case 106:
                        dataIn = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(response.getPayload())));
                        // Type 106 carries an encrypted message that is shown as it stands; reply
                        // types not listed in the switch add nothing to the form.
                        form.append(dataIn.readUTF() + "\n");
                }
            } else {
                form.append("HTTP error. Try again.");
            }
        } catch (Exception e) {
            // Any failure, such as a decrypt error or a payload shorter than its count promises,
            // is shown on the form as text instead of being rethrown.
            form.append("Exception: " + e);
        } finally {
            if (connection != null) {
                try {
                    // Close errors are swallowed, so the result already on the form stays as it
                    // is.
                    connection.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }

        // This sits after the finally block, so every path, including failures, ends with a way
        // back.
        form.addCommand(StatementScreen.getBackCommand(this.screen));
    }
}
