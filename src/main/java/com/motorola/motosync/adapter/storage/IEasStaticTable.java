package com.motorola.motosync.adapter.storage;

/**
 * Access to one static table. Success is reported two ways: AddRecord and UpdateRecord return 0 or
 * a failure code, while DeleteRecords returns a boolean. A null condition selects every row.
 */
interface IEasStaticTable
{
   /**
    * Adds a new record to the static table.
    * 
    * @return 0 on success, else the failure code
    */
   public int AddRecord();

   /**
    * Deletes records from the static table.
    * 
    * @param whereClause - The condition the rows to delete meet, null for all rows
    * @return True if the operation is successful, false if not
    */
   public boolean DeleteRecords(String whereClause);

   /**
    * Queries records in the static table.
    * 
    * @param conditions - The condition the rows meet, null for all rows
    * @return The query result
    */
   public IEasQueryResult QueryRecord(String conditions);

   /**
    * Updates records in the static table.
    * 
    * @param conditions - The condition the rows to update meet, null for all rows
    * @return 0 on success, else the failure code
    */
   public int UpdateRecord(String conditions);

   /**
    * Updates records in the static table.
    * 
    * @param assignments - the assignments to apply when updating
    * @param conditions - The condition the rows to update meet, null for all rows
    * @return 0 on success, else the failure code
    */
   public int UpdateRecord(String assignments, String conditions);

}
