/*
 * Holds intent action strings and integer codes as interface constants. Any class that implements
 * the interface can refer to them without qualification.
 */
package com.motorola.calendar;

public interface EmailService {
    public static final String ICALENDAR = "android.custom.intent.action.ICALENDAR";

    public static final String REQUEST_TYPE = "android.custom.intent.action.REQUEST_TYPE";

    public static final String SEND_MEETING_REQ =
            "android.custom.intent.action.SEND_MEETING_REQ";

    public static final String SEND_MEETING_RESP = "android.custom.intent.action.SEND_MEETING_RESP";

    /**
     * The request codes are 0, 1 and 2, so a receiver can switch on the int read from the intent.
     */
    public static final int REQUEST_SEND = 0;

    public static final int REQUEST_UPDATE = 1;

    public static final int REQUEST_CANCEL = 2;

    public static final String RESPONSE_TYPE = "android.custom.intent.action.RESPONSE_TYPE";

    public static final String RESPONSE_COMMENT_TYPE =
            "android.custom.intent.action.RESPONSE_COMMENT_TYPE";

    /**
     * The comment codes also run 0 to 2 and overlap the request codes, so the same number means
     * different things under each key.
     */
    public static final int RESPONSE_COMMENT_NONE = 0;

    public static final int RESPONSE_COMMENT_DEFAULT = 1;

    public static final int RESPONSE_COMMENT_CUSTOM = 2;
}
