package com.motorola.motosync.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.motorola.calendar.R;
import com.motorola.motosync.service.EasService;

/**
 * Opened from the notification EasService raises when the server refuses the
 * account's password: tells the user the corporate password has changed.
 */
public class EASAuthenticationError extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EasService.EXTRA_CLEAR_NOTIFICATION, false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.changed_corporate_password)
                .setMessage(R.string.authentication_failed)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
