/*
 * Checks the payment reports that come from the server's payment records: the reconciliation after
 * two payments, and the statement for today and for another day.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StatementTest extends TerminalTestSupport {

    @Test
    public void reconciliationCountsThePaymentsAfterThePhrase() throws Exception {
        registerWithKeys();
        SalesTest.refreshCatalog();
        enterPhrase(1, "boshqa");
        enterPhrase(2, PHRASE);
        PaynetMobile.configData.receiptSigned = 0;
        // The server is new for each test and counts all of the terminal's payments, so only these
        // two are counted: 5000 + 7000 gives the count 2 and the total 12000 expected below.
        SalesTest.pay("5000");
        SalesTest.pay("7000");

        choose(1);
        waitFor("Сверка", "Tranzaktsiya so'nggi muvaffaqiyatli\n\n|Servis: Beeline balans\n"
                + "|To'lovlar soni: 2\n|Jami summa: 12000\n");
    }

    @Test
    public void statementListsThePaymentsOfTheDay() throws Exception {
        SalesTest.readyToSell();
        SalesTest.pay("5000");

        choose(2);
        waitFor("Hisob");
        press("Bajarildi");
        // The first payment on a new server is numbered 1001.
        waitFor("Hisob", "#1001 Beeline balans: 5000\n|Jami: 5000\n");
        press("Orqaga");
        waitFor("Asosiy menyu");
        choose(2);
        Form form = (Form) waitFor("Hisob");
        ((DateField) form.get(0)).setDate(new Date(System.currentTimeMillis() - 3 * 86400000L));
        press("Bajarildi");
        waitFor("Hisob", "|Jami: 0\n");
    }
}
