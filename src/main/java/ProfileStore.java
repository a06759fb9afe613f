/*
 * Keeps player profiles as records of one RMS record store, each record holding a name's UTF-8
 * bytes. Every method wraps the store call and rethrows any failure as a RuntimeException carrying
 * the original exception's text, so callers never handle checked RMS exceptions. Reading all
 * profiles is a walk: firstProfileId must run before nextProfileId, because it creates the
 * enumeration that the latter advances.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The saved profiles, one record each in an RMS record store. A record holds the profile name
 * in UTF-8.
 */
public class ProfileStore {
    private RecordStore store;
    private RecordEnumeration ids;

    public ProfileStore(String storeName) {
        try {
            // The true flag creates the store on first use, so a fresh device opens an empty store
            // instead of failing.
            this.store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int getProfileCount() {
        try {
            return this.store.getNumRecords();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    // Starts a new walk over the record ids; nextProfileId goes on with it
    public int firstProfileId() {
        try {
            // No filter, no comparator and no tracking, so the id order is unspecified and later
            // adds or deletes are not seen until firstProfileId runs again.
            this.ids = this.store.enumerateRecords(null, null, false);
            return this.ids.nextRecordId();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int nextProfileId() {
        try {
            // Past the last id RMS throws InvalidRecordIDException, which surfaces here as a
            // RuntimeException, so callers bound the walk with getProfileCount.
            return this.ids.nextRecordId();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public Profile getProfile(int id) {
        try {
            return new Profile(new String(this.store.getRecord(id), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void addProfile(Profile profile) {
        try {
            // An empty name becomes a zero-length record, which getProfile reads back as an empty
            // string.
            byte[] data = profile.getName().getBytes("UTF-8");
            this.store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void deleteProfile(int id) {
        try {
            this.store.deleteRecord(id);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
