package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SearchTrans extends EasTransaction {

	public SearchTrans(String strQuery, int nMaxResults, GalResults pGalResults) {
		
		m_requestGenerator = new SearchReqGenerator(strQuery, nMaxResults);
		m_responseHandler = new SearchRespHandler(pGalResults);
		m_transDescription = "Searching data on server";
		m_transactionType =  16;
	}
	
	@Override
	public int DoTransaction(SessionContext ctx) {
		ctx.syncing_status = m_transactionType;
		ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, 1, m_transDescription));
		return LaunchConversation(ctx);
	}
	
}
