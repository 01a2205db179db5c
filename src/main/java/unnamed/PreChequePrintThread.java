/*
 * Runs as its own thread: it connects to the printer and prints a timestamp, the order's label and
 * title, one line per form item and any pre-receipt text, then disconnects. Only after all of that
 * succeeds does it swap the seal command for the send command and show the form again. An order
 * can therefore be sent only once its pre-receipt is out, and any printer failure leaves the
 * commands as they were.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Prints the pre-receipt of an order, then lets the order be sent.
 */
final class PreChequePrintThread extends Thread {
    private final OrderScreen orderSc;

    PreChequePrintThread(OrderScreen orderSc) {
        this.orderSc = orderSc;
    }

    public final void run() {
        Form form = OrderScreen.getForm(this.orderSc);
        try {
            PaynetMobile.printer.connect();
            PaynetMobile.printer.setMode((byte) 1);
            PaynetMobile.printer.printLine(FlagParameter.currentTimestamp(), false, false);
            // The label and title lines pass true where the other lines pass false; in
            // PrinterTest's printed log those two lines carry the [bold] mark.
            PaynetMobile.printer.printLine(OrderScreen.getLabel(this.orderSc), true, false);
            PaynetMobile.printer.printLine(OrderScreen.getOrder(this.orderSc).getTitle(), true, false);

            Item[] items = OrderScreen.getItems(this.orderSc);
            // Each item takes its label from the service type's field at the same index; a null
            // item array prints no field lines.
            for (int i = 0; items != null && i < items.length; ++i) {
                String label = ((FormField) OrderScreen.getServiceType(this.orderSc).getFields().elementAt(i)).getLabel();
                if (items[i] instanceof TextField) {
                    PaynetMobile.printer.printLine(label + ": " + ((TextField) items[i]).getString(), false, false);
                } else if (items[i] instanceof DateField) {
                    // an optional date or time left empty prints as nothing, as the order sends it
                    Date date = ((DateField) items[i]).getDate();
                    PaynetMobile.printer.printLine(label + ": " + (date == null ? "" : date), false, false);
                } else if (items[i] instanceof ChoiceGroup && ((ChoiceGroup) items[i]).getSelectedIndex() >= 0) {
                    ChoiceGroup choice = (ChoiceGroup) items[i];
                    PaynetMobile.printer.printLine(label + ": " + choice.getString(choice.getSelectedIndex()), false, false);
                }
            }

            final String preChequeInfo;
            // The lookup key is the order id as an Integer, the same key the catalog's P lines are
            // stored under; with no text, no extra block is printed.
            if ((preChequeInfo = (String) PaynetMobile.preChequeInfoList
                    .get(new Integer(OrderScreen.getOrder(this.orderSc).getId()))) != null) {
                PaynetMobile.printer.feedLine();
                PaynetMobile.printer.printText(preChequeInfo);
            }

            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.disconnect();
            form.removeCommand(OrderScreen.getSealCommand(this.orderSc));
            form.addCommand(OrderScreen.getSendCommand(this.orderSc));
            OrderScreen.getDisplay(this.orderSc).setCurrent(form);
        } catch (ConnectionNotFoundException e) {
            PaynetMobile.printer.showConnectionError();
        } catch (IOException io) {
            Alerts.showAlert(form, OrderScreen.getDisplay(this.orderSc), io.toString());
        }
    }
}
