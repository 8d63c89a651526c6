/*
 * Fills the body fields of a calendar record from an AirSyncBase Body element: Data becomes the
 * body text, EstimatedDataSize the body size and Truncated the truncation flag. Values are taken
 * only from end tags, elements on other code pages are ignored, and HandleElement returns 0 in
 * every case.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;

public class CalendarAirSyncBaseBodyHandler extends EasWbxmlRespHandler {
    
    /**
     * The record this handler writes into; the caller keeps it and reads the fields afterwards, as
     * CalendarExceptionsHandler does with a temporary record.
     */
    CalendarRecord cr;
    
    public CalendarAirSyncBaseBodyHandler(CalendarRecord calendarRecord) {
        cr = calendarRecord;
    }

    private final void OnEstimatedDataSize(SyncElement element) {
        // A non-numeric size throws NumberFormatException from Integer.parseInt.
        cr.body_size = Integer.parseInt(element.value);
    }

    private final void OnData(SyncElement element) {
        cr.body = element.value;
    }
    
    private final void OnTruncated(SyncElement element) {
        // Only the exact text "1" sets the flag; "0", "true" or any other text gives false.
        cr.body_truncated = element.value.equals("1");
    }
    
    /*
     * (non-Javadoc)
     * @see com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler#HandleElement(com.motorola.motosync.engine.protocol.framework.SyncElement, boolean)
     */
    @Override
    protected int HandleElement(SyncElement element, boolean IsStartTag) {
        if (!IsStartTag) {
            switch (element.code_page) {
            // AirSyncBase
            case EasWbxmlTag.EAS_CP_AirSyncBase: {
                switch (element.tag) {
                // Data
                case EasWbxmlTag.EAS_CP_AirSyncBase_Data:
                    OnData(element);
                    break;
                // EstimatedDataSize
                case EasWbxmlTag.EAS_CP_AirSyncBase_EstimatedDataSize:
                    OnEstimatedDataSize(element);
                    break;
                // Truncated
                case EasWbxmlTag.EAS_CP_AirSyncBase_Truncated:
                    OnTruncated(element);
                    break;
                }
            }
                break;
            }
        }
        return 0;
    }
}
