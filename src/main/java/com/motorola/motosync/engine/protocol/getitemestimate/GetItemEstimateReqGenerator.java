/*
 * Writes the WBXML body of a GetItemEstimate request as one Collections element holding a
 * Collection for each folder in the session's folder list that is syncable and has a sync key
 * other than "0". When a folder server id is given, the list is narrowed to the folder whose id
 * matches it, ignoring case. Collection elements use the ItemEstimate code page, while the filter
 * type and sync key use the AirSync code page. It returns 3 and writes nothing when the folder
 * list is null or empty.
 */
package com.motorola.motosync.engine.protocol.getitemestimate;

import android.util.Log;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/**
 Builds a GetItemEstimate request for the syncable folders listed in SessionContext. If a folder server id is
 given, only that folder is included.
 */
public class GetItemEstimateReqGenerator extends EasWbxmlReqGenerator {
    /**
     * Null means every qualifying folder is included; any other value keeps only the folder whose
     * server id matches it, ignoring case.
     */
    private String m_folderServerId = null;

    public GetItemEstimateReqGenerator(String folderServerId) {
        this.m_folderServerId = folderServerId;
    }

    protected String GetCommandName() {
        return "GetItemEstimate";
    }

    protected int CreatePostBody(SessionContext sessionContext) {
        int interCode = 0;
        if (sessionContext.folderInfoList != null && sessionContext.folderInfoList.size() != 0) {
            StartDocument();
            Switch2CodePage(EasWbxmlTag.EAS_CP_ItemEstimate);
            ElementWithContent(EasWbxmlTag.EAS_CP_ITEMESTIMATED_GetItemEstimate);

            ElementWithContent(EasWbxmlTag.EAS_CP_ITEMESTIMATED_Collections);
            for (BaseFolder fld : sessionContext.folderInfoList) {
                if (m_folderServerId != null) {
                    if (!fld.server_id.equalsIgnoreCase(m_folderServerId)) {
                        continue;
                    }
                }
                // A "0" sync key is skipped. If the filter matches nothing, the document still
                // closes with an empty Collections element.
                if (fld.sync_able && !fld.sync_key.equals("0")) {
                    // Switched back on every pass because the previous folder's FilterType and
                    // SyncKey left the writer on the AirSync code page.
                    Switch2CodePage(EasWbxmlTag.EAS_CP_ItemEstimate);
                    ElementWithContent(EasWbxmlTag.EAS_CP_ITEMESTIMATED_Collection);
                    // Only servers below 12.1 get the folder's application class, written before
                    // the collection id.
                    if (negotiatedVersion.less(EasProtocolVersion.v_12_1))
                        ElementWithString(EasWbxmlTag.EAS_CP_ITEMESTIMATED_Class, fld.sync_app.GetAppClass());
                    ElementWithString(EasWbxmlTag.EAS_CP_ITEMESTIMATED_CollectionId, fld.server_id);
                    Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
                    ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_FilterType, fld.time_filter);
                    ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_SyncKey, fld.sync_key);
                    ElementEndContent();
                }
            }
            ElementEndContent();
            ElementEndContent();
            EndDocument();
        } else {
            Log.e("MOTOSYNC", "Failed to get folder list ");
            interCode = 3;
        }
        return interCode;
    }
}
