/*
 * Writes the WBXML body of a Provision request. In phase one it only names the policy type, chosen
 * by the negotiated version. After SetPhase2 it also returns the policy key with a success status
 * to acknowledge the policy. If the server asked for a remote wipe, it adds a RemoteWipe block
 * with status 2.
 */
package com.motorola.motosync.engine.protocol.provision;

import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class ProvisionReqGenerator extends EasWbxmlReqGenerator {
	private boolean m_remoteWipe;
	private int m_policyStatus;
	private String m_policyKey;
	private boolean m_bPhase2 = false;
	
	/**
	 * Once called, phase-two state stays set for every body this generator writes afterwards.
	 */
	public void SetPhase2( String pPolicyKey, boolean remoteWipe) {
		m_bPhase2 = true;
		this.m_policyKey = pPolicyKey;
		this.m_remoteWipe = remoteWipe;
		m_policyStatus = PROVISION_STATUS_T.POLICY_C2S_SUCCESS;	// Indicate v-Device policy has been successful
	}
	
	@Override
	protected int CreatePostBody(SessionContext ctx) {
		StartDocument();
		Switch2CodePage(EasWbxmlTag.EAS_CP_Provision);	// provision code page
		ElementWithContent(EasWbxmlTag.EAS_CP_PROVISION_Provision);	// Provision
		{
			ElementWithContent(EasWbxmlTag.EAS_CP_PROVISION_Policies);	// Policies
			{
				ElementWithContent(EasWbxmlTag.EAS_CP_PROVISION_Policy);	// Policy
				{
					// PolicyType
					if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_0))
						ElementWithString(EasWbxmlTag.EAS_CP_PROVISION_PolicyType, "MS-EAS-Provisioning-WBXML");
					else
						ElementWithString(EasWbxmlTag.EAS_CP_PROVISION_PolicyType, "MS-WAP-Provisioning-XML");
					
					if (m_bPhase2) {
						ElementWithString(EasWbxmlTag.EAS_CP_PROVISION_PolicyKey, m_policyKey);	// PolicyKey
						ElementWithString(EasWbxmlTag.EAS_CP_PROVISION_Status, m_policyStatus);	// Status
					}
				}
				ElementEndContent();
			}
			ElementEndContent();
		}
		// m_remoteWipe stays false until SetPhase2, so the first request never carries this block;
		// when present, it follows Policies inside Provision.
		if (m_remoteWipe) {
			ElementWithContent(EasWbxmlTag.EAS_CP_PROVISION_RemoteWipe);	// RemoteWipe
			ElementWithString(EasWbxmlTag.EAS_CP_PROVISION_Status, 2);	// Status: the wipe failed, as this app cannot wipe the device
			ElementEndContent();
		}
		// Closes the outer Provision element opened above.
		ElementEndContent();
		EndDocument();

		return 0;
	}

	@Override
	protected String GetCommandName() {
		return "Provision";
	}
	
}
