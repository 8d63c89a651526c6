package com.motorola.motosync.engine.protocol.meetingresponse;

/**
 * Enumerations of status codes indicated by the web client of Mailbox
 * server in the response of request.
 */
interface MEETING_RESPONSE_STATUS_T
{
    /**
     * Status values the handler checks. Any value other than SUCCESS makes a Result fail.
     */
    static final int MEETING_RESPONSE_SUCCESS           = 1;
    static final int MEETING_RESPONSE_INVALID           = 2;
    static final int MEETING_RESPONSE_MAILBOX_ERROR     = 3;
    
    static final int MEETING_RESPONSE_FAIL_UNKOWN       = 10;
}
