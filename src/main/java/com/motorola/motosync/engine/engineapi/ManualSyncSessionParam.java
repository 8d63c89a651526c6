/*
 * Requests a normal sync for any mix of contacts, calendar, email and tasks, given either as four
 * flags or as one bit mask.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class ManualSyncSessionParam extends EasSessionParam {
    public boolean m_syncContact, m_syncCalendar, m_syncEmail, m_syncTask;

    public ManualSyncSessionParam(boolean syncContact, boolean syncCalendar, boolean syncEmail, boolean syncTask) {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_NORMAL_SYNC;

        m_syncContact = syncContact;
        m_syncCalendar = syncCalendar;
        m_syncEmail = syncEmail;
        m_syncTask = syncTask;
    }

    public ManualSyncSessionParam(int appmask) {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_NORMAL_SYNC;

        // Each bit is tested on its own, so a mask of 5 (bits 0 and 2) selects contacts and email;
        // bits above 3 are ignored.
        m_syncContact = (appmask & MASK_SYNC_CONTACT) != 0;
        m_syncCalendar = (appmask & MASK_SYNC_CALENDAR) != 0;
        m_syncEmail = (appmask & MASK_SYNC_EMAIL) != 0;
        m_syncTask = (appmask & MASK_SYNC_TASK) != 0;
    }

    /**
     * Bit values 1, 2, 4 and 8; OR them together to build the mask.
     */
    public static final int MASK_SYNC_CONTACT = (1 << 0);
    public static final int MASK_SYNC_CALENDAR = (1 << 1);
    public static final int MASK_SYNC_EMAIL = (1 << 2);
    public static final int MASK_SYNC_TASK = (1 << 3);
}
