/*
 * Reads the account provider and caches one email address and user name in static fields.
 * queryExchangeAccount must run before the getters or isExchangeAccount give useful answers, since
 * they only read that cache. Until then they return null or false.
 */
package com.motorola.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ExchangeAccount {
    public final static String SYNC = "com.motorola.motosync.intent.action.SYNC";

    public final static String AUTHORITY = "com.motorola.motosync.provider.AccountContentProvider";

    public final static Uri CONTENT_URI = Uri.parse("content://"  + AUTHORITY + "/Account");

    public final static String EMAIL_ADDRESS = "email_address";

    public final static String USER = "user";

    public final static String[] PROJECTION =
    {
        EMAIL_ADDRESS,
        USER
    };

    /**
     * These indexes match the column order in PROJECTION, so reordering PROJECTION means changing
     * them too.
     */
    public final static int EXCHANGE_INDEX_EMAIL_ADDRESS = 0;

    public final static int EXCHANGE_INDEX_USER = 1;

    private static String mExchangeAccount = null;

    private static String mExchangeUser = null;

    public static void queryExchangeAccount(ContentResolver resolver) {
        if (resolver == null) {
            return;
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTENT_URI,
                                    PROJECTION,
                                    null,
                                    null,
                                    null);
            if (cursor != null) {
                // Each row writes mExchangeAccount before the null check. If every row has a null
                // address, the field ends null while mExchangeUser keeps its earlier value.
                while(cursor.moveToNext()) {
                    mExchangeAccount = cursor.getString(EXCHANGE_INDEX_EMAIL_ADDRESS);
                    if (mExchangeAccount != null) {
                        mExchangeUser = cursor.getString(EXCHANGE_INDEX_USER);
                        Log.d("Calendar", "Exchange account = " + mExchangeAccount + ", Exchange user = " + mExchangeUser);
                        // The early return keeps the first row with a non-null address, and the
                        // finally block still closes the cursor.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Calendar", "Exception when query Exchange content provider", e);
        } finally {
            if ((cursor != null)) {
                cursor.close();
            }
        }
    }

    public static String getExchangeAccount() {
        return mExchangeAccount;
    }

    public static String getExchangeUser() {
        return mExchangeUser;
    }

    public static boolean isExchangeAccount(String account) {
        if ((mExchangeAccount == null) || (mExchangeAccount.equalsIgnoreCase(account) == false)) {
            return false;
        } else {
            return true;
        }
    }
}
