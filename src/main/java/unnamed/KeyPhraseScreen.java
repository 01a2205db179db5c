/*
 * A form that takes a phrase, passes it to the shared key store as the encryption key, reloads the
 * store and returns to the given screen. The OK command and the listener are installed only by
 * show.
 */
package unnamed;

import com.midevex.PaynetMobile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class KeyPhraseScreen extends Form implements CommandListener
{
   /**
    * Input is limited to 10 characters with no restriction on content.
    */
   private TextField phraseField = new TextField("Кодовая jumla", "", 10, TextField.ANY);
   private Command okCommand = new Command("OK", Command.OK, 1);
   private Display display;
   private Displayable returnScreen;

   public KeyPhraseScreen(String title, Display display, Displayable returnScreen)
   {
      super(title);
      this.display = display;
      this.returnScreen = returnScreen;
      this.append(this.phraseField);
   }

   public final void show()
   {
      this.addCommand(this.okCommand);
      this.setCommandListener(this);
      this.display.setCurrent(this);
   }

   public final void commandAction(Command command, Displayable displayable)
   {
      if(command == this.okCommand)
      {
         // The key is set before loadFromStore is called, so the reload comes after the new phrase
         // is in place. An empty phrase is passed on unchanged.
         PaynetMobile.keyStore.setEncryptionKey(this.phraseField.getString());
         PaynetMobile.keyStore.loadFromStore();
         this.display.setCurrent(this.returnScreen);
      }
   }
}
