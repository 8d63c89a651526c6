/*
 * Keeps the stored sync account in line with the email accounts on the device. A single shared
 * instance owns one ContentObserver that watches two email provider URIs. On any change, it reads
 * the current accounts: if there are none, it stops the EAS service and removes the stored
 * account; if there are some but no valid stored account, it imports one. It then closes the
 * calendar's current activity. registerContentObserver and unregisterContentObserver switch
 * watching on and off, and an isRegistered flag makes repeat calls do nothing.
 */
package com.motorola.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.service.EasService;

import java.util.ArrayList;

public class EmailAccountObserver {
    private static EmailAccountObserver mInstance = null;
    private static final Uri EMAIL_PROVIDER =
            Uri.parse("content://com.android.email.provider/account");
    private static final Uri EMAIL_PROVIDER_AUTH =
            Uri.parse("content://com.android.email.provider/hostauth");
    private ContentResolver mContentResolver;
    private boolean isRegistered;
    private ContentObserver mObserver;

    EmailAccountObserver() {
        isRegistered = false;
        // new Handler() binds to the Looper of the constructing thread, so getInstance must first
        // run on a thread with a Looper, and onChange is delivered there.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public synchronized void onChange(boolean selfChange) {
                Context context = MotoSyncApp.mAppInstance;
                ArrayList<LaunchActivity.GEasAccount> emails = LaunchActivity.getGEasAccounts(context);
                Account account = new Account();
                AccountManager.GetInstance().GetAccount(account);
                // An empty or null account list means the last email account is gone, so the
                // stored account and the running service must go too.
                if (emails == null || emails.size() == 0) {
                    // clear the account database
                    if (EasService.GetInstance() != null) {
                        EasService.GetInstance().serviceStop();
                    }
                    if (account.IsSettingValid()) {
                        AccountManager.GetInstance().RemoveAccount(account.id);
                    }
                } else if (!account.IsSettingValid()) {
                    // Import happens only when no valid stored account exists, so an existing
                    // account is never overwritten by a later change.
                    LaunchActivity.importAccount(emails, 0);
                }

                // exit out of the current activity
                if (CalendarApplication.currentActivity != null) {
                    Activity currentActivity = CalendarApplication.currentActivity;
                    // Skipping an activity that is already finishing avoids calling finish twice
                    // when several changes arrive quickly.
                    if (!currentActivity.isFinishing()) {
                        try {
                            CalendarApplication.currentActivity.finish();
                        } finally {

                        }
                    }
                }
            }
        };

        // The resolver is captured only if the application instance already exists when the
        // singleton is built; otherwise register and unregister skip the provider calls.
        if (MotoSyncApp.mAppInstance != null) {
            mContentResolver = MotoSyncApp.mAppInstance.getContentResolver();
        }
    }

    public static EmailAccountObserver getInstance() {
        if (mInstance == null) {
            mInstance = new EmailAccountObserver();
        }
        return mInstance;
    }

    public void registerContentObserver() {
        if (!isRegistered) {
            Log.i("ExCal", "Register observer");
            isRegistered = true;
            if (mContentResolver != null) {
                // The second argument, true, also reports changes to any URI under these paths,
                // such as single account rows.
                mContentResolver.registerContentObserver(EMAIL_PROVIDER, true, mObserver);
                mContentResolver.registerContentObserver(EMAIL_PROVIDER_AUTH, true, mObserver);
            }
        }
    }

    public void unregisterContentObserver() {
        if (isRegistered) {
            isRegistered = false;
            if (mContentResolver != null) {
                // One call removes both registrations, because the same observer was registered
                // for both URIs.
                mContentResolver.unregisterContentObserver(mObserver);
            }
        }
    }
}
