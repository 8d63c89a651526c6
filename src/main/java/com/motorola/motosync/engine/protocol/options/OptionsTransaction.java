/*
 * Runs an OPTIONS exchange in one of two modes chosen at construction. Capability detection parses
 * the headers and saves them through the version manager. A connection test uses the base response
 * handler and saves nothing. DoTransaction sets the session status, sends an in-progress event,
 * runs the conversation and turns failures to load or save option data into code 18.
 */
package com.motorola.motosync.engine.protocol.options;

import android.util.Log;

import com.motorola.motosync.engine.protocol.framework.EasHttpResponseHandler;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class OptionsTransaction extends EasTransaction {
    private static final String TAG = "OptionsTransaction";
    private boolean m_bTestConnection;

    public OptionsTransaction(boolean bTestConnection) {
        m_bTestConnection = bTestConnection;
        m_requestGenerator = new OptionsReqGenerator();
        if (!m_bTestConnection) {
            m_responseHandler = new OptionsRespHandler();
            m_transDescription="Detecting Server Capabilites";
            m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_OPTIONS;
        } else {
            m_responseHandler = new EasHttpResponseHandler();
            m_transDescription="Testing Connection";
            m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_TEST_CONNECTION;
        }

    }

    @Override
    public int DoTransaction(SessionContext ctx){

        // Locking on the class object serializes every OptionsTransaction across all sessions, not
        // only calls on one instance.
        synchronized(OptionsTransaction.class){
            int res;

            // In detection mode the stored option data must load first, where 0 means success. If
            // it does not load, no request is sent and 18 is returned. Test mode skips the load.
            if (m_bTestConnection || ctx.m_versionManager.LoadOptionData() == 0){
                ctx.syncing_status = m_transactionType;

                ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));

                res= LaunchConversation(ctx);
                // SaveOptionData is called only after a conversation that returned 0 and only in
                // detection mode; otherwise the conversation's own code is returned.
                if (res == 0 && !m_bTestConnection) {
                    int verRes = ctx.m_versionManager.SaveOptionData();
                    if(verRes != 0){
                        Log.e("MOTOSYNC", "failed to save options data");
                        res = 18;
                    }
                }
            } else {
                res = 18;
            }

            return res;
        }
    }

}
