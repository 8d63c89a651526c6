/*
 * Status codes for a Ping response; PushSyncRespHandler starts at PING_INIT (0), and PushSyncTrans
 * branches on each value.
 */
package com.motorola.motosync.engine.protocol.pushsync;

interface PING_RESP_STATUS_T {
    int PING_INIT = 0;
    int PING_NO_CHANGE = 1;
    int PING_CHANGE_OCCUR = 2;
    int PING_ERROR_PARAMETER = 3;
    int PING_ERROR_CLIENT_GENERAL = 4;
    int PING_ERROR_HEARTBEAT_INTERVAL = 5;
    int PING_ERROR_FOLDER_SIZE = 6;
    int PING_ERROR_FOLDER_INVALID = 7;
    int PING_ERROR_GENERAL = 8;
};
