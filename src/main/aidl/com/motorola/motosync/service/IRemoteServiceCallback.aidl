package com.motorola.motosync.service;

/** Callback a client registers with IEasService to hear of its sessions. */
interface IRemoteServiceCallback {
    void OnMailRefresh(int type, int folderId, String uid);
    void onReportSyncStatus(int sessionId, int reserved1, int status, int reserved2);
    void AutoConfigStatusReport(int sessionStatus, String domain, String server);
}
