/*
 * Builds the configuration form, saves the password settings, opens printer setup and refreshes
 * the service catalog from the server. Commands from both the main form and the refresh result
 * form arrive in commandAction. Refresh starts a thread that runs run. That method posts one
 * packet carrying the stored Paynet ID, stores and parses the reply payload through
 * ServiceInfoStore, and appends counts from the shared category, vendor and service lists to the
 * result form. Back is added to the result form only when run ends, and it returns to the main
 * form.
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
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ConfigScreen implements Runnable, CommandListener
{
   private ChoiceGroup passwordChoice = null;
   private TextField passwordField = null;
   private Form form = new Form("Konfiguratsiya");
   private Command saveCommand = new Command("Saqlash", Command.OK, 1);
   private Command exitCommand = new Command("Chiqish", Command.EXIT, 1);
   private Command backCommand = new Command("Orqaga", Command.BACK, 1);
   private Command printerCommand = new Command("Printer", Command.OK, 1);
   private Command refreshCommand = new Command("Yangilash", Command.OK, 1);
   private Form refreshResultForm = new Form("Yangilandi");
   private Displayable parent = null;
   private Display display = null;

   public ConfigScreen(Displayable parent, Display display)
   {
      this.parent = parent;
      this.display = display;
   }

   public final void show()
   {
      this.passwordField = new TextField("Parol", "", 10, TextField.PASSWORD);
      String[] choices = new String[]{"Parol bilan himoyalandi"};
      this.passwordChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, choices, null);
      // The checkbox mirrors the stored flag: 0 leaves it unticked, and any other value ticks it.
      if(PaynetMobile.configData.passwordProtected == 0)
      {
         this.passwordChoice.setSelectedIndex(0, false);
      }
      else
      {
         this.passwordChoice.setSelectedIndex(0, true);
      }

      StringItem receiptSignedItem = new StringItem("Dastlabki chek imzosi:", "");
      // Receipt signing is only displayed here; nothing on this screen changes receiptSigned.
      if(PaynetMobile.configData.receiptSigned == 0)
      {
         receiptSignedItem.setText("YO\'Q");
      }
      else
      {
         receiptSignedItem.setText("Xa");
      }

      this.form.append(this.passwordField);
      this.form.append(this.passwordChoice);
      this.form.append(receiptSignedItem);
      this.form.addCommand(this.saveCommand);
      this.form.addCommand(this.exitCommand);
      this.form.addCommand(this.refreshCommand);
      this.form.addCommand(this.printerCommand);
      this.form.setCommandListener(this);
      this.display.setCurrent(this.form);
   }

   public final void commandAction(Command command, Displayable displayable)
   {
      if(command == this.saveCommand)
      {
         // The typed password is hashed with SHA-256 into a 32-byte buffer, and only HexCodec's
         // encoding of that hash is kept, never the plain text.
         Sha256Digest digest;
         (digest = new Sha256Digest()).update(this.passwordField.getString().getBytes(), 0, this.passwordField.getString().length());
         byte[] hash = new byte[32];
         digest.doFinal(hash, 0);
         PaynetMobile.configData.password = new String(HexCodec.encode(hash));
         // The flag is written as 1 when the box is ticked and 0 otherwise, which matches the test
         // in show.
         PaynetMobile.configData.passwordProtected = (byte)(this.passwordChoice.isSelected(0)?1:0);
         PaynetMobile.configData.save();
         Alerts.showAlert(this.parent, this.display, "Konfiguratsiya saqlandi");
      }
      else if(command == this.refreshCommand)
      {
         // The wait message is shown before the thread starts. The blocking HTTP exchange runs off
         // the UI event thread, so the screen stays responsive while it waits.
         this.refreshResultForm.append("Konfiguratsiya yangilanmoqda, kuting...\n");
         this.display.setCurrent(this.refreshResultForm);
         Thread thread = new Thread(this);
         thread.start();
      }
      else if(command == this.printerCommand)
      {
         // Each press replaces the shared PaynetMobile.printer with a new instance before showing
         // it.
         PaynetMobile.printer = new BluetoothPrinter(this.parent, this.display);
         PaynetMobile.printer.show();
      }
      else if(command == this.backCommand)
      {
         // backCommand is only ever added to refreshResultForm, so this path leads from the
         // refresh result back to the main form.
         this.display.setCurrent(this.form);
      }
      else if(command == this.exitCommand)
      {
         // Exit returns to the parent without saving, so unsaved edits on the form are dropped.
         this.display.setCurrent(this.parent);
      }
   }

   /**
    * Runs on the refresh thread. The request payload is the Paynet ID written by writeUTF: a
    * two-byte length followed by the modified UTF-8 bytes. For example, an ID of "12345" gives 7
    * bytes and a header length of 7.
    */
   public final void run()
   {
      HttpConnection connection = null;

      try
      {
         (connection = (HttpConnection)Connector.open(PaynetMobile.server)).setRequestMethod(HttpConnection.POST);
         connection.setRequestProperty("User-Agent", "Mozilla/4.0 PaynetMobile");
         connection.setRequestProperty("Content-Language", "en-US");
         // The packet starts with length 0 and no payload; both are set below, before the header
         // is serialised.
         Packet request = new Packet((short)3, (byte)1, (short)0, null);
         ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
         DataOutputStream payloadData;
         (payloadData = new DataOutputStream(payloadBuffer)).writeUTF(PaynetMobile.configData.paynetId);
         byte[] payload = payloadBuffer.toByteArray();
         request.setPayload(payload);
         request.setLength((short)payload.length);
         OutputStream out = connection.openOutputStream();
         Packet outgoing = request;

         try
         {
            try
            {
               // header (type, flags, payload length) followed by the payload
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               DataOutputStream data;
               (data = new DataOutputStream(buffer)).writeShort(outgoing.getType());
               data.writeByte(outgoing.getFlags());
               data.writeShort(outgoing.getLength());
               data.write(outgoing.getPayload());
               out.write(buffer.toByteArray());
            }
            catch(Exception writeError)
            {
               // Write failures are only logged to the console; the code still goes on to request
               // the response code.
               System.out.println((new StringBuffer()).append("Exception: ").append(writeError).toString());
            }
         }
         finally
         {
            if(out != null)
            {
               try
               {
                  // The output stream is closed before the response code is requested, so the
                  // whole body has been written by then.
                  out.close();
               }
               catch(IOException closeError) {}
            }

         }

         // Only HTTP 200 leads to reading the body; any other status appends a retry message.
         if(connection.getResponseCode() == HttpConnection.HTTP_OK)
         {
            Packet response;
            // The catalog is accepted only when the reply has type 3, the same type as the
            // request. If readResponse returned null, getType throws and the outer catch reports
            // it.
            if((response = readResponse(connection.openInputStream())).getType() == 3)
            {
               StringBuffer summary = new StringBuffer("CategoryForm: ");
               Packet catalogPacket = response;

               try
               {
                  // The raw payload is stored first and then parsed into the shared lists. A parse
                  // failure is only logged, and the counts below still show whatever the lists
                  // hold.
                  ServiceInfoStore.saveServiceInfo(catalogPacket.getPayload());
                  ServiceInfoStore.parseCatalog(catalogPacket.getPayload());
               }
               catch(IOException parseError)
               {
                  System.out.println(parseError);
               }

               summary.append(PaynetMobile.categoryList.size()).append("\n");
               summary.append("Vendor: ").append(PaynetMobile.vendorList.size()).append("\n");
               summary.append("Service: ").append(PaynetMobile.serviceList.size()).append("\n");
               this.refreshResultForm.append(summary.toString());
               this.refreshResultForm.append("\n");
               this.refreshResultForm.append("Konfiguratsiya yangilandi.");
            }
            else
            {
               this.refreshResultForm.append("Error refreshing service list");
            }
         }
         else
         {
            this.refreshResultForm.append("HTTP error. Try again.");
         }
      }
      catch(Exception e)
      {
         // Any failure, including a connection error, ends as text on the result form rather than
         // escaping the thread.
         this.refreshResultForm.append((new StringBuffer()).append("Exception: ").append(e).toString());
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

      // Success, HTTP errors and caught exceptions all reach this point. Back therefore appears
      // only after the network work has finished.
      this.refreshResultForm.addCommand(this.backCommand);
      this.refreshResultForm.setCommandListener(this);
   }

   /**
    * Reads a big-endian header (2-byte type, 1-byte flags, 2-byte length) and then exactly that
    * many payload bytes. Length bytes 0x80 0x00 read as the short -32768 and become an array of
    * 32768 bytes, while the Packet keeps the signed short. Any read error, including early end of
    * stream, yields null, and the stream is closed in every case.
    */
   private static Packet readResponse(InputStream in)
   {
      Packet packet = null;

      try
      {
         DataInputStream data = new DataInputStream(in);
         short type = data.readShort();
         byte flags = data.readByte();
         short length;
         // the length is unsigned, so a catalog may take up to 65535 bytes
         byte[] payload = new byte[(length = data.readShort()) & 0xFFFF];
         data.readFully(payload);
         packet = new Packet(type, flags, length, payload);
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
