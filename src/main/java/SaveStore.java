/*
 * Keeps the two settings as UTF-encoded strings in an RMS record store, with the volume in record
 * 1 and the music flag in record 2. The constructor opens or creates the store and seeds both
 * records when it is empty. readSettings and writeRecord then address the records by ID, and close
 * ends use of the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SaveStore {

    private RecordStore store = null;
    public RecordEnumeration records = null;

    public SaveStore() {
        // If opening fails, store stays null and later calls fail inside their own catch blocks,
        // so readSettings returns two nulls.
        try {
            store = RecordStore.openRecordStore("ArcheryData", true);
            records = store.enumerateRecords(null, null, true);
            // A new store hands out IDs from 1, so the seeded records become IDs 1 and 2, the IDs
            // later passed to writeRecord.
            if(!records.hasNextElement()) {
                addRecord("6"); // music volume
                addRecord("0"); // music is on
            }
        } catch (Exception e) {}
    }

    public String[] readSettings() {
        String[] str = new String[2];
        int id = 0;
        try {
            RecordEnumeration enumer = store.enumerateRecords(null, null, false);
            ByteArrayInputStream byteInput = null;
            DataInputStream dataInput = null;
            // The enumeration only counts records. The bytes are read by ID id + 1, so IDs 1 and 2
            // fill str[0] and str[1].
            while (enumer.hasNextElement()) {
                enumer.nextRecord();
                byteInput = new ByteArrayInputStream(store.getRecord(id + 1));
                dataInput = new DataInputStream(byteInput);
                str[id] = dataInput.readUTF();
                ++id;
            }
        } catch (Exception e) {
        }
        return str;
    }

    public void writeRecord(String record, int id) {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeUTF(record);
            byte[] arr = byteOutput.toByteArray();
            // setRecord replaces the whole record. A nonexistent ID throws, and the write is
            // dropped.
            store.setRecord(id, arr, 0, arr.length);
            byteOutput.close();
            dataOutput.flush();
        } catch (Exception ex) {}
    }

    public void addRecord(String record) {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeUTF(record);
            byte[] arr = byteOutput.toByteArray();
            store.addRecord(arr, 0, arr.length);
            byteOutput.close();
            dataOutput.flush();
       } catch (Exception e) {}
    }

    /**
     * GameLoop.saveProgress calls this after writing, so any later read or write on this instance
     * fails inside its catch block.
     */
    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {}
    }

}
