/*
 * Parses a Search response into a GalResults supplied by the caller. Opening Search and Store
 * elements reset their status to success. A Status element counts for Store while inside one and
 * for Search otherwise, and a non-success value becomes a result code built with 9 when its
 * element closes. Each Properties block is parsed by a nested GalPropertiesHandler into a new
 * GalProperties that is appended when the block closes, while Range and Total fill the result's
 * counters.
 */
package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;

public class SearchRespHandler extends EasWbxmlRespHandler {
	
	/**
	 * True between the open and close of a Store element; it decides which status field a Status
	 * element updates.
	 */
	private boolean m_bInStore = false;
	private int m_storeStatus = SEARCH_RESULT_T.SEARCH_SUCCESS;
	private int m_searchStatus = SEARCH_RESULT_T.SEARCH_SUCCESS;
	private GalResults m_pGalResults = null;
	private GalProperties m_GalProperties = null;

	public SearchRespHandler(GalResults pGalResults) {
		m_pGalResults = pGalResults; 
		m_GalProperties = null; 
	}
	
	private int OnSearch(SyncElement se, boolean bEnter) {
		if (bEnter) {
			m_searchStatus = SEARCH_RESULT_T.SEARCH_SUCCESS;
		} else {
			if (m_searchStatus != SEARCH_RESULT_T.SEARCH_SUCCESS) {
				return  SyncResult.MAKE_SYNC_RESULT_CODE(9, m_searchStatus);
			}
		}
		
		return 0;
	}
	
	private int OnStore(SyncElement se, boolean bEnter) {
		m_bInStore = bEnter;
		if (bEnter) {
			m_storeStatus = SEARCH_RESULT_T.SEARCH_SUCCESS;
		} else {
			if( m_storeStatus != SEARCH_RESULT_T.SEARCH_SUCCESS)
			{
				return  SyncResult.MAKE_SYNC_RESULT_CODE(9, m_storeStatus);
			}
		}
		
		return 0;		
	}
	
	private int OnStatus(SyncElement se, boolean bEnter) {
		if (false == bEnter) {
			if (m_bInStore) {
				m_storeStatus = Integer.parseInt(se.value);
			} else {
				m_searchStatus = Integer.parseInt(se.value);
			}
		}
		
		return 0;
	}
	
	/**
	 * Opening the element creates a fresh record and hands parsing to a GalPropertiesHandler;
	 * closing it appends that record.
	 */
	private int OnProperties(SyncElement se, boolean bEnter) {
		if(bEnter) {
			m_GalProperties = new GalProperties();	
			
			if(m_GalProperties == null) {
				return SEARCH_RESULT_T.FAIL_INVALID_REQUEST;
			}
			
			GalPropertiesHandler pGalPropertiesHandler = new GalPropertiesHandler(m_GalProperties);
			// The nested handler reads this block's children, and its return value becomes this
			// handler's result.
			return pGalPropertiesHandler.ParseElement(this);
		}
		
		// On close, the filled record is added and the reference cleared, so a stray close cannot
		// add the same record twice.
		if (m_GalProperties != null) {
			m_pGalResults.m_lstGalProperties.add(m_GalProperties);

			// clear the record and move onto the next one
			m_GalProperties = null;
		}
		
		return 0;
	}
	
	private int OnRange(SyncElement se, boolean bEnter) {
		if (bEnter)
			return 0;

		String strRange = se.value;

		if(strRange != null) {
			// Range is in the format "x-y"; the part after the hyphen is kept
			int nStart = strRange.indexOf("-");
			int nEnd = strRange.length();
			// Keeps only the part after the hyphen: "0-24" gives 24. A value with no hyphen is
			// read whole, because indexOf returns -1 and substring starts at 0.
			String strStart = strRange.substring(nStart + 1, nEnd);			
			Integer nRange = new Integer(strStart);
						
			m_pGalResults.m_range = nRange;
		}		
		
		return 0;
	}
	
	private int OnTotal(SyncElement se, boolean bEnter) {
		if (bEnter)
			return 0;
		
		// Integer.parseInt throws NumberFormatException if the text is not numeric.
		m_pGalResults.m_total = Integer.parseInt(se.value);
		return 0;
	}	
	
	/**
	 * Only the Search code page is handled; any other element returns 0 and leaves state
	 * unchanged.
	 */
	@Override
	protected int HandleElement(SyncElement se, boolean enter) {

		switch (se.code_page) {

		case EasWbxmlTag.EAS_CP_Search:
			switch (se.tag) {

			case EasWbxmlTag.EAS_CP_SEARCH_Search:
				return OnSearch(se, enter);
				
			case EasWbxmlTag.EAS_CP_SEARCH_Store:
				return OnStore(se, enter);
				
			case EasWbxmlTag.EAS_CP_SEARCH_Status:
				return OnStatus(se, enter);		

			case EasWbxmlTag.EAS_CP_SEARCH_Range:
				return OnRange(se, enter);		
				
			case EasWbxmlTag.EAS_CP_SEARCH_Total:
				return OnTotal(se, enter);
				
			case EasWbxmlTag.EAS_CP_SEARCH_Properties:
				return OnProperties(se, enter);
			}
			break;
		}

		return 0;
	}

}
