/*
 * Connects mail sending to the transaction framework by pairing SendMailReqGenerator for the given
 * parameters with a generic HTTP response handler. DoTransaction records the send-mail session
 * type in the context and reports an in-progress event with its description. It then runs the
 * request/response exchange and returns that result.
 */
package com.motorola.motosync.engine.protocol.sendmail;

import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.protocol.framework.EasHttpResponseHandler;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SendMailTrans extends EasTransaction {

	public SendMailTrans(SendMailParam pParam) {
		m_requestGenerator = new SendMailReqGenerator(pParam);
		m_responseHandler = new EasHttpResponseHandler();
		m_transDescription = "Sending Mail";		
		m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SEND_MAIL;
	}
	
	@Override
	public int DoTransaction(SessionContext ctx) {

		ctx.syncing_status = m_transactionType;
		ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
		return LaunchConversation(ctx);
	}



}
