/*
 * Base for one protocol operation, driving request building, sending and response handling through
 * the generator and handler that a subclass assigns. LaunchConversation runs these three steps in
 * order, each only if the previous returned 0, and repeats them while either side asks to
 * continue. Cancellation is polled before each step; once it is seen, the step that follows still
 * runs, but no later step or round does and the result becomes 33.
 */
package com.motorola.motosync.engine.protocol.framework;

import android.util.Log;

import com.motorola.motosync.engine.sessionmgr.SessionContext;

public abstract class EasTransaction {
    private static final String TAG = "EasTransaction";

    /**
     * Both must be set by the subclass before LaunchConversation, or it returns 18 without
     * touching the connection.
     */
    protected EasHttpRequestGenerator m_requestGenerator;

    protected EasHttpResponseHandler m_responseHandler;

    protected String m_transDescription;

    protected int m_transactionType;

    public String GetDescription() {
        return m_transDescription;
    }

    /**
     * Returns the build version the handler recorded in its last HandleHttpResponse; the handler
     * must already be set.
     */
    public String GetServerBuildVersion() {
        return m_responseHandler.GetServerBuildVersion();
    }

    protected int LaunchConversation(SessionContext ctx) {
        boolean bContinueNextRequest;
        int result = 0;

        if ((m_requestGenerator == null) || (m_responseHandler == null)) {
            result = 18;
        } else {
            boolean cancelled = false;
            do {
                // Reset each round so only a fresh request from the generator or handler repeats
                // the loop.
                bContinueNextRequest = false;

                if (ctx.getCancelledStatus()) {
                    cancelled = true;
                }
                // Creates the request header and body
                result = m_requestGenerator.CreateHttpRequest(ctx);
                if (result == 0 && !cancelled) {
                    if (ctx.getCancelledStatus()) {
                        cancelled = true;
                    }
                    // Sends it with retries
                    result = m_requestGenerator.SendHttpRequest(ctx);

                    if (result == 0 && !cancelled) {
                        if (ctx.getCancelledStatus()) {
                            cancelled = true;
                        }
                        // Handles the response
                        result = m_responseHandler.HandleHttpResponse(ctx);

                        if (result == 0 && !cancelled) {
                            // Decide if it's possible to iterate for more
                            // operation.
                            if (m_requestGenerator.GetContinueNextRequest()
                                    || m_responseHandler
                                            .GetContinueNextRequest()) {
                                bContinueNextRequest = true;
                            }
                        }
                    }
                }
                // A cancel seen before a step lets that step run, then stops with 33; e.g. a
                // cancel during a send is noticed before HandleHttpResponse, which still runs, and
                // no further round starts.
                if(cancelled) {
                    Log.i(TAG, "trans is cancelled");
                    result = 33;
                    break;
                }
            } while (bContinueNextRequest);
        }

        return result;
    }

    public abstract int DoTransaction(SessionContext ctx);

}
