package com.motorola.motosync.engine.protocol.autodiscover;

import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/**
 * Autodiscover: finds the account's ActiveSync server from its e-mail address.
 * Returns 0 with ctx.m_account.server set, or 21 when the account was
 * redirected to another address (the caller then tries again).
 */
public class AutodiscoverTrans extends EasTransaction {

    public AutodiscoverTrans() {
        super();
        m_requestGenerator = new AutodiscoverReqGenerator();
        m_responseHandler = new AutodiscoverRespHandler();
        m_transDescription = "Discovering Server Settings";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_AUTO_DISCOVER;
    }

    @Override
    public int DoTransaction(SessionContext ctx) {
        // The status is set and the in-progress event is raised before any request is sent.
        ctx.syncing_status = m_transactionType;
        ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
        // The conversation's result is returned unchanged: 0 on success, or 21 after a redirect,
        // when the caller repeats the transaction.
        return LaunchConversation(ctx);
    }
}
