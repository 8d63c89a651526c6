/*
 * Holds one global address list entry as plain strings; each field stays null until
 * GalPropertiesHandler copies the matching element's value into it.
 */
package com.motorola.motosync.engine.protocol.search;

public class GalProperties {

	public String pDisplayName = null;
	public String pPhone = null;
	public String pOffice = null;
	public String pTitle = null;
	public String pCompany = null;
	public String pAlias = null;
	public String pFirstName = null;
	public String pLastName = null;
	public String pHomePhone = null;
	public String pMobilePhone = null;
	public String pEmailAddress = null;
}
