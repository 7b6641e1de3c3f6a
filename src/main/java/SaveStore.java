/*
 * Persists one game snapshot as a single record in an RMS record store. save deletes the whole
 * store, then writes one record built by writeData, and load reads back the first record it finds
 * through readData. Subclasses override these two hooks and must read fields in the same order
 * they write them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore extends GameContext {
  public static void deleteSave() { try { RecordStore.deleteRecordStore("3DR.Champion"); } catch (RecordStoreException e) {} }

  public final boolean load() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("3DR.Champion", true);
      RecordEnumeration enumeration; if ((enumeration = store.enumerateRecords(null, null, false)).hasNextElement()) {
        byte[] bs = enumeration.nextRecord();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bs);
  DataInputStream dataStream = new DataInputStream(byteStream);
        readData(dataStream); 
        try { dataStream.close(); byteStream.close(); } catch (IOException e) { } }
      // Returns true also when the store holds no record. Any store error closes the store,
      // deletes it and reports false.
      store.closeRecordStore(); return true; } catch (RecordStoreException e) { close(store); deleteSave(); }
    return false; }

  public void readData(DataInputStream stream) { try { stream.readInt(); stream.readUTF(); } catch (IOException e) { } }

  public void writeData(DataOutputStream stream) { try { stream.writeInt(0); stream.writeUTF("zero"); } catch (IOException e) { } }

  public final boolean save() {
    deleteSave();
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("3DR.Champion", true);
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      // An IOException from the hook is swallowed, and whatever bytes were written before it are
      // still stored.
      try { writeData(dataStream); dataStream.close(); byteStream.close(); } catch (IOException e) { }
      byte[] bs = byteStream.toByteArray();
      store.addRecord(bs, 0, bs.length); store.closeRecordStore(); return true; } catch (RecordStoreException e) { close(store); return false; } }

  private static void close(RecordStore store) { if (store != null) try { store.closeRecordStore(); } catch (RecordStoreException e) {} } }
