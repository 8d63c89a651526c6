/*
 * Runs the two-round Provision exchange under a class-wide lock. The first conversation fetches
 * the policy into a ProvisionData shared with the response handler, and its policy key is saved.
 * The generator and handler then switch to phase two, and a second conversation acknowledges the
 * policy. The key from the second reply is saved as the final one. A save failure returns 3; a
 * failed conversation returns its own code.
 */
package com.motorola.motosync.engine.protocol.provision;

import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class ProvisionTrans extends EasTransaction {
	private static final String TAG = "EasTransaction";
	private ProvisionData m_easProvisionData;

	
	public ProvisionTrans() {
		super();
		m_easProvisionData = new ProvisionData();
		m_requestGenerator = new ProvisionReqGenerator();
		m_responseHandler = new ProvisionRespHandler(m_easProvisionData);
		m_transDescription="Downloading policy from server";
		m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_PROVISION;

	}

	@Override
	public int DoTransaction(SessionContext ctx) {

		synchronized (ProvisionTrans.class) {
			int sr;
			
			ctx.syncing_status = m_transactionType;
			ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
			
			sr = LaunchConversation( ctx);
			if (sr == 0) 
			{
				AccountManager pAccountManager = AccountManager.GetInstance();
	
				// The key from the first reply is stored before the acknowledgement is sent.
				int accRes = pAccountManager.SavePolicyKey(m_easProvisionData.pPolicyKey);
				if(accRes != 0){
					sr = 3;
				} else {
					((ProvisionReqGenerator)m_requestGenerator).SetPhase2(m_easProvisionData.pPolicyKey, 
															m_easProvisionData.pRemoteWipe);
					((ProvisionRespHandler)m_responseHandler).SetPhase2();
					// The same handler and ProvisionData are reused, so the second reply's key
					// overwrites pPolicyKey before it is saved again.
					sr = LaunchConversation(ctx);
					if (sr == 0) {
						// Save the final policy key
						accRes = pAccountManager.SavePolicyKey(m_easProvisionData.pPolicyKey);
						if(accRes != 0){
							sr = 3;
						}			
					}
				}
			}
			return sr;			
		}
	}


}
