/*
 * Handles dialog clicks in the refine flow: kind 0 selects a piece of equipment, 1 requests a
 * refine with the chosen ore, and any other kind sends close.
 */
package o;

import android.content.DialogInterface;

final class RfClick implements DialogInterface.OnClickListener {
    final int kind;
    RfClick(int kind) {
        this.kind = kind;
    }
    @Override
    public void onClick(DialogInterface d, int which) {
        if (kind == 0) {
            // which is the row index and eq stores triples, so row 2 reads its slot key from
            // eq[6].
            RfUi.selIndex = RfUi.eq[which * 3];
            RfBridge.sendSelect(RfUi.selIndex);
            return;
        }
        if (kind == 1) {
            // Rows appear in mats order, because RfRun.matMenu builds its labels from the same
            // list.
            int[][] list = RfUi.mats.toArray(new int[0][]);
            int[] mat = list[which];
            RfBridge.sendRefine(RfUi.mItemIndex, mat[0], RfUi.mBless);
            return;
        }
        RfBridge.sendClose();
    }
}
