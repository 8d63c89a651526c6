package com.motorola.motosync.adapter.events;

import android.util.Log;

import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;
import com.motorola.motosync.service.EasService;

/**
 * The default receiver of session events: hands each one on to the running EasService,
 * which tells its clients and shows the notifications.
 */
public class AndroidEasEventHandler implements IEasEventHandler {
    private static AndroidEasEventHandler instance = null;

    public static synchronized AndroidEasEventHandler GetInstance() {
        if (instance == null)
            instance = new AndroidEasEventHandler();
        return instance;
    }

    private AndroidEasEventHandler() {
    }

    public void OnEvent(EasSessionEvent e) {
        EasService service = EasService.GetInstance();
        if (service != null)
            service.OnEvent(e);
        else
            Log.i("MOTOSYNC", "no service for session event " + (e == null ? "" : e.m_eventType));
    }
}
