/*
 * Integer status codes used in Provision exchanges, grouped by where they appear: the overall
 * Provision status, the server's policy status and the device's acknowledgement. The groups reuse
 * the same numbers, so 1 means success in each and a code is read by its context.
 */
package com.motorola.motosync.engine.protocol.provision;

interface PROVISION_STATUS_T {
	// Provision Command
	static final int  PROVISION_SUCCESS = 1;
	static final int  PROVISION_PROTOCOL_ERROR = 2;
	static final int  PROVISION_SERVER_ERROR = 3;
	static final int  PROVISION_EXTERNALLY_MANAGERED_ERROR = 4;
	
	// Policy Response
	static final int POLICY_S2C_SUCCESS = 1;
	static final int POLICY_S2C_NO_POLICY = 2;
	static final int POLICY_S2C_UNKNOWN_POLICY_TYPE = 3;
	static final int POLICY_S2C_POLICY_DATA_CORRUPTED = 4;
	static final int POLICY_S2C_POLICY_KEY_WRONG = 5;
	
	// Policy Acknowledgement
	static final int POLICY_C2S_SUCCESS = 1;
	static final int POLICY_C2S_PARTIAL_SUCCESS = 2;
	static final int POLICY_C2S_NOT_APPLY = 3;
	static final int POLICY_C2S_PROVISION_BY_OTHERS = 4;
	
	// Extra
	static final int FAIL_UNKOWN = 99;	// Unknown or unsupport failure type
	
}
