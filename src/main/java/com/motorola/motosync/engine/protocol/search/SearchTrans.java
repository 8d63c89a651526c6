/*
 * Connects a GAL search to the transaction framework by pairing the Search request builder with a
 * response handler that fills the given GalResults. DoTransaction marks the session with the
 * search type and reports an in-progress event with the description. It then runs the
 * request/response exchange and returns its result; GalResults holds the parsed entries once it
 * returns.
 */
package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SearchTrans extends EasTransaction {

	public SearchTrans(String strQuery, int nMaxResults, GalResults pGalResults) {
		
		m_requestGenerator = new SearchReqGenerator(strQuery, nMaxResults);
		m_responseHandler = new SearchRespHandler(pGalResults);
		m_transDescription = "Searching data on server";
		m_transactionType =  EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH;
	}
	
	@Override
	public int DoTransaction(SessionContext ctx) {
		ctx.syncing_status = m_transactionType;
		ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
		return LaunchConversation(ctx);
	}
	
}
