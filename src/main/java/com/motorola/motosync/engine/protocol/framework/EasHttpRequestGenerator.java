/*
 * Prepares and sends one HTTP request per call on the session's connection. CreateHttpRequest must
 * run first: it records the negotiated version, opens the exchange with Prologue, adds Basic
 * authorization and, before 12.1, a User-Agent header, then hands off to the subclass's
 * CreateSyncRequest. SendHttpRequest then sends with up to three attempts, retrying only on 5xx
 * responses, and maps connection failures to result codes. On failure both methods call Epilog
 * themselves; on success the connection stays open for the response handler. The continue flag
 * lets a subclass ask the owning transaction for another round.
 */
package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.engineapi.SEND_MAIL_METHOD_T;
import com.motorola.motosync.engine.protocol.sendmail.SendMailReqGenerator;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.utils.Base64;

public abstract class EasHttpRequestGenerator {
    @SuppressWarnings("unused")
    private static final String TAG = "EasHttpRequestGenerator";

    public final static String protocol_processor = "Microsoft-Server-ActiveSync";

    /**
     * Read by EasTransaction after each round; true asks for another request in the same
     * conversation.
     */
    private boolean m_bContinueNextRequest = false;

    /**
     * Set at the start of each CreateHttpRequest from the session's version manager and read by
     * CreateSyncRequest implementations.
     */
    protected EasProtocolVersion negotiatedVersion;

    public boolean GetContinueNextRequest() {
        return m_bContinueNextRequest;
    }

    protected void SetContinueNextRequest(boolean value) {
        m_bContinueNextRequest = value;
    }

    public int CreateHttpRequest(
            SessionContext ctx) {
        IHttpConnection httpConnection = ctx.m_httpConnection;
        negotiatedVersion = ctx.m_versionManager.GetNegotiatedVersion();

        int result = 0;

        //
        //Http prologue first
        //
        int retValue = httpConnection.Prologue();
        // A failed Prologue still gets Epilog, and the call returns 16 without adding any header.
        if (retValue != 0) {
            httpConnection.Epilog();
            result = 16;
        } else {
            StringBuilder strAuth = new StringBuilder();

            Account account = ctx.m_account;

            if (account.domain != null && account.domain.length() > 0) {
                strAuth.append(account.domain);
                strAuth.append("\\");
            }
            strAuth.append(account.user);
            strAuth.append(":");
            strAuth.append(account.password);

            String strAuthValue = "Basic " + Base64.encode(strAuth.toString().getBytes());

            //
            //Add authorization
            //
            httpConnection.AddReqHeader("Authorization", strAuthValue);

            // From 12.1 on no User-Agent header is added.
            if (!negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) {
                //
                //header required by protocol versions before 12.1
                //
                String useragent = "Moto-Android/0.1";
                if (useragent == null) {
                    return 3;
                }

                httpConnection.AddReqHeader("User-Agent", useragent);
            }

            //
            //Create the http header and body
            //
            result = this.CreateSyncRequest(ctx);
            if (result != 0) {
                httpConnection.Epilog();
            }
        }

        return result;
    }

    public int SendHttpRequest(
            SessionContext ctx) {
        int result = 0;
        int responseCode = 0;
        IHttpConnection httpConnection = ctx.m_httpConnection;

        // Up to three sends: each 5xx clears the received content and tries again, any other
        // status ends the loop with result 0, and send failures return at once.
        int retry = 3;
        while (retry > 0) {
            int retValue = 0;
            try {
                retValue = httpConnection.SendRequest(ctx);
            } catch (Exception e) {
                httpConnection.Epilog();
                // An exception from SendRequest is reported as 30, the same code as an
                // unrecognized send failure.
                return 30;
            }

            switch (retValue) {
                case 0:
                    //
                    //Send perform OK. Break and handles the result
                    //
                {
                    responseCode = httpConnection.GetRespCode();

                    // send mail has an exception when 500 returns, it's not the same with other commands.
                    if ((this instanceof SendMailReqGenerator)
                            && (responseCode == 500)) {
                        switch (((SendMailReqGenerator) this).m_pParam.GetMethod()) {
                            case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY: {
                                httpConnection.Epilog();
                                return 23;
                            }
                            case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD: {
                                httpConnection.Epilog();
                                return 23;
                            }

                            default:
                                break;
                        }
                    }

                    // Range 500 to 599; continue skips the break after the switch so the loop runs
                    // again.
                    if ((responseCode >= 500) &&
                            (responseCode < 600)) {
                        //
                        //Something is wrong at the server end. may be retrying helps
                        //
                        httpConnection.ClearContent();
                        --retry;
                        continue;
                    }

                    //could be either success or client error here
                    break;
                }
                // Send failure codes 3, 8 and 9 map to 31, 33 and 37; every other non-zero code
                // falls to 30.
                case 3:
                    httpConnection.Epilog();
                    return 31;
                case 8:
                    httpConnection.Epilog();
                    return 33;
                case 9:
                    httpConnection.Epilog();
                    return 37;
                default:
                    //
                    //Any other send failure
                    //
                    httpConnection.Epilog();
                    return 30;
            }
            // Reached only for non-5xx responses after a successful send; leaves the loop with
            // retry still above 0.
            break;
        }

        // retry reaches 0 only after three 5xx responses in a row, so the last status, e.g. 503,
        // is packed with 17 by MAKE_SYNC_RESULT_CODE.
        if (retry == 0) {
            //
            //Retry doesn't help. Give up
            //
            httpConnection.Epilog();

            result = SyncResult.MAKE_SYNC_RESULT_CODE(
                    17,
                    responseCode);
        }

        return result;
    }

    protected abstract int CreateSyncRequest(SessionContext ctx);

}
