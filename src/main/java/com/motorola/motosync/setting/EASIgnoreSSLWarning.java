package com.motorola.motosync.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.motorola.calendar.R;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.service.EasService;

/**
 * Opened from the notification EasService raises when the server's certificate
 * can't be validated: the user may choose to ignore the warning for the account.
 * With "is_storage_full" it tells of the full storage instead.
 */
public class EASIgnoreSSLWarning extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EasService.EXTRA_CLEAR_NOTIFICATION, false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon1);
        if (getIntent().getBooleanExtra("is_storage_full", false)) {
            builder.setTitle(R.string.eas_error_notify)
                    .setMessage(R.string.eas_error_storage_full)
                    .setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setTitle(R.string.eas_warning_notify)
                    .setMessage(R.string.eas_no_validate_server_certificate)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AccountManager accountMgr = AccountManager.GetInstance();
                            Account account = new Account();
                            if (accountMgr.GetAccount(account) == 0) {
                                account.ignore_ssl_warning = true;
                                accountMgr.SaveAccount(account);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show();
    }
}
