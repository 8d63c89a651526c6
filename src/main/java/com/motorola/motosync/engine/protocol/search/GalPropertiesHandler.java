/*
 * Fills one GalProperties record from the child elements of a single Properties block in a Search
 * response. SearchRespHandler creates it with a fresh record and passes control to it through
 * ParseElement. Each element close on the GAL code page is routed by tag to a small setter that
 * copies the element's value into the matching field. Elements on other code pages or with
 * unlisted tags are ignored, and a repeated tag overwrites the earlier value.
 */
package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

class GalPropertiesHandler extends EasWbxmlRespHandler {

	/**
	 * Record owned by the caller and written by every setter, so it must be non-null before
	 * parsing starts or the first matched tag throws NullPointerException.
	 */
	private GalProperties m_pGalProperties = null;
	
	public GalPropertiesHandler(GalProperties pGalProperties) {
		m_pGalProperties = pGalProperties;
	}

	private void OnDisplayName(SyncElement se) {
		m_pGalProperties.pDisplayName = se.value;
	}
	
	private void OnPhone(SyncElement se) {
		m_pGalProperties.pPhone = se.value;
	}

	private void OnOffice(SyncElement se) {
		m_pGalProperties.pOffice = se.value;
	}
	
	private void OnTitle(SyncElement se) {
		m_pGalProperties.pTitle = se.value;
	}

	private void OnCompany(SyncElement se) {
		m_pGalProperties.pCompany = se.value;
	}
	
	private void OnAlias(SyncElement se) {
		m_pGalProperties.pAlias = se.value;
	}
	
	private void OnFirstName(SyncElement se) {
		m_pGalProperties.pFirstName = se.value;
	}
	
	private void OnLastName(SyncElement se) {
		m_pGalProperties.pLastName = se.value;
	}
	
	private void OnHomePhone(SyncElement se) {
		m_pGalProperties.pHomePhone = se.value;
	}	
	
	private void OnMobilePhone(SyncElement se) {
		m_pGalProperties.pMobilePhone = se.value;
	}
	
	private void OnEmailAddress(SyncElement se) {
		m_pGalProperties.pEmailAddress = se.value;
	}
		
	@Override
	protected int HandleElement(SyncElement se, boolean enter) {

		
		// Only closing events are handled, and se.value is read there; opening events fall through
		// to the return.
		if (!enter) {

			switch (se.code_page) {

			case EasWbxmlTag.EAS_CP_Gal:
				switch (se.tag) {

				case EasWbxmlTag.EAS_CP_GAL_DisplayName:
					OnDisplayName(se);
					break;

				case EasWbxmlTag.EAS_CP_GAL_Phone:
					OnPhone(se);
					break;

				case EasWbxmlTag.EAS_CP_GAL_Office:
					OnOffice(se);
					break;

				case EasWbxmlTag.EAS_CP_GAL_Title:
					OnTitle(se);
					break;

				case EasWbxmlTag.EAS_CP_GAL_Company:
					OnCompany(se);
					break;
					
				case EasWbxmlTag.EAS_CP_GAL_Alias:
					OnAlias(se);
					break;
					
				case EasWbxmlTag.EAS_CP_GAL_FirstName:
					OnFirstName(se);
					break;
					
				case EasWbxmlTag.EAS_CP_GAL_LastName:
					OnLastName(se);
					break;					
					
				case EasWbxmlTag.EAS_CP_GAL_HomePhone:
					OnHomePhone(se);
					break;				
				
				case EasWbxmlTag.EAS_CP_GAL_MobilePhone:
					OnMobilePhone(se);
					break;	
					
				case EasWbxmlTag.EAS_CP_GAL_EmailAddress:
					OnEmailAddress(se);
					break;	
				}
				break;
			}
		}

		// Returns 0 for every element, including ignored ones and opening events.
		return 0;
	}
}
