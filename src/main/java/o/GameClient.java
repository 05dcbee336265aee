/*
 * Static holders set by the activity's onCreate and read from both the UI thread and the
 * connection's reader thread.
 */
package o;

import android.app.Activity;

/** The client's running state, shared by the screens and the packet handlers. */
public final class GameClient {
    public static Activity activity;
    public static Session session;
    public static World world;
    public static Connection connection;
}
