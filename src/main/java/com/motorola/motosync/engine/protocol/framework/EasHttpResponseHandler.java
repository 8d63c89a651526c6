/*
 * Turns the HTTP status of a sent request into a result code, handing successful responses to
 * HandleSyncResponse, which subclasses override to parse the body. Each call refreshes the server
 * build version and negotiated version from the EasVersionManager singleton before looking at the
 * status. Every path ends with Epilog, closing the exchange that the request generator left open.
 */
package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class EasHttpResponseHandler {
    @SuppressWarnings("unused")
    private static final String TAG = "EasHttpResponseHandler";

    /**
     * Subclasses set it; EasTransaction runs another round when this or the request generator's
     * flag is true.
     */
    private boolean m_bContinueNextRequest = false;

    protected String m_buildVersion = "unchanged";

    protected EasProtocolVersion negotiatedVersion;

    public boolean GetContinueNextRequest()
    {
        return m_bContinueNextRequest;
    }

    public String GetServerBuildVersion() {
        return m_buildVersion;
    }

    protected void SetContinueNextRequest(boolean value)
    {
        m_bContinueNextRequest = value;
    }

    public int HandleHttpResponse(SessionContext ctx) {
        int result;
        IHttpConnection httpConnection = ctx.m_httpConnection;

        // Reset each call from the version manager's options data; before 12.1 a present
        // MS-Server-ActiveSync header replaces it.
        m_buildVersion = EasVersionManager.GetInstance().GetOptionsData().buildVersion;

        negotiatedVersion = EasVersionManager.GetInstance().GetNegotiatedVersion();

        int responseCode = httpConnection.GetRespCode();
        // Accepted as success: 200 through 298.
        if ((responseCode >= 200) &&
                (responseCode < 299)) {
            // Before version 12.1 the server build version comes in a response header;
            // from 12.1 on it is not read from the header here.
            if(!negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) { // old logic
                String serverBuildVersion = httpConnection.GetRespHeader("MS-Server-ActiveSync");
                if (serverBuildVersion != null) {
                    m_buildVersion = serverBuildVersion;
                }
            }
            result = HandleSyncResponse(ctx);
        } else {
            //
            //Handle error here
            //
            switch (responseCode) {
                // 401 gives 32, 403 and 451 both give 22, 449 gives 1; any other status, e.g. 404,
                // is packed with 17 by MAKE_SYNC_RESULT_CODE.
                case 401:
                    result = 32;
                    break;
                case 403:
                    result = 22;
                    break;
                case 449:
                    result = 1;
                    break;
                case 451:
                    result = 22;
                    break;
                default:
                    result = SyncResult.MAKE_SYNC_RESULT_CODE(
                            17,
                            responseCode);
                    break;
            }
        }

        httpConnection.Epilog();

        return result;
    }

    /**
     * Default treats every accepted 2xx response as success with no body handling.
     */
    protected int HandleSyncResponse(
            SessionContext ctx) {
        int result = 0;

        return result;
    }
}
