/*
 * Drives PaynetMobile in a headless MicroEmulator for the JUnit tests that extend this class.
 * Before each test, a payment server runs as a separate java process on a free local port. The
 * emulator is started once per JVM and is otherwise reset, with the MIDlet restarted, and
 * PaynetMobile.server is pointed at that port. Tests then act through the static helpers, which
 * read the current screen from MIDletBridge, fire commands on it as a user would, and poll until
 * an expected title and text appear. Every launched process is destroyed after each test.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midevex.PaynetMobile;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator against the payment server stand-in, started anew for each
 * test, and presses the commands a user would.
 */
public abstract class TerminalTestSupport {
    /**
     * The key phrase typed by registerWithKeys; tests that give the phrase again must use the same
     * value.
     */
    static final String PHRASE = "kalit1";
    /**
     * This is static so that the static launch can record processes; stopProcesses empties it
     * after every test.
     */
    static final List<Process> processes = new ArrayList<>();
    File serverLog;

    static int freePort() throws Exception {
        // Binding port 0 lets the OS pick an unused port. The socket is closed on return so that
        // the server process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Process launch(File log, String... command) throws Exception {
        // Output and errors share one file, which waitForLog reads.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        processes.add(process);
        return process;
    }

    static String read(File log) throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    static void waitForLog(File log, String text) throws Exception {
        // Polls every 100 ms for at most 600 rounds, about 60 seconds. The failing assertion shows
        // the whole log.
        for (int i = 0; i < 600 && !read(log).contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(log), read(log).contains(text));
    }

    /** A fresh stand-in server, a device with empty record stores and the MIDlet started on it. */
    @Before
    public void startTerminal() throws Exception {
        int port = freePort();
        serverLog = File.createTempFile("server", ".log");
        // Runs the server source file with only a port, so it reads its data from stubs and keeps
        // state in memory. Each test therefore starts with no terminal registered, no payments,
        // and the transaction counter at 1001.
        launch(serverLog, "java", "stubs/PaymentServer.java", String.valueOf(port));
        // The server prints LISTENING only after its HTTP server has started.
        waitForLog(serverLog, "LISTENING");
        // The emulator is started once per JVM. Later tests reuse it after clearing the record
        // stores and the static PaynetMobile fields that an earlier test may have filled.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.midevex.PaynetMobile"});
        } else {
            MIDletBridge.getRecordStoreManager().deleteStores();
            PaynetMobile.categoryList.removeAllElements();
            PaynetMobile.printer = null;
            restart();
        }
        // This is set after the start, so it replaces both what the start assigned and the
        // previous test's address that restart put back.
        PaynetMobile.server = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void stopProcesses() {
        for (Process process : processes) {
            // Killing the server here means the next test's server begins with empty state.
            process.destroy();
        }
        processes.clear();
    }

    /** Starts the MIDlet again on the same record stores, with the key store a new VM would have. */
    static void restart() throws Exception {
        // The value read before the start is written back after it, so the start cannot change the
        // address a test is already using.
        String server = PaynetMobile.server;
        // KeyManager's static instance outlives a test within the JVM. It is set to null by
        // reflection before getInstance is called, and the result goes to PaynetMobile.keyStore.
        Field instance = KeyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PaynetMobile.keyStore = KeyManager.getInstance();
        // Starts a new PaynetMobile through MicroEmulator's Common.startMidlet, reached by
        // reflection, with the current MIDletAccess and on the record stores already present.
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), PaynetMobile.class, MIDletBridge.getMIDletAccess());
        PaynetMobile.server = server;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the screen shown has the given title. */
    static Displayable waitFor(String title) throws Exception {
        return waitFor(title, "");
    }

    /** Waits until the screen shown has the given title and contains the given text. */
    static Displayable waitFor(String title, String text) throws Exception {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds. An empty text matches any
        // screen with the title.
        for (int i = 0; i < 300; i++) {
            Displayable current = display().getCurrent();
            if (current != null && title.equals(current.getTitle()) && text(current).contains(text)) {
                return current;
            }
            Thread.sleep(100);
        }
        fail("not shown: " + title + " " + text + "; shown: " + text(display().getCurrent()));
        return null;
    }

    static String text(Displayable screen) {
        // Builds title|part|part…, where a missing screen gives "null". Each part is the alert
        // text, a StringItem's text, another item's label, or a choice entry. For example, a Form
        // titled Hisob with StringItems "#1001 Beeline balans: 5000\n" and "Jami: 5000\n" yields
        // Hisob|#1001 Beeline balans: 5000\n|Jami: 5000\n, the form StatementTest matches.
        StringBuilder text = new StringBuilder(String.valueOf(screen == null ? null : screen.getTitle()));
        if (screen instanceof Alert) {
            text.append('|').append(((Alert) screen).getString());
        } else if (screen instanceof Form) {
            for (int i = 0; i < ((Form) screen).size(); i++) {
                Item item = ((Form) screen).get(i);
                text.append('|').append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel());
            }
        } else if (screen instanceof Choice) {
            for (int i = 0; i < ((Choice) screen).size(); i++) {
                text.append('|').append(((Choice) screen).getString(i));
            }
        }
        return text.toString();
    }

    static boolean hasCommand(String label) {
        // Looks through the commands the emulator UI holds for the current screen, comparing
        // labels exactly.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    static void press(String label) throws Exception {
        // The screen is read once before the search, so the command goes to the screen it was
        // found on. Only the first command with that label fires, and a missing label fails the
        // test with the screen's text.
        Displayable current = display().getCurrent();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current);
                return;
            }
        }
        fail("no command " + label + " on " + text(current));
    }

    /** Chooses entry index of the list shown. */
    static void choose(int index) {
        // The current screen must be a List, or the cast throws. Selecting the entry and then
        // sending SELECT_COMMAND lets the MIDlet's listener see it as chosen.
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) display().getCurrent();
        list.setSelectedIndex(index, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** Types into the text fields of the form shown, in order. */
    static void type(String... values) {
        Form form = (Form) display().getCurrent();
        // i walks the form items and v walks the values. Items that are not TextFields are
        // skipped, extra values are dropped, and fields past the last value keep their text. For
        // example, type("1001", "1234") on a form of TextField, StringItem, TextField fills the
        // two text fields.
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
    }

    static void register(String paynetId, String pin) throws Exception {
        waitFor("Ro'yhatdan o'tish");
        // The id and the PIN go into the first two text fields, in that order.
        type(paynetId, pin);
        press("Jo'natish");
        waitFor("Natijalar");
    }

    /** Registers terminal 1001 and generates its keys under PHRASE, ending on the main menu. */
    static void registerWithKeys() throws Exception {
        register("1001", "1234");
        // After the Natijalar screen, OK leads to the Kalitlar form, whose first text field gets
        // PHRASE.
        press("OK");
        waitFor("Kalitlar");
        type(PHRASE);
        press("OK");
        waitFor("Asosiy menyu");
    }

    /** Goes back to the main menu from the screens of a sale. */
    static void backToMenu() throws Exception {
        // Presses Orqaga up to ten times, 200 ms apart, until the title is Asosiy menyu. press
        // fails if a screen on the way lacks that command, and the final waitFor fails if ten
        // presses were not enough.
        for (int i = 0; i < 10 && !"Asosiy menyu".equals(display().getCurrent().getTitle()); i++) {
            press("Orqaga");
            Thread.sleep(200);
        }
        waitFor("Asosiy menyu");
    }

    /** Saves a password with protection in Configuration, and starts the MIDlet again. */
    static void protectWithPassword(String password) throws Exception {
        // Main menu entry index 3 opens the Konfiguratsiya form. The password goes into its first
        // text field, and the ChoiceGroup at item 1 gets its first option.
        choose(3);
        Form config = (Form) waitFor("Konfiguratsiya");
        type(password);
        ((ChoiceGroup) config.get(1)).setSelectedIndex(0, true);
        press("Saqlash");
        waitFor("Ma'lumot", "Konfiguratsiya saqlandi");
        // The MIDlet is started again on the same record stores, so the next screen is the one a
        // start with the saved configuration shows.
        restart();
    }

    /** Opens main menu entry 2 or 3 and gives the key phrase there. */
    static void enterPhrase(int entry, String phrase) throws Exception {
        waitFor("Asosiy menyu");
        choose(entry);
        waitFor("Кодовая фраза");
        type(phrase);
        press("OK");
        waitFor("Asosiy menyu");
    }
}
