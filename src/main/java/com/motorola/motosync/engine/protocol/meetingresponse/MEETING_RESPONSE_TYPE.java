/*
 * Codes for answering a meeting invitation: accepted, tentatively accepted or declined.
 */
package com.motorola.motosync.engine.protocol.meetingresponse;

public interface MEETING_RESPONSE_TYPE
{
    static final int MEETING_RESPONSE_ACCEPTED  = 1;
    static final int MEETING_RESPONSE_TENTSTIVELY_ACCEPTED  = 2;
    static final int MEETING_RESPONSE_DECLINED  = 3;
}
