/*
 * Collects a Paynet ID and PIN, sends them to the server as an AuthPacket and reports the outcome
 * on a result form. Send starts a thread that runs run, but only when both fields are non-empty.
 * run writes the packet header and payload, and on HTTP 200 the reply type decides the outcome.
 * Type 1 saves the ID in the shared configuration and swaps Back for OK; OK then opens key
 * generation through showPhraseForm. Back returns to the input form and Cancel returns to the
 * previous screen.
 */
package unnamed;

import com.midevex.PaynetMobile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegistrationScreen implements Runnable, CommandListener
{
   private Form form = new Form("Ro'yhatdan o'tish");
   /**
    * Numeric input, at most 10 characters.
    */
   private TextField paynetIdField = new TextField("Paynet ID", "", 10, TextField.NUMERIC);
   private TextField pinField = new TextField("PIN", "", 10, TextField.PASSWORD);
   private Command sendCommand = new Command("Jo'natish", Command.OK, 1);
   private Command cancelCommand = new Command("Bekor qilish", Command.CANCEL, 1);
   private Command backCommand = new Command("Orqaga", Command.BACK, 1);
   private Command okCommand = new Command("OK", Command.OK, 1);
   /**
    * Both screens are handed on to KeyGenerationScreen when OK is chosen; Cancel returns to
    * previousScreen.
    */
   private Displayable homeScreen = null;
   private Displayable previousScreen = null;
   private Display display = null;

   public RegistrationScreen(Displayable homeScreen, Displayable previousScreen, Display display)
   {
      this.homeScreen = homeScreen;
      this.display = display;
      this.previousScreen = previousScreen;
   }

   public final void show()
   {
      this.form.append(this.paynetIdField);
      this.form.append(this.pinField);
      this.form.addCommand(this.sendCommand);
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
      else if(command == this.sendCommand)
      {
         // Both fields must be non-empty. Otherwise no thread starts and Alerts.showAlert reports
         // the problem; the return keeps that alert from following a started request.
         if(!"".equals(this.paynetIdField.getString()) && !"".equals(this.pinField.getString()))
         {
            Form connectingForm = new Form("Bog'lanmoqda...");
            this.display.setCurrent(connectingForm);
            Thread thread = new Thread(this);
            thread.start();
            return;
         }

         Alerts.showAlert(this.form, this.display, "Paynet ID yoki PIN bo\'sh bo\'lmasligi kerak.");
      }
      else if(command == this.backCommand)
      {
         this.display.setCurrent(this.form);
      }
      else
      {
         if(command == this.okCommand)
         {
            // okCommand is only added after a successful registration, so this path runs only once
            // the ID has been saved.
            KeyGenerationScreen keyGenerationScreen;
            (keyGenerationScreen = new KeyGenerationScreen(this.homeScreen, this.previousScreen, this.display)).showPhraseForm();
         }

      }
   }

   public final void run()
   {
      // The result form gets Back and the listener first, so every outcome ends on a screen the
      // user can leave. It is shown only at the end, after the connection has been closed.
      Form resultForm;
      (resultForm = new Form("Natijalar")).addCommand(this.backCommand);
      resultForm.setCommandListener(this);
      HttpConnection connection = null;

      try
      {
         (connection = (HttpConnection)Connector.open(PaynetMobile.server)).setRequestMethod(HttpConnection.POST);
         connection.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
         connection.setRequestProperty("Content-Language", "en-US");
         // The PIN goes only into this packet and is never written to the configuration.
         AuthPacket authPacket = new AuthPacket((byte)1, this.paynetIdField.getString(), this.pinField.getString());
         OutputStream out = connection.openOutputStream();
         Packet request = authPacket;

         try
         {
            try
            {
               // header (type, flags, payload length) followed by the payload
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               DataOutputStream data;
               (data = new DataOutputStream(buffer)).writeShort(request.getType());
               data.writeByte(request.getFlags());
               data.writeShort(request.getLength());
               data.write(request.getPayload());
               out.write(buffer.toByteArray());
            }
            catch(IOException writeError)
            {
               // Write failures are ignored here, and the response code is still requested below.
               ;
            }
         }
         finally
         {
            if(out != null)
            {
               try
               {
                  out.close();
               }
               catch(IOException closeError) {}
            }

         }

         int responseCode;
         // The status is kept in responseCode so that a non-200 code can be appended to the error
         // message.
         if((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_OK)
         {
            Packet response;
            // This code treats reply type 1 as success. A null from readResponse makes getType
            // throw, and the catch below reports that.
            if((response = readResponse(connection.openInputStream())).getType() == 1)
            {
               // The stored ID is read from the same field text that was sent.
               PaynetMobile.configData.paynetId = this.paynetIdField.getString();
               PaynetMobile.configData.save();
               resultForm.append("Ro'yhatdan o'tish muvaffaqiyatli bajarildi.");
               // Back is replaced by OK, so the user moves on to key generation instead of
               // returning to the input form.
               resultForm.removeCommand(this.backCommand);
               resultForm.addCommand(this.okCommand);
            }
            else
            {
               resultForm.append((new StringBuffer()).append("Ro\'yhatdan o\'tish muvaffaqiyatsiz.").append(response.getType()).toString());
               resultForm.append("\n");
               // Type 104 adds a line saying the terminal is already registered, and that line
               // also ends with the type number.
               if(response.getType() == 104)
               {
                  resultForm.append((new StringBuffer()).append("Terminal avval ro\'yhatdan o\'tgan! Paynetga qo\'ng\'iroq qiling.").append(response.getType()).toString());
               }
            }
         }
         else
         {
            resultForm.append((new StringBuffer()).append("Bog\'lanishda xatolik, qayta urinib ko\'ring.:").append(responseCode).toString());
         }
      }
      catch(Exception e)
      {
         resultForm.append((new StringBuffer()).append("Xato: ").append(e).toString());
         // On an exception the server address is appended after the message, which shows where the
         // request was sent.
         resultForm.append(PaynetMobile.server);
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

      this.display.setCurrent(resultForm);
   }

   /**
    * Reads the same 5-byte header as the catalog reader, but keeps at most one payload byte and
    * leaves any further bytes unread. The packet still carries the full length from the header.
    * Any read error returns null, and the stream is closed in every case.
    */
   private static Packet readResponse(InputStream in)
   {
      Packet packet = null;

      try
      {
         DataInputStream data = new DataInputStream(in);
         short type = data.readShort();
         byte flags = data.readByte();
         short length = data.readShort();
         packet = new Packet(type, flags, length, null);
         // A length of 0, or a header value of 32768 or more (negative as a short), leaves the
         // payload null.
         if(length > 0)
         {
            // only the first payload byte is kept
            byte[] payload = new byte[1];
            data.read(payload);
            packet.setPayload(payload);
         }
      }
      catch(IOException e)
      {
         ;
      }
      finally
      {
         if(in != null)
         {
            try
            {
               in.close();
            }
            catch(IOException closeError) {}
         }

      }

      return packet;
   }
}
