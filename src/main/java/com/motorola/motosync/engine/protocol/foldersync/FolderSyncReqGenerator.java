package com.motorola.motosync.engine.protocol.foldersync;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class FolderSyncReqGenerator extends EasWbxmlReqGenerator {
    private String m_syncKey = "0";

    public void SetSyncKey(String syncKey) {
        m_syncKey = syncKey;
    }

    @Override
    protected int CreatePostBody(SessionContext ctx) {
        StartDocument();
        Switch2CodePage(EasWbxmlTag.EAS_CP_FolderHierarchy);
        ElementWithContent(EasWbxmlTag.EAS_CP_FOLDER_SyncCmd); // FolderSync
        ElementWithString(EasWbxmlTag.EAS_CP_FOLDER_SyncKey, m_syncKey);
        ElementEndContent();
        EndDocument();

        return 0;
    }

    @Override
    protected String GetCommandName() {
        return "FolderSync";
    }
}
