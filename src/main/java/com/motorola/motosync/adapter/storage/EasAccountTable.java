/*
 * Keeps the EAS account settings in a single-row SQLite table named by TableName, with its columns
 * laid out by TableInfo. CreateTable builds the table and seeds one default row with a random
 * device id. SaveAccount and SaveInernalAccountData rewrite that row from an Account or an
 * InternalAccountData, while the other Save* helpers update a few columns through hand-built SET
 * text. Whole-object writes park the object in m_Account or m_AccountData, and GetTextFieldValueAt
 * and GetIntFieldValueAt hand out its fields by column index. LoadAccount reads the row back by
 * the same indexes, so TableInfo order, the getter switch cases and the load calls must stay in
 * step.
 */
package com.motorola.motosync.adapter.storage;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.calendar.R;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.InternalAccountData;

import java.security.SecureRandom;
import java.util.Locale;

public class EasAccountTable extends EasTable {

    public EasAccountTable(SQLiteDatabase db) {
        super(db, TableName, TableInfo, FieldCount);
    }

    @Override
    public boolean CreateTable() {
        // Seeding runs only after the base class reports the table built; a false from either step
        // is returned as is, so the caller cannot tell which step failed.
        if (!super.CreateTable())
            return false;
        return InitAccountRecord();
    }

    public boolean InitAccountRecord() {
        // AddRecord and UpdateRecord report success as 0; any other value ends the method with
        // false, and the row added here may then keep only its default columns.
        long addResult = AddRecord();
        if (addResult != 0)
            return false;

        SecureRandom random = new SecureRandom();
        // A negative draw is negated so the id carries no minus sign; for example both 42 and -42
        // give Moto000000000042, which is four letters plus the value zero-padded to twelve
        // digits.
        int rnd = random.nextInt();
        String signature = "";
        // The signature stays empty unless the application instance exists, so seeding can still
        // run before the app object is created.
        if (null != MotoSyncApp.getInstance())
            signature = MotoSyncApp.mAppInstance.getString(
                    R.string.eas_default_signature);
        if (rnd < 0) {
            rnd = -rnd;
        }
        // A null Locale makes String.format apply no localization, so the digits come out as plain
        // ASCII whatever the device language.
        String device_id = String.format((Locale) null, "Moto%1$012d", rnd);
        // All values are quoted inline into one SET clause; the other values here are fixed
        // constants, and only the signature, read from a resource string, has its single quotes
        // doubled.
        String buffer = "device_id='" + device_id
                + "', account_name='" + AccountName
                + "', display_name='" + DefaultDisplayName
                + "', folder_hierarchy_key='0', policy_key='0', notify_in_status_bar='1', vibrate='1', sync_contact='1', sync_email='1', sync_calendar='1'";

        buffer += ", autosync_interval='"
                + Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH + "'";

        buffer += ", past_email_period='"
                + Account.EAS_ACCOUNT_SYNC_EMAIL_PAST_3_DAYS + "'";

        buffer += ", past_calendar_period='"
                + Account.EAS_ACCOUNT_SYNC_CALENDAR_PAST_2_WEEKS + "'";
        // Doubling turns a signature such as it's into it''s, which SQLite stores back as a single
        // quote.
        buffer += ", use_ssl='1', signature='" + signature.replace("'", "''") + "'";
        buffer += ", proxy_addr='proxy.example', proxy_port='1080', ignore_security_settings='1', download_email_filter='1', notify_on_peak_time='0', peak_time_start='540', peak_time_duration='480'";
        // A null WHERE part applies the SET text to every row; when called from CreateTable the
        // table holds only the row added above.
        if (0 != UpdateRecord(buffer, null))
            return false;

        return true;
    }

    public boolean SaveAccount(Account account) {
        // Writes the whole account as the table's one row: a query over all rows picks
        // UpdateRecord when any row exists and AddRecord otherwise, so repeated calls update
        // instead of adding rows. Columns 14 to 19 get null from the getters here, because
        // m_AccountData is cleared.
        boolean ret = true;
        IEasQueryResult result = QueryRecord(null);
        if (null == result)
            return false;

        // These fields are the state the field getters read, so they are set before the write and
        // stay set after it returns.
        m_Account = account;
        m_AccountData = null;
        boolean exists = result.GoNextRecord();
        result.ReleaseQueryResult();
        // UpdateRecord(null) passes no WHERE part, so it rewrites every row, which in this
        // single-row table is the account row.
        ret = exists ? 0 == UpdateRecord(null) : 0 == AddRecord();

        return ret;
    }

    public boolean LoadAccount(Account account, InternalAccountData accountData) {
        // Returns whether a row whose account_name matches AccountName exists; with null arguments
        // or no row, nothing is changed and false is returned. Each index below is the column's
        // position in TableInfo, for example 16 is device_id, so reordering TableInfo shifts every
        // field read here.
        if (null == account || null == accountData)
            return false;
        // The WHERE text compares account_name (TableInfo[13]) with the quoted AccountName
        // constant, which has no quote character and so needs no escaping.
        StringBuilder buffer = new StringBuilder(TableInfo[13].name);
        buffer.append(" = '");
        buffer.append(AccountName);
        buffer.append("'");
        IEasQueryResult result = QueryRecord(buffer.toString());
        if (null == result)
            return false;

        boolean found = result.GoNextRecord();
        if (found) {
            account.id = GetQueryResultIntValue(0);
            account.server = GetQueryResultTextValue(1);
            account.domain = GetQueryResultTextValue(2);
            account.user = GetQueryResultTextValue(3);
            account.password = GetQueryResultTextValue(4);
            account.ssl = GetQueryResultBoolValue(5);
            account.useProxy = GetQueryResultBoolValue(6);
            account.proxyServer = GetQueryResultTextValue(7);
            account.proxyPort = GetQueryResultIntValue(8);
            account.sync_contact = GetQueryResultBoolValue(9);
            account.sync_calendar = GetQueryResultBoolValue(10);
            account.sync_email = GetQueryResultBoolValue(11);
            account.sync_task = GetQueryResultBoolValue(12);

            // Columns 14 to 19 go to accountData, and its od part must already exist, since fields
            // are assigned on it directly.
            accountData.od.buildVersion = GetQueryResultTextValue(14);
            accountData.od.supportedCommands = GetQueryResultTextValue(15);
            accountData.deviceId = GetQueryResultTextValue(16);
            accountData.od.supportedVersions = GetQueryResultTextValue(17);
            accountData.folderSyncKey = GetQueryResultTextValue(18);
            accountData.policyKey = GetQueryResultTextValue(19);

            account.email_address = GetQueryResultTextValue(20);

            account.autosync_interval = GetQueryResultIntValue(21);
            account.ignore_ssl_warning = GetQueryResultBoolValue(22);

            account.past_email_period = GetQueryResultIntValue(23);
            account.past_calendar_period = GetQueryResultIntValue(24);
            account.signature = GetQueryResultTextValue(25);

            account.default_email_account = GetQueryResultBoolValue(26);
            account.notify_in_status_bar = GetQueryResultBoolValue(27);
            account.ringtone_style = GetQueryResultTextValue(28);
            account.vibrate = GetQueryResultBoolValue(29);
            account.display_name = GetQueryResultTextValue(30);
            account.ignore_security_settings = GetQueryResultBoolValue(31);
            account.download_email_filter = GetQueryResultIntValue(32);

            account.notify_on_peak_time = GetQueryResultBoolValue(33);
            account.peak_time_start = GetQueryResultIntValue(34);
            account.peak_time_duration = GetQueryResultIntValue(35);
        }

        // The result is released whether or not a row was found.
        result.ReleaseQueryResult();
        return found;
    }

    public boolean SaveInernalAccountData(InternalAccountData accountData) {
        // Clearing m_Account keeps values from an earlier SaveAccount out of this write. The text
        // getter then supplies only columns 14 to 19, and GetIntFieldValueAt, which needs
        // m_Account, gives null for every integer column.
        m_Account = null;
        m_AccountData = accountData;
        return 0 == UpdateRecord(null);
    }

    public boolean SaveOptionsData(String buildVersion,
            String supportedCommands, String supportedVersions) {
        // Sets columns 14, 15 and 17 in every row and skips device_id at 16; for example 14.1, A,B
        // and 2.5,12.0 give build_version='14.1', supported_commands='A,B',
        // supported_versions='2.5,12.0'. String.valueOf turns a null argument into the text null,
        // and single quotes are doubled.
        StringBuilder buffer = new StringBuilder(TableInfo[14].name);
        buffer.append("='");
        buffer.append(String.valueOf(buildVersion).replace("'", "''"));
        buffer.append("', ");
        buffer.append(TableInfo[15].name);
        buffer.append("='");
        buffer.append(String.valueOf(supportedCommands).replace("'", "''"));
        buffer.append("', ");
        buffer.append(TableInfo[17].name);
        buffer.append("='");
        buffer.append(String.valueOf(supportedVersions).replace("'", "''"));
        buffer.append("'");
        return 0 == UpdateRecord(buffer.toString(), null);
    }

    public boolean SaveFolderHierarchySynckey(String synckey) {
        // Updates folder_hierarchy_key (TableInfo[18]) in every row, with the same quoting and
        // null handling as SaveOptionsData.
        StringBuilder buffer = new StringBuilder(TableInfo[18].name);
        buffer.append("='");
        buffer.append(String.valueOf(synckey).replace("'", "''"));
        buffer.append("'");
        return 0 == UpdateRecord(buffer.toString(), null);
    }

    public boolean SavePolicyKey(String policyKey) {
        // Updates policy_key (TableInfo[19]) in every row; a key such as 1'2 is written as '1''2'.
        StringBuilder buffer = new StringBuilder(TableInfo[19].name);
        buffer.append("='");
        buffer.append(String.valueOf(policyKey).replace("'", "''"));
        buffer.append("'");
        return 0 == UpdateRecord(buffer.toString(), null);
    }

    @Override
    protected String GetTextFieldValueAt(int fieldIndex) {
        String val;

        // Account values take priority: an index the account switch lacks, or a null account
        // field, falls through to m_AccountData, which covers 14 to 19. Index 16 (device_id), for
        // instance, is never taken from the account.
        if (null != m_Account) {
            switch (fieldIndex) {
            case 1:
                val = m_Account.server;
                break;

            case 2:
                val = m_Account.domain;
                break;

            case 3:
                val = m_Account.user;
                break;

            case 4:
                val = m_Account.password;
                break;

            case 7:
                val = m_Account.proxyServer;
                break;

            case 13:
                // With an account set, account_name comes from the constant, which matches the
                // WHERE text LoadAccount uses.
                val = AccountName;
                break;

            case 20:
                val = m_Account.email_address;
                break;

            case 25:
                val = m_Account.signature;
                break;

            case 28:
                val = m_Account.ringtone_style;
                break;

            case 30:
                val = m_Account.display_name;
                break;

            default:
                val = null;
                break;
            }
            if (null != val)
                return val;
        }

        if (null != m_AccountData) {
            switch (fieldIndex) {
            case 14:
                val = m_AccountData.od.buildVersion;
                break;

            case 15:
                val = m_AccountData.od.supportedCommands;
                break;

            case 16:
                val = m_AccountData.deviceId;
                break;

            case 17:
                val = m_AccountData.od.supportedVersions;
                break;

            case 18:
                val = m_AccountData.folderSyncKey;
                break;

            case 19:
                val = m_AccountData.policyKey;
                break;

            default:
                val = null;
                break;
            }
            // Once m_AccountData is set its answer is final, null included.
            return val;
        }
        return null;
    }

    @Override
    protected Integer GetIntFieldValueAt(int fieldIndex) {
        int val;

        // Booleans are stored as 1 or 0; null means no value, and is given for id (0), for text
        // columns, and whenever m_Account is null.
        if (null == m_Account)
            return null;

        switch (fieldIndex) {
        case 0:
            return null;

        case 5:
            val = (m_Account.ssl) ? 1 : 0;
            break;

        case 6:
            val = (m_Account.useProxy) ? 1 : 0;
            break;

        case 8:
            val = m_Account.proxyPort;
            break;

        case 9:
            val = (m_Account.sync_contact) ? 1 : 0;
            break;

        case 10:
            val = (m_Account.sync_calendar) ? 1 : 0;
            break;

        case 11:
            val = (m_Account.sync_email) ? 1 : 0;
            break;

        case 12:
            val = (m_Account.sync_task) ? 1 : 0;
            break;

        case 21:
            val = m_Account.autosync_interval;
            break;

        case 22:
            val = (m_Account.ignore_ssl_warning) ? 1 : 0;
            break;

        case 23:
            val = m_Account.past_email_period;
            break;

        case 24:
            val = m_Account.past_calendar_period;
            break;

        case 26:
            val = (m_Account.default_email_account) ? 1 : 0;
            break;

        case 27:
            val = (m_Account.notify_in_status_bar) ? 1 : 0;
            break;

        case 29:
            val = m_Account.vibrate ? 1 : 0;
            break;

        case 31:
            val = (m_Account.ignore_security_settings) ? 1 : 0;
            break;

        case 32:
            val = m_Account.download_email_filter;
            break;

        case 33:
            val = (m_Account.notify_on_peak_time) ? 1 : 0;
            break;

        case 34:
            val = m_Account.peak_time_start;
            break;

        case 35:
            val = m_Account.peak_time_duration;
            break;

        default:
            return null;
        }

        return val;
    }

    public static final String TableName = "account";
    public static final String AccountName = "com.motorola.exchange";
    public static final String DefaultDisplayName = "Exchange";

    /**
     * Array position is the column index used by every getter switch and by LoadAccount, so a new
     * column belongs at the end.
     */
    public static final EasFieldInfo[] TableInfo = {
            new EasFieldInfo("id", EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY)/* 0 */,
            new EasFieldInfo("server", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 1 */,
            new EasFieldInfo("domain", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 2 */,
            new EasFieldInfo("user", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 3 */,
            new EasFieldInfo("password", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 4 */,
            new EasFieldInfo("use_ssl", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 5 */,
            new EasFieldInfo("use_proxy", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 6 */,
            new EasFieldInfo("proxy_addr", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 7 */,
            new EasFieldInfo("proxy_port", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 8 */,
            new EasFieldInfo("sync_contact", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 9 */,
            new EasFieldInfo("sync_calendar", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 10 */,
            new EasFieldInfo("sync_email", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 11 */,
            new EasFieldInfo("sync_task", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 12 */,
            new EasFieldInfo("account_name", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 13 */,
            new EasFieldInfo("build_version", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 14 */,
            new EasFieldInfo("supported_commands", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 15 */,
            new EasFieldInfo("device_id", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 16 */,
            new EasFieldInfo("supported_versions", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 17 */,
            new EasFieldInfo("folder_hierarchy_key", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 18 */,
            new EasFieldInfo("policy_key", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 19 */,
            new EasFieldInfo("email_address", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 20 */,
            new EasFieldInfo("autosync_interval", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 21 */,
            new EasFieldInfo("ignore_ssl_warning", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 22 */,
            new EasFieldInfo("past_email_period", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 23 */,
            new EasFieldInfo("past_calendar_period", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 24 */,
            new EasFieldInfo("signature", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 25 */,
            new EasFieldInfo("default_email_account", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 26 */,
            new EasFieldInfo("notify_in_status_bar", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 27 */,
            new EasFieldInfo("ringtone_style", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 28 */,
            new EasFieldInfo("vibrate", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 29 */,
            new EasFieldInfo("display_name", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 30 */,
            new EasFieldInfo("ignore_security_settings",
                    EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 31 */,
            new EasFieldInfo("download_email_filter", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 32 */,
            new EasFieldInfo("notify_on_peak_time", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 33 */,
            new EasFieldInfo("peak_time_start", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 34 */,
            new EasFieldInfo("peak_time_duration", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 35 */};

    /**
     * Declared after TableInfo so that its static initializer sees the filled array; placed
     * earlier it would read null.
     */
    public static final int FieldCount = TableInfo.length;

    /**
     * SaveAccount sets m_Account and clears m_AccountData, and SaveInernalAccountData does the
     * reverse, so after either call at most one of the two is non-null.
     */
    private Account m_Account = null;
    private InternalAccountData m_AccountData = null;
}
