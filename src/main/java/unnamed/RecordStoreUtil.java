/*
 * Wraps MIDP record store access for Persistable objects: each method opens the named store,
 * performs one load, add, overwrite or delete, then closes it. Checked RMS exceptions are rethrown
 * as RuntimeException with a short message. Every method except createStore opens with creation
 * disabled, so createStore must run first or the others fail with the not-found message. A
 * Persistable keeps its own record id, which loadRecords, appendRecord and saveRecord write back,
 * and which saveRecord and deleteRecord use to address the stored record.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil {


	/**
	 * Returns one new instance of recordClass per stored record; the enumeration has no filter or
	 * comparator, so its order is left to the implementation.
	 */
	public static Vector loadRecords(String recordName, Class recordClass) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		Vector vec = new Vector();
		Persistable p = null;

		try {
			rs = RecordStore.openRecordStore(recordName, false);
			re = rs.enumerateRecords(null, null, false);

			while (re.hasNextElement()) {

				// Needs a public no-argument constructor; otherwise IllegalAccessException or
				// InstantiationException is turned into a RuntimeException below.
				p = (Persistable) recordClass.newInstance();
				// The id is set first because fromBytes is fed the record fetched by that same id.
				p.setId(re.nextRecordId());
				p.fromBytes(rs.getRecord(p.getId()));

				vec.addElement(p);

			}

			rs.closeRecordStore();

			return vec;
		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException e) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException e) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStore error");
		} catch (InstantiationException e) {
			throw new RuntimeException(e.toString());
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Illegal Access Exception. Your RMS recordclass must have default constructor without parameters");
		}

	}

	public static void appendRecord(String recordName, Persistable record) {

		RecordStore rs = null;
		RecordEnumeration re = null;
		Vector vec = new Vector();
		Persistable p = null;
		int position = 0;

		try {
			rs = RecordStore.openRecordStore(recordName, false);
			re = rs.enumerateRecords(null, null, false);

			byte[] bb = record.toBytes();
			// addRecord returns the id it assigned, which is stored on the record so later
			// saveRecord or deleteRecord calls find it.
			record.setId(rs.addRecord(bb, 0, bb.length));

			rs.closeRecordStore();

		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException e) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException e) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStore error");
		}
	}

	public static void createStore(String recordName) {
		RecordStore rs = null;

		try {
			// Passing true creates the store if absent; an existing store is opened and closed
			// unchanged.
			rs = RecordStore.openRecordStore(recordName, true);
			rs.closeRecordStore();


		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Invalid RecordStore name");
		} catch (InvalidRecordIDException e) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStore error");
		}
	}

	public static void saveRecord(String recordName, Persistable record) {

		RecordStore rs = null;
		RecordEnumeration re = null;
		Persistable p = null;
		int position = 0;

		try {
			rs = RecordStore.openRecordStore(recordName, false);
			byte[] bb = record.toBytes();
			int id = record.getId();
			try {
				// setRecord throws InvalidRecordIDException for an id not in the store, such as a
				// record never saved; the inner catch then adds it and stores the new id, so the
				// next save overwrites instead of appending again.
				rs.setRecord(id, bb, 0, bb.length);
			} catch (InvalidRecordIDException e) {
				//we will assume that we should append record
				record.setId(rs.addRecord(bb, 0, bb.length));
			}

			rs.closeRecordStore();

		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException e) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException e) {
			throw new RuntimeException("Invalid record id");
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStore error");
		}
	}

	/**
	 * index is a record id, not a position in the store.
	 */
	private static void removeRecord(String recordName, int index) {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(recordName, false);

			rs.deleteRecord(index);
			rs.closeRecordStore();

		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException e) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException e) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStore error");
		}
	}

	public static void deleteRecord(String recordName, Persistable record) {

		// Deletes by the id the record carries, so it needs an id set by loading, appending or
		// saving.
		removeRecord(recordName, record.getId());

	}
}
