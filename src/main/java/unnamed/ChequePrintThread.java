/*
 * Prints a cheque for an order on a background thread, so the UI stays responsive while the shared
 * PaynetMobile.printer works. It shows a placeholder form, then connects the printer and prints a
 * timestamp, the order's printable fields, any stored cheque text for the order id and a centered
 * closing line, then disconnects. It reads the order, field list, form, display and send command
 * only through OrderScreen's static accessors. Connection, I/O and security failures are reported
 * rather than thrown, and the send command is removed from the order form on every path.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Form;

final class ChequePrintThread extends Thread {
    private final OrderScreen orderSc;

    ChequePrintThread(OrderScreen orderSc) {
        this.orderSc = orderSc;
    }

    public final void run() {
        try {
            // The order form is shown again only on the success path. Failure paths pass the order
            // form to Alerts.showAlert or call the printer's showConnectionError instead.
            Form form = new Form("Printing..");
            OrderScreen.getDisplay(this.orderSc).setCurrent(form);
            PaynetMobile.printer.connect();
            PaynetMobile.printer.setMode((byte) 1);
            PaynetMobile.printer.printLine(FlagParameter.currentTimestamp(), false, false);

            int start;
            for (start = 0; start < OrderScreen.getFieldList(this.orderSc).size(); ++start) {
                final ResultField fld = (ResultField) OrderScreen.getFieldList(this.orderSc).elementAt(start);
                // Flag bit 4 marks a field as printable, and bit 2 picks the first boolean
                // argument of printLine. For example, flags 6 prints with true, flags 4 prints
                // with false, and flags 2 is skipped.
                if ((fld.getFlags() & 4) != 0) {
                    if ((fld.getFlags() & 2) != 0) {
                        PaynetMobile.printer.printLine(fld.getLabel() + ": " + fld.getValue(), true, false);
                    } else {
                        PaynetMobile.printer.printLine(fld.getLabel() + ": " + fld.getValue(), false, false);
                    }
                }
            }

            final String chequeInfo;
            // Extra cheque text is looked up by the order id boxed as an Integer. When no entry
            // exists, nothing is printed between the fields and the closing line.
            if ((chequeInfo = (String) PaynetMobile.chequeInfoList
                    .get(new Integer(OrderScreen.getOrder(this.orderSc).getId()))) != null) {
                PaynetMobile.printer.feedLine();
                PaynetMobile.printer.printText(chequeInfo);
                PaynetMobile.printer.feedLine();
            }

            PaynetMobile.printer.printCentered("Спасибо за покупку!", false, false);
            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.feedLine();

            try {
                // Waits half a second before disconnecting; an interrupt only cuts the wait short.
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
                ;
            }

            PaynetMobile.printer.disconnect();
            OrderScreen.getDisplay(this.orderSc).setCurrent(OrderScreen.getForm(this.orderSc));
        } catch (ConnectionNotFoundException e) {
            PaynetMobile.printer.showConnectionError();
        } catch (IOException io) {
            Alerts.showAlert(OrderScreen.getForm(this.orderSc), OrderScreen.getDisplay(this.orderSc), io.toString());
        } catch (SecurityException se) {
            Alerts.showAlert(OrderScreen.getForm(this.orderSc), OrderScreen.getDisplay(this.orderSc), se.toString());
        } finally {
            // Runs whether printing succeeded or failed, so the send command never survives a
            // print attempt.
            OrderScreen.getForm(this.orderSc).removeCommand(OrderScreen.getSendCommand(this.orderSc));
        }

    }
}
