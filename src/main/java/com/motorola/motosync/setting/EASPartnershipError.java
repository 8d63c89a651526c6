package com.motorola.motosync.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.motorola.calendar.R;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.ManualSyncSessionParam;
import com.motorola.motosync.service.EasService;

/**
 * Opened from the notification EasService raises when the server no longer knows
 * the sync keys: resets the partnership of the folder "partnershipfolderid"
 * (0xFFFF: of the whole account), drops the calendar's items and syncs again.
 */
public class EASPartnershipError extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification 1 is cancelled only when the intent asks for it.
        if (getIntent().getBooleanExtra(EasService.EXTRA_CLEAR_NOTIFICATION, false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        }
        // Without the extra, 0xFFFF applies, and the whole account's partnership is reset.
        final int folderId = getIntent().getIntExtra(EasService.PARTERNSHIP_FOLDERID, 0xFFFF);
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.eas_error_notify)
                .setMessage(R.string.eas_error_parternship_error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager accountMgr = AccountManager.GetInstance();
                        Account account = new Account();
                        // Without a stored, valid account nothing is deleted or reset. The dialog
                        // still closes and the screen finishes.
                        if (accountMgr.GetAccount(account) != 0 || !account.IsSettingValid()) {
                            return;
                        }
                        // the calendar's items come again from the server
                        EasAdapterFactory.GetNativeCalendarApp().DeleteAllRecords();
                        if (folderId == 0xFFFF) {
                            accountMgr.HandlePartnershipByAccount(account.id);
                        } else {
                            accountMgr.HandlePartnershipByFolder(folderId);
                        }
                        // The manual sync covers the calendar only.
                        ManualSyncSessionParam param = new ManualSyncSessionParam(ManualSyncSessionParam.MASK_SYNC_CALENDAR);
                        param.SetEventListner(AndroidEasEventHandler.GetInstance());
                        EasEngineApi.GetInstance().LaunchManualSync(param);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal finishes the screen: OK, cancel or back.
                        finish();
                    }
                })
                .show();
    }
}
