package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midevex.PaynetMobile;

import org.junit.Test;

public class RegistrationTest extends TerminalTestSupport {

    @Test
    public void registersOnceWithTheRightPin() throws Exception {
        waitFor("Ro'yhatdan o'tish");
        type("1001", "");
        press("Jo'natish");
        waitFor("Ma'lumot", "Paynet ID yoki PIN bo'sh bo'lmasligi kerak.");

        register("1001", "9999");
        waitFor("Natijalar", "Ro'yhatdan o'tish muvaffaqiyatsiz.");
        assertNull(PaynetMobile.configData.paynetId);
        press("Orqaga");

        register("1001", "1234");
        waitFor("Natijalar", "Ro'yhatdan o'tish muvaffaqiyatli bajarildi.");
        assertEquals("1001", PaynetMobile.configData.paynetId);

        org.microemu.MIDletBridge.getRecordStoreManager().deleteStores();
        restart();
        register("1001", "1234");
        waitFor("Natijalar", "Terminal avval ro'yhatdan o'tgan!");
    }

    @Test
    public void generatesKeysThatTheNextStartLoadsWithThePhrase() throws Exception {
        registerWithKeys();
        assertTrue(KeyManager.hasKeyStore());
        assertTrue(read(serverLog).contains("SESSION 1001 " + PaynetMobile.keyStore.getSessionKey() + "\n"));

        restart();
        waitFor("Asosiy menyu");
        enterPhrase(1, "boshqa");
        assertFalse(PaynetMobile.keyStore.isLoaded());
        enterPhrase(1, PHRASE);
        assertTrue(PaynetMobile.keyStore.isLoaded());
    }
}
