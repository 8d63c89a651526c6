/*
 * Binds the calendar domain into the sync framework with the fixed class name "Calendar" and type
 * 1, the value that SessionContext.setAvailableApp maps to the native calendar app, plus factories
 * for records, response handlers and request generators; concrete subclasses supply the remaining
 * SyncableApp behaviour.
 */
package com.motorola.motosync.engine.syncableapp.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.sync.normalsync.calendar.CalendarAppDataHandler;
import com.motorola.motosync.engine.protocol.sync.normalsync.calendar.CalendarNormalSyncReqGenerator;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;

/**
 * Handles the policies used in the calendar domain.
 */
 
public abstract class CalendarApp extends SyncableApp  {

    /**
     * Final, so no subclass can report another class name or type.
     */
    @Override
    public final String GetAppClass()
    { 
	    return "Calendar";
    }

    @Override
    public final int GetAppType()
    {
    	return 1;
    }	

    @Override
    public final SyncRecord CreateSyncRecord()
    {
    	return new CalendarRecord();
    }
        
    /**
     * Each call builds a new handler bound to the record passed in.
     */
    @Override
    public final EasWbxmlRespHandler  CreateAppDataHandler(SyncRecord syncRecord) {
        
    	return new CalendarAppDataHandler(syncRecord);

	}
    
    /**
     * Not final, so a subclass may supply its own generator.
     */
    @Override
    public EasWbxmlReqGenerator  CreateAppNormalSyncReqGenerator() 
    {
	    return new CalendarNormalSyncReqGenerator();
    }
}
