/*
 * Collects the settings needed to test a server connection: server, domain, user, password, SSL
 * use and an optional proxy. The constructor sets the test-connection session type and clears
 * every setting, so anything not set before launch stays null, false or 0. All values are then
 * read and written through plain getters and setters with no checks.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class TestConnectionParam extends EasSessionParam {

	// Server specific field
	private String mServer;
	private String mDomain;
	private String mUser;
	private String mPasswd;
	
	private boolean mUseSsl;
	/**
	 * Flag for proxy use; the proxy server and port are separate fields, and nothing here ties
	 * them to this flag.
	 */
	private boolean mProxy;
	private String mProxyServer;
	private int mProxyPort;

	public TestConnectionParam() {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_TEST_CONNECTION;

        mServer = null;
        mDomain = null;
        mUser = null;
        mPasswd = null;
        
        mUseSsl = false;
        mProxy = false;
        mProxyServer = null;
        mProxyPort = 0;
    }

	public String getMServer() {
		return mServer;
	}

	public void setMServer(String server) {
		mServer = server;
	}

	public String getMDomain() {
		return mDomain;
	}

	public void setMDomain(String domain) {
		mDomain = domain;
	}

	public String getMUser() {
		return mUser;
	}

	public void setMUser(String user) {
		mUser = user;
	}

	public String getMPasswd() {
		return mPasswd;
	}

	public void setMPasswd(String passwd) {
		mPasswd = passwd;
	}

	public boolean isMUseSsl() {
		return mUseSsl;
	}

	public void setMUseSsl(boolean useSsl) {
		mUseSsl = useSsl;
	}

	public boolean isMProxy() {
		return mProxy;
	}

	public void setMProxy(boolean proxy) {
		mProxy = proxy;
	}

	public String getMProxyServer() {
		return mProxyServer;
	}

	public void setMProxyServer(String proxyServer) {
		mProxyServer = proxyServer;
	}

	public int getMProxyPort() {
		return mProxyPort;
	}

	public void setMProxyPort(int proxyPort) {
		mProxyPort = proxyPort;
	}


}
