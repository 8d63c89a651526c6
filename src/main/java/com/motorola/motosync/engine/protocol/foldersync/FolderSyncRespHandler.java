package com.motorola.motosync.engine.protocol.foldersync;

import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;

/**
 * Hands each folder Add/Update/Delete of a FolderSync response to the
 * FolderInfoManager and keeps the new hierarchy sync key there.
 */
public class FolderSyncRespHandler extends EasWbxmlRespHandler {
    private int m_status;
    private String m_syncKey;
    private String m_serverId;
    private String m_parentId;
    private String m_displayName;
    private int m_folderType;

    // maps a FolderInfoManager result to a result code
    private static int FolderResult(int res) {
        if (res == 0) {
            return 0;
        }
        return (res == 2) ? 2 : 3;
    }

    private int OnFolderSync(boolean bStartTag) {
        if (bStartTag) {
            m_status = 1;
            m_syncKey = null;
            return 0;
        }
        if (m_status == 9) { // invalid hierarchy sync key
            return 34;
        }
        if (m_status != 1) {
            return SyncResult.MAKE_SYNC_RESULT_CODE(4, m_status);
        }
        if (m_syncKey != null) {
            sessionContext.m_folderInfoManager.SetFolderHierarchySyncKey(m_syncKey);
        }
        return 0;
    }

    private int OnFolderChange(SyncElement se, boolean bStartTag) {
        if (bStartTag) {
            m_serverId = null;
            m_parentId = null;
            m_displayName = null;
            m_folderType = 0;
            return 0;
        }
        FolderInfoManager folderInfoManager = sessionContext.m_folderInfoManager;
        switch (se.tag) {
            case EasWbxmlTag.EAS_CP_FOLDER_Add:
                return FolderResult(folderInfoManager.AddFolder(m_serverId, m_parentId,
                        m_displayName, m_folderType));
            case EasWbxmlTag.EAS_CP_FOLDER_Update:
                return FolderResult(folderInfoManager.UpdateFolder(m_serverId, m_parentId,
                        m_displayName, m_folderType));
            default:
                return FolderResult(folderInfoManager.DeleteFolder(m_serverId));
        }
    }

    @Override
    protected int HandleElement(SyncElement se, boolean bStartTag) {
        if (se.code_page != EasWbxmlTag.EAS_CP_FolderHierarchy) {
            return 0;
        }
        switch (se.tag) {
            case EasWbxmlTag.EAS_CP_FOLDER_SyncCmd:
                return OnFolderSync(bStartTag);
            case EasWbxmlTag.EAS_CP_FOLDER_Add:
            case EasWbxmlTag.EAS_CP_FOLDER_Update:
            case EasWbxmlTag.EAS_CP_FOLDER_Delete:
                return OnFolderChange(se, bStartTag);
        }
        if (bStartTag) {
            return 0;
        }
        switch (se.tag) {
            case EasWbxmlTag.EAS_CP_FOLDER_Status:
                m_status = Integer.parseInt(se.value.trim());
                break;
            case EasWbxmlTag.EAS_CP_FOLDER_SyncKey:
                m_syncKey = se.value;
                break;
            case EasWbxmlTag.EAS_CP_FOLDER_ServerId:
                m_serverId = se.value;
                break;
            case EasWbxmlTag.EAS_CP_FOLDER_ParentId:
                m_parentId = se.value;
                break;
            case EasWbxmlTag.EAS_CP_FOLDER_DisplayName:
                m_displayName = se.value;
                break;
            case EasWbxmlTag.EAS_CP_FOLDER_Type:
                m_folderType = Integer.parseInt(se.value.trim());
                break;
        }
        return 0;
    }
}
