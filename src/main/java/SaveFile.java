import javax.microedition.rms.RecordStore;

/**
 * The game's files (Secret2.cfg, Secret2_c.sav, Secret2_temp.sav, Secret2_<n>.sav), each kept as
 * the single record of a record store of the same name.
 */
class SaveFile {

    static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the file's bytes, or null when it does not exist or cannot be read. */
    static byte[] readBytes(String name) {
        if (!exists(name)) {
            return null;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void writeBytes(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
