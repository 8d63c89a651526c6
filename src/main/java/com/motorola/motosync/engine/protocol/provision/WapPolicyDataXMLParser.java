package com.motorola.motosync.engine.protocol.provision;

/**
 * Scans the text for tags of the form <parm name="..." value="..."> and passes each name and value
 * pair to OnParam, in document order.
 */
public abstract class WapPolicyDataXMLParser {

	/**
	 * XMLParser Constructor
	 */
	public WapPolicyDataXMLParser() {
	}

	/**
	 * Start the Parsing
	 * 
	 * @param data
	 *            The string to parse.
	 * @return true if successful, false otherwise.
	 */

	public boolean ParseXML(String data) {

		boolean res = true;

		if (data == null)
			return false;

		String strToParse = data;

		while (true) {
			int lt = strToParse.indexOf('<');
			// The search for '>' starts after '<'. When there is no '<' it starts at 0, so a stray
			// '>' with no '<' makes the parse fail.
			int gt = strToParse.indexOf('>', lt + 1);

			// Reaching the end with no tags left returns the last result. Input with no tags at
			// all returns true.
			if (lt == -1 && gt == -1) {
				// we don't have any more param, just return
				return res;
			}

			if (lt == -1 || gt == -1) {
				// something is wrong, just return
				return false;
			}

			String oneParam = strToParse.substring(lt + 1, gt);
			oneParam = SkipWhite(oneParam);

			strToParse = strToParse.substring(gt + 1);
			strToParse = SkipWhite(strToParse);

			// The tag text must begin with "parm". Other tags, and closing tags such as "/parm",
			// are skipped.
			if (oneParam.indexOf("parm") != 0) {
				continue;
			}

			int name = oneParam.indexOf("name");
			if (name == -1) {
				return false;
			}

			// Text before "name" is dropped, so attributes ahead of it are ignored.
			oneParam = oneParam.substring(name);
			oneParam = SkipWhite(oneParam);

			// The first false from a parameter stops the scan, and later tags are not read.
			res = HandleOneParamString(oneParam);
			if (!res) {
				return res;
			}
		}
	}

	/**
	 * Handle one parameter string containing name="..." and value="..."
	 * 
	 * @param param
	 *            The string to parse.
	 * @return the result of OnParam, or false if name or value is missing.
	 */
	private boolean HandleOneParamString(String param) {

		if (param == null)
			return false;

		// The two attributes are found independently, so their order does not matter. There must
		// be no space before '=', so 'name ="A"' fails.
		int pos = param.indexOf("name=");
		int pos1 = param.indexOf("value=");

		if (pos == -1 || pos1 == -1) {
			return false;
		}

		String n = param.substring(pos + 5);
		String v = param.substring(pos1 + 6);

		String name = GetWord(n);
		String val = GetWord(v);

		if (name == null || val == null) {
			return false;
		}

		return OnParam(name, val);
	}

	/**
	 * Skip White Space in string
	 * 
	 * @param str
	 *            The string to parse.
	 * @return returns the string without leading white spaces.
	 */

	private String SkipWhite(String str) {

		// A null input is returned as null. Only space, tab, CR and LF are skipped.
		while (str != null && str.length() != 0) {
			char one = str.charAt(0);
			if (one != ' ' && one != '\t' && one != '\r' && one != '\n') {
				break;
			}
			str = str.substring(1);
		}

		return str;
	}

	/**
	 * Get the first quoted word
	 * 
	 * @param str
	 *            The string to parse.
	 * @return returns the text between the first pair of quotes, without
	 *         leading white spaces, or null if there is none.
	 */

	private String GetWord(String str) {

		if (str == null)
			return null;

		// Only double quotes count. Empty quotes give "", not null. Leading whitespace is trimmed
		// but trailing whitespace is kept.
		int start = str.indexOf('"');
		int end = str.indexOf('"', start + 1);

		if (start == -1 || end == -1) {
			return null;
		}

		String res = str.substring(start + 1, end);

		res = SkipWhite(res);

		return res;
	}

	/**
	 * On Param
	 * 
	 * @param name
	 *            The parameter name.
	 * @param val
	 *            The parameter value.
	 * @return true to continue parsing, false to stop.
	 */

	abstract protected boolean OnParam(String name, String val);
}
