/*
 * Reads three capability headers from the OPTIONS response. When all three are present, they are
 * packed into an OptionsData and passed to the session's version manager. If any one is missing,
 * the handler returns 6 and leaves the version manager untouched.
 */
package com.motorola.motosync.engine.protocol.options;

import com.motorola.motosync.engine.accountmgr.OptionsData;
import com.motorola.motosync.engine.protocol.framework.EasHttpResponseHandler;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/**
 *TODO: each option has how many versions? need method to retrieve:  setSupportedCommands, etc
 *
 */
public class OptionsRespHandler extends EasHttpResponseHandler {

	@Override
	public final int HandleSyncResponse(SessionContext ctx) {
		IHttpConnection httpConnection = ctx.m_httpConnection;
		int res = 0;
		String buildVersion = httpConnection.GetRespHeader("MS-Server-ActiveSync");
		String suppProtoVers = httpConnection.GetRespHeader("MS-ASProtocolVersions");
		String suppCmds = httpConnection.GetRespHeader("MS-ASProtocolCommands");		
		// Each header only has to be non-null, so a header sent with an empty value still counts
		// as present.
		if ((buildVersion != null) && (suppProtoVers != null) && (suppCmds != null)) {
			OptionsData od = new OptionsData();
			
			od.setBuildVersion(buildVersion);
			od.setSupportedVersions(suppProtoVers);
			od.setSupportedCommands(suppCmds);
			
			ctx.m_versionManager.HandleOptionsData(od);
		} else {
			// a required options header is missing
			res = 6;
		}
		
		return res;
		
	}

}
