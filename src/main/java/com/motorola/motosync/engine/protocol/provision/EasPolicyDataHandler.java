/*
 * Receives WBXML elements from the Provision code page. It copies the device-password settings and
 * the application lists into the EasPolicyData given at construction, filling that object in
 * place. HandleElement routes each tag to a small handler. Scalar values are read on the end tag,
 * when the element text is available, while the two list tags act on the start tag to empty their
 * list. Every handler returns 0, so nothing here stops the parse.
 */
package com.motorola.motosync.engine.protocol.provision;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

import java.util.LinkedList;

public class EasPolicyDataHandler extends EasWbxmlRespHandler {
	private EasPolicyData easPolicyData;
	public EasPolicyDataHandler( EasPolicyData policyData){
		easPolicyData = policyData;
	}
	@Override
	protected int HandleElement(SyncElement se, boolean start_tag) {
		// Tags from other code pages, and Provision tags not listed below, fall through to return
		// 0 and are ignored.
		switch(se.code_page){
		case EasWbxmlTag.EAS_CP_Provision: // policy code page
			switch(se.tag){
			case EasWbxmlTag.EAS_CP_PROVISION_DevicePasswordEnabled:
				return OnDevicePasswordEnabled(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_MaxInactivityTimeDeviceLock:
				return OnMaxInactivityTimeDeviceLock(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_MaxDevicePasswordFailedAttempts:
				return OnMaxDevicePasswordFailedAttempts(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_AlphanumericDevicePasswordRequired:
				return OnAlphanumericDevicePasswordRequired(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_MinDevicePasswordLength:
				return OnMinDevicePasswordLength(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_MinDevicePasswordComplexCharacters:
				return OnMinDevicePasswordComplexCharacters(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_AllowSimpleDevicePassword:
				return OnAllowSimpleDevicePassword(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_UnapprovedInROMApplicationList:
				return OnUnapprovedInROMApplicationList(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_ApplicationName:
				return OnApplicationName(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_ApprovedApplicationList:
				return OnApprovedApplicationList(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_Hash:
				return OnHash(se, start_tag);
				
			default:
				break;
			}
		default:
			break;
		}
		return 0;
	}
	private int OnDevicePasswordEnabled(SyncElement se, boolean start_tag) {
		if(!start_tag){
			// Only the exact string "1" gives true; "0", "true" or any other text gives false.
			easPolicyData.DevicePasswordEnabled = se.value.equals("1")? true: false;
		}		
		return 0;
	}
	private int OnMaxInactivityTimeDeviceLock(SyncElement se, boolean start_tag) {
		if(!start_tag){
			try {
				// A value such as "abc" throws NumberFormatException, and the field keeps its
				// earlier value, which is -1 unless it was set before.
				easPolicyData.MaxInactivityTimeDeviceLock = Integer.parseInt(se.value);
			} catch (java.lang.NumberFormatException e) {
				// keep default
			}
		}		
		return 0;	
		
	}
	private int OnMaxDevicePasswordFailedAttempts(SyncElement se, boolean start_tag) {
		if(!start_tag){
			try {
				easPolicyData.MaxDevicePasswordFailedAttempts = Integer.parseInt(se.value);
			} catch (java.lang.NumberFormatException e) {
				// keep default
			}
		} 
		return 0;
	}
	private int OnAlphanumericDevicePasswordRequired(SyncElement se, boolean start_tag) {
		if(!start_tag){
			// Same rule as the other flags: only "1" gives true.
			easPolicyData.AlphanumericDevicePasswordRequired = se.value.equals("1")? true:false;
		} 
		return 0;
	}
	private int OnMinDevicePasswordLength(SyncElement se, boolean start_tag) {
		if(!start_tag){
			try {
				// A non-numeric length leaves the previous value in place.
				easPolicyData.MinDevicePasswordLength = Integer.parseInt(se.value);
			} catch (java.lang.NumberFormatException e) {
				// keep default
			}
		} 
		return 0;
	}
	private int OnMinDevicePasswordComplexCharacters(SyncElement se, boolean start_tag) {
		if(!start_tag){
			try {
				easPolicyData.MinDevicePasswordComplexCharacters = Integer.parseInt(se.value);
			} catch (java.lang.NumberFormatException e) {
				// keep default
			}
		} 
		return 0;
	}
	private int OnAllowSimpleDevicePassword(SyncElement se, boolean start_tag) {
		if(!start_tag){
			easPolicyData.AllowSimpleDevicePassword = se.value.equals("1")? true:false;
		}
		return 0;
	}
	private int OnUnapprovedInROMApplicationList(SyncElement se,boolean start_tag) {
		// The start tag empties the list, or creates it if it is null, so a second list in the
		// same response replaces the names collected earlier instead of adding to them.
		if(start_tag){
			if(easPolicyData.UnapprovedInROMApplicationList != null)
				easPolicyData.UnapprovedInROMApplicationList.clear();
			else
				easPolicyData.UnapprovedInROMApplicationList = new  LinkedList<String>();
		}
		return 0;
	}
	private int OnApprovedApplicationList(SyncElement se, boolean start_tag) {
		// Same reset rule as the unapproved list, applied on the start tag.
		if(start_tag){
			if(easPolicyData.ApprovedApplicationList != null)
				easPolicyData.ApprovedApplicationList.clear();
			else
				easPolicyData.ApprovedApplicationList = new  LinkedList<String>();
		}
		return 0;
	}
	private int OnApplicationName(SyncElement se, boolean start_tag) {
		if(!start_tag){
			// Each ApplicationName value is appended to UnapprovedInROMApplicationList in document
			// order; the call needs that list to be non-null.
			easPolicyData.UnapprovedInROMApplicationList.add(se.value);
		}
		return 0;
	}
	private int OnHash(SyncElement element, boolean start_tag) {
		if(!start_tag){
			// Each Hash value is appended to ApprovedApplicationList in document order.
			easPolicyData.ApprovedApplicationList.add(element.value);
		}
		return 0;
	}

}
