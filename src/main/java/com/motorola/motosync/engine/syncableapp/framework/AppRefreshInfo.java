package com.motorola.motosync.engine.syncableapp.framework;

/**
 * Tells the application which record a sync added (1), changed or fetched (2) or deleted (3).
 */
public class AppRefreshInfo {
    public int m_type;
    public int m_folderid;
    public String m_uid;

    public AppRefreshInfo(int type, int folderLocalId, String serverRecordId) {
        m_type = type;
        m_folderid = folderLocalId;
        m_uid = serverRecordId;
    }
}
