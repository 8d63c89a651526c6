package com.motorola.motosync.adapter.storage;

interface IEasStaticTable
{
   /**
    * Adds a new record to the static table.
    * 
    * @return The row ID of the newly inserted row
    */
   public int AddRecord();

   /**
    * Deletes records from the static table.
    * 
    * @param key - The row key of the data row
    * @return True if the operation is successful, false if not
    */
   public boolean DeleteRecords(String key);

   /**
    * Queries records in the static table.
    * 
    * @param key - The row key of the data row
    * @return The query result
    */
   public IEasQueryResult QueryRecord(String key);

   /**
    * Updates records in the static table.
    * 
    * @param key - The row key of the data row 
    * @return the number of rows affected
    */
   public int UpdateRecord(String key);

   /**
    * Updates records in the static table.
    * 
    * @param condition - the condition to apply when updating
    * @param key - The row key of the data row 
    * @return the number of rows affected
    */
   public int UpdateRecord(String condition, String key);

}
