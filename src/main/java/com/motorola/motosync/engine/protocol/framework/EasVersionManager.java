package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.accountmgr.OptionsData;
import com.motorola.motosync.engine.utils.ICachedDataManager;

import java.util.StringTokenizer;

/**
 * Keeps the server's OPTIONS data and the protocol version negotiated from it.
 */
public class EasVersionManager implements ICachedDataManager {
    private static EasVersionManager instance = null;

    // versions this client speaks, highest first
    private static final EasProtocolVersion[] m_clientVersions = {
            EasProtocolVersion.v_12_1, EasProtocolVersion.v_12_0,
            EasProtocolVersion.v_2_5, EasProtocolVersion.v_2_1,
            EasProtocolVersion.v_2_0 };

    // used until a version is negotiated
    private static final EasProtocolVersion m_defaultVersion = EasProtocolVersion.v_2_5;

    private OptionsData m_optionsData;
    private EasProtocolVersion m_negotiatedVersion;
    private boolean m_bCached;

    public static synchronized EasVersionManager GetInstance() {
        if (instance == null) {
            instance = new EasVersionManager();
        }
        return instance;
    }

    private EasVersionManager() {
        InvalidateCache();
    }

    public synchronized EasProtocolVersion GetNegotiatedVersion() {
        return m_negotiatedVersion;
    }

    public synchronized OptionsData GetOptionsData() {
        return m_optionsData;
    }

    // the negotiated version without its dot, e.g. "121" for 12.1
    public synchronized String GetTrimVersion() {
        return String.valueOf(m_negotiatedVersion.m_major) + m_negotiatedVersion.m_minor;
    }

    public synchronized int HandleOptionsData(OptionsData od) {
        if (od == null) {
            return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_FAIL_OTHER;
        }
        m_optionsData = od;
        m_bCached = true;
        return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_SUCCESS;
    }

    public synchronized int LoadOptionData() {
        if (!m_bCached) {
            OptionsData od = new OptionsData();
            if (AccountManager.GetInstance().GetOptionsData(od) != 0) {
                return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_FAIL_OTHER;
            }
            m_optionsData = od;
            m_bCached = true;
        }
        return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_SUCCESS;
    }

    public synchronized int SaveOptionData() {
        if (AccountManager.GetInstance().SaveOptionsData(m_optionsData) != 0) {
            return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_FAIL_OTHER;
        }
        return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_SUCCESS;
    }

    // picks the highest version that both the server (MS-ASProtocolVersions) and this client know
    public synchronized int CalculateNegotiatedVersion() {
        EasProtocolVersion best = null;
        if (m_optionsData.supportedVersions != null) {
            StringTokenizer st = new StringTokenizer(m_optionsData.supportedVersions, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.indexOf('.') < 0) {
                    continue;
                }
                EasProtocolVersion v = new EasProtocolVersion(token);
                for (EasProtocolVersion known : m_clientVersions) {
                    if (known.equals(v) && (best == null || known.greater(best))) {
                        best = known;
                    }
                }
            }
        }
        if (best == null) {
            return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_FAIL_OTHER;
        }
        m_negotiatedVersion = best;
        return EAS_VERSION_MANAGER_RESULT_T.EAS_VERSION_MANAGER_SUCCESS;
    }

    @Override
    public synchronized void InvalidateCache() {
        m_optionsData = new OptionsData();
        m_negotiatedVersion = m_defaultVersion;
        m_bCached = false;
    }
}
