package com.motorola.motosync.engine.protocol.framework;

/**
 * Result codes: a main code (low 8 bits) and an optional sub code, e.g. a
 * status or an http code (the bits above). A plain code is its own main code.
 */
public class SyncResult {
    public static int MAKE_SYNC_RESULT_CODE(int code, int sub_code) {
        return (sub_code << 8) | (code & 0xFF);
    }

    public static int GET_SYNC_RESULT_CODE(int result) {
        return result & 0xFF;
    }

    public static int GET_SYNC_RESULT_SUB_CODE(int result) {
        return result >> 8;
    }
}
