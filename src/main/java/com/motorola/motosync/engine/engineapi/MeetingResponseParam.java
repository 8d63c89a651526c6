/*
 * Carries a reply to a meeting request: the request item's local ID, the local ID of the folder
 * holding it, and a response type. All three are fixed at construction and read through getters,
 * and the session type is meeting response.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class MeetingResponseParam extends EasSessionParam {

    // Local ID for meeting request item
    private int mRequestLocalId;
    // Local ID for the collection folder of the request
    private int mCollectionLocalId;
    // Response type
    private int mResponseType;

    public MeetingResponseParam(int requestLocalId, int collectionLocalId, int responseType) {
        super();
        mRequestLocalId = requestLocalId;
        mCollectionLocalId = collectionLocalId;
        mResponseType = responseType;

        m_reason = EAS_SESSION_TYPE.EAS_SESSION_MEETING_RESPONSE;
    }

    public int getMRequestLocalId() {
        return mRequestLocalId;
    }

    public int getMCollectionLocalId() {
        return mCollectionLocalId;
    }

    public int getMResponseType() {
        return mResponseType;
    }
}
