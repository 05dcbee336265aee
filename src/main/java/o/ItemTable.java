/*
 * Maps item ids to names, filled line by line from the archive's name tables.
 */
package o;

import java.util.HashMap;

public final class ItemTable {
    final HashMap<Integer, ItemType> items = new HashMap<>();

    public ItemType find(int id) {
        return items.get(id);
    }

    /**
     * Reads a name table in the Korean code page: lines "id#name#", "//" comments, '_' for a
     * space.
     */
    void read(byte[] data, boolean identified) {
        // Each line is split on '#': "1201#Short_Sword#" gives id 1201 and name "Short Sword".
        // "1201#" splits to one field because split drops trailing empty strings, so it is skipped
        // and leaves any stored name alone.
        for (String line : NameDecoder.decode(data, CharsetIds.KOREAN).split("\r?\n")) {
            String[] f = line.split("#");
            if (line.startsWith("//") || f.length < 2) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(f[0].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // Both tables share one ItemType per id, so identified and unidentified names end up
            // in the same entry. A later line for the same id overwrites its name.
            ItemType t = items.get(id);
            if (t == null) {
                items.put(id, t = new ItemType());
            }
            String name = f[1].replace('_', ' ');
            if (identified) {
                t.identifiedName = name;
            } else {
                t.unidentifiedName = name;
            }
        }
    }
}
