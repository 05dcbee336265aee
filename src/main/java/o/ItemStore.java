/*
 * Finds the two item-name tables in data.grf and merges them into one ItemTable.
 */
package o;

import android.util.Log;

import java.io.File;

public final class ItemStore {
    /**
     * Archive paths use backslashes and are matched case-insensitively.
     */
    static final String IDENTIFIED = "data\\idnum2itemdisplaynametable.txt";
    static final String UNIDENTIFIED = "data\\num2itemdisplaynametable.txt";

    public final ItemTable table = new ItemTable();

    /** Loads the item names from the archive; with no archive there are none. */
    public void load(File grf) {
        GrfEntry[] entries = GrfV3.parse(grf);
        // GrfV3.parse gives null for a missing file, a wrong version or a bad header, and the
        // table then stays empty.
        if (entries == null) {
            return;
        }
        for (GrfEntry e : entries) {
            try {
                if (e.fileName.equalsIgnoreCase(IDENTIFIED)) {
                    table.read(e.read(), true);
                } else if (e.fileName.equalsIgnoreCase(UNIDENTIFIED)) {
                    table.read(e.read(), false);
                }
            } catch (Exception ex) {
                // An unreadable entry is logged and skipped, and the other table still loads.
                Log.w("ItemStore", "cannot read " + e.fileName, ex);
            }
        }
    }
}
