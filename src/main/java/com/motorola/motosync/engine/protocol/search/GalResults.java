/*
 * Collects parsed GAL entries in arrival order, along with the total and range end that the server
 * reported.
 */
package com.motorola.motosync.engine.protocol.search;

import java.util.LinkedList;

public class GalResults {
	
	public LinkedList<GalProperties> m_lstGalProperties = null;
	public int m_total = 0;
	public int m_range = 0;
	
	public GalResults() {
		m_lstGalProperties = new LinkedList<GalProperties>();
	}
	
}
