package o;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RfBridge {
    /**
     * May return null; RfUi.post checks for it.
     */
    public static Activity ctx() {
        return GameClient.activity;
    }

    // Flattened as (slot key, item id, refine level) triples for every non-empty slot.
    public static int[] inv() {
        // Returns an empty array when there is no session, bag or slot map. Order follows the
        // map's iteration order.
        ArrayList<Integer> arrayList = new ArrayList<>();
        Session session = GameClient.session;
        if (session != null) {
            Bag bag = session.bag;
            if (bag != null) {
                HashMap<Integer, ItemSlot> slots = bag.slots;
                if (slots != null) {
                    for (Map.Entry<Integer, ItemSlot> entry : slots.entrySet()) {
                        ItemSlot slot = entry.getValue();
                        if (!slot.isEmpty()) {
                            arrayList.add(Integer.valueOf(entry.getKey().intValue()));
                            arrayList.add(Integer.valueOf(slot.itemId));
                            arrayList.add(Integer.valueOf(slot.refine));
                        }
                    }
                }
            }
        }
        int[] iArr = new int[arrayList.size()];
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = arrayList.get(i).intValue();
        }
        return iArr;
    }

    /**
     * Falls back to "item#<id>" when the lookup throws or returns null.
     */
    public static String name(int i) {
        try {
            String sb = GameClient.world.itemStore.table.find(i).describe(true);
            if (sb != null) {
                return sb;
            }
        } catch (Exception unused) {
        }
        return "item#" + i;
    }

    public static void s1(int i) {
        GameClient.connection.send(new RefSel(i));
    }

    public static void s3(int i, int i2, int i3) {
        GameClient.connection.send(new RefReq(i, i2, i3));
    }

    public static void s4() {
        GameClient.connection.send(new RefClose());
    }
}
