/*
 * Holds the terminal settings in public fields and persists them as one record in the "config"
 * RecordStore. load fills the fields from the first enumerated record, or with defaults when the
 * store is empty. save serialises the fields in the same order and then overwrites that record or
 * adds a new one. getInstance hands out a single shared instance. Record store and I/O errors are
 * swallowed, which leaves the fields as they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ConfigStore
{
   public String url;
   public String password;
   public String paynetId;
   public byte passwordProtected;
   public byte receiptSigned;
   private static ConfigStore instance = null;

   private ConfigStore()
   {
   }

   public static ConfigStore getInstance()
   {
      if(instance == null)
      {
         instance = new ConfigStore();
      }

      return instance;
   }

   /**
    * Fields are read in the order paynetId, password, passwordProtected, receiptSigned, url. This
    * must match the order used by save, or each field would be read from another field's bytes.
    */
   public final void load()
   {
      try
      {
         RecordStore store = RecordStore.openRecordStore("config", true);
         if(store.getNumRecords() == 0)
         {
            // With no record yet, the defaults apply: no Paynet ID, protection off, receipt
            // signing on.
            this.url = "nourl";
            this.password = "paynet";
            this.paynetId = null;
            this.passwordProtected = 0;
            this.receiptSigned = 1;
         }
         else
         {
            RecordEnumeration records;
            // Only the first enumerated record is read; any further records are ignored.
            if((records = store.enumerateRecords(null, null, false)).hasNextElement())
            {
               byte[] record = records.nextRecord();
               ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
               DataInputStream data = new DataInputStream(byteStream);
               this.paynetId = data.readUTF();
               this.password = data.readUTF();
               this.passwordProtected = data.readByte();
               this.receiptSigned = data.readByte();
               this.url = data.readUTF();
               data.close();
               byteStream.close();
            }
         }
         store.closeRecordStore();
      }
      catch(RecordStoreException e)
      {
         ;
      }
      catch(IOException e)
      {
         ;
      }
   }

   public final void save()
   {
      try
      {
         RecordStore store = RecordStore.openRecordStore("config", true);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream data;
         (data = new DataOutputStream(byteStream)).writeUTF(this.paynetId);
         // the password is held and stored as a hex-encoded SHA-256 hash (ConfigScreen hashes it)
         data.writeUTF(this.password);
         data.writeByte(this.passwordProtected);
         data.writeByte(this.receiptSigned);
         // A URL without "btspp", the Bluetooth serial-port scheme, is replaced by "nourl". The
         // field itself is also changed, so after save callers see the replacement.
         if(this.url == null || this.url.indexOf("btspp") == -1)
         {
            this.url = "nourl";
         }

         data.writeUTF(this.url);
         byte[] record = byteStream.toByteArray();
         // load reads the first record enumerated, so that one is replaced
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         if(records.hasNextElement())
         {
            store.setRecord(records.nextRecordId(), record, 0, record.length);
         }
         else
         {
            store.addRecord(record, 0, record.length);
         }
         data.close();
         byteStream.close();
         store.closeRecordStore();
      }
      catch(RecordStoreException e)
      {
         ;
      }
      catch(IOException e)
      {
         ;
      }
   }
}
