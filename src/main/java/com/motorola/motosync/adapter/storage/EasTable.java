/*
 * Builds and runs SQL for one SQLite table described by an array of field names and types, and
 * lets subclasses supply a row's values. AddRecord, ReplaceRecord and UpdateRecord(conditions)
 * walk the field list and call the abstract GetTextFieldValueAt and GetIntFieldValueAt with each
 * field index, so a subclass must set its current record before calling them. QueryRecord keeps
 * the cursor in m_cursor and returns this object as the IEasQueryResult; callers then call
 * GoNextRecord, read columns by index and finish with ReleaseQueryResult. Because the cursor is
 * one field, one instance serves one open query at a time.
 */
package com.motorola.motosync.adapter.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.motorola.motosync.engine.engineapi.EAS_STORAGE_RESULT_T;

import java.util.LinkedList;

public abstract class EasTable implements IEasQueryResult, IEasStaticTable 
{
    /**
     * fieldsCount is the number of FieldsInfo entries every SQL builder reads, so the array must
     * hold at least that many.
     */
    protected EasTable(SQLiteDatabase db, String TableName, EasFieldInfo[] FieldsInfo, int fieldsCount)
    {
		m_db = db;
		m_cursor = null;
		m_TableName = TableName;
		m_FieldsInfo = FieldsInfo;
		m_fieldsCount = fieldsCount;
    }
    
    public boolean CreateTable()
    {
    	// For the mapping table this gives CREATE TABLE IF NOT EXISTS mapping (local_folder_id
    	// INTEGER,local_record_id INTEGER,server_folder_id VARCHAR,server_record_id VARCHAR); IF
    	// NOT EXISTS lets repeat calls succeed and leaves an existing table as it is.
    	StringBuilder sqlStrB = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    	sqlStrB.append(m_TableName);
    	sqlStrB.append(" (");
    	
    	for(int idx = 0; idx < m_fieldsCount; ++idx)
    	{
    		sqlStrB.append(m_FieldsInfo[idx].name);
    		sqlStrB.append(GetStringFromType(m_FieldsInfo[idx].type));
    		if(idx < m_fieldsCount - 1)
    		{
    			sqlStrB.append(",");
    		}
    	}
    	
   		sqlStrB.append(")");
		boolean result = false;
    	try {
			m_db.execSQL(sqlStrB.toString());
			result = true;
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
		
    	return result;
    }
    
    public boolean EmptyTable()
    {
    	// A null clause leaves out WHERE, so every row is deleted.
    	return DeleteRecords(null);
    }
    
    
    public boolean DropTable()
    {
    	StringBuilder sqlStrB = new StringBuilder("DROP TABLE IF EXISTS ");
    	sqlStrB.append(m_TableName);
		boolean result = false;
		
		try {
			m_db.execSQL(sqlStrB.toString());
			result = true;
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
		
    	return result;
    }
    
    /**
     * Text values become ? placeholders whose strings are bound in field order, while int values
     * are written straight into the statement and null values of either kind become NULL. For a
     * mapping row with local ids 3 and 17 and both server ids set, the SQL is INSERT INTO mapping
     * VALUES(3,17,?,?) with two bound strings.
     */
    public int AddRecord()
    {
    	LinkedList<String> stringFieldList = new LinkedList<String>();
    	
    	StringBuilder sqlStrB = new StringBuilder("INSERT INTO ");
    	sqlStrB.append(m_TableName);
    	sqlStrB.append(" VALUES");
    	sqlStrB.append("(");

    	int type;
    	for(int idx = 0; idx < m_fieldsCount; ++idx)
    	{
    		type = m_FieldsInfo[idx].type;
    		
    		if(type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR || type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR_UNIQUE)
    		{
    			String TextValue = GetTextFieldValueAt(idx);
    	    	if(TextValue != null)
    	    	{
    	    		// Added in the same pass that writes the ?, so list order matches placeholder
    	    		// order.
    	    		stringFieldList.add(TextValue);
    	    		sqlStrB.append("?");
    	    	}
    	    	else
    	    	{
    	    		sqlStrB.append("NULL");
    	    	}
    		}
    		else if(type == EAS_FIELD_TYPE_T.EAS_FIELD_INT || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_UNIQUE)
    		{
    			Integer IntValue = GetIntFieldValueAt(idx);
    	    	if(IntValue != null)
    	    	{
    				sqlStrB.append(IntValue.toString());
    	    	}
    	    	else
    	    	{
    	    		sqlStrB.append("NULL");
    	    	}
    		}
    		
    		// No comma after the last field, keeping the value list at exactly m_fieldsCount
    		// entries.
    		if(idx < m_fieldsCount -1)
    		{
    			sqlStrB.append(",");
    		}
    	}
    	
		sqlStrB.append(")");
		
		String sqls = sqlStrB.toString();
		
    	int result = EasStorage_Result_T.FAIL_OTHER;
    	
    	int size = stringFieldList.size();
		String[] args = null;
		if(size != 0)
		{
			args = new String[size];
			for(int idx = 0; idx < size; ++idx)
			{
				args[idx] = stringFieldList.get(idx);
			}
		}
    	try {
    		// The bound form is used only when at least one placeholder was written.
    		if(size > 0)
    		{
    			m_db.execSQL(sqls, args);
    		}
    		else
    		{
    			m_db.execSQL(sqls);
    		}

    		result = EasStorage_Result_T.SUCCESS;
		} 
    	catch(SQLiteFullException sqlfe)
    	{
    		String str = sqlfe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch(SQLiteDiskIOException sqldioe)
    	{
    		String str = sqldioe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
			// Any other SQL error returns the other-failure code of EAS_STORAGE_RESULT_T.
			result = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
		}
		
    	return result;
    }
    
	/**
	 * Same statement building as AddRecord, but REPLACE makes SQLite first delete any row whose
	 * PRIMARY KEY or UNIQUE value the new row repeats, then insert.
	 */
	public int ReplaceRecord()
    {
    	LinkedList<String> stringFieldList = new LinkedList<String>();
    	
    	StringBuilder sqlStrB = new StringBuilder("REPLACE INTO ");
    	sqlStrB.append(m_TableName);
    	sqlStrB.append(" VALUES");
    	sqlStrB.append("(");

    	int type;
    	for(int idx = 0; idx < m_fieldsCount; ++idx)
    	{
    		type = m_FieldsInfo[idx].type;
    		
    		if(type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR || type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR_UNIQUE)
    		{
    			String TextValue = GetTextFieldValueAt(idx);
    	    	if(TextValue != null)
    	    	{
    	    		stringFieldList.add(TextValue);
    	    		sqlStrB.append("?");
    	    	}
    	    	else
    	    	{
    	    		sqlStrB.append("NULL");
    	    	}
    		}
    		else if(type == EAS_FIELD_TYPE_T.EAS_FIELD_INT || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_UNIQUE)
    		{
    			Integer IntValue = GetIntFieldValueAt(idx);
    	    	if(IntValue != null)
    	    	{
    				sqlStrB.append(IntValue.toString());
    	    	}
    	    	else
    	    	{
    	    		sqlStrB.append("NULL");
    	    	}
    		}
    		
    		if(idx < m_fieldsCount -1)
    		{
    			sqlStrB.append(",");
    		}
    	}
    	
		sqlStrB.append(")");
		
		String sqls = sqlStrB.toString();
		
    	int result = EasStorage_Result_T.FAIL_OTHER;
    	
    	int size = stringFieldList.size();
		String[] args = null;
		if(size != 0)
		{
			args = new String[size];
			for(int idx = 0; idx < size; ++idx)
			{
				args[idx] = stringFieldList.get(idx);
			}
		}
    	try {
    		if(size > 0)
    		{
    			m_db.execSQL(sqls, args);
    		}
    		else
    		{
    			m_db.execSQL(sqls);
    		}

    		result = EasStorage_Result_T.SUCCESS;
		} 
    	catch(SQLiteFullException sqlfe)
    	{
    		String str = sqlfe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch(SQLiteDiskIOException sqldioe)
    	{
    		String str = sqldioe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
			result = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
		}
		
    	return result;
    }
    
    /**
     * WhereClause is appended as given, so callers must quote and escape its values; returns true
     * even when no row matched, and false only when the SQL fails.
     */
    public boolean DeleteRecords(String WhereClause)
    {
    	StringBuilder sqlStrB = new StringBuilder("DELETE FROM ");
    	sqlStrB.append(m_TableName);
    	if(WhereClause != null)
    	{
    		sqlStrB.append(" WHERE ");
    		sqlStrB.append(WhereClause);
    	}
    	
		boolean result = false;
		
		try {
			m_db.execSQL(sqlStrB.toString());
			result = true;
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
		
    	return result;
    }
    
    /**
     * assignments and conditions go into the statement as given, and a null conditions updates
     * every row. Returns an EasStorage_Result_T code, or the other-failure code of
     * EAS_STORAGE_RESULT_T.
     */
    public int UpdateRecord(String assignments,  String conditions)
    {
    	StringBuilder sqlStrB = new StringBuilder("UPDATE ");
    	sqlStrB.append(m_TableName);
    	sqlStrB.append(" SET ");
    	sqlStrB.append(assignments);
    	if(conditions != null)
    	{
    		sqlStrB.append(" WHERE ");
    		sqlStrB.append(conditions);
    	}

		int result = EasStorage_Result_T.FAIL_OTHER;
		
		try {
			m_db.execSQL(sqlStrB.toString());
			result = EasStorage_Result_T.SUCCESS;
		}
    	catch(SQLiteFullException sqlfe)
    	{
    		String str = sqlfe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch(SQLiteDiskIOException sqldioe)
    	{
    		String str = sqldioe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
			result = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
		}
		
    	return result;
    }
    
    /**
     * Only fields whose getter returns non-null become assignments, so null means leave the column
     * unchanged; with local ids 3 and 17 and null server ids it builds UPDATE mapping SET
     * local_folder_id=3,local_record_id=17 followed by the condition.
     */
    public int UpdateRecord(String conditions)
    {
    	LinkedList<String> stringFieldList = new LinkedList<String>();
    	
    	StringBuilder sqlStrB = new StringBuilder("UPDATE ");
    	sqlStrB.append(m_TableName);
    	sqlStrB.append(" SET ");
    	for(int idx = 0; idx < m_fieldsCount;++idx)
    	{
    		String FieldName = m_FieldsInfo[idx].name;
    		int type = m_FieldsInfo[idx].type;
    		
    		if(type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR || type == EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR_UNIQUE)
    		{
    			String TextValue = GetTextFieldValueAt(idx);
    	    	if(TextValue != null)
    	    	{
    	    		sqlStrB.append(FieldName);
    	    		sqlStrB.append("=");
    	    		sqlStrB.append("?");
    	    		sqlStrB.append(",");
    	    		stringFieldList.add(TextValue);
    	    	}
    		}
    		else if(type == EAS_FIELD_TYPE_T.EAS_FIELD_INT || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY || type == EAS_FIELD_TYPE_T.EAS_FIELD_INT_UNIQUE)
    		{
    			Integer IntValue = GetIntFieldValueAt(idx);
    	    	if(IntValue != null)
    	    	{
    				sqlStrB.append(FieldName);
    				sqlStrB.append("=");
    				sqlStrB.append(IntValue.toString());
    				sqlStrB.append(",");
    	    	}
    		}
    	}
    	
    	// Every assignment ends with a comma, so the last one is removed before WHERE.
    	if(sqlStrB.charAt(sqlStrB.length() -1) == ',')
    	{
			sqlStrB.deleteCharAt(sqlStrB.length() - 1);
    	}
    	
    	if(conditions != null)
    	{
    		sqlStrB.append(" WHERE ");
    		sqlStrB.append(conditions);
    	}
    	
    	String sqls = sqlStrB.toString();
    	
    	int result = EasStorage_Result_T.FAIL_OTHER;
    	
    	int size = stringFieldList.size();
		String[] args = null;
		if(size != 0)
		{
			args = new String[size];
			for(int idx = 0; idx < size; ++idx)
			{
				args[idx] = stringFieldList.get(idx);
			}
		}
		
		try {
    		if(size > 0)
    		{
    			m_db.execSQL(sqls, args);
    		}
    		else
    		{
    			m_db.execSQL(sqls);
    		}

    		result = EasStorage_Result_T.SUCCESS;
		} 
    	catch(SQLiteFullException sqlfe)
    	{
    		String str = sqlfe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch(SQLiteDiskIOException sqldioe)
    	{
    		String str = sqldioe.getMessage();
    		Log.e(TAG, str);
    		result = EasStorage_Result_T.FAIL_DISK_FULL;
    	}
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
			result = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
		}
		
    	return result;
    }
    
    /**
     * Returns null for both an empty result and a failed query; otherwise the rows stay readable
     * through this object until ReleaseQueryResult or the next query.
     */
    public IEasQueryResult QueryRecord(String conditions)
    {
    	StringBuilder sqlStrB = new StringBuilder("SELECT * FROM ");
    	sqlStrB.append(m_TableName);
    	if(conditions != null)
    	{
    		sqlStrB.append(" WHERE ");
    		sqlStrB.append(conditions);
    	}
    	
    	try {
			m_cursor = m_db.rawQuery(sqlStrB.toString(), null);
			// An empty result closes the cursor at once, so callers that get a non-null result
			// have at least one row.
			int row = m_cursor.getCount();
			if(row == 0)
			{
				ReleaseQueryResult();
				return null;
			}
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
			ReleaseQueryResult();
			return null;
		}
		
    	return this;
    }
    
    /**
     * A new cursor sits before its first row, so the first call moves to row 0; returns false past
     * the last row or on error.
     */
    public boolean GoNextRecord()
    {
    	boolean result = false;
    	try {
			result = m_cursor.moveToNext();
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
    	
    	return result;
    }
    
    public int GetQueryResultIntValue(int index)
    {
    	// -1 is returned when reading the column throws SQLException.
    	int IntValue = -1;
    	try {
			IntValue = m_cursor.getInt(index);
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
    	
    	return IntValue;
    }
    
    public boolean GetQueryResultBoolValue(int index)
    {
    	boolean blnValue = false;
    	
    	try {
    		int IntValue = m_cursor.getInt(index);
			// Any nonzero value reads as true, and an error also gives false.
			blnValue = (IntValue != 0);
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
    	
    	return blnValue;
    }
    
    public String GetQueryResultTextValue(int index)
    {
    	String TextValue = null;
    	
    	try {
			TextValue = m_cursor.getString(index);
		} 
    	catch (SQLException e) {
			String str = e.getMessage();
			Log.e(TAG, str);
		}
    	
    	
    	return TextValue;
    }
    
    public void ReleaseQueryResult()
    {
    	// Closes the cursor but keeps the reference in m_cursor.
    	if(m_cursor != null)
    	{
    		m_cursor.close();
    	}
    }
	
	private String GetStringFromType(int type)
	{
		// Each type string starts with a space to separate it from the field name, and unknown
		// types fall back to VARCHAR.
		String typeString = " VARCHAR";
		switch(type)
		{
		case EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR:
			typeString = " VARCHAR";
			break;
		case EAS_FIELD_TYPE_T.EAS_FIELD_INT:
			typeString = " INTEGER";
			break;
		case EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY:
			typeString = " INTEGER PRIMARY KEY";
			break;
		case EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR_UNIQUE:
			typeString = " VARCHAR UNIQUE";
			break;
		case EAS_FIELD_TYPE_T.EAS_FIELD_INT_UNIQUE:
			typeString = " INTEGER UNIQUE";
			break;
		default:
			typeString = " VARCHAR";
			break;
		}
		
		return typeString;
	}
	
	/**
	 * FieldID is an index into the field array; returning null writes NULL on add or replace and
	 * leaves the column out of UpdateRecord(conditions).
	 */
	protected abstract String GetTextFieldValueAt(int FieldID);
	
	/**
	 * Same index and null rules as GetTextFieldValueAt, for the INTEGER column types.
	 */
	protected abstract Integer GetIntFieldValueAt(int FieldID);
    
    protected SQLiteDatabase m_db;
    private Cursor m_cursor;
    private final String m_TableName;
    private EasFieldInfo[] m_FieldsInfo;
    private int m_fieldsCount;
    
    private static final String TAG = "MOTOSYNC-EasTable";
    
	/**
	 * One column: its name and an EAS_FIELD_TYPE_T constant that picks the SQL type in CREATE
	 * TABLE and the getter used for its value.
	 */
	public static class EasFieldInfo {
		EasFieldInfo(String fieldName, int fieldType) 
		{ 
			name = fieldName; 
			type = fieldType; 
			}
			final String name;
			int type;
	};
}
