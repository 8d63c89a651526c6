package com.motorola.motosync.engine.protocol.provision;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;

/**
 * Fills ProvisionData from a Provision response. The same instance is reused for the second round
 * after SetPhase2.
 */
public class ProvisionRespHandler extends EasWbxmlRespHandler {
	private boolean m_bInPolicy = false;
	private ProvisionData m_pProvisionData;
	private boolean m_bPhase2;
	private String m_wapPolicyRawData;
	private int m_policyStatus;
	private int m_provisionStatus;
	private EasPolicyDataHandler easPolicyDataHandler;

	public ProvisionRespHandler(ProvisionData pProvisionData) {
		m_pProvisionData = pProvisionData;
		m_bPhase2 = false; 
		easPolicyDataHandler = null; 
	}
	/**
	 * In phase 2 the stored WAP text is cleared and policy data is not parsed again. Policy key,
	 * type and status are still read.
	 */
	public void SetPhase2() {
		m_wapPolicyRawData = "";
		m_bInPolicy = false;
		m_bPhase2 = true;
	}
	@Override
	protected int HandleElement(SyncElement se, boolean start_tag) {
		switch(se.code_page){
		case EasWbxmlTag.EAS_CP_Provision: // provision code page
			switch(se.tag){
			case EasWbxmlTag.EAS_CP_PROVISION_Provision:
				return OnProvision(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_Policies:
				return OnPolicies(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_Policy:
				return OnPolicy(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_PolicyType:
				return OnPolicyType(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_PolicyKey:
				return OnPolicyKey(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_Data:
				return  OnData(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_Status:
				return OnStatus(se, start_tag);
			case EasWbxmlTag.EAS_CP_PROVISION_RemoteWipe:
				return OnRemoteWipe(se, start_tag);
			}
			break;
		default:
			break;
		}
		return 0;
	}
	/**
	 * The start tag presets success, so a response without a top-level Status passes. At the end
	 * tag, any other status is returned as a result code built from 10 and that status.
	 */
	private int OnProvision(SyncElement se, boolean start_tag) {
		if (start_tag)
			m_provisionStatus = PROVISION_STATUS_T.PROVISION_SUCCESS;	// Indicate a v-Device is in the process of provisioning
		else {
			if (m_provisionStatus != PROVISION_STATUS_T.PROVISION_SUCCESS)	// Invalid Provision Status
				return SyncResult.MAKE_SYNC_RESULT_CODE(10,	m_provisionStatus);
		}
		return 0;
	}
	/**
	 * OnStatus relies on this flag: inside Policies a Status is the policy status, outside it the
	 * provision status.
	 */
	private int OnPolicies(SyncElement se, boolean start_tag) {
		m_bInPolicy = start_tag? true: false;// Set flag used to indicate if we're between <Policies> and </Policies>
				
		return 0;
	}
	/**
	 * Policy status also defaults to success. At the end tag, a failed status returns a code built
	 * from 10 and that status. In phase 1, WAP text saved by OnData is parsed here, and a failed
	 * parse returns 11.
	 */
	private int OnPolicy(SyncElement se, boolean start_tag) {
		if (start_tag){
			m_policyStatus = PROVISION_STATUS_T.POLICY_S2C_SUCCESS;	// Indicate a v-Device is in the process of policy setting
		} else{
			// Executing here means we've received </Policy>, so:
			// 1. Check status
			// 2. Execute WAP policy
			if (m_policyStatus != PROVISION_STATUS_T.POLICY_S2C_SUCCESS) // Invalid Policy Status
				return SyncResult.MAKE_SYNC_RESULT_CODE(10, m_policyStatus);
			if (!m_bPhase2 && m_pProvisionData.pPolicyType != null) {
				if (m_pProvisionData.pPolicyType.equals("MS-WAP-Provisioning-XML")
						&& (m_wapPolicyRawData != null) && (m_wapPolicyRawData.length() != 0)) // WAP policy type with data
				{
						if (m_pProvisionData.wapPolicyData == null)
							m_pProvisionData.wapPolicyData = new WapPolicyData();

						if (m_pProvisionData.wapPolicyData == null) // Out of memory
							return 2;
						
						// Execute WAP policy data
						WapPolicyDataHandler wapPolicyDataHandler = new WapPolicyDataHandler();
						boolean res = wapPolicyDataHandler.Parse(m_wapPolicyRawData, m_pProvisionData.wapPolicyData);
						if (!res) // Parse failed on WAP policy data
							return 11;
				} else if (m_pProvisionData.pPolicyType.equals("MS-EAS-Provisioning-WBXML")) {
					// WBXML processing occurs during OnData() processing, so don't do anything here
				}
			}
		}
		return 0;
	}
	private int OnPolicyType(SyncElement se, boolean start_tag) {
		if (!start_tag){
			m_pProvisionData.pPolicyType = se.value;// Succeed
		}
		return 0;
	}
	private int OnPolicyKey(SyncElement se, boolean start_tag) {
		if (!start_tag) {
			m_pProvisionData.pPolicyKey = se.value;// Succeed
		}
		return 0;
	}
	private int OnData(SyncElement se, boolean start_tag) {
		// PolicyType must come before Data. Otherwise pPolicyType is still the empty string and
		// neither branch runs.
		if (!m_bPhase2 && start_tag && m_pProvisionData.pPolicyType.equals("MS-EAS-Provisioning-WBXML")) {
			// <Data> is same for both WAP and ActiveSync...however, only process WAP example,
			//  because ActiveSync example contains WBXML information
			//
			//  Basically, once we reach <Data> in this case, we're at the actual WBXML for EAS
			easPolicyDataHandler = new EasPolicyDataHandler(m_pProvisionData.easPolicyData);
			// The policy handler reads the nested WBXML through this parser, and its return code
			// becomes this handler's result.
			return this.easPolicyDataHandler.ParseElement(this);
		} else if (!m_bPhase2 && !start_tag && m_pProvisionData.pPolicyType.equals("MS-WAP-Provisioning-XML")) {
			// <Data> is same for both WAP and ActiveSync...however, only process WAP example,
			//  because ActiveSync example contains WBXML information.
			//
			// Basically, we get here when reaching </Data>.  At this point, we've finished reading
			// the entire example of WAP policy data, so now save it in ProvisionRespHandler so
			// it can be processed at a later point.
			this.m_wapPolicyRawData = se.value;
		}
		return 0;
	}
	/**
	 * Status text goes straight to Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException out of this handler.
	 */
	private int OnStatus(SyncElement se, boolean start_tag) {
		if (!start_tag){
			if (m_bInPolicy)
				m_policyStatus = Integer.parseInt(se.value);
			else
				m_provisionStatus = Integer.parseInt(se.value);
		} 
		return 0;
	}
	/**
	 * Only the presence of RemoteWipe counts. ProvisionTrans passes the flag to the phase 2
	 * request.
	 */
	private int OnRemoteWipe(SyncElement se, boolean start_tag) {
		if (start_tag)
			m_pProvisionData.pRemoteWipe = true;
		return 0;
	}
}
