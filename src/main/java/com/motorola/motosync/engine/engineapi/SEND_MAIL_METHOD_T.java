/*
 * Codes for how mail is sent: plain send, smart reply, smart forward, meeting request, or an
 * unknown command.
 */
package com.motorola.motosync.engine.engineapi;

public interface SEND_MAIL_METHOD_T {
    static final int SEND_MAIL_SEND = 0;
    static final int SEND_MAIL_SMART_REPLY = 1;
    static final int SEND_MAIL_SMART_FORWARD = 2;
    static final int SEND_MEETING_REQUEST = 3;
    static final int SEND_UNKNOWN_COMMAND = 4;
}
