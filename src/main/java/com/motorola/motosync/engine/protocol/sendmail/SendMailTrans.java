package com.motorola.motosync.engine.protocol.sendmail;

import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.protocol.framework.EasHttpResponseHandler;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SendMailTrans extends EasTransaction {

	public SendMailTrans(SendMailParam pParam) {
		m_requestGenerator = new SendMailReqGenerator(pParam);
		m_responseHandler = new EasHttpResponseHandler();
		m_transDescription = "Sending Mail";		
		m_transactionType = 10;
	}
	
	@Override
	public int DoTransaction(SessionContext ctx) {

		ctx.syncing_status = m_transactionType;
		ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, 1, m_transDescription));
		return LaunchConversation(ctx);
	}



}
