/*
 * Builds the main screen, sets up the shared client state and opens the server connection.
 * onCreate lays a joystick over a frame and publishes the activity, a new world and a new session
 * in GameClient. It then loads item names from data.grf in the app's files directory and passes a
 * handler registry to Ref.reg and then to the connection. onDestroy closes that connection.
 */
package com.weldalix.andro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.weldalix.R;

import java.io.File;

import o.Connection;
import o.GameClient;
import o.HandlerRegistry;
import o.Ref;
import o.Session;
import o.World;

/**
 * The main screen: a joystick over the game view. It loads the item names, starts a session and
 * connects to the game server named by the settings server_host and server_port (or the
 * launching Intent's extras of those names).
 */
public class c_activity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        FrameLayout root = new FrameLayout( this );
        // 160 dp in pixels: at density 2.0 the joystick square is 320 px.
        int d = (int)( 160 * getResources().getDisplayMetrics().density );
        root.addView( new JoystickView( this ), new FrameLayout.LayoutParams( d, d, Gravity.BOTTOM | Gravity.LEFT ) );
        setContentView( root );

        // Set before the connection opens, because GpcHandler posts UI work through it from the
        // reader thread.
        GameClient.activity = this;
        GameClient.world = new World();
        GameClient.world.itemStore.load( new File( getFilesDir(), "data.grf" ) );
        GameClient.session = new Session();
        HandlerRegistry registry = new HandlerRegistry();
        Ref.reg( registry );
        // A non-numeric server_port throws NumberFormatException here, before any socket is made.
        GameClient.connection = new Connection( setting( "server_host", R.string.server_host ),
                Integer.parseInt( setting( "server_port", R.string.server_port ) ), registry );
        GameClient.connection.open();
    }

    private String setting( String name, int id )
    {
        // A launch extra of the same name overrides the string resource.
        String v = getIntent().getStringExtra( name );
        return v != null ? v : getString( id );
    }

    @Override
    protected void onDestroy()
    {
        GameClient.connection.close();
        super.onDestroy();
    }
}
