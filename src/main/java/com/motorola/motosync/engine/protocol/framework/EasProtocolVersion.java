/*
 * Holds a version as two integers parsed from major.minor text and compares them numerically,
 * major first. The shared constants are the reference points callers test against, such as
 * greaterOrEqual(v_12_1) to choose the request format.
 */
package com.motorola.motosync.engine.protocol.framework;

import java.util.StringTokenizer;

/**
 * This class represents the ActiveSync protocol version number.
 *
 */
public class EasProtocolVersion {
    /**
     * Comparison methods read only the fields, so any instance parsed from the same text compares
     * equal to these.
     */
    public static final EasProtocolVersion v_2_0 = new EasProtocolVersion("2.0");
    public static final EasProtocolVersion v_2_1 = new EasProtocolVersion("2.1");
    public static final EasProtocolVersion v_2_5 = new EasProtocolVersion("2.5");
    public static final EasProtocolVersion v_12_0 = new EasProtocolVersion("12.0");
    public static final EasProtocolVersion v_12_1 = new EasProtocolVersion("12.1");

    public int m_major;
    public int m_minor;
    public EasProtocolVersion(String version) {

        // Only the first two dot-separated tokens are read: 12.1.3 gives 12 and 1; non-numeric
        // text such as a.b gives 0.0.
        StringTokenizer st = new StringTokenizer (version,".");

        try {
            m_major = Integer.parseInt(st.nextToken());
            m_minor = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException e) {
            m_major = 0;
            m_minor = 0;
        }
    }

    @SuppressWarnings("unused")
    public final int getMajor() {
        return m_major;
    }

    @SuppressWarnings("unused")
    public final int getMinor() {
        return m_minor;
    }

    @Override
    public final String toString() {
        // Gives text like 12.1, which the request generator sends as the protocol version header
        // before 12.1.
        return m_major + "." + m_minor;
    }

    public final boolean equals(EasProtocolVersion v) {
        return (m_major == v.m_major) && (m_minor == v.m_minor);
    }

    /**
     * Major decides unless equal, so 12.0 is greater than 2.5 even though its text sorts lower.
     */
    public final boolean greater(EasProtocolVersion v) {
        if (m_major > v.m_major) { return true; }
        if ((m_major == v.m_major) && (m_minor > v.m_minor)) { return true; }
        return false;
    }

    /**
     * Same as greater plus the equal case: 12.1 against v_12_1 is true, 12.0 against v_12_1 is
     * false.
     */
    public final boolean greaterOrEqual(EasProtocolVersion v) {
        if (m_major > v.m_major) { return true; }
        if ((m_major == v.m_major) && (m_minor > v.m_minor)) { return true; }
        if ((m_major == v.m_major) && (m_minor == v.m_minor)) { return true; }
        return false;
    }

    public final boolean less(EasProtocolVersion v) {
        if (m_major < v.m_major) { return true; }
        if ((m_major == v.m_major) && (m_minor < v.m_minor)) { return true; }
        return false;
    }

    public final boolean lessOrEqual(EasProtocolVersion v) {
        if (m_major < v.m_major) { return true; }
        if ((m_major == v.m_major) && (m_minor < v.m_minor)) { return true; }
        if ((m_major == v.m_major) && (m_minor == v.m_minor)) { return true; }
        return false;
    }
}
