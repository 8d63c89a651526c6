/*
 * Builds the HTTP OPTIONS request that asks the server for its capabilities. It sets the method
 * and a relative URL on the session's connection, and it adds a User-Agent header when the
 * negotiated version is 12.1 or later.
 */
package com.motorola.motosync.engine.protocol.options;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.protocol.framework.EAS_HTTP_METHOD_T;
import com.motorola.motosync.engine.protocol.framework.EasHttpRequestGenerator;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.net.URLEncoder;

/**
 * the options request may be different for different protocol version
 * but this is not the case so far.
 *
 */
public class OptionsReqGenerator extends EasHttpRequestGenerator {

	@Override
	protected int CreateSyncRequest(SessionContext ctx) {

		IHttpConnection httpConnection = ctx.m_httpConnection;
		httpConnection.SetMethod(EAS_HTTP_METHOD_T.EAS_HTTP_OPTIONS);
		Account account = ctx.m_account;
		String username;
		String url;
		// The user name is URL-encoded so that characters such as '@' or spaces keep the query
		// string intact; the one-argument encode uses the platform default charset.
		username = URLEncoder.encode(account.user);

		// The context's m_protProcessor string forms the path, and the query names the account
		// user and the device.
		url = "/" + ctx.m_protProcessor
		+ "?User=" + username
		+ "&DeviceId=" + ctx.getDeviceId()
		+ "&DeviceType=" + ctx.getDeviceType();
		httpConnection.SetURL(url);
		if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) {
			//only needed from 12.1 on
			httpConnection.AddReqHeader("User-Agent", "Moto-Android/0.1");
		}
		// Always returns 0, so building this request never reports a failure.
		return 0;

	}
	
}
