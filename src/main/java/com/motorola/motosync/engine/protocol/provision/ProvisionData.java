/*
 * Holds what a Provision response yields; the constructor gives every field a non-null starting
 * value, with empty key and type strings.
 */
package com.motorola.motosync.engine.protocol.provision;

public class ProvisionData {
	public WapPolicyData wapPolicyData;
	public EasPolicyData easPolicyData;
	public boolean pRemoteWipe;
	public String pPolicyKey;
	public String pPolicyType;
	ProvisionData(){
		wapPolicyData = new WapPolicyData();
		easPolicyData = new EasPolicyData();
		pRemoteWipe = false;
		pPolicyKey = "";
		pPolicyType = "";
		
	}
}
