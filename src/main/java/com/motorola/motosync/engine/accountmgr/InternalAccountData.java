/*
 * Plain holder of per-account protocol state; the constructor creates od so it starts non-null.
 */
package com.motorola.motosync.engine.accountmgr;

public class InternalAccountData {
	public InternalAccountData() {
		od = new OptionsData();
	}

	public OptionsData od;

	public String deviceId;

	public String folderSyncKey;

	public String policyKey;

	public int id;
}
