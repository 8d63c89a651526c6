/*
 * Time helpers: InitRandom does nothing, GetRandom always returns 0, and GetCurrentTimeString
 * formats the current time with Date.toString().
 */
package com.motorola.motosync.engine.utils;

import java.util.Date;

// Time methods
public class EasTime {

    public static void InitRandom() {
    }

    public static int GetRandom() {
        return 0;
    }

    public static synchronized String GetCurrentTimeString() {
        Date now = new Date(System.currentTimeMillis());
        return now.toString();
    }

}
