/*
 * Stores links between local folder and record ids and server folder and record ids in the mapping
 * table, and looks up one side from the other. AddMapping stores the MappingItem in m_MappingInfo
 * so the inherited AddRecord can read the four columns back through the field getters, in
 * TableInfo order: local folder, local record, server folder, server record. The lookups build a
 * WHERE condition, run QueryRecord, copy the first matching row into the same MappingItem and
 * release the result.
 */
package com.motorola.motosync.adapter.storage;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.motosync.engine.mappingmgr.MappingItem;

public class EasMappingTable extends EasTable
{
	public EasMappingTable(SQLiteDatabase db) {
		super(db, TableName, TableInfo, FieldCount);
		m_MappingInfo = null;
	}

	public boolean GetLocalIdByServerId(MappingItem mapping)
	{
		// Quotes are doubled so the ids stay inside the SQL string literals
		StringBuilder sqlStrB = new StringBuilder("server_folder_id='");
		// String.valueOf turns a null id into the text null, so such a lookup compares against
		// that text.
		sqlStrB.append(String.valueOf(mapping.server_folder_id).replace("'", "''"));
		
		sqlStrB.append("' AND ");
		
		sqlStrB.append("server_record_id='");
		sqlStrB.append(String.valueOf(mapping.server_record_id).replace("'", "''"));
		sqlStrB.append("'");
		
		IEasQueryResult QueryResult = QueryRecord(sqlStrB.toString());
		// No matching row, or a failed query, gives null here and false to the caller, with the
		// MappingItem left unchanged.
		if(QueryResult == null)
    		return false;
    	
    	if(QueryResult.GoNextRecord())
    	{
    		mapping.client_folder_id = GetQueryResultIntValue(0);
    		mapping.client_record_id = GetQueryResultIntValue(1);
    	}
    	else
    	{
    		QueryResult.ReleaseQueryResult();
        	
        	QueryResult = null;
    		
    		return false;
    	}
    	
    	QueryResult.ReleaseQueryResult();
    	
    	QueryResult = null;
    	
    	return true;
	}
	
	public boolean GetServerIdByLocalId(MappingItem mapping)
	{
		// The ints are quoted, but SQLite applies the INTEGER affinity of the column to the text,
		// so '5' still matches a stored 5.
		StringBuilder sqlStrB = new StringBuilder("local_folder_id='");
		sqlStrB.append(mapping.client_folder_id);
		
		sqlStrB.append("' AND ");
		
		sqlStrB.append("local_record_id='");
		sqlStrB.append(mapping.client_record_id);
		sqlStrB.append("'");
		
		IEasQueryResult QueryResult = QueryRecord(sqlStrB.toString());
		if(QueryResult == null)
    		return false;
    	
    	if(QueryResult.GoNextRecord())
    	{
    		mapping.server_folder_id = GetQueryResultTextValue(2);
    		mapping.server_record_id = GetQueryResultTextValue(3);
    	}
    	else
    	{
    		QueryResult.ReleaseQueryResult();
        	
        	QueryResult = null;
    		
    		return false;
    	}
    	
    	QueryResult.ReleaseQueryResult();
    	
    	QueryResult = null;
    	
    	return true;
	}
	
	/**
	 * Returns an EasStorage_Result_T code; no column is unique, so adding the same pair twice
	 * gives two rows, and each lookup reads only the first.
	 */
	public int AddMapping(MappingItem mapping)
	{
		m_MappingInfo = mapping;
		return AddRecord();
	}
	
	/**
	 * Removes every row for this local folder and record pair, whatever its server ids, and
	 * returns true even when nothing matched.
	 */
	public boolean DeleteMapping(MappingItem mapping)
	{
		StringBuilder sqlStrB = new StringBuilder("local_folder_id=");
		sqlStrB.append(mapping.client_folder_id);
		
		sqlStrB.append(" AND ");
		
		sqlStrB.append("local_record_id=");
		sqlStrB.append(mapping.client_record_id);
		
		return DeleteRecords(sqlStrB.toString());
	}
	
	/**
	 * Removes all mappings of one local folder.
	 */
	public boolean DeleteMapping(int local_folder_id)
	{
		StringBuilder sqlStrB = new StringBuilder("local_folder_id=");
		sqlStrB.append(local_folder_id);
		
		return DeleteRecords(sqlStrB.toString());
	}
	
    @Override
    protected String GetTextFieldValueAt(int FieldID)
    {
    	String Value = null;
    	
    	if( m_MappingInfo == null)
    		return null;
    		
    	switch ( FieldID )
    	{
    		case 2:
    			Value = m_MappingInfo.server_folder_id;
			    break;
    		case 3:
    			Value = m_MappingInfo.server_record_id;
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
    	
    	if( m_MappingInfo == null)
    		return null;
    		
    	switch ( FieldID )
    	{
    		case 0:
    			Value = m_MappingInfo.client_folder_id;
			    break;
    		case 1:
    			Value = m_MappingInfo.client_record_id;
			    break;
		    default:
			    break;
    	}
    		
    	return Value;
    }
    
    private MappingItem m_MappingInfo;
    
	public static final String TableName = "mapping";
	
	public static final EasFieldInfo[] TableInfo = 
	{
	    new EasFieldInfo("local_folder_id", EAS_FIELD_TYPE_T.EAS_FIELD_INT),
	    new EasFieldInfo("local_record_id", EAS_FIELD_TYPE_T.EAS_FIELD_INT),
	    new EasFieldInfo("server_folder_id", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR),
	    new EasFieldInfo("server_record_id", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR),
	};
	
	public static final int FieldCount = TableInfo.length;
}
