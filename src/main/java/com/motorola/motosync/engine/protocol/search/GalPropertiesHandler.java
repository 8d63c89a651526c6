package com.motorola.motosync.engine.protocol.search;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.SyncElement;

class GalPropertiesHandler extends EasWbxmlRespHandler {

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

		
		if (!enter) {

			switch (se.code_page) {

			case 0x10:
				switch (se.tag) {

				case 0x05:
					OnDisplayName(se);
					break;

				case 0x06:
					OnPhone(se);
					break;

				case 0x07:
					OnOffice(se);
					break;

				case 0x08:
					OnTitle(se);
					break;

				case 0x09:
					OnCompany(se);
					break;
					
				case 0x0a:
					OnAlias(se);
					break;
					
				case 0x0b:
					OnFirstName(se);
					break;
					
				case 0x0c:
					OnLastName(se);
					break;					
					
				case 0x0d:
					OnHomePhone(se);
					break;				
				
				case 0x0e:
					OnMobilePhone(se);
					break;	
					
				case 0x0f:
					OnEmailAddress(se);
					break;	
				}
				break;
			}
		}

		return 0;
	}
}
