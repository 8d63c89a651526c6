/*
 * Reads a MeetingResponse reply into a MeetingResponseResult owned by the caller, which the
 * constructor presets to success. The Status, CalId and ReqId elements fill in or check the result
 * as their closing tags arrive. The closing Result element decides the outcome: a status other
 * than success clears CalendarId and returns 3. A ReqId that differs from the RequestId already
 * stored in the result also returns 3, so RequestId must be set before parsing begins.
 */
package com.motorola.motosync.engine.protocol.meetingresponse;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

public class MeetingResponseRespHandler extends EasWbxmlRespHandler {
    private MeetingResponseResult mMeetingResponseResult;
    
    public MeetingResponseRespHandler(MeetingResponseResult meetingResponseResult)    {
        mMeetingResponseResult = meetingResponseResult;
        mMeetingResponseResult.Status = MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS;
    }

    protected int HandleElement(SyncElement se, boolean bEntering) {
        switch(se.code_page) {
        case EasWbxmlTag.EAS_CP_MeetingResponse:
            switch(se.tag) {
            case EasWbxmlTag.EAS_CP_MEETING_RESP_Result:
                return OnResult(se, bEntering);
                
            case EasWbxmlTag.EAS_CP_MEETING_RESP_Status:
                return OnStatus(se, bEntering);
            
            case EasWbxmlTag.EAS_CP_MEETING_RESP_ReqId:
                return OnReqId(se, bEntering);
                
            case EasWbxmlTag.EAS_CP_MEETING_RESP_CalId:
                return OnCalId(se, bEntering);
                
            default:
                break;
            }
            break;
            
       default:
           break;
        }

        return 0;
    }

    private int OnResult(SyncElement se, boolean bEntering) {
        if ( bEntering ) {
            // Each Result starts at success, so a Result without a Status element counts as
            // successful.
            mMeetingResponseResult.Status = MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS;
        } else if ( mMeetingResponseResult.Status != MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS ) {
            mMeetingResponseResult.CalendarId = null;
            return 3;
        }
        return 0;
    }

    private int OnCalId(SyncElement se, boolean bEntering) {
        if ( !bEntering ) {
            // Kept even when Status later proves unsuccessful; the closing Result element clears
            // it in that case.
            mMeetingResponseResult.CalendarId = se.value;
        }
        return 0;
    }

    private int OnStatus(SyncElement se, boolean bEntering) {
        if ( !bEntering ) {
            mMeetingResponseResult.Status = Integer.parseInt( se.value );
        }
        return 0;
    }

    private int OnReqId(SyncElement se, boolean bEntering) {
        if ( !bEntering ) {
            // The comparison is case-sensitive, against the server record id the transaction
            // stored before the request was sent.
            if ( !mMeetingResponseResult.RequestId.equals(se.value) ) {
                return 3;
            }
        }
        return 0;
    }
}
