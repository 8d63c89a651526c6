package com.motorola.motosync.engine.protocol.meetingresponse;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

public class MeetingResponseRespHandler extends EasWbxmlRespHandler {
    private MeetingResponseResult mMeetingResponseResult;
    
    public MeetingResponseRespHandler(MeetingResponseResult meetingResponseResult)    {
        mMeetingResponseResult = meetingResponseResult;
        mMeetingResponseResult.Status = MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS;
    }

    protected int HandleElement(SyncElement se, boolean bEntering) {
        switch(se.code_page) {
        case 8:
            switch(se.tag) {
            case 10:
                return OnResult(se, bEntering);
                
            case 11:
                return OnStatus(se, bEntering);
            
            case 8:
                return OnReqId(se, bEntering);
                
            case 5:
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
            mMeetingResponseResult.Status = MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS;
        } else if ( mMeetingResponseResult.Status != MEETING_RESPONSE_STATUS_T.MEETING_RESPONSE_SUCCESS ) {
            mMeetingResponseResult.CalendarId = null;
            return 3;
        }
        return 0;
    }

    private int OnCalId(SyncElement se, boolean bEntering) {
        if ( !bEntering ) {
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
            if ( !mMeetingResponseResult.RequestId.equals(se.value) ) {
                return 3;
            }
        }
        return 0;
    }
}
