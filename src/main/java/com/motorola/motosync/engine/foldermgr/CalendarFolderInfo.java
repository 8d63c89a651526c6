/*
 * Presets a folder for calendar sync: one-month time filter, truncation code 3 (2048 bytes in
 * getTruncationSize), client and server windows of 15 and 30, server-wins conflicts, plain bodies
 * and the native calendar app as adapter.
 */
package com.motorola.motosync.engine.foldermgr;

import com.motorola.motosync.engine.engineapi.EasAdapterFactory;

public class CalendarFolderInfo extends BaseFolder {
    public CalendarFolderInfo() {
        super();
        time_filter = TIME_FILTER_T.FILTER_CALENDAR_DEFAULT;
        body_truncation = BODY_TRUNCATION_T.TRUNCATION_CALENDAR_DEFAULT;
        client_sync_size = SYNC_WINDOW_SIZE_T.WINDOW_CLIENT_CALENDAR;
        server_sync_size = SYNC_WINDOW_SIZE_T.WINDOW_SERVER_CALENDAR;
        sync_conflict_stratege = CONFLICT_STRATEGY_T.CONFLICT_CALENDAR_DEFAULT;
        body_type = BODY_TYPE_T.BODY_TYPE_PLAIN;
        sync_app = EasAdapterFactory.GetNativeCalendarApp();
    }
}
