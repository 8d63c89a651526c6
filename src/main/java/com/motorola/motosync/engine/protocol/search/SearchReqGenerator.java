package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SearchReqGenerator extends EasWbxmlReqGenerator {

	private String m_strQuery = null;
	private String m_strRange = null;
	
	public SearchReqGenerator(String strQuery, int nMaxResults) {
		m_strQuery = strQuery;

		m_strRange = "0-";
		m_strRange += String.valueOf(nMaxResults >= 99 ? 99 : nMaxResults);
	}
	
	@Override
	protected int CreatePostBody(SessionContext ctx) {
		StartDocument();
		Switch2CodePage(0x0f); // Search
		ElementWithContent(0x05); // Search
		ElementWithContent(0x07); // Store

		ElementWithString(0x08, "GAL"); // Name
		ElementWithString(0x09, m_strQuery); // Query
		ElementWithContent(0x0a); // Options
		ElementWithString(0x0b, m_strRange); // Range
		ElementEndContent(); // Options
		ElementEndContent(); // Store
		ElementEndContent(); // Search
		EndDocument();

		return 0;
	}

	@Override
	protected String GetCommandName() {
		return "Search";
	}

}
