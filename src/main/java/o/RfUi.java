/*
 * Holds the refine dialog state in static fields. RefOpen, RefMat and RefRes fill these fields
 * from incoming packets, post() hands a mode to RfRun on the activity's UI thread, and RfClick
 * reads the fields when the player picks an entry. The ore list needs matBegin, then one matEntry
 * per entry, then matShow, because matBegin clears the previous list.
 */
package o;

import android.app.Activity;

import java.util.ArrayList;

public final class RfUi {
    static Activity activity;
    /**
     * Flat (slot key, item id, refine) triples from RfBridge.inv; RfClick reads the slot keys at
     * multiples of three.
     */
    static int[] eq;
    static final ArrayList<int[]> mats = new ArrayList<>();
    static int mItemIndex;
    static int mBless;
    static int selIndex;
    static int mResult;
    static int mRefine;
    static void post(int mode) {
        Activity a = RfBridge.ctx();
        // With no activity, the fields stay updated but nothing is shown.
        if (a == null) {
            return;
        }
        activity = a;
        activity.runOnUiThread(new RfRun(mode));
    }
    public static void open() {
        eq = RfBridge.inv();
        post(0);
    }
    public static void matBegin(int itemIndex, int bless) {
        mItemIndex = itemIndex;
        mBless = bless;
        mats.clear();
    }
    public static void matEntry(int itemId, int rate, int price) {
        mats.add(new int[]{itemId, rate, price});
    }
    public static void matShow() {
        post(1);
    }
    public static void result(int result, int index, int refine) {
        mResult = result;
        // The item index is not kept.
        mRefine = refine;
        post(2);
    }
}
