/*
 * Parses WAP provisioning XML and stores known parameters in a WapPolicyData. Parse checks its
 * inputs and keeps the target, then the inherited ParseXML walks the text; OnParam receives each
 * name and value and writes the matching field.
 */
package com.motorola.motosync.engine.protocol.provision;

import android.util.Log;

public class WapPolicyDataHandler extends WapPolicyDataXMLParser {
	private WapPolicyData m_pWapPolicyData ;
	public boolean Parse(String data, WapPolicyData wapPolicyData){
		// If either argument is null, false is returned before any parsing, and the target is left
		// untouched.
		boolean bInitOK = ((data != null) && (wapPolicyData != null));
		
		if (!bInitOK) // Invalid data or wapPolicyData
			return false;
		this.m_pWapPolicyData = wapPolicyData;
		
		boolean bDone = ParseXML(data);
		if (!bDone) {
			return false;
		}
		return true;	
	}
	@Override
	protected boolean OnParam(String name, String value){
		   // Names must match exactly. A value that is not a number makes parseInt throw
		   // NumberFormatException, which is not caught here.
		   if (name.equals("4131"))
		      m_pWapPolicyData.SecurityPolicy4131 = Integer.parseInt(value);
		   else if (name.equals("4133"))
		      m_pWapPolicyData.SecurityPolicy4133 = Integer.parseInt(value);
		   else if (name.equals("AEFrequencyType"))
		      m_pWapPolicyData.AEFrequencyType = Integer.parseInt(value);
		   else if (name.equals("AEFrequencyValue"))
		      m_pWapPolicyData.AEFrequencyValue = Integer.parseInt(value);
		   else if (name.equals("DeviceWipeThreshold"))
		      m_pWapPolicyData.DeviceWipeThreshold = Integer.parseInt(value);
		   else if (name.equals("CodewordFrequency"))
		      m_pWapPolicyData.CodewordFrequency = Integer.parseInt(value);
		   else if (name.equals("MinimumPasswordLength"))
		      m_pWapPolicyData.MinimumPasswordLength = Integer.parseInt(value);
		   else if (name.equals("PasswordComplexity"))
		      m_pWapPolicyData.PasswordComplexity = Integer.parseInt(value);
		   else{
	    	  // Unknown names are only logged; returning true lets parsing continue.
	    	  Log.i("MOTOSYNC", name+" Unhandled policy!");
		   }

		   return true;
	}
}
