/*
 * Keeps session log records in the session_log table, one row per log type. SaveSessionLog stores
 * the record in m_EasLogInfo and calls the inherited ReplaceRecord, which reads each column back
 * through GetTextFieldValueAt and GetIntFieldValueAt by field index. The two readers run a query,
 * copy the first matching row into the caller's EasLogInfo and release the query result. Column
 * indexes 0 to 5 follow the order of TableInfo: id, type, start_time, end_time, result,
 * detail_info.
 */
package com.motorola.motosync.adapter.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.motorola.motosync.engine.logger.EasLogInfo;

public class EasLoggerTable extends EasTable
{

	public EasLoggerTable(SQLiteDatabase db) {
		super(db, TableName, TableInfo, FieldCount);
		m_EasLogInfo = null;
	}
	
	public boolean SaveSessionLog(EasLogInfo info)
	{
		boolean result = false;

		// Statement for trimming old session logs; it is built but not executed.
		StringBuilder sqlStrB = new StringBuilder("DELETE FROM ");
		sqlStrB.append(TableName)
		 	.append(" WHERE id <= (SELECT MAX(id) FROM ")
		 	.append(TableName)
		 	.append(") - ")
		 	.append(MAX_SESSION_LOG_NUMBER);
		
		try {
			// Must be set before ReplaceRecord, which pulls every column value from this object
			// through the field getters.
			m_EasLogInfo = info;
			
			// Because type is UNIQUE, REPLACE first deletes any row of the same type, so each type
			// keeps only its newest record.
			result = (ReplaceRecord() == EasStorage_Result_T.SUCCESS);
		} 
		catch (SQLException e) {
			String str = e.getMessage();
			Log.e("MOTOSYNC", str);
		}
    	
		return result;
	}
	
	public boolean GetLastLogInfo(EasLogInfo info)
	{
		if(info == null)
		{
			info = new EasLogInfo();
		}

		// Picks the single row with the highest id, which is usually the most recently saved log.
		StringBuilder sqlStrB = new StringBuilder("id = (select max(id) from ");
		sqlStrB.append(TableName);
		sqlStrB.append(")");
		
		// QueryRecord returns null when no row matches or the query fails, and both cases give
		// false here.
		IEasQueryResult QueryResult = QueryRecord(sqlStrB.toString());
    	if(QueryResult == null)
    		return false;
    	
    	if(QueryResult.GoNextRecord())
    	{
    		info.id = GetQueryResultIntValue(0);
    		info.type = GetQueryResultIntValue(1);
    		info.startTime = GetQueryResultTextValue(2);
    		info.endTime = GetQueryResultTextValue(3);
    		info.result = GetQueryResultIntValue(4);
    		info.detailInfo = GetQueryResultTextValue(5);
    	}
    	
    	QueryResult.ReleaseQueryResult();
    	
    	QueryResult = null;
    	
    	return true;
	}
	
	public boolean GetLogInfoByType(EasLogInfo info)
	{
		if(info == null)
		{
			info = new EasLogInfo();
		}

		// type is UNIQUE, so at most one row matches this condition.
		StringBuilder sqlStrB = new StringBuilder("type = " + info.type);
		
		IEasQueryResult QueryResult = QueryRecord(sqlStrB.toString());
    	if(QueryResult == null)
    		return false;
    	
    	if(QueryResult.GoNextRecord())
    	{
    		info.id = GetQueryResultIntValue(0);
    		info.type = GetQueryResultIntValue(1);
    		info.startTime = GetQueryResultTextValue(2);
    		info.endTime = GetQueryResultTextValue(3);
    		info.result = GetQueryResultIntValue(4);
    		info.detailInfo = GetQueryResultTextValue(5);
    	}
    	
    	QueryResult.ReleaseQueryResult();
    	
    	QueryResult = null;
    	
    	return true;
	}
	
    @Override
    protected String GetTextFieldValueAt(int FieldID)
    {
    	String Value = null;
    	
    	if( m_EasLogInfo == null)
    		return null;
    		
    	switch(FieldID)
    	{
    		case 2:
    			Value = m_EasLogInfo.startTime;
			    break;
    		case 3:
    			Value = m_EasLogInfo.endTime;
    			break;
    		case 5:
    			Value = m_EasLogInfo.detailInfo;
			    break;
		    default:
			    break;
    	}
    		
    	return Value;
    }
    
    @Override
    protected Integer GetIntFieldValueAt(int FieldID)
    {
    	Integer Value = null;
    	
    	if(m_EasLogInfo == null)
    		return null;
    	
    	switch(FieldID)
    	{
	    	// Returning null for id makes the statement write NULL into the INTEGER PRIMARY KEY
	    	// column, which SQLite fills with a new rowid.
	    	case 0:
	    		break;
    		case 1:
    			Value = m_EasLogInfo.type;
			    break;
    		case 4:
    			Value = m_EasLogInfo.result;
			    break;
		    default:
			    break;
    	}
    	
    	return Value;
    }
    
    private EasLogInfo m_EasLogInfo;
    
	public static final String TableName = "session_log";
	
	public static final EasFieldInfo[] TableInfo =
	{
	    new EasFieldInfo("id", EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY),
	    new EasFieldInfo("type", EAS_FIELD_TYPE_T.EAS_FIELD_INT_UNIQUE),
	    new EasFieldInfo("start_time", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR),
	    new EasFieldInfo("end_time", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR),
	    new EasFieldInfo("result", EAS_FIELD_TYPE_T.EAS_FIELD_INT),
	    new EasFieldInfo("detail_info", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR),
	};
	
	public static final int FieldCount = TableInfo.length;
	/**
	 * Offset in the trimming statement of SaveSessionLog: with a largest id of 120 it selects ids
	 * up to 70.
	 */
	public static final int MAX_SESSION_LOG_NUMBER = 50;
}
