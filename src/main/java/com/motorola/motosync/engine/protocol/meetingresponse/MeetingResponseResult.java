package com.motorola.motosync.engine.protocol.meetingresponse;

/**
 *  Result of MeetingResponse operation, which is specified by a transaction explicitly.
 */
public class MeetingResponseResult
{
    /**
     * The caller owns this object. The transaction sets RequestId, and the handler sets Status and
     * CalendarId.
     */
    public String CalendarId; //!< created server Calendar id upon a success result
    public int Status; //!< operation status identified by server
    public String CollectionId; //!< server collectionid of the mail
    public String RequestId; //!< server id of the meeting request mail
    public int ResponseType; //!< response type being sent
}
