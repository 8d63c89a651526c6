/*
 * Integer codes for the kind of change stored against a record.
 */
package com.motorola.motosync.engine.changemgr;

public interface CHANGE_TYPE_T {
	int ACTION_ADD = 0;
	int ACTION_UPDATE = 1;
	int ACTION_DELETE = 2;
	int ACTION_SOFT_DELETE = 3;
	int ACTION_NONE = 4;
	int ACTION_INVALID = 5;
}
