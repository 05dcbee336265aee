/*
 * Each tap queues one new GpcShop packet on the shared connection.
 */
package o;

import android.view.View;

/** A tap on the overlay asks the server for the Gold PC shop (0x0A16). */
final class GpcClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        GameClient.connection.send(new GpcShop());
    }
}
