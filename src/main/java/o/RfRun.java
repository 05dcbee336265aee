/*
 * Builds the refine dialogs on the UI thread from RfUi's static state, with mode choosing the
 * step: 0 lists equipment, 1 lists ores, and any other value shows the result as a toast. Both
 * dialogs are non-cancelable and send their clicks to RfClick, so leaving either one goes through
 * a click that sends a packet.
 */
package o;

import android.app.AlertDialog;
import android.widget.Toast;

final class RfRun implements Runnable {
    final int mode;
    RfRun(int mode) {
        this.mode = mode;
    }
    @Override
    public void run() {
        if (mode == 0) {
            openMenu();
        } else if (mode == 1) {
            matMenu();
        } else {
            result();
        }
    }
    private void openMenu() {
        int[] e = RfUi.eq;
        // Fewer than three ints means there is no complete triple, so a toast is shown and a close
        // packet is sent.
        if (e == null || e.length < 3) {
            Toast.makeText(RfUi.activity.getApplicationContext(), "No refinable equipment.", Toast.LENGTH_LONG).show();
            RfBridge.sendClose();
            return;
        }
        // Integer division ignores any incomplete trailing triple; a triple (5, 1201, 4) is
        // labelled "+4 " followed by the item name.
        int n = e.length / 3;
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            int itemId = e[i * 3 + 1];
            int ref = e[i * 3 + 2];
            labels[i] = "+" + ref + " " + RfBridge.name(itemId);
        }
        new AlertDialog.Builder(RfUi.activity)
                .setTitle("Refine which item?")
                .setItems(labels, new RfClick(0))
                .setNegativeButton("Cancel", new RfClick(9))
                .setCancelable(false)
                .create()
                .show();
    }
    private void matMenu() {
        int[][] list = RfUi.mats.toArray(new int[0][]);
        // An empty ore list shows a toast and sends close, just as the empty equipment case does.
        if (list.length == 0) {
            Toast.makeText(RfUi.activity.getApplicationContext(), "Can't refine any further.", Toast.LENGTH_LONG).show();
            RfBridge.sendClose();
            return;
        }
        String[] labels = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            // An entry {984, 90, 2000} reads as the item name, then "90%" and "2000z", separated
            // by three spaces.
            labels[i] = RfBridge.name(list[i][0]) + "   " + list[i][1] + "%   " + list[i][2] + "z";
        }
        String title = "Choose ore";
        if (RfUi.mBless > 0) {
            title = title + " (needs " + RfUi.mBless + " Blessing)";
        }
        new AlertDialog.Builder(RfUi.activity)
                .setTitle(title)
                .setItems(labels, new RfClick(1))
                .setNegativeButton("Close", new RfClick(9))
                .setCancelable(false)
                .create()
                .show();
    }
    private void result() {
        String msg;
        // Results 0 and 2 show the refine level taken from RefRes's third short; any other code
        // shows a plain failure message.
        if (RfUi.mResult == 0) {
            msg = "Refine SUCCESS!  +" + RfUi.mRefine;
        } else if (RfUi.mResult == 2) {
            msg = "Failed - downgraded to +" + RfUi.mRefine;
        } else {
            msg = "Refine failed.";
        }
        Toast.makeText(RfUi.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
