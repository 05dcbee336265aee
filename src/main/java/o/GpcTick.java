/*
 * Drives GpcOverlay on the UI thread, either as a single update or as a repeating redraw.
 */
package o;

/** Redraws the overlay each second; made with update set, it runs GpcOverlay.update() once. */
final class GpcTick implements Runnable {
    final boolean update;

    GpcTick() {
        this(false);
    }

    GpcTick(boolean update) {
        this.update = update;
    }

    @Override
    public void run() {
        if (update) {
            GpcOverlay.update();
            return;
        }
        GpcOverlay.render();
        // Each run schedules the next one, so a single instance keeps redrawing about once a
        // second.
        GpcOverlay.handler.postDelayed(this, 1000);
    }
}
