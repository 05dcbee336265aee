/*
 * Static bindings to native functions in the natives library, loaded when the class initializes;
 * procpacketrecv, procpacketsend, decodebmp and decodedes all take byte arrays and do their work
 * natively.
 */
package com.weldalix.ro;

public class natives {
    static {
        System.loadLibrary("natives");
    }

    public static native void procpacketrecv(byte[] data, int length, byte[] enc_key1,
            byte[] enc_key2, int curJobClass);

    public static native int procpacketsend(byte[] data, int length, byte[] enc_key1,
            byte[] enc_key2, int curJobClass);

    public static native int decodebmp (byte[] data, int[] width, int[] height);

    public static native void decodedes(byte[] data, int offset, int blocks, int mode);
}
