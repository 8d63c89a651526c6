/*
 * One pending record change, holding its row id, folder, record and change type code.
 */
package com.motorola.motosync.engine.changemgr;

public class ChangeInfo {
	public int id;
	public int local_folder_id;
	public int local_record_id;
	public int change_type;
}
