/*
 * Covers registration and key setup through the emulated UI. Empty or wrong credentials are
 * refused, and registering an already registered terminal again is refused. Generated keys survive
 * restarts behind the key phrase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midevex.PaynetMobile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RegistrationTest extends TerminalTestSupport {

    @Test
    public void registersOnceWithTheRightPin() throws Exception {
        waitFor("Ro'yhatdan o'tish");
        type("1001", "");
        press("Jo'natish");
        waitFor("Ma'lumot", "Paynet ID yoki PIN bo'sh bo'lmasligi kerak.");

        // A refused PIN must leave paynetId unset, so nothing from the failed attempt is kept.
        register("1001", "9999");
        waitFor("Natijalar", "Ro'yhatdan o'tish muvaffaqiyatsiz.");
        assertNull(PaynetMobile.configData.paynetId);
        press("Orqaga");

        register("1001", "1234");
        waitFor("Natijalar", "Ro'yhatdan o'tish muvaffaqiyatli bajarildi.");
        assertEquals("1001", PaynetMobile.configData.paynetId);

        // Wiping the local stores and restarting makes the terminal register again, so the refusal
        // that follows can't come from stored local state.
        org.microemu.MIDletBridge.getRecordStoreManager().deleteStores();
        restart();
        register("1001", "1234");
        waitFor("Natijalar", "Terminal avval ro'yhatdan o'tgan!");
    }

    @Test
    public void generatesKeysThatTheNextStartLoadsWithThePhrase() throws Exception {
        registerWithKeys();
        assertTrue(KeyManager.hasKeyStore());
        // The server log line shows that the session key was sent together with the terminal's id.
        assertTrue(read(serverLog).contains("SESSION 1001 " + PaynetMobile.keyStore.getSessionKey() + "\n"));

        restart();
        waitFor("Asosiy menyu");
        // A wrong phrase must leave the keys unloaded; the right one, entered the same way, then
        // loads them.
        enterPhrase(1, "boshqa");
        assertFalse(PaynetMobile.keyStore.isLoaded());
        enterPhrase(1, PHRASE);
        assertTrue(PaynetMobile.keyStore.isLoaded());
    }

    @Test
    public void keysMadeAgainReplaceTheStoredOnes() throws Exception {
        registerWithKeys();
        Displayable menu = display().getCurrent();
        new KeyGenerationScreen(menu, menu, Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet())).show();
        waitFor("Kalitlar");
        type(PHRASE);
        press("OK");
        waitFor("Asosiy menyu");
        // Kept so that after the restart the test can check that the second set of keys is the one
        // stored.
        String sessionKey = PaynetMobile.keyStore.getSessionKey();

        restart();
        // keys not made in this start can't be saved, the caller hears so, and the stored ones stay
        PaynetMobile.keyStore.setEncryptionKey(PHRASE);
        try {
            PaynetMobile.keyStore.saveToStore();
            fail("saved keys that were never made");
        } catch (NullPointerException expected) {
        }
        enterPhrase(1, PHRASE);
        assertEquals(sessionKey, PaynetMobile.keyStore.getSessionKey());
    }
}
