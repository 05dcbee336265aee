/*
 * Point subclass with constructors that take two ints or copy another Point's coordinates.
 */
package com.weldalix.andro;

import android.graphics.Point;

public class c_point extends Point {
    public c_point()
    {
        super();
    }

    public c_point(int x,int y)
    {
        super();
        super.set(x,y);
    }

    public c_point(Point p)
    {
        super();
        super.set(p.x,p.y);
    }
}
