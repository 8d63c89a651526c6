/*
 * Collects the fields of a Ping response as the WBXML parser reports each element, so the ping
 * transaction can read the status, heartbeat, changed folders and folder limit afterwards. Text
 * values are read only on end tags, when se.value holds the element content. One instance is
 * reused across pings, so resetStatus must run between responses or stale values and folders carry
 * over.
 */
package com.motorola.motosync.engine.protocol.pushsync;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

import java.util.LinkedList;

public class PushSyncRespHandler extends EasWbxmlRespHandler {

    /**
     * Zero equals PING_INIT, meaning no Status element was seen; -1 in the other Integer fields
     * means that element was absent.
     */
    private Integer m_status;
    private Integer m_heartbeat;
    private LinkedList<BaseFolder> m_lstChangedFolders;
    private Integer m_maxFolders;

    public PushSyncRespHandler()
    {
        super();
        m_status = 0;
        m_heartbeat = -1;
        m_lstChangedFolders = new LinkedList<BaseFolder>();
        m_maxFolders = -1;
    }

    @Override
    protected int HandleElement(SyncElement se, boolean isStartTag) {
        // Elements outside the Ping code page, and Ping tags not listed here, are ignored; every
        // branch returns 0.
        switch(se.code_page){
        case EasWbxmlTag.EAS_CP_Ping:
            switch(se.tag){
            case EasWbxmlTag.EAS_CP_PING_Status:
                return OnStatus(se,isStartTag);
            case EasWbxmlTag.EAS_CP_PING_HBI:
                return OnHBI(se,isStartTag);
            case EasWbxmlTag.EAS_CP_PING_Folders:
                return OnFolders(se,isStartTag);
            case EasWbxmlTag.EAS_CP_PING_Folder:
                return OnFolder(se,isStartTag);
            case EasWbxmlTag.EAS_CP_PING_MaxFolders:
                return OnMaxFoldres(se,isStartTag);
            };
            break;
        default:  ;
        }
        return 0;
    }

    protected int OnStatus(SyncElement se, boolean isStartTag){
        // parseInt throws NumberFormatException on non-numeric text, and nothing here catches it;
        // the same holds for HBI and MaxFolders.
        if(!isStartTag)
            m_status = Integer.parseInt(se.value);
        return 0;
    }
    protected int OnHBI(SyncElement se, boolean isStartTag){
        if(!isStartTag)
            m_heartbeat = Integer.parseInt(se.value);
        return 0;
    }
    protected int OnFolders(SyncElement se, boolean isStartTag){
        return 0;
    }
    protected int OnFolder(SyncElement se, boolean isStartTag){
        if(!isStartTag)
        {
            //get current cache folder list
            FolderInfoManager folderInfoManager = FolderInfoManager.GetInstance();
            LinkedList<BaseFolder>lstCachedFolders = folderInfoManager.GetFolderList();

            //just add matching cached folders to change list
            String Id = se.value;
            // Server ids are matched case-insensitively against the cached folder list; an id with
            // no cached folder is dropped, and every cached match is added.
            for(BaseFolder folder:lstCachedFolders)
            {
                if (folder.server_id.equalsIgnoreCase(Id))
                {
                    m_lstChangedFolders.add(folder);
                }
            }
        }
        return 0;
    }
    protected int OnMaxFoldres(SyncElement se, boolean isStartTag){
        if (!isStartTag)
        {
            m_maxFolders = Integer.parseInt(se.value);
        }
        return 0;
    }

    public Integer getRespStatus()
    {
        return m_status;
    }
    public Integer getHBI()
    {
        return m_heartbeat;
    }
    /**
     * The live list is returned, not a copy, so resetStatus empties what the caller holds; read it
     * before resetting.
     */
    public LinkedList<BaseFolder> getChangedFolders()
    {
        return m_lstChangedFolders;
    }
    //reset status to initail after each ping
    public void resetStatus()
    {
        m_lstChangedFolders.clear();
        m_status = 0;
        m_heartbeat = -1;
        m_maxFolders = -1;
    }
    public Integer getMaxFoldersCount()
    {
        return m_maxFolders;
    }
}
