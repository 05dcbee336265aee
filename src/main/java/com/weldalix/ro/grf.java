/*
 * Static bindings to native functions in the grf library, loaded when the class initializes.
 */
package com.weldalix.ro;

public class grf {
    static {
        System.loadLibrary("grf");
    }

    public static native int open (String grfpath);

    public static native void free ();

    public static native int append (byte[] data, byte[] name);

    public static native int delete (byte[] name);
}
