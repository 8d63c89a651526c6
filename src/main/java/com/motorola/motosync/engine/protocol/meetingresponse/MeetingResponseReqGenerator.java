package com.motorola.motosync.engine.protocol.meetingresponse;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/** Send a response to an incoming meeting invitation to the mailbox server.
 */
public class MeetingResponseReqGenerator extends EasWbxmlReqGenerator {
    private String mRequestId ;
    private String mCollectionId;
    private int mResponseType;

    protected String GetCommandName() {
        return "MeetingResponse";
    }

    /**
     * Create meeting response request with specified parameters.
     * @param requestId ServerId of the meeting request to be responded.
     * @param collectionId CollectionId of the collection containing the request.
     * @param responseType Response type being sent out.
     */
    public MeetingResponseReqGenerator(String requestId, String collectionId, int responseType) {
        mRequestId = requestId;
        mCollectionId = collectionId;
        mResponseType = responseType;
    }

    protected int CreatePostBody(SessionContext c) {
        int ret =0;
        // Without both ids, no body is built and 18 is returned.
        if(mRequestId == null || mCollectionId == null)
        return 18;

        StartDocument();
        Switch2CodePage(EasWbxmlTag.EAS_CP_MeetingResponse);
        ElementWithContent(EasWbxmlTag.EAS_CP_MEETING_RESP_MeetingResponse);
        ElementWithContent(EasWbxmlTag.EAS_CP_MEETING_RESP_Request);//add a request
        // The response type is written as its integer value. Children follow the order
        // UserResponse, CollectionId, ReqId.
        ElementWithString(EasWbxmlTag.EAS_CP_MEETING_RESP_UserResponse, mResponseType);
        ElementWithString(EasWbxmlTag.EAS_CP_MEETING_RESP_CollectionId, mCollectionId);
        ElementWithString(EasWbxmlTag.EAS_CP_MEETING_RESP_ReqId, mRequestId);
        // Closes Request, then MeetingResponse.
        ElementEndContent();
        ElementEndContent();
        EndDocument();

        return ret;
    }
}
