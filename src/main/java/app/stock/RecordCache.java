/*
 * Stores byte records in a named RMS record store as a key-value cache; the key of each record is
 * the first string that DataReader reads from it. A save overwrites the record with the same
 * trimmed key, otherwise fills the first empty slot, otherwise appends. A load returns the bytes
 * of the matching record, and a clear empties that record but keeps its ID. When a write leaves
 * the store above 131072 bytes, the whole store is deleted and recreated empty. If opening fails,
 * store stays null and every later call does nothing or returns false or null.
 */
package app.stock;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordCache
{
  private String storeName;
  private RecordStore store;
  /**
   * Size limit in bytes, set in the static block; above it the store is dropped and recreated.
   */
  private static int MAX_STORE_SIZE;

  /**
   * Opens the default store, creating it if it does not exist. Any error is ignored and leaves
   * store null.
   */
  protected RecordCache()
  {
    this.store = null;
    this.storeName = "emstock";
    try {
      if (storeExists()) {
        this.store = RecordStore.openRecordStore(this.storeName, false);
      }
      else {
        this.store = RecordStore.openRecordStore(this.storeName, true);
        if (this.store.getSize() > MAX_STORE_SIZE) {
          RecordStore.deleteRecordStore(this.storeName);
          this.store = null;
          this.store = RecordStore.openRecordStore(this.storeName, true);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Same as the default constructor, but opens the named store.
   */
  private RecordCache(String name) {
    this.store = null;
    this.storeName = name;
    try {
      if (storeExists()) {
        this.store = RecordStore.openRecordStore(this.storeName, false);
      }
      else {
        this.store = RecordStore.openRecordStore(this.storeName, true);
        if (this.store.getSize() > MAX_STORE_SIZE) {
          RecordStore.deleteRecordStore(this.storeName);
          this.store = null;
          this.store = RecordStore.openRecordStore(this.storeName, true);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * True only when more than 35840 bytes are free; a null or closed store counts as 0 free bytes.
   */
  protected final boolean hasSpace() {
    long l = 0L;
    if (this.store != null)
      try {
        l = this.store.getSizeAvailable();
      } catch (RecordStoreNotOpenException e) {
        e.printStackTrace();
      }

    if (l > 35840L) return true;
    return false;
  }

  public static RecordCache open(String name) {
    return new RecordCache(name);
  }

  public static RecordCache openDefault() {
    return new RecordCache();
  }

  /**
   * The data must start with the key as a string that DataReader can read, or later loads and
   * saves will not find it.
   */
  public final boolean saveRecord(String key, byte[] data)
  {
    return ((this.store != null) && (data != null) && (key != null) ? writeRecord(this.store, key, data) : false);
  }

  /**
   * RMS returns null for a zero-length record, so records emptied by clearRecord act as free
   * slots. Example: with records 1 "A", 2 empty and 3 "B", saving "C" writes into slot 2, and
   * saving "B" overwrites slot 3.
   */
  private boolean writeRecord(RecordStore recordStore, String key, byte[] data)
  {
    boolean saved = false;

    if ((key == null) || (recordStore == null) || (data == null)) return false; try
    {
      int j = 0;
      int emptySlot = 0;
      int k = recordStore.getNumRecords();
      for (int i2 = 1; i2 <= k; i2++) {
        byte[] record;
        if ((record = recordStore.getRecord(i2)) == null) {
          // the first empty slot is reused when no record matches the key
          if (emptySlot == 0) emptySlot = i2;
        } else {
          DataReader reader;
          String recordKey;
          // Both keys are trimmed, so "AB " and "AB" match.
          if ((recordKey = (reader = new DataReader("", record)).readString().trim()).equals(key.trim())) {
            j = i2;
            recordStore.setRecord(i2, data, 0, data.length);
            break;
          }
        }
      }if (j == 0) {
        if (emptySlot > 0) recordStore.setRecord(emptySlot, data, 0, data.length);
        else recordStore.addRecord(data, 0, data.length);
      }

      saved = true;
    } catch (Exception e) {
      e.printStackTrace();
      saved = false;
    }
    finally {
      // Runs even after a failed write. If the store is now above the limit, every record is
      // dropped, including the one just saved, while the return value still reports the write
      // itself.
      try {
        if (recordStore.getSize() > MAX_STORE_SIZE) {
          String name;
          RecordStore.deleteRecordStore(name = recordStore.getName());
          this.store = RecordStore.openRecordStore(name, true);
        }
      } catch (Exception e) {
      }
    }
    return saved;
  }

  /**
   * Scans every record and returns the ID of the last one whose trimmed key matches, or -1. An
   * exception ends the scan, keeping any match found before it.
   */
  private static int findIndex(RecordStore recordStore, String key) {
    int i = -1; try
    {
      int j = recordStore.getNumRecords();
      for (int k = 1; k <= j; k++) {
        DataReader reader;
        String recordKey;
        if ((recordKey = (reader = new DataReader("", recordStore.getRecord(k))).readString().trim()).equals(key.trim()))
          i = k;
      }
    }
    catch (Exception e) {
    }
    return i;
  }

  private boolean storeExists() {
    return recordStoreExists(this.storeName);
  }

  /**
   * Returns false for a null or empty name and when the device lists no stores; otherwise checks
   * for an exact name match.
   */
  public static boolean recordStoreExists(String name)
  {
    String str = name;

    if ((str == null) || (str.length() == 0)) {
      return false;
    }
    boolean found = false;
    String[] storeNames;
    if (((storeNames = RecordStore.listRecordStores()) == null) || (storeNames.length == 0) || (str == null)) return false;
    for (int j = 0; j < storeNames.length; j++)
      if (str.equals(storeNames[j])) {
        found = true;
        break;
      }
    return found;
  }

  /**
   * Returns null when the key is missing, has no match, or the record cannot be read.
   */
  private byte[] readRecord(RecordStore recordStore, String key) {
    byte[] data = null;
    if ((key != null) && (recordStore != null)) {
      int j;
      if ((j = findIndex(recordStore, key)) >= 0)
        try {
          data = recordStore.getRecord(j);
        }
        catch (Exception e)
        {
          data = null;
        }
    }
    else
    {
      data = null; } return data;
  }

  public final byte[] loadRecord(String key)
  {
    byte[] data = null;
    return ((key != null) && (this.store != null) ? readRecord(this.store, key) : data);
  }

  /**
   * Overwrites the record with zero bytes instead of deleting it, so its ID stays and writeRecord
   * can reuse it as an empty slot.
   */
  public final void clearRecord(String key)
  {
    if ((key == null) || (key.length() == 0))
      return;
    if (this.store == null)
      return;
    String str = key;
    RecordStore recordStore = this.store;
    if ((str != null) && (str.length() != 0) && (recordStore != null)) {
      int i = findIndex(recordStore, str);
      try {
        if (i > 0) {
          byte[] empty = new byte[0];
          recordStore.setRecord(i, empty, 0, empty.length);
        }
        else
        {
          return;
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * After this, store and storeName are null, so later saves and loads return false or null.
   */
  public final void close() {
    RecordStore recordStore = this.store;
    if (this.storeName != null) {
      this.storeName = null;
    }
    if (recordStore != null)
      try {
        if (this.store.equals(recordStore)) {
          this.store.closeRecordStore();
          this.store = null;
        }
        else
        {
          recordStore.closeRecordStore();
        }
      } catch (Exception e) {
      }
  }

  /**
   * Deletes only a store that exists; errors are ignored.
   */
  public static void delete(String name)
  {
    if (recordStoreExists(name))
      try {
        RecordStore.deleteRecordStore(name);
      }
      catch (Exception e)
      {
      }
  }

  static
  {
    // 131072 bytes is 128 KiB.
    MAX_STORE_SIZE = 131072;
  }
}
