package com.motorola.motosync.engine.engineapi;

/*
 * Parameters for FolderSync session
 */
public class FolderSyncSessionParam extends EasSessionParam {

    public FolderSyncSessionParam() {
        super();
        m_reason = 2;
    }

}
