/*
 * Drives sales through the emulated UI. Static helpers register the terminal, download the catalog
 * and open order forms, and PrinterTest reuses them. The tests check that the catalog is kept
 * across restarts, that a completed order is logged, and two refusals: one for a bad amount and
 * one for a signature made with keys the server never got.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midevex.PaynetMobile;

import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SalesTest extends TerminalTestSupport {

    /** Downloads the catalog in Configuration and returns to the main menu. */
    static void refreshCatalog() throws Exception {
        // Item 3 of the main menu is Konfiguratsiya; every helper assumes the main menu is showing
        // when it is called.
        choose(3);
        waitFor("Konfiguratsiya");
        press("Yangilash");
        waitFor("Yangilandi", "Konfiguratsiya yangilandi.");
        press("Orqaga");
        waitFor("Konfiguratsiya");
        press("Chiqish");
        waitFor("Asosiy menyu");
    }

    /** A registered terminal with its catalog and key phrase, printing no pre-receipt. */
    static void readyToSell() throws Exception {
        registerWithKeys();
        refreshCatalog();
        enterPhrase(1, PHRASE);
        PaynetMobile.configData.receiptSigned = 0;
    }

    /** Chooses Sales on the main menu, the given category, and the first service of its first vendor. */
    static void openOrder(int category, String vendor) throws Exception {
        // category is an index into the category list, and vendor is the title expected on the
        // service screen of its first vendor.
        choose(0);
        waitFor("Kategoriya");
        choose(category);
        waitFor("Поставщики");
        choose(0);
        waitFor("Xizmatlar - " + vendor);
        choose(0);
    }

    /** Opens the order form of the first service of the first vendor of the first category. */
    static void openBeelineOrder() throws Exception {
        openOrder(0, "Beeline");
        waitFor("Xarid - Beeline balans", "Telefon raqami|Summa|SMS xabarnoma");
    }

    /** Pays a Beeline order on the main menu's Sales, and returns to the main menu. */
    static void pay(String amount) throws Exception {
        openBeelineOrder();
        type("901234567", amount);
        press("Jo'natish");
        // With no printer chosen, the receipt print fails first, and its alert must be dismissed
        // before the result shows.
        waitFor("Ma'lumot", "Printer ulanmadi");
        press("OK");
        waitFor("Xarid - Beeline balans", "Tranzaksiya");
        backToMenu();
    }

    @Test
    public void refreshedCatalogIsKeptForTheNextStart() throws Exception {
        registerWithKeys();
        choose(3);
        waitFor("Konfiguratsiya");
        press("Yangilash");
        waitFor("Yangilandi", "CategoryForm: 2\nVendor: 3\nService: 4\n");

        // Clearing the lists by hand before the restart means the counts below can only come from
        // the record store.
        PaynetMobile.categoryList.removeAllElements();
        PaynetMobile.vendorList.removeAllElements();
        PaynetMobile.serviceList.removeAllElements();
        PaynetMobile.serviceTypeList.clear();
        restart();
        waitFor("Asosiy menyu");
        assertEquals(2, PaynetMobile.categoryList.size());
        assertEquals(3, PaynetMobile.vendorList.size());
        assertEquals(4, PaynetMobile.serviceList.size());
        // Service type 2 must hold all six of its F lines, including the disabled one that the
        // form leaves out.
        assertEquals(6, ((ServiceType) PaynetMobile.serviceTypeList.get(new Integer(2))).getFields().size());
    }

    @Test
    public void paidOrderShowsTheServerLinesOnce() throws Exception {
        readyToSell();
        openOrder(1, "Toshkentshahargaz");
        // the disabled field "promo" of type 2 is left out of the form
        Form form = (Form) waitFor("Xarid - Gaz to'lovi", "|Hisob raqami|Summa|Qo'shimcha|");
        assertEquals(5, form.size());
        // Sending the form while it is still empty must be refused with an alert.
        press("Jo'natish");
        waitFor("Ma'lumot", "Maydon to'liq to'ldirilmagan!");
        press("OK");
        waitFor("Xarid - Gaz to'lovi");
        type("12345678", "5000");
        // the optional time is left empty
        DateField date = (DateField) form.get(3);
        date.setDate(new Date());
        press("Jo'natish");

        // no printer is chosen, so the receipt ends in the connection error
        waitFor("Ma'lumot", "Printer ulanmadi");
        waitFor("Xarid - Gaz to'lovi", "Tranzaksiya: 1001\n|Servis: Gaz to'lovi\n|Hisob raqami: 12345678");
        assertFalse(hasCommand("Jo'natish"));
        // The expected log line lists amount twice, so both copies must be 5000.
        assertTrue(read(serverLog).contains("ORDER 1001 txn=1001 service=201 amount=5000 account=12345678 amount=5000"
                + " extras= date=" + date.getDate() + " time=\n"));
    }

    @Test
    public void refusedOrdersShowWhy() throws Exception {
        readyToSell();
        openBeelineOrder();
        type("901234567", "0");
        press("Jo'natish");
        // An amount of 0 comes back as a refusal shown on the same form.
        waitFor("Xarid - Beeline balans", "Servis: Beeline balans\n|Summa noto'g'ri: 0");

        press("Orqaga");
        waitFor("Xizmatlar - Beeline");
        choose(0);
        waitFor("Xarid - Beeline balans", "Telefon raqami");
        type("901234567", "5000");
        // keys the server was never given sign differently
        PaynetMobile.keyStore.generateParams();
        press("Jo'natish");
        waitFor("Bog'lanmoqda...", "Xato: Noto'g'ri imzo");
        assertFalse(read(serverLog).contains("ORDER"));
    }
}
