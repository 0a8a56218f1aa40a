/*
 * Keeps profile records in the MIDP record store named profiles, opening and closing the store
 * around every single read, add or delete. load walks record IDs upward and keeps the IDs it
 * found, so that delete can map a list index back to a record ID. delete therefore depends on an
 * earlier load and uses the ID table of the latest one. Store failures are rethrown as
 * IllegalStateException.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The profile records, kept in a MIDP record store across restarts. Each profile is two records:
 * its name record and its score record.
 */
public class ProfileStore {

	private static final String STORE_NAME = "profiles";

	/** Number of records read by the last {@link #load()}. */
	public int recordCount;

	/** Record IDs of the last {@link #load()}, by index. */
	private int[] recordIds = new int[0];

	/** Returns every record in the order they were added. */
	public String[] load() {
		RecordStore store = open();
		try {
			int next = store.getNextRecordID();
			// Both arrays have one slot per live record; callers read recordCount, and any slot
			// past it stays null.
			int[] ids = new int[store.getNumRecords()];
			String[] records = new String[ids.length];
			int count = 0;
			// Record IDs grow with every add, so reading them in ascending order gives the order
			// the records were added.
			for (int id = 1; id < next && count < ids.length; id++) {
				try {
					records[count] = new String(store.getRecord(id));
					ids[count] = id;
					count++;
				} catch (InvalidRecordIDException deleted) {
				}
			}
			recordIds = ids;
			recordCount = count;
			return records;
		} catch (RecordStoreException e) {
			throw new IllegalStateException(e.toString());
		} finally {
			close(store);
		}
	}

	public void add(String record) {
		RecordStore store = open();
		try {
			byte[] data = record.getBytes();
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			throw new IllegalStateException(e.toString());
		} finally {
			close(store);
		}
	}

	/** Removes the record at this index of the last {@link #load()}. */
	public void delete(int index) {
		RecordStore store = open();
		try {
			// An index past the last load throws ArrayIndexOutOfBoundsException, and an ID already
			// gone raises InvalidRecordIDException, which is rethrown as IllegalStateException.
			store.deleteRecord(recordIds[index]);
		} catch (RecordStoreException e) {
			throw new IllegalStateException(e.toString());
		} finally {
			close(store);
		}
	}

	/** Removes every record. */
	public void clear() {
		// load refreshes recordIds, and delete never shifts that table, so deleting index 0 up to
		// recordCount - 1 removes each record once.
		load();
		for (int i = 0; i < recordCount; i++) {
			delete(i);
		}
		recordCount = 0;
	}

	private static RecordStore open() {
		try {
			return RecordStore.openRecordStore(STORE_NAME, true);
		} catch (RecordStoreException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	private static void close(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
