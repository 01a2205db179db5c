/*
 * Runs printing flows end to end over BlueCove's emulated Bluetooth. Class setup starts an
 * emulator server in this JVM and a separate printer process that writes what it receives to a
 * temp file. Each test then drives the UI and waits for the expected text in that file. Tests set
 * configData.url to the printer's btspp URL directly or choose the device through the menus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midevex.PaynetMobile;

import java.io.File;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Printing on the printer stand-in, over BlueCove's emulated Bluetooth stack. */
public class PrinterTest extends TerminalTestSupport {
    static Process printer;
    static File printed;
    static String printerUrl;

    @BeforeClass
    public static void startPrinter() throws Exception {
        // A free port for the emulator's RMI registry, shared by this JVM and the printer process.
        String port = String.valueOf(freePort());
        String[] stack = {"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
            "-Dbluecove.emu.rmiRegistryPort=" + port};
        for (String property : stack) {
            // substring(2) drops the -D, so the same flags serve as system properties here and as
            // JVM options for the child.
            String[] pair = property.substring(2).split("=");
            System.setProperty(pair[0], pair[1]);
        }
        com.intel.bluetooth.emu.EmuServer.main(new String[] {"--port", port});
        printed = File.createTempFile("printed", ".log");
        File out = File.createTempFile("printer", ".out");
        // The child runs a single Java source file with the printed-log path as its argument; its
        // console goes to out, which is where the READY line is found.
        printer = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), stack[0], stack[1], stack[2],
                "stubs/PrinterStandIn.java", printed.getPath()).redirectErrorStream(true).redirectOutput(out).start();
        waitForLog(out, "READY ");
        // The regex keeps the first word after READY as the device address for the btspp URL on
        // channel 1.
        String address = read(out).replaceAll("(?s).*READY (\\w+).*", "$1");
        printerUrl = "btspp://" + address + ":1;authenticate=false;encrypt=false;master=false";
    }

    @AfterClass
    public static void stopPrinter() {
        printer.destroy();
    }

    @Test
    public void chosenPrinterAndPasswordOutlastRestarts() throws Exception {
        registerWithKeys();
        protectWithPassword("4321");
        waitFor("Avtorizatsiya");
        type("4321");
        press("Kirish");

        waitFor("Asosiy menyu");
        choose(3);
        waitFor("Konfiguratsiya");
        press("Printer");
        waitFor("Printer", "EmuDevice");
        choose(0);
        waitFor("Ma'lumot", "Printer tanlandi.");
        // Choosing the device stores its URL, which must equal the one built from the READY line.
        assertEquals(printerUrl, PaynetMobile.configData.url);

        restart();
        waitFor("Avtorizatsiya");
        type("4321");
        press("Kirish");
        waitFor("Asosiy menyu");
        assertEquals(printerUrl, PaynetMobile.configData.url);
    }

    @Test
    public void sealedOrderPrintsThePreReceiptThenTheReceipt() throws Exception {
        SalesTest.readyToSell();
        // receiptSigned = 1 turns the pre-receipt back on after readyToSell set it to 0.
        PaynetMobile.configData.receiptSigned = 1;
        PaynetMobile.configData.url = printerUrl;
        SalesTest.openBeelineOrder();
        // The send command appears only after the pre-receipt has printed, so it is absent here,
        // and Muhr is gone afterwards.
        assertFalse(hasCommand("Jo'natish"));
        type("901234567", "5000");
        press("Muhr");
        waitForLog(printed, "Dastlabki chek: Beeline to'lovi hali bajarilmagan\n");
        assertTrue(read(printed).contains("[bold] Beeline\n[bold] Beeline balans\nTelefon raqami: 901234567\n"
                + "Summa: 5000\nSMS xabarnoma: Ha\n"));

        waitFor("Xarid - Beeline balans");
        assertFalse(hasCommand("Muhr"));
        press("Jo'natish");
        waitFor("Xarid - Beeline balans", "Tranzaksiya: 1001");
        waitForLog(printed, "[bold] Tranzaksiya: 1001\nServis: Beeline balans\nTelefon raqami: 901234567\n");
        waitForLog(printed, "Beeline: balans bir daqiqada to'ldiriladi\n\n[centre] Спасибо за покупку!\n");
    }

    @Test
    public void reconciliationAndStatementSignaturesPrint() throws Exception {
        SalesTest.readyToSell();
        SalesTest.pay("5000");
        PaynetMobile.configData.url = printerUrl;

        choose(1);
        waitFor("Сверка", "Jami summa: 5000");
        press("Imzo");
        waitForLog(printed, "To'lovlar soni: 1\n[bold] Jami summa: 5000\n[centre] Rahmat sotib olindi!\n");
        waitFor("Сверка");
        // After a signature prints, the Imzo command is removed from the screen.
        assertFalse(hasCommand("Imzo"));
        press("Orqaga");

        waitFor("Asosiy menyu");
        choose(2);
        waitFor("Hisob");
        press("Bajarildi");
        waitFor("Hisob", "Jami: 5000");
        press("Imzo");
        // The date uses d.M.yyyy, with no leading zeros, taken from the machine's clock.
        waitForLog(printed, "[bold] Hisob sanaga: " + new java.text.SimpleDateFormat("d.M.yyyy").format(new java.util.Date())
                + "\n#1001 Beeline balans: 5000\nJami: 5000\n");
        waitFor("Hisob");
        assertFalse(hasCommand("Imzo"));
    }
}
