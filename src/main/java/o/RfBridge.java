/*
 * Links the refine UI to the game client. It reads the activity, the inventory and the item table
 * through GameClient's static fields, and sends the three refine packets over
 * GameClient.connection.
 */
package o;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RfBridge {
    public static Activity ctx() {
        return GameClient.activity;
    }

    // Flattened as (slot key, item id, refine level) triples for every non-empty slot.
    public static int[] inv() {
        // A missing session, bag or slot map yields an empty array, and the order of the triples
        // follows the HashMap's iteration order.
        ArrayList<Integer> triples = new ArrayList<>();
        Session session = GameClient.session;
        if (session != null) {
            Bag bag = session.bag;
            if (bag != null) {
                HashMap<Integer, ItemSlot> slots = bag.slots;
                if (slots != null) {
                    for (Map.Entry<Integer, ItemSlot> entry : slots.entrySet()) {
                        ItemSlot slot = entry.getValue();
                        if (!slot.isEmpty()) {
                            triples.add(entry.getKey());
                            triples.add(slot.itemId);
                            triples.add(slot.refine);
                        }
                    }
                }
            }
        }
        int[] result = new int[triples.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = triples.get(i);
        }
        return result;
    }

    public static String name(int itemId) {
        // A null anywhere in this lookup chain, or any other exception from it, falls back to the
        // placeholder, so 1201 becomes "item#1201".
        try {
            String name = GameClient.world.itemStore.table.find(itemId).describe(true);
            if (name != null) {
                return name;
            }
        } catch (Exception unused) {
        }
        return "item#" + itemId;
    }

    public static void sendSelect(int index) {
        GameClient.connection.send(new RefSel(index));
    }

    public static void sendRefine(int index, int materialId, int blessing) {
        GameClient.connection.send(new RefReq(index, materialId, blessing));
    }

    public static void sendClose() {
        GameClient.connection.send(new RefClose());
    }
}
