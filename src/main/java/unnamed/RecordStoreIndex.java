package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The index record is an int count followed by each entry's UTF name, int record id and int size,
 * in array order.
 */
public final class RecordStoreIndex {

    /*
     * Index of the files kept in the "fgfs" record store.
     *
     * The index itself is kept in record id 1 and maps file names to the ids
     * of the records holding their data. It is read from the store when the
     * store already exists and rewritten whenever a file is added or replaced.
     */
    private RecordEntry[] records;

    /**
     * Entry in the store index: file name, id of the record holding its data
     * and the size value given when it was written
     */
    public static abstract class RecordEntry {
        public String name;
        public int recordId;
        public int size;

        public abstract void write(DataOutputStream out);

        public abstract void read(DataInputStream in);
    }

    /**
     * If the record store doesn't exist, creates an empty index and writes it
     * to rms. Otherwise, reads the index from the existing store.
     */
    public final void initStore() {
        // Stays 0 unless some store in the list is named exactly "fgfs".
        int found = 0;

        // Check if store already exists
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].equals("fgfs")) {
                    found = 1;
                }
            }
        }
        if (found == 0) {
            // Store is missing: create empty index and save it.
            records = new RecordEntry[0];
            // On a new store this adds the first record, which RMS numbers 1, so the index lands
            // in record id 1.
            saveIndex();
        } else {
            // If the index can't be read, records is left null.
            loadIndex();
        }
    }

    /**
     * Open a byte input stream for reading file data by file name.
     *
     * @param name file name
     * @return stream containing file data, or null if not found or not opened
     */
    public final DataInputStream openStream(String name) {
        try {
            // Look up file name, get data stream
            int recordId = findRecordId(name);
            byte[] data = readRecord(recordId);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            return new DataInputStream(bytes);

        } catch (Exception e) {
            // Couldn't open the file
            return null;
        }
    }

    /**
     * Write data to a file entry in the store.
     * If the file already exists, replaces data and updates the entry's size.
     * If the file is new, adds a new entry to the index.
     * Saves the updated index after writing.
     *
     * @param name file name
     * @param size size value stored in the entry
     * @param data file data
     * @return true if the record was written successfully, false if error
     */
    public final boolean writeEntry(String name, int size, byte[] data) {
        RecordEntry entry;
        int position;
        // Look up entry in index
        position = indexOf(name);

        if (position == -1) {
            // Not found, create a new entry
            entry = new RecordEntry() {

                public void write(DataOutputStream out) {
                    try {
                        out.writeUTF(this.name);
                        out.writeInt(this.recordId);
                        out.writeInt(this.size);
                    } catch (Exception e) {
                    }
                }

                public void read(DataInputStream in) {
                    try {
                        this.name = in.readUTF();
                        this.recordId = in.readInt();
                        this.size = in.readInt();
                    } catch (Exception e) {
                    }
                }
            };
            entry.name = name;
            entry.size = size;

            // Create a new data record
            entry.recordId = writeRecord(data, -1);
            if (entry.recordId == -1) {
                System.out.println("New file did not write");
                return false;
            }
            // Add new entry to index
            addEntry(entry);
        } else {
            // Found an existing entry, replace its contents

            // Update size
            records[position].size = size;

            // Update data
            if (writeRecord(data, records[position].recordId) == -1) {
                System.out.println("Replace file did not write");
                return false;
            }
        }
        // Save the updated index
        return saveIndex();
    }

    /**
     * Looks up a file name and returns its data record id
     *
     * @param name file name to look up
     * @return data record id, or -1 if no entry matches name
     */
    private int findRecordId(String name) {
        for (int i = 0; i < records.length; i++) {
            // The first entry with an equal name wins. Names are compared case-sensitively.
            if (records[i].name.equals(name)) {
                return records[i].recordId;
            }
        }
        return -1;
    }

    /**
     * Looks up a file name and returns its index entry
     *
     * @param name file name to look up
     * @return index of entry, or -1 if no entry matches name
     */
    private int indexOf(String name) {
        for (int i = 0; i < records.length; i++) {
            if (records[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serialize the index and write it to the "index" record id 1
     *
     * @return true if the index record was written
     */
    private boolean saveIndex() {
        try {
            // Write index to a byte array
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            // Write the number of entries in the index
            out.writeInt(records.length);

            // Write each entry in the index
            for (int i = 0; i < records.length; i++) {
                records[i].write(out);
            }
            // Update index record in rms
            return writeRecord(bytes.toByteArray(), 1) != -1;

        } catch (Exception e) {
            // There's a problem saving the index
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read the index (record id 1) into the in-memory array
     */
    private void loadIndex() {
        try {
            // Read the index record
            byte[] data = readRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            // Read number of files and allocate index array
            records = new RecordEntry[in.readInt()];

            // Read in each entry of the index
            for (int i = 0; i < records.length; i++) {
                records[i] = new RecordEntry() {

                    public void write(DataOutputStream out) {
                        try {
                            out.writeUTF(this.name);
                            out.writeInt(this.recordId);
                            out.writeInt(this.size);
                        } catch (Exception e) {
                        }
                    }

                    public void read(DataInputStream in) {
                        try {
                            this.name = in.readUTF();
                            this.recordId = in.readInt();
                            this.size = in.readInt();
                        } catch (Exception e) {
                        }
                    }
                };
                // Read errors are swallowed inside read(), leaving that entry's fields at their
                // defaults.
                records[i].read(in);
            }
        } catch (Exception e) {
            // Index could not be read
            records = null;
        }
    }

    /**
     * Read a record from the fgfs record store
     *
     * @param recordId record id to read
     * @return record data, or null if it could not be read
     */
    private static byte[] readRecord(int recordId) {
        byte[] data = null;
        RecordStore store = null;

        try {
            // false means a missing store is not created; opening throws and null is returned.
            store = RecordStore.openRecordStore("fgfs", false);
            // An empty store returns null without calling getRecord.
            if (store.getNumRecords() > 0) {
                data = store.getRecord(recordId);
            }
        } catch (Exception e) {
            data = null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    /**
     * Write a record to the fgfs record store
     *
     * @param data data array
     * @param recordId record id to update (a new record is added if it doesn't exist)
     * @return record id of updated or added record, or -1 on failure
     */
    private int writeRecord(byte[] data, int recordId) {
        RecordStore store = null;
        int result = -1;

        try {
            store = RecordStore.openRecordStore("fgfs", true);

            // Existing ids are overwritten in place. Anything else, including -1, is appended
            // under a new id that may differ from recordId.
            if (hasRecord(store, recordId)) {
                store.setRecord(recordId, data, 0, data.length);
                result = recordId;
            } else {
                result = store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Overwriting of existing (or adding new) record failed
            result = -1;
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static boolean hasRecord(RecordStore store, int recordId) {
        try {
            // getRecordSize throws for an id that isn't in the store, so it serves as an existence
            // check.
            store.getRecordSize(recordId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Add a new record to the index
     *
     * @param entry new entry
     */
    private void addEntry(RecordEntry entry) {
        // The array grows by exactly one slot per new file, copying every existing entry.
        RecordEntry[] grown = new RecordEntry[records.length + 1];
        for (int i = 0; i < records.length; i++) {
            grown[i] = records[i];
        }
        grown[records.length] = entry;
        records = grown;
    }
}
