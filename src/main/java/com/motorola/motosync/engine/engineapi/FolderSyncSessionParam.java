/*
 * Session request for a folder hierarchy sync; it adds no fields and only sets the session type
 * after the base assigns an ID.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

/*
 * Parameters for FolderSync session
 */
public class FolderSyncSessionParam extends EasSessionParam {

    public FolderSyncSessionParam() {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_FOLDER_HIERARCHY;
    }

}
