/*
 * Carries the email address and password for an autodiscover session and splits an address into
 * its user and domain parts. Both constructors tag the session type as autodiscover after the base
 * constructor has assigned a fresh session ID. The two static helpers need no instance.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class AutodiscoverSessionParam extends EasSessionParam {

    private String m_emailAddress;
    private String m_password;

    public AutodiscoverSessionParam() {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_AUTO_DISCOVER;
        m_emailAddress = null;
        m_password = null;
    }

    public AutodiscoverSessionParam(String emailaddress, String password) {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_AUTO_DISCOVER;
        m_emailAddress = emailaddress;
        m_password = password;
    }

    public void setM_emailAddress(String emailAddress) {
        m_emailAddress = emailAddress;
    }

    public String getM_emailAddress() {
        return m_emailAddress;
    }

    public void setM_password(String password) {
        m_password = password;
    }

    public String getM_password() {
        return m_password;
    }

    public static String getUserName(String emailAddress) {
        String userName = null;
        if (emailAddress != null) {
            int atIndex = emailAddress.indexOf("@");
            // A leading "@" (index 0) gives null rather than an empty user name. Only the first
            // "@" counts, so "a@b@c" yields "a".
            if (atIndex != -1 && atIndex != 0) {
                userName = emailAddress.substring(0, atIndex);
            }
        }
        return userName;
    }

    public static String getDomainName(String emailAddress) {
        String domainName = null;
        if (emailAddress != null) {
            int atIndex = emailAddress.indexOf("@");
            // Null when "@" is missing or is the last character; otherwise everything after the
            // first "@" is returned, so "a@b@c" yields "b@c".
            if (atIndex != -1 && atIndex != emailAddress.length() - 1) {
                domainName = emailAddress.substring(atIndex + 1);
            }
        }
        return domainName;

    }

}
