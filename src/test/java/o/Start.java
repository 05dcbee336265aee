/*
 * Drives the app headless: it seeds the files dir, starts the main activity with the given port,
 * then loops in 100 ms steps (a real sleep, then advancing the main looper's clock) until
 * GameClient.connection.closed reads true. Each step answers the newest showing dialog once and
 * prints any new toast. Afterwards the decor view is walked for visible texts, drawn to a PNG, and
 * the activity is torn down.
 */
package o;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalix.apk.c_main_activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (surefire's test patterns leave it out): runs the app under Robolectric
 * against the game server at localhost:-Dport (the stand-in in stubs/). -Dgrf names a data.grf to
 * copy into the app's files dir; -Dtaps lists the dialog rows to tap, then each dialog's button.
 * Prints the dialogs and toasts, and at the end the main window's texts; saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
public class Start {
    @Test
    public void run() throws Exception {
        String grf = System.getProperty("grf");
        if (grf != null) {
            // The copy happens before buildActivity, so the file is already in place when setup()
            // creates the activity.
            File to = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.grf");
            Files.copy(new File(grf).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ArrayDeque<Integer> taps = new ArrayDeque<>();
        // With no -Dtaps the default "" splits to one blank entry, which is skipped, leaving the
        // queue empty; "2, 0" gives [2, 0]; a non-number throws before the app starts.
        for (String t : System.getProperty("taps", "").split(",")) {
            if (!t.isBlank()) {
                taps.add(Integer.parseInt(t.trim()));
            }
        }
        ActivityController<c_main_activity> controller = Robolectric.buildActivity(c_main_activity.class,
                new android.content.Intent().putExtra("server_port", System.getProperty("port", "6900"))).setup();
        Activity activity = controller.get();
        AlertDialog seen = null;
        int toasts = 0;
        boolean closed;
        do {
            // The flag is read before this pass idles the looper, so one more pass of dialog and
            // toast handling runs after the close is seen.
            closed = GameClient.connection.closed;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the last dialog even after it is dismissed, so
            // the identity and isShowing checks make each dialog get handled once.
            if (d != null && d != seen && d.isShowing()) {
                seen = d;
                System.out.println("dialog: " + shadowOf(d).getTitle());
                CharSequence[] items = shadowOf(d).getItems();
                for (int i = 0; i < items.length; i++) {
                    System.out.println("  " + i + ": " + items[i]);
                }
                // Each dialog uses up one queue entry; with -Dtaps=1,0 the first dialog gets row
                // 1, the second row 0, and every later one its negative button.
                if (!taps.isEmpty()) {
                    System.out.println("tap row " + taps.peek());
                    shadowOf(d).clickOnItem(taps.poll());
                } else {
                    System.out.println("tap " + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
                    d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                }
            }
            // The toast count only grows, so if several toasts appear within one pass only the
            // latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        } while (!closed);
        System.out.println("the server closed the connection; the main window shows:");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view's size comes from the w640dp-h360dp qualifiers, and native graphics mode
        // makes draw() produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect; the path is relative
            // to the working directory.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
        controller.pause().stop().destroy();
    }

    static void printTexts(View v) {
        // isShown() is false when the view or any ancestor is not visible, so texts inside hidden
        // groups are skipped even though those groups are still traversed.
        if (v instanceof TextView && v.isShown()) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
