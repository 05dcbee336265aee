/*
 * Turns the Gold PC status 0x0A15 into GpcUi fields and asks the overlay to update on the UI
 * thread.
 */
package o;

import java.nio.ByteBuffer;

/** 0x0A15: active u8, mode u8, points u32, played seconds u32. */
public final class GpcHandler extends PacketHandler {
    public GpcHandler() {
        packetId = 2581;
    }

    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        // All four fields are read before the skip check, so the buffer is consumed either way;
        // get returns a signed byte.
        int active = byteBuffer.get();
        int mode = byteBuffer.get();
        int point = byteBuffer.getInt();
        int time = byteBuffer.getInt();
        if (skip || GameClient.activity == null) {
            return;
        }
        GpcUi.activity = GameClient.activity;
        GpcUi.active = active;
        GpcUi.mode = mode;
        GpcUi.point = point;
        GpcUi.time = time;
        // Views may only change on the UI thread, so the update is posted there from the reader
        // thread.
        GpcUi.activity.runOnUiThread(new GpcTick(true));
    }
}
