package com.motorola.motosync.engine.engineapi;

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

        m_reason = 23;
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
