/*
 * Holds three strings as public fields with plain setters and getters; command lookup splits the
 * commands string on commas and compares each token without regard to case.
 */
package com.motorola.motosync.engine.accountmgr;

import java.util.StringTokenizer;

public class OptionsData {

	public OptionsData() {

	}

	public String supportedCommands;

	public String buildVersion;

	public String supportedVersions;

	public void setSupportedCommands(String sc) {
		supportedCommands = sc;
	}

	public void setBuildVersion(String bv) {
		buildVersion = bv;
	}

	public void setSupportedVersions(String sv) {
		supportedVersions = sv;
	}

	public String getSupportedCommands() {
		return supportedCommands;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public String getSupportedVersions() {
		return supportedVersions;
	}

	public boolean IsCommandSupported(String command) {
		return IsStringItemInStringList(command, supportedCommands);
	}

	private boolean IsStringItemInStringList(String item, String List) {
		boolean bMatched = false;
		// Tokens are not trimmed: in "Sync, Ping" the second token is " Ping", so "Ping" does not
		// match; a null List makes StringTokenizer throw.
		StringTokenizer st = new StringTokenizer(List, ",");
		while (st.hasMoreElements()) {
			String value = st.nextToken();
			if (value.equalsIgnoreCase(item)) {
				bMatched = true;
				break;
			}
		}

		return bMatched;
	}

}
