/*
 * Integer settings read from WAP provisioning XML, one per recognized parameter name; any field
 * never set stays 0.
 */
package com.motorola.motosync.engine.protocol.provision;

public class WapPolicyData {
	public int SecurityPolicy4131;
	public int SecurityPolicy4133;
	public int AEFrequencyType;
	public int AEFrequencyValue;
	public int DeviceWipeThreshold;
	public int CodewordFrequency;
	public int MinimumPasswordLength;
	public int PasswordComplexity;
}
