/*
 * Passes every broadcast it receives, whatever its action, to timeUpdated on the provider instance
 * obtained when the receiver is created.
 */
package com.motorola.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MotoTimeChangeReceiver extends BroadcastReceiver {

    static final String TAG = "MotoTimeChangeReceiver";
    static final boolean LOGD = false;
    MotoCalAppWidgetProvider   mWidgetProvider = MotoCalAppWidgetProvider.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        mWidgetProvider.timeUpdated(context);
    }
}
