/*
 * Mutable record of one sync session log entry; clearData resets each int field to -1 and each
 * string to null.
 */
package com.motorola.motosync.engine.logger;

public class EasLogInfo {
    public int id;
    public int type;
    public String startTime;
    public String endTime;
    public int result;
    public String detailInfo;

    public void clearData() {
        id = -1;
        type = -1;
        startTime = null;
        endTime = null;
        result = -1;
        detailInfo = null;
    }
}
