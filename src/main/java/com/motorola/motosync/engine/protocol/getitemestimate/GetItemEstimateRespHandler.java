/*
 * Walks GetItemEstimate response elements, storing each Status, Class, CollectionId and Estimate
 * value in fields as its closing tag arrives, and applies them to the session's folder list when
 * the enclosing Response closes. An opening Response resets only status and estimate, so class and
 * collection id carry over from the previous Response if a later one omits them. On success, the
 * matching folder's server_changes_esitmate receives the estimate. On an invalid sync key, that
 * field is set to zero and a result code built from 35 and the folder's local id is returned.
 */
package com.motorola.motosync.engine.protocol.getitemestimate;

import android.util.Log;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;

/**
 Parses the GetItemEstimate response and stores each collection's estimate in the matching folder's
 server_changes_esitmate.
 */
public class GetItemEstimateRespHandler extends EasWbxmlRespHandler {
    private static final String TAG = "GetItemEstimateRespHandler";

    private int estimate;
    private int status;
    private String collection_id;
    private String collection_class;

    public GetItemEstimateRespHandler() {
    }

    /**
     * Routes only ItemEstimate code page tags; any other element is ignored and returns 0.
     */
    protected final int HandleElement(SyncElement se, boolean bEntering) {
        switch (se.code_page) {
        case EasWbxmlTag.EAS_CP_ItemEstimate:
            switch (se.tag) {
            case EasWbxmlTag.EAS_CP_ITEMESTIMATED_Class:
                return OnClass(se, bEntering);
            case EasWbxmlTag.EAS_CP_ITEMESTIMATED_CollectionId:
                return OnCollectionId(se, bEntering);
            case EasWbxmlTag.EAS_CP_ITEMESTIMATED_Estimate:
                return OnEstimate(se, bEntering);
            case EasWbxmlTag.EAS_CP_ITEMESTIMATED_Response:
                return OnResponse(se, bEntering);
            case EasWbxmlTag.EAS_CP_ITEMESTIMATED_Status:
                return OnStatus(se, bEntering);
            }
            break;
        }
        return 0;
    }

    private final int OnResponse(SyncElement se, boolean bEntering) {
        // Starting each Response at FAIL_UNKOWN means a Response without a Status element is
        // neither applied nor reported.
        if (bEntering) {// initialize
            status = GETITEMESTIMATE_RESULT_T.FAIL_UNKOWN;
            estimate = 0;
        } else {
            if (status == GETITEMESTIMATE_RESULT_T.GETITEMESTIMATE_SUCCESS) {// for this to be invoked, status must have
                // been tagged in OnStatus
                for (BaseFolder bf : sessionContext.folderInfoList) {
                    // At 12.1 and later only the collection id has to match. Below 12.1 the class
                    // must also match the folder's application class, which the request also sent
                    // only for those versions.
                    if((negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) ||
                            (negotiatedVersion.less(EasProtocolVersion.v_12_1) && (collection_class.equalsIgnoreCase(bf.sync_app.GetAppClass()))))
                    {
                        if (collection_id.equals(bf.server_id)) {
                            bf.server_changes_esitmate = estimate;
                            // Only the first folder with a matching id gets the estimate; any
                            // later folder with the same id keeps its old value.
                            break;
                        }
                    }
                }
            } else if (status == GETITEMESTIMATE_RESULT_T.FAIL_INVALID_SYNC_KEY) {
                for (BaseFolder bf : sessionContext.folderInfoList) {
                    if((negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) ||
                            (negotiatedVersion.less(EasProtocolVersion.v_12_1) && (collection_class.equalsIgnoreCase(bf.sync_app.GetAppClass()))))
                    {
                        if (collection_id.equals(bf.server_id)) {
                            // the folder's sync key is no longer valid, so no estimate is kept
                            bf.server_changes_esitmate = 0;
                            Log.e(TAG, "FOLDER: " + bf.display_name + "sync key invalid");
                            return SyncResult.MAKE_SYNC_RESULT_CODE(35, bf.local_folder_id);
                        }
                    }
                }
            }
        }
        return 0;
    }

    private final int OnStatus(SyncElement se, boolean bEntering) {
        if (!bEntering) {
            // Integer.parseInt throws NumberFormatException if the value is not numeric, and
            // nothing here catches it.
            status = Integer.parseInt(se.value);
        }
        return 0;
    }

    private final int OnClass(SyncElement se, boolean bEntering) {
        if (!bEntering) {
            collection_class = se.value;
        }
        return 0;
    }

    private final int OnCollectionId(SyncElement se, boolean bEntering) {
        if (!bEntering) {
            collection_id = se.value;
        }
        return 0;
    }

    private final int OnEstimate(SyncElement se, boolean bEntering) {
        if (!bEntering) {
            estimate = Integer.parseInt(se.value);
        }
        return 0;
    }
}
