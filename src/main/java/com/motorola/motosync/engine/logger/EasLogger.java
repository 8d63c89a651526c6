/*
 * Records one sync session into a private EasLogInfo and persists it when the session ends. The
 * caller calls StartSync first, which stamps the start time and resets the details, then LogInfo
 * any number of times to append newline-separated detail lines, then EndSync. EndSync stamps the
 * end time and result, saves the record through a newly obtained storage adapter and releases it.
 * It then invalidates the shared EasLogManager cache so status reads pick up the new entry.
 */
package com.motorola.motosync.engine.logger;

import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.utils.EasTime;

public class EasLogger {
    private EasLogInfo m_logInfo = new EasLogInfo();
    private EasLogManager logManager = EasLogManager.GetInstance();

    public void StartSync(int type) {
        m_logInfo.startTime = EasTime.GetCurrentTimeString();
        m_logInfo.type = type;
        m_logInfo.detailInfo = "";
        m_logInfo.endTime = "";
        m_logInfo.result = 18;
    }

    public void EndSync(int sync_result) {
        m_logInfo.endTime = EasTime.GetCurrentTimeString();
        m_logInfo.result = sync_result;

        IEasStorage EasStorage = EasAdapterFactory.GetEasStorage();
        if (EasStorage != null) {
            EasStorage.SaveSessionLog(m_logInfo);
            EasStorage.Release();
        }

        logManager.InvalidateCache();
    }

    public void LogInfo(String info) {
        if (m_logInfo.detailInfo != null && m_logInfo.detailInfo.length() != 0) {
            m_logInfo.detailInfo = m_logInfo.detailInfo + "\n";
        }
        m_logInfo.detailInfo = m_logInfo.detailInfo + info;
    }
}
