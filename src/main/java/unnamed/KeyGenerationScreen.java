/*
 * Collects a key phrase, then works on a separate thread. It generates the terminal's RSA
 * parameters and sends the public exponent and modulus, with the Paynet ID, in a type 2
 * HeaderPacket. It expects a type 2 reply whose payload HashedCipher.decryptData turns into the
 * session key. On success the session key, as hex, and the phrase are saved in the key store and
 * the home screen is shown. Any other outcome shows a result form whose back command returns to
 * the phrase form, while cancel returns to the previous screen.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the key phrase, generates the terminal's RSA keys, exchanges the
 * public key for a session key with the server and stores the keys under the phrase.
 */
public final class KeyGenerationScreen implements Runnable, CommandListener
{
   private Form form = new Form("Kalitlar");
   /**
    * The phrase is limited to 10 characters and must not be empty.
    */
   private TextField phraseField = new TextField("Кодовая jumla", "", 10, TextField.ANY);
   private Command okCommand = new Command("OK", Command.OK, 1);
   private Command cancelCommand = new Command("Bekor qilish", Command.CANCEL, 1);
   private Command backCommand = new Command("Orqaga", Command.BACK, 1);
   private Displayable homeScreen = null;
   private Displayable previousScreen = null;
   private Display display = null;

   public KeyGenerationScreen(Displayable homeScreen, Displayable previousScreen, Display display)
   {
      this.homeScreen = homeScreen;
      this.previousScreen = previousScreen;
      this.display = display;
   }

   /**
    * Shown at start when the terminal is registered but has no keys yet.
    */
   public final void show()
   {
      this.showPhraseForm();
   }

   public final void showPhraseForm()
   {
      this.form.append(this.phraseField);
      this.form.addCommand(this.okCommand);
      this.form.addCommand(this.cancelCommand);
      this.form.setCommandListener(this);
      this.display.setCurrent(this.form);
   }

   public final void commandAction(Command command, Displayable displayable)
   {
      if(command == this.cancelCommand)
      {
         this.display.setCurrent(this.previousScreen);
      }
      else if(command == this.backCommand)
      {
         this.display.setCurrent(this.form);
      }
      else if(command == this.okCommand)
      {
         // An empty phrase is refused before any key generation or network work starts.
         if("".equals(this.phraseField.getString()))
         {
            Alerts.showAlert(this.form, this.display, "Kodli jumla bo'sh bo'lmasligi kerak.");
            return;
         }

         // A progress form is shown while run does the slow key generation and HTTP exchange on
         // its own thread.
         this.display.setCurrent(new Form("Kalitlar yaratilmoqda..."));
         Thread thread = new Thread(this);
         thread.start();
      }
   }

   public final void run()
   {
      Form resultForm;
      (resultForm = new Form("Natijalar")).addCommand(this.backCommand);
      resultForm.setCommandListener(this);
      HttpConnection connection = null;

      try
      {
         // New RSA parameters are generated first, because the request carries the new public key.
         PaynetMobile.keyStore.generateParams();
         (connection = (HttpConnection)Connector.open(PaynetMobile.server)).setRequestMethod(HttpConnection.POST);
         connection.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
         connection.setRequestProperty("Content-Language", "en-US");
         Packet request = new HeaderPacket((byte)2, PaynetMobile.configData.paynetId,
               PaynetMobile.keyStore.getPublicExponent(), PaynetMobile.keyStore.getModulus());
         // the screen argument of these helpers is not used
         StatementScreen.writePacket(null, request, connection.openOutputStream());

         int responseCode;
         if((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_OK)
         {
            Packet response = StatementScreen.receivePacket(null, connection.openInputStream());
            byte[] sessionKey;
            // Both the reply type and a non-null decrypt result are required; if either fails, the
            // code falls through to the failure message.
            if(response.getType() == 2 && (sessionKey = HashedCipher.decryptData(response.getPayload())) != null)
            {
               // Stored hex-encoded, the form that AccountInfoThread later decodes with
               // HexCodec.decode.
               PaynetMobile.keyStore.setSessionKey(new String(HexCodec.encode(sessionKey)));
               PaynetMobile.keyStore.setEncryptionKey(this.phraseField.getString());
               // Saved only after both keys are set, so the store gets them together.
               PaynetMobile.keyStore.saveToStore();
               this.display.setCurrent(this.homeScreen);
               // The early return skips the result form, and the finally block still closes the
               // connection.
               return;
            }

            // The reply type is appended right after the message, with no separator.
            resultForm.append((new StringBuffer()).append("Kalit almashish muvaffaqiyatsiz.").append(response.getType()).toString());
         }
         else
         {
            resultForm.append((new StringBuffer()).append("Bog\'lanishda xatolik, qayta urinib ko\'ring.:").append(responseCode).toString());
         }
      }
      catch(Exception e)
      {
         resultForm.append((new StringBuffer()).append("Xato: ").append(e).toString());
      }
      finally
      {
         if(connection != null)
         {
            try
            {
               connection.close();
            }
            catch(IOException closeError) {}
         }

      }

      // Reached on every path except a successful key exchange.
      this.display.setCurrent(resultForm);
   }
}
