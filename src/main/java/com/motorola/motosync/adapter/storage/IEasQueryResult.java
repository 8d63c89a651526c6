package com.motorola.motosync.adapter.storage;

/*
 *  Access to the records found by a table query.
 */

interface IEasQueryResult
{
	/*
	 *  Function definition: boolean GoNextRecord()
	 *  
	 *  Description:
	 *  	Go to next record which matches the condition
	 *  
	 *  Return value:
	 *  	False: there are no more records
	 *  	True: else
	 */
	public boolean GoNextRecord();
	
	
	/**
	 * The index follows the table's field order and reads from the current record.
	 */
	public int GetQueryResultIntValue(int index);
	
	public boolean GetQueryResultBoolValue(int index);
	
	public String GetQueryResultTextValue(int index);
	
	/**
	 * Closes the result; call it once reading is done.
	 */
	public void ReleaseQueryResult();
}
