/*
 * Prints the statement that AccountInfoThread put on the form, using the Bluetooth printer. It
 * prints a bold header with the date chosen on the screen, then every StringItem of the form as a
 * trimmed line, then two blank feeds. After a full print it removes the sign command and shows the
 * form again.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Prints the statement shown on the statement form, with its date.
 */
final class AccountPrintThread extends Thread {
    private final StatementScreen screen;

    AccountPrintThread(StatementScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        Form form = StatementScreen.getForm(this.screen);
        try {
            PaynetMobile.printer.connect();
            PaynetMobile.printer.setMode((byte) 1);
            Calendar day = Calendar.getInstance();
            day.setTime(StatementScreen.getDateField(this.screen).getDate());
            // Calendar months count from 0, hence the +1, and no leading zeros are added; day 5 of
            // month index 2 prints as "5.3." followed by the year.
            PaynetMobile.printer.printLine("Hisob sanaga: " + day.get(Calendar.DAY_OF_MONTH) + "."
                    + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.YEAR), true, false);
            for (int i = 0; i < form.size(); ++i) {
                // Strings appended with Form.append become StringItems, so the statement lines are
                // printed and other item types are skipped.
                if (form.get(i) instanceof StringItem) {
                    PaynetMobile.printer.printLine(((StringItem) form.get(i)).getText().trim(), false, false);
                }
            }

            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.feedLine();
            PaynetMobile.printer.disconnect();
            form.removeCommand(StatementScreen.getSignCommand(this.screen));
            StatementScreen.getDisplay(this.screen).setCurrent(form);
        } catch (ConnectionNotFoundException e) {
            // Thrown by connect when no printer has been chosen; the printer shows its own alert
            // for this case.
            PaynetMobile.printer.showConnectionError();
        } catch (IOException io) {
            // Any other I/O failure is shown in an alert over the form.
            Alerts.showAlert(form, StatementScreen.getDisplay(this.screen), io.toString());
        }
    }
}
