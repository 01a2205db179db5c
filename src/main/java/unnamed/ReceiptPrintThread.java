/*
 * Prints the fields a PaymentScreen received, on the shared printer, from a background thread. It
 * connects, prints every field flagged for printing, then a centered closing line and two blank
 * lines. It waits a second, disconnects, removes the sign command and shows the result form again.
 * It relies on the screen's field list already being filled, which holds because the sign command
 * that starts this thread is added only after the fields are stored.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

final class ReceiptPrintThread extends Thread {
    private final PaymentScreen paySc;

    ReceiptPrintThread(PaymentScreen screen) {
        this.paySc = screen;
    }

    public final void run() {
        try {
            int start;

            PaynetMobile.printer.connect();
            PaynetMobile.printer.setMode((byte) 1);
            for (start = 0; start < PaymentScreen.getFields(this.paySc).size(); ++start) {
                ResultField field = (ResultField) PaymentScreen.getFields(this.paySc).elementAt(start);
                // Uses the same flag rules as the cheque printer: bit 4 selects the field, and bit
                // 2 sets printLine's first boolean.
                if ((field.getFlags() & 4) != 0) {
                    if ((field.getFlags() & 2) != 0) {
                        PaynetMobile.printer.printLine(field.getLabel() + ": " + field.getValue(), true, false);
                    } else {
                        PaynetMobile.printer.printLine(field.getLabel() + ": " + field.getValue(), false, false);
                    }
                }
            }

            PaynetMobile.printer.printCentered("Rahmat sotib olindi!", false, false);
            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.feedLine();

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedException) {
            }

            PaynetMobile.printer.disconnect();
            // The sign command is removed only on success, so after a failure it stays on the form
            // and printing can be started again.
            PaymentScreen.getResultForm(this.paySc).removeCommand(PaymentScreen.getSignCommand(this.paySc));
            PaymentScreen.getDisplay(this.paySc).setCurrent(PaymentScreen.getResultForm(this.paySc));
        } catch (ConnectionNotFoundException conn) {
            PaynetMobile.printer.showConnectionError();
        } catch (IOException io) {
            Alerts.showAlert(PaymentScreen.getResultForm(this.paySc), PaymentScreen.getDisplay(this.paySc), io.toString());
        } catch (Exception ex) {
            Alerts.showAlert(PaymentScreen.getResultForm(this.paySc), PaymentScreen.getDisplay(this.paySc), ex.toString());
        }

    }
}
