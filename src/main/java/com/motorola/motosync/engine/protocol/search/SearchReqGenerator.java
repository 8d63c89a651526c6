/*
 * Builds the WBXML body of an EAS Search command that queries the GAL store for a text and limits
 * the number of results through a Range option.
 */
package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

public class SearchReqGenerator extends EasWbxmlReqGenerator {

	private String m_strQuery = null;
	private String m_strRange = null;
	
	public SearchReqGenerator(String strQuery, int nMaxResults) {
		m_strQuery = strQuery;

		// The range is zero-based and capped at 99: an nMaxResults of 150 gives "0-99", and 20
		// gives "0-20".
		m_strRange = "0-";
		m_strRange += String.valueOf(nMaxResults >= 99 ? 99 : nMaxResults);
	}
	
	@Override
	protected int CreatePostBody(SessionContext ctx) {
		// Nesting is Search > Store > (Name, Query, Options > Range); each ElementEndContent below
		// matches one ElementWithContent above, in reverse order.
		StartDocument();
		Switch2CodePage(EasWbxmlTag.EAS_CP_Search); // Search
		ElementWithContent(EasWbxmlTag.EAS_CP_SEARCH_Search); // Search
		ElementWithContent(EasWbxmlTag.EAS_CP_SEARCH_Store); // Store

		ElementWithString(EasWbxmlTag.EAS_CP_SEARCH_Name, "GAL"); // Name
		ElementWithString(EasWbxmlTag.EAS_CP_SEARCH_Query, m_strQuery); // Query
		ElementWithContent(EasWbxmlTag.EAS_CP_SEARCH_Options); // Options
		ElementWithString(EasWbxmlTag.EAS_CP_SEARCH_Range, m_strRange); // Range
		ElementEndContent(); // Options
		ElementEndContent(); // Store
		ElementEndContent(); // Search
		EndDocument();

		return 0;
	}

	@Override
	protected String GetCommandName() {
		// Names the EAS command that this body is sent with.
		return "Search";
	}

}
