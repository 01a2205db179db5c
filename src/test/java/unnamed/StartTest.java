/*
 * JUnit scenarios of starting PaynetMobile: the registration form on a first start, a saved
 * password asked for on the next start, and leaving through the about box and the exit command.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midevex.PaynetMobile;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends TerminalTestSupport {

    @Test
    public void firstStartAsksForRegistration() throws Exception {
        waitFor("Ro'yhatdan o'tish");
    }

    @Test
    public void savedPasswordProtectsTheNextStart() throws Exception {
        registerWithKeys();
        protectWithPassword("4321");
        // the registration and the password are kept in one record
        RecordStore config = RecordStore.openRecordStore("config", false);
        assertEquals(1, config.getNumRecords());
        config.closeRecordStore();
        waitFor("Avtorizatsiya");
        // 1234 is also the PIN given at registration; here it is refused as a password, and OK on
        // the alert brings the authorisation form back.
        type("1234");
        press("Kirish");
        waitFor("Ma'lumot", "Parol noto'g'ri.");
        press("OK");
        waitFor("Avtorizatsiya");
        type("4321");
        press("Kirish");
        // The right password opens the main menu, which must be a List of five entries.
        assertEquals(5, ((List) waitFor("Asosiy menyu")).size());
    }

    @Test
    public void aboutAndExit() throws Exception {
        registerWithKeys();
        press("Dastur haqida");
        waitFor("About PaynetMobile");
        press("OK");
        waitFor("Asosiy menyu");
        press("Chiqish");
        // Polls every 100 ms, at most 50 times (about 5 seconds), until the emulator no longer
        // reports a PaynetMobile as its current MIDlet.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() instanceof PaynetMobile; i++) {
            Thread.sleep(100);
        }
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof PaynetMobile));
    }
}
