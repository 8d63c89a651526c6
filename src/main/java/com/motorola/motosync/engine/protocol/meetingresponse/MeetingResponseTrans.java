/*
 * Prepares a MeetingResponse exchange for one meeting request mail identified by local ids, then
 * runs it. The constructor maps the local record and folder ids to server ids through
 * MappingManager. It stores the server record id in the result, so the response handler can check
 * the ReqId the server echoes back. DoTransaction sets the session's syncing status, reports the
 * transaction as in progress, and launches the conversation.
 */
package com.motorola.motosync.engine.protocol.meetingresponse;

import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/** Performs MeetingResponse transaction by sending a meeting response request
 * and handle the following response.
 */
public class MeetingResponseTrans extends EasTransaction 
{

    public MeetingResponseTrans(int requestLocalId, int collectionLocalId, int responseType, MeetingResponseResult meetingResponseResult )
    {
        MappingManager mappingmgr = MappingManager.GetInstance();    
        MappingItem mappingItem = new MappingItem();
        mappingItem.client_record_id = requestLocalId;
        mappingItem.client_folder_id = collectionLocalId;
        mappingmgr.GetServerIdByLocalId(mappingItem);
        meetingResponseResult.RequestId = mappingItem.server_record_id;
        
        // If mapping leaves either server id null, the generator returns 18 and builds no body.
        m_requestGenerator = new MeetingResponseReqGenerator(mappingItem.server_record_id,
                mappingItem.server_folder_id, responseType);

        m_responseHandler = new MeetingResponseRespHandler(meetingResponseResult);

        m_transDescription = "Response Meeting Request";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_MEETING_RESPONSE;        
    }

    public int DoTransaction( SessionContext c )
    {
        c.syncing_status = m_transactionType;
        c.m_easEventHandler.OnEvent(new EasSessionEvent(c.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
        return LaunchConversation( c );
    }
}
