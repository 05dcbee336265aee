/*
 * Static fields written by GpcHandler and read by GpcOverlay; tests also set them directly.
 */
package o;

import android.app.Activity;

/** The Gold PC state from the server's last 0x0A15, which GpcOverlay shows. */
public final class GpcUi {
    static Activity activity;
    static int mode, time, active, point;
}
