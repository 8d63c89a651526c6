/*
 * Shows one global address list entry, taken from a parcelable extra, as a list of actions (call,
 * text, email) under a header with the name and a secondary alias or title line, and holds the
 * logic that writes the entry into the People contacts provider. onCreate fills seven section
 * lists, each starting with a separator entry, and ViewAdapter flattens them into list positions,
 * skipping any section that holds only its separator. onListItemClick and onCreateContextMenu map
 * positions back through the same getEntry rule to launch an entry's intents. saveContact chooses
 * between insertContact and updateContact by matching the FirstName and LastName extension rows
 * that insertContact writes, then an email or phone number. The update helpers find existing rows
 * by custom label and rewrite one column each, reusing one ContentValues that each helper clears
 * first.
 */
package com.motorola.GAL;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.Extensions;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.calendar.R;
import com.motorola.motosync.service.GalEntry;

import java.util.ArrayList;

/**
 * The activity is its own context-menu listener; onCreate registers it on the list view.
 */
public class ViewGalActivity extends ListActivity
        implements View.OnClickListener, View.OnCreateContextMenuListener {

    private static final String TAG = "ViewGALContact";

    /**
     * Authority of the account provider read by getExchangeSyncAccount; CONTENT_URI below points
     * at its Account path.
     */
    public static final String AUTHORITY = "com.motorola.motosync.provider.AccountContentProvider";
    public static final String SYNC_CONTACT = "sync_contact";
    public static final String SERVER = "server";
    public static final String USER = "user";
    public static final String ACCOUNT_NAME = "email_address";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Account" );
    /**
     * Column order matters: getExchangeSyncAccount reads the sync flag, server, user and account
     * name by indexes 0 to 3.
     */
    private static final String[] PROJECTION = {SYNC_CONTACT,SERVER,USER,ACCOUNT_NAME};

    /**
     * The update helpers read only column 0, the row id; updateContact also uses this projection
     * for its contact-method query and reads only that same column.
     */
    public static final String[] UPDATE_PROJECTION = new String[] {Phones._ID, Phones.LABEL};
    /**
     * Column 0 is the extension row id that updateExtensionUriItem rewrites.
     */
    public static final String[] UPDATE_EXTENSION_PROJECTION = new String[] {Extensions._ID, Extensions.NAME};

    /**
     * The entry being shown, read from the launching intent in onCreate; the builders read it
     * without a null check, while saveContact guards against null.
     */
    private GalEntry      mEntry = null;
    private TextView      mNameView;
    private ViewAdapter   mAdapter;

    /**
     * saveContact reads column 1, the owning person id, not the extension row id.
     */
    static final String[] EXTENSION_PROJECTION = new String[] {
        Extensions._ID,
        Extensions.PERSON_ID
    };


    /**
     * Per-section entry lists; onCreate registers them in mSections and buildSeparators gives each
     * a leading separator, so a list of size 1 means the section has no real items.
     */
    ArrayList<ViewEntry> mPhoneEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mSmsEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mEmailEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mPostalEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mImEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mOrganizationEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mOtherEntries = new ArrayList<ViewEntry>();

    /**
     * Sections in display order; the adapter walks this list from index 0, so the order set in
     * onCreate is the on-screen order.
     */
    ArrayList<ArrayList<ViewEntry>> mSections = new ArrayList<ArrayList<ViewEntry>>();

    /**
     * One list row: either a separator (kind KIND_SEPARATOR, heading text in data) or an action
     * item whose intent is launched on tap.
     */
    private static final class ViewEntry {
        /**
         * These kinds are negative, keeping them apart from the positive Contacts.KIND_* values
         * that the same kind field also holds.
         */
        public static final int KIND_CONTACT = -1;
        public static final int KIND_SMS = -2;
        public static final int KIND_SEPARATOR = -3;

        public String label;
        public String data;
        public Uri uri;
        /**
         * Launched on click and attached to the first context-menu item; it is null for separators
         * and for the organization item, which leaves them inert.
         */
        public Intent intent;
        /**
         * Reported by getItemId; BuildSectionItem sets 1 on every item, so separators are the only
         * rows left with 0.
         */
        public long id = 0;
        public int kind;
        /**
         * 1 means one line ending in an ellipsis; larger values allow wrapping with no ellipsis
         * (see setMaxLines).
         */
        public int maxLines = 1;
        /**
         * -1 means no icon; bindView draws primaryIcon, or presenceIcon when primaryIcon is -1,
         * left of the data text, and actionIcon on its right.
         */
        public int primaryIcon = -1;
        /**
         * Secondary intent shown only in the context menu; BuildSectionItem sets it on call items
         * to text the same number.
         */
        public Intent auxIntent = null;
        public int presenceIcon = -1;
        public int actionIcon = -1;

        /**
         * Read only for organization-kind entries, into the holder's data2 view.
         */
        public String data2 = null;

        /**
         * Chooses the label-only row layout and blocks reuse of a convertView whose entry differs
         * in this flag.
         */
        public boolean isLabelOnly = false;
        public int maxLabelLines = 1;
    }


    /**
     * Bound to the save button in onCreate; pressing it shows a toast and writes nothing.
     */
    private View.OnClickListener mSaveListener = new View.OnClickListener() {
        public void onClick(View view) {
            Toast.makeText(ViewGalActivity.this, "to be implemented soon.", Toast.LENGTH_SHORT ).show();
        }
    };

    /**
     * Rewrites one column of the row at uri; a null or empty value leaves the row untouched, so a
     * field missing from the entry never blanks stored data.
     */
    private void updateContactItem( String sName, String sValue, Uri uri, ContentValues values )
    {
        if( sValue != null && sValue.length() > 0 ) {
            values.clear();
            values.put( sName, sValue );
            getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Finds the first row under baseUri with custom type and label sLable and sets dbFieldName to
     * sValue. If no row carries that label nothing is written, so, unlike the email path in
     * updateContact, a missing phone is not added. For example sLable "Mobile" gives a selection
     * of LABEL='Mobile' AND TYPE=TYPE_CUSTOM.
     */
    private void updateContactUriItem( String sValue, String sLable, Uri baseUri, String contentDir, String dbFieldName, ContentValues values )
    {
        if( sValue != null && sValue.length() > 0 ) {
            long itemRowId = -1;
            Cursor c;

            String sFilter = Phones.LABEL + "=\'" ;
            sFilter += sLable;
            sFilter += "\' AND " + Phones.TYPE + "=" + Phones.TYPE_CUSTOM + " ";

            c = getContentResolver().query(baseUri, UPDATE_PROJECTION, sFilter, null, null);
            if (c != null ) {
                if (c.moveToFirst() ) {
                    // Only the first match is used; other rows with the same label keep their old
                    // value.
                    itemRowId = c.getLong(0);
                }

                c.close();

                // itemRowId stays -1 when the cursor had no rows.
                if( itemRowId > -1 ) {

                    Uri phoneUri = ContentUris.withAppendedId(baseUri, itemRowId);
                    values.clear();
                    values.put( dbFieldName, sValue );

                    getContentResolver().update(phoneUri, values, null, null);
                }
            }
        }
    }

    /**
     * Same lookup-then-update as updateContactUriItem, but matched only on the extension's name
     * column, since extension rows carry a name/value pair instead of a type and label.
     */
    private void updateExtensionUriItem( String sValue, String sLable, Uri baseUri, String contentDir, String dbFieldName, ContentValues values ) {
        if( sValue != null && sValue.length() > 0 ) {
            long itemRowId = -1;
            Cursor c;

            String sFilter = Extensions.NAME + "=\'" ;
            sFilter += sLable;
            sFilter += "\' " ;

            c = getContentResolver().query(baseUri, UPDATE_EXTENSION_PROJECTION, sFilter, null, null);
            if (c != null ) {
                if (c.moveToFirst() ) {
                    itemRowId = c.getLong(0);
                }
                c.close();

                if( itemRowId > -1 ) {

                    Uri extensionRowUri = ContentUris.withAppendedId(baseUri, itemRowId);
                    values.clear();
                    values.put( dbFieldName, sValue );
                    getContentResolver().update(extensionRowUri, values, null, null);
                }
            }
        }
    }

    /**
     * Overwrites the person at rowId with the current entry: display name, the three labelled
     * phones, the email and the work extensions. Each helper skips empty fields, so stored values
     * survive when the directory entry lacks them. Phone and extension rows are only updated,
     * never created, while the email row is inserted when none matches.
     */
    private void updateContact(long rowId)
    {
        ContentValues values = new ContentValues();
        Uri peopleUri = ContentUris.withAppendedId(People.CONTENT_URI,rowId);
        Uri queryPhoneUri = Uri.withAppendedPath(peopleUri, People.Phones.CONTENT_DIRECTORY);

        // insertContact stores getEntryDisplayName, but this writes DisplayName as it is.
        updateContactItem(People.NAME, mEntry.DisplayName, peopleUri, values);

        updateContactUriItem( mEntry.Phone, "Work",             queryPhoneUri, People.Phones.CONTENT_DIRECTORY, People.Phones.NUMBER, values );
        updateContactUriItem( mEntry.MobilePhone, "Mobile",    queryPhoneUri, People.Phones.CONTENT_DIRECTORY, People.Phones.NUMBER, values );
        updateContactUriItem( mEntry.HomePhone, "Home",    queryPhoneUri, People.Phones.CONTENT_DIRECTORY, People.Phones.NUMBER, values );

        if( mEntry.EmailAddress != null && mEntry.EmailAddress.length() > 0 ) {
            Uri emailUri         = Uri.withAppendedPath(peopleUri, People.ContactMethods.CONTENT_DIRECTORY);
            // Matches the custom-typed email row labelled Email that insertContact creates; other
            // email rows of the person are not touched.
            String sFilter = People.ContactMethods.LABEL + "=\'Email\' AND " + People.ContactMethods.TYPE + "=" + People.ContactMethods.TYPE_CUSTOM
                        + " and " + People.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL + " ";
            long itemRowId = -1;
            Cursor c = getContentResolver().query(emailUri, UPDATE_PROJECTION, sFilter, null, null);
            if (c != null ) {
                if (c.moveToFirst() ) {
                    itemRowId = c.getLong(0);
                }

                c.close();

                if( itemRowId > -1 ) {
                    Uri emailUpdateUri = ContentUris.withAppendedId(emailUri, itemRowId);
                    values.clear();
                    values.put( People.ContactMethods.DATA, mEntry.EmailAddress );
                    getContentResolver().update(emailUpdateUri, values, null, null);
                } else {
                    Uri emailInsertUri         = Uri.withAppendedPath(peopleUri, People.ContactMethods.CONTENT_DIRECTORY);
                    values.clear();
                    values.put( People.ContactMethods.KIND,     Contacts.KIND_EMAIL );
                    values.put( People.ContactMethods.LABEL,    "Email" );
                    values.put( People.ContactMethods.TYPE,     People.ContactMethods.TYPE_CUSTOM );
                    values.put( People.ContactMethods.DATA,     mEntry.EmailAddress );
                    getContentResolver().insert(emailInsertUri, values);
                }
            }
        }

        // Title is written to both the "Job Title" and the "Title" extension; insertContact
        // creates only "Job Title", so the "Title" update changes something only if that row
        // already exists.
        Uri extensionUri = Uri.withAppendedPath(peopleUri, People.Extensions.CONTENT_DIRECTORY);
        updateExtensionUriItem( mEntry.Office,  "Office",      extensionUri, People.Extensions.CONTENT_DIRECTORY, People.Extensions.VALUE, values);
        updateExtensionUriItem( mEntry.Title,   "Job Title",   extensionUri, People.Extensions.CONTENT_DIRECTORY, People.Extensions.VALUE, values);
        updateExtensionUriItem( mEntry.Company, "Company",     extensionUri, People.Extensions.CONTENT_DIRECTORY, People.Extensions.VALUE, values);
        updateExtensionUriItem( mEntry.Title,   "Title",       extensionUri, People.Extensions.CONTENT_DIRECTORY, People.Extensions.VALUE, values);

        Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds one name/value extension row under the person; empty values are skipped so no empty
     * extensions are created. saveContact later searches these rows by name, which is why the
     * FirstName and LastName rows matter.
     */
    private void insertContactExtension( String sLabel, String sValue, Uri uri, ContentValues values )
    {
        if( sValue != null && sValue.length() > 0 ) {
            values.clear();
            values.put( Extensions.NAME,    sLabel);
            values.put( Extensions.VALUE,   sValue);
            getContentResolver().insert(uri, values);
        }
    }

    /**
     * Returns the account name from the first provider row when its sync flag is 1, and an empty
     * string otherwise: on a null cursor, no rows, a flag other than 1, or any exception. The
     * inner catch returns, and the outer finally still closes the cursor on every path.
     */
    protected String getExchangeSyncAccount() {
        Cursor cur = null;
        try {
            try {
                cur =  getContentResolver().query( CONTENT_URI, PROJECTION, null, null, null);
                if( cur == null ) {
                    return "";
                }

                // The result of moveToFirst is ignored; isAfterLast on the next line is what
                // detects an empty cursor.
                cur.moveToFirst();
                if( cur.isAfterLast() ) {
                    return "";
                }

                int isync = cur.getInt(0);
                String server = cur.getString(1);
                String name = cur.getString(2);
                String accountName = cur.getString(3);

                android.util.Log.d("isContactSyncValid $$$$$$$$$$$$$$$$$$$$", isync + " "+ server + " " + name + " " + accountName );

                if( isync == 1 ) {
                    return accountName;
                } else {
                    return "";
                }
            } catch (Exception e) {
                android.util.Log.e( "ContactsListActivity.getExchangeSyncAccount", e.toString());
                return "";
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Builds the stored name: "First Last" when FirstName has non-blank text, else LastName alone,
     * falling back to DisplayName only when LastName is null. Examples: ("Ann", "Lee") gives "Ann
     * Lee"; ("  ", "Lee") gives "Lee"; (null, null) with DisplayName "A. Lee" gives "A. Lee". A
     * blank FirstName with an empty, non-null LastName yields "".
     */
    private String getEntryDisplayName( GalEntry entry )
    {
        StringBuilder strBuilder = new StringBuilder();
        if( entry.FirstName == null || entry.FirstName.trim().length() == 0 ) {
            strBuilder.append( entry.LastName != null ? entry.LastName : entry.DisplayName );
        }
        else
        {
            strBuilder.append( entry.FirstName );
            if( entry.LastName != null && entry.LastName.length() > 0) {
                strBuilder.append( " ");
                strBuilder.append( entry.LastName );
            }
        }

        return strBuilder.toString();
    }

    /**
     * Creates a new person from the entry, then adds child rows under the returned person URI.
     * Name and sync account are set only when DisplayName is non-empty; otherwise a person row
     * with no values is inserted. Child rows and the saved toast follow only when the provider
     * returned a URI.
     */
    private void insertContact() {

        ContentValues values = new ContentValues();

        if( mEntry.DisplayName != null && mEntry.DisplayName.length() > 0 ) {
            values.put( People.NAME, getEntryDisplayName(mEntry) );

            // Ties the person to the account reported by getExchangeSyncAccount, which is an empty
            // string when contact sync is off or the lookup fails.
            values.put( "_sync_account", getExchangeSyncAccount() );
            values.put( "_sync_account_type", "com.google.GAIA" );
        }

        Uri newPeopleUri = getContentResolver().insert(People.CONTENT_URI, values);

        if( newPeopleUri != null ) {
            // Phones use the custom type with the text labels Work, Mobile and Home;
            // updateContactUriItem and saveContact find them again by these exact labels.
            Uri queryPhoneUri = Uri.withAppendedPath(newPeopleUri, People.Phones.CONTENT_DIRECTORY);
            if( mEntry.Phone != null && mEntry.Phone.length() > 0 ) {
                values.clear();
                values.put( People.Phones.LABEL, "Work" );
                values.put( People.Phones.NUMBER, mEntry.Phone );
                values.put( People.Phones.TYPE,  People.Phones.TYPE_CUSTOM );

                getContentResolver().insert(queryPhoneUri, values);
            }

            if( mEntry.MobilePhone  != null && mEntry.MobilePhone.length() > 0 ) {
                values.clear();
                values.put( People.Phones.LABEL, "Mobile" );
                values.put( People.Phones.NUMBER, mEntry.MobilePhone );
                values.put( People.Phones.TYPE,  People.Phones.TYPE_CUSTOM );

                getContentResolver().insert(queryPhoneUri, values);
            }

            if( mEntry.HomePhone != null && mEntry.HomePhone.length() > 0 ) {
                values.clear();
                values.put( People.Phones.LABEL, "Home" );
                values.put( People.Phones.NUMBER, mEntry.HomePhone );
                values.put( People.Phones.TYPE,  People.Phones.TYPE_CUSTOM );

                getContentResolver().insert(queryPhoneUri, values);
            }

            if( mEntry.EmailAddress != null && mEntry.EmailAddress.length() > 0 ) {
                Uri emailUri = Uri.withAppendedPath(newPeopleUri, People.ContactMethods.CONTENT_DIRECTORY);

                values.clear();
                values.put( People.ContactMethods.KIND,     Contacts.KIND_EMAIL );
                values.put( People.ContactMethods.LABEL,    "Email" );
                values.put( People.ContactMethods.TYPE,     People.ContactMethods.TYPE_CUSTOM );
                values.put( People.ContactMethods.DATA,     mEntry.EmailAddress );
                getContentResolver().insert(emailUri, values);
            }

            Uri extensionUri = Uri.withAppendedPath(newPeopleUri, People.Extensions.CONTENT_DIRECTORY);
            insertContactExtension( "Company", mEntry.Company, extensionUri, values );
            insertContactExtension( "Office", mEntry.Office, extensionUri, values );
            insertContactExtension( "Job Title", mEntry.Title, extensionUri, values );
            // FirstName and LastName are stored as extensions so saveContact can later recognise
            // this person by name.
            insertContactExtension( "FirstName", mEntry.FirstName, extensionUri, values );
            insertContactExtension( "LastName", mEntry.LastName, extensionUri, values );

            Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Sets the header name: first and last name when either is non-empty, else DisplayName, else
     * Alias. When the alias is used as the name the secondary line is left as it is; otherwise
     * BuildAliasName fills it.
     */
    private void BuildName() {
        mNameView = (TextView) findViewById(R.id.name);
        boolean bAliasShownInName = false;
        if( (mEntry.FirstName != null && mEntry.FirstName.length() > 0)
                || (mEntry.LastName != null && mEntry.LastName.length() > 0) )
        {
            String sText = "";
            if( mEntry.FirstName != null ) sText += mEntry.FirstName ;
            // Two spaces go in whenever both parts are non-null, even if one is empty: ("Ann", "")
            // shows "Ann  " and (null, "Lee") shows "Lee".
            if( mEntry.FirstName != null && mEntry.LastName != null ) sText += "  ";
            if( mEntry.LastName != null ) sText += mEntry.LastName;
            mNameView.setText( sText );

        } else if( mEntry.DisplayName != null && mEntry.DisplayName.length() > 0 ) {
            mNameView.setText( mEntry.DisplayName );

        } else if( mEntry.Alias != null && mEntry.Alias.length() > 0 ) {
            mNameView.setText( mEntry.Alias );
            bAliasShownInName = true;
        }

        if (!bAliasShownInName) {
            BuildAliasName();
        }
    }

    /**
     * Fills the secondary line with Alias, or with Title when there is no alias; with neither, the
     * view keeps the text from its layout.
     */
    private void BuildAliasName() {
        TextView AliasNameView = (TextView) findViewById(R.id.aliasname);
        if( mEntry.Alias != null && mEntry.Alias.length() > 0 ) {
            AliasNameView.setText( mEntry.Alias );

        } else if( mEntry.Title != null && mEntry.Title.length() > 0 ) {
            AliasNameView.setText( mEntry.Title );

        }

        return;
    }

    /**
     * Appends one action row to section, or nothing when value is null or empty. A call action
     * also gets an SMS auxIntent to the same value for the context menu. The section is compared
     * by reference with mOrganizationEntries, so only that list gets four-line data.
     */
    private void BuildSectionItem( ArrayList<ViewEntry> section, String lable, String value, String action, Uri uri, int actionIcon, int kind ) {

        if( value == null || value.length() == 0 ) {
            return;
        }

        ViewEntry entry = new ViewEntry();
        entry.label = lable;
        entry.data = value;
        // A non-zero id is what separates real items from separators in getItemId.
        entry.id = 1;
        entry.uri = uri;

        if( action != null && uri != null ) {
            entry.intent = new Intent(action, uri);

            // compareTo returns 0 only for an exact string match; action is known to be non-null
            // here.
            if( action.compareTo(Intent.ACTION_CALL) == 0 )
                entry.auxIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", value, null));
        } else {
            entry.intent = null;
        }

        if( section == mOrganizationEntries ) {
            entry.maxLines = 4;
        }

        entry.kind = kind;
        entry.actionIcon = actionIcon;

        section.add( entry );
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Decides whether the entry is already a contact and either updates it or inserts a new one. A
     * person matches by name when a FirstName extension equals the entry's first name and a
     * LastName extension of one of those same persons equals its last name. A name match alone is
     * not enough: the entry's email, or one of its phone numbers, must also exist as a
     * custom-typed row, otherwise a new person is inserted. Nothing happens when mEntry is null.
     */
    private void saveContact() {
        long rowId = -1L;
        String sFilter;

        if(mEntry != null) {
            boolean bNameFound = false;
            // match the name firstly.
            boolean bFirstFound = false;
            // With both names null the name search is skipped, bNameFound stays false and the
            // entry is inserted.
            if( mEntry.FirstName != null || mEntry.LastName != null ) {

                String firstNameIdJoin = "person IN ( ";
                sFilter = "name='FirstName' and value=?";
                // String.valueOf turns a null name into the text "null", so the selection argument
                // itself is never null.
                String[] firstNameArgs = new String[] { String.valueOf(mEntry.FirstName) };

                Cursor c = getContentResolver().query(Extensions.CONTENT_URI, EXTENSION_PROJECTION, sFilter, firstNameArgs, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        bFirstFound = true;
                        // Builds an IN list of person ids. The first id is appended before the
                        // loop and again on the loop's first pass, so persons 5 and 8 give "person
                        // IN ( 5 , 5 , 8)"; the repeat does not change which rows match.
                        rowId = c.getLong(1);
                        firstNameIdJoin += rowId;
                        do {
                            rowId = c.getLong(1);
                            firstNameIdJoin += " , ";
                            firstNameIdJoin += rowId;
                        }
                        while (c.moveToNext());

                        firstNameIdJoin += ")";
                    }

                    c.close();
                }

                // No one has this first name, so no existing person can match and a new one is
                // inserted.
                if (!bFirstFound) {
                    insertContact();
                    return;
                }

                sFilter = " name='LastName' and value=? AND ";
                sFilter += firstNameIdJoin;
                String[] lastNameArgs = new String[] { String.valueOf(mEntry.LastName) };

                Log.e(TAG, sFilter);

                Cursor c1 = getContentResolver().query(Extensions.CONTENT_URI, EXTENSION_PROJECTION, sFilter, lastNameArgs, null);

                if (c1 != null) {
                    if (c1.moveToFirst()) {
                        // rowId now holds the person id of the first full-name match; the email
                        // and phone checks below decide whether that person is updated.
                        rowId = c1.getLong(1);
                        bNameFound = true;
                    }

                    c1.close();
                }
            }

            if( !bNameFound ) {
                insertContact();
                return;
            }

            boolean bEmailFound = false;
            // The email and phone queries span all contacts, not only rowId; a match anywhere
            // counts as confirmation, and then rowId is the person updated.
            sFilter = People.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL + " AND " + People.ContactMethods.TYPE + "=" + People.ContactMethods.TYPE_CUSTOM
                        + " and " + People.ContactMethods.DATA + "=?";
            String[] emailArgs = new String[] { String.valueOf(mEntry.EmailAddress) };

            Cursor c = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, null, sFilter, emailArgs, null);
            if (c != null) {
                bEmailFound = c.getCount() > 0;
                c.close();
            }

            if( bEmailFound ) {
                updateContact(rowId);
                return;
            } else {
                boolean bPhoneFound = false;
                // Builds one selection covering every non-empty phone, with one placeholder per
                // number in the same order as phoneArgs. With Work and Mobile numbers it reads "
                // TYPE=TYPE_CUSTOM AND (LABEL='Work' and NUMBER=? OR LABEL='Mobile' and NUMBER=?
                // )"; SQL binds AND tighter than OR, so each label pairs with its own number
                // inside the parentheses.
                sFilter = "";
                ArrayList<String> phoneArgs = new ArrayList<String>();

                if( mEntry.Phone != null && mEntry.Phone.length() > 0 )
                {
                    sFilter += " " + Phones.TYPE + "=" + Phones.TYPE_CUSTOM;
                    sFilter += " AND (" + Phones.LABEL + "=\'" ;
                    sFilter += "Work";
                    sFilter += "\' and " + Phones.NUMBER + "=?";
                    phoneArgs.add(mEntry.Phone);
                }

                if( mEntry.MobilePhone != null && mEntry.MobilePhone.length() > 0 )
                {
                    // The first phone present opens the parenthesis after the type test; later
                    // ones join inside it with OR.
                    if( sFilter.length() > 0 ) {
                        sFilter += " OR " + Phones.LABEL + "=\'" ;
                        sFilter += "Mobile" ;
                        sFilter += "\' and " + Phones.NUMBER + "=?";
                        sFilter += " ";
                    } else {
                        sFilter += " " + Phones.TYPE + "=" + Phones.TYPE_CUSTOM;
                        sFilter += " AND (" + Phones.LABEL + "=\'" ;
                        sFilter += "Mobile" ;
                        sFilter += "\' and " + Phones.NUMBER + "=?";
                    }
                    phoneArgs.add(mEntry.MobilePhone);
                }

                if( mEntry.HomePhone != null && mEntry.HomePhone.length() > 0 )
                {
                    if( sFilter.length() > 0 ) {
                        sFilter += " OR " + Phones.LABEL + "=\'" ;
                        sFilter += "Home" ;
                        sFilter += "\' and " + Phones.NUMBER + "=?";
                        sFilter += " ";
                    } else {
                        sFilter += " " + Phones.TYPE + "=" + Phones.TYPE_CUSTOM;
                        sFilter += " AND (" + Phones.LABEL + "=\'" ;
                        sFilter += "Home" ;
                        sFilter += "\' and " + Phones.NUMBER + "=?";
                    }
                    phoneArgs.add(mEntry.HomePhone);
                }

                // With no phone numbers there is no query, and with no email match either the code
                // falls through to an insert.
                if( sFilter.length() > 0 ) {
                    sFilter += ")";
                    c = getContentResolver().query(Phones.CONTENT_URI, null, sFilter, phoneArgs.toArray(new String[phoneArgs.size()]), null);
                    if (c != null) {
                        bPhoneFound = c.getCount() > 0;
                        c.close();
                    }
                }

                if( bPhoneFound ) {
                    updateContact(rowId);
                    return;
                }
            }
        }


        // Reached when a name matched but neither the email nor any phone did.
        if( mEntry != null ) {
            insertContact();
        }
    }

    /**
     * Maps the clicked position through getEntry, the same rule the adapter uses, and launches the
     * entry's intent; separators and the organization item have none, so tapping them does
     * nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        ViewEntry entry = ViewAdapter.getEntry( mSections, position, true );
        if( entry != null ) {
            Intent intent = entry.intent;
            if( intent != null ) {
                try {
                    // The flag is added to the entry's stored intent, so it stays on that object
                    // for later taps and for the context menu, which attaches the same intent.
                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing handler is only logged; the list stays open.
                    android.util.Log.e(TAG, "No activity found for intent: " + intent );
                }
            }
        }
    }

    /**
     * Reads the entry from the intent. For the add-to-contact action it only shows a toast and
     * sets no layout; otherwise it builds the view. Order matters: the sections are registered,
     * buildSeparators puts a separator at index 0 of each, and only then are items appended, which
     * the adapter's size-1 rule relies on.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();

        mEntry = (GalEntry) intent.getParcelableExtra("com.motorola.gal.galentry");

        String action = intent.getAction();
        if( action != null && action.compareTo("com.motorola.gal.intent.action.ADDTOCONTACT") == 0 ) {
            Toast.makeText(ViewGalActivity.this, "to be implemented soon.", Toast.LENGTH_SHORT ).show();

        } else {
            // Inflate our UI from its XML layout description.
            setContentView(R.layout.view_contact);

            getListView().setOnCreateContextMenuListener(this);

            Button btn = (Button)findViewById(R.id.btnsave);
            btn.setOnClickListener(mSaveListener);

            // Registration order is display order: calls, texts, email, IM, postal, organization,
            // other. onCreate adds only separators to IM, postal and other, so countEntries and
            // getEntry skip them.
            mSections.add(mPhoneEntries);
            mSections.add(mSmsEntries);
            mSections.add(mEmailEntries);
            mSections.add(mImEntries);
            mSections.add(mPostalEntries);
            mSections.add(mOrganizationEntries);
            mSections.add(mOtherEntries);

            buildSeparators();

            BuildName();

            // BuildSectionItem drops empty numbers, and Uri.parse accepts the "tel:null" text
            // built for a missing number, so these calls need no null guard.
            BuildSectionItem( mPhoneEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemWork),    mEntry.Phone,      Intent.ACTION_CALL,     Uri.parse("tel:" + mEntry.Phone),       R.drawable.sym_action_call, Contacts.KIND_PHONE );
            BuildSectionItem( mPhoneEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemMobile),  mEntry.MobilePhone, Intent.ACTION_CALL,     Uri.parse("tel:" + mEntry.MobilePhone), R.drawable.sym_action_call, Contacts.KIND_PHONE );
            BuildSectionItem( mPhoneEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemHome),    mEntry.HomePhone,  Intent.ACTION_CALL,     Uri.parse("tel:" + mEntry.HomePhone),   R.drawable.sym_action_call, Contacts.KIND_PHONE );

            // Uri.fromParts throws on a null scheme-specific part and runs before BuildSectionItem
            // can check the value, so null numbers are filtered here.
            if( mEntry.Phone         != null ) BuildSectionItem( mSmsEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemWork),   mEntry.Phone,      Intent.ACTION_SENDTO,   Uri.fromParts("sms", mEntry.Phone, null),       R.drawable.sym_action_sms, Contacts.KIND_PHONE );
            if( mEntry.MobilePhone   != null ) BuildSectionItem( mSmsEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemMobile), mEntry.MobilePhone, Intent.ACTION_SENDTO,   Uri.fromParts("sms", mEntry.MobilePhone, null), R.drawable.sym_action_sms, Contacts.KIND_PHONE );
            if( mEntry.HomePhone     != null ) BuildSectionItem( mSmsEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemHome),   mEntry.HomePhone,  Intent.ACTION_SENDTO,   Uri.fromParts("sms", mEntry.HomePhone, null),   R.drawable.sym_action_sms, Contacts.KIND_PHONE );

            if( mEntry.EmailAddress != null )BuildSectionItem( mEmailEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemEmail), mEntry.EmailAddress,  Intent.ACTION_SENDTO, Uri.fromParts("mailto", mEntry.EmailAddress, null ), R.drawable.sym_action_email, Contacts.KIND_EMAIL );

            {
                // Joins company, title and office with newlines into one organization row; for
                // example company "C", no title and office "B2" give "C\nB2".
                String sWork = "";
                if (mEntry.Company != null && mEntry.Company.length() > 0) {
                    sWork += mEntry.Company;
                }

                if (mEntry.Title != null && mEntry.Title.length() > 0) {
                    if (sWork.length() > 0) {
                        sWork += "\n";
                    }
                    sWork += mEntry.Title;
                }

                if (mEntry.Office != null && mEntry.Office.length() > 0) {
                    if (sWork.length() > 0) {
                        sWork += "\n";
                    }
                    sWork += mEntry.Office;
                }

                if (sWork.length() > 0) {
                    // No action or URI is passed, so the item gets no intent; its kind is
                    // KIND_PHONE, and the context menu adds nothing for a phone entry without an
                    // intent. It shows up to four lines because the section is
                    // mOrganizationEntries.
                    BuildSectionItem(mOrganizationEntries, getResources().getString(R.string.galdetailview_viewcontact_ItemWork), sWork, null, null, -1, Contacts.KIND_PHONE);
                }
            }
            // The adapter keeps this same mSections object, so it sees the lists filled above.
            if (mAdapter == null) {
                mAdapter = new ViewAdapter(this, mSections, true);
                setListAdapter(mAdapter);
            } else {
                mAdapter.setSections( mSections, true );
            }
        }
    }

    /**
     * Flattens the section lists into list positions. Each section contributes all its entries,
     * separator included, unless it holds only its separator, in which case it is skipped whole.
     */
    private static final class ViewAdapter extends BaseAdapter {
        /**
         * View holder kept in each item row's tag; entry records what was last bound so getView
         * can judge whether the row may be reused.
         */
        static class ViewCache {
            public TextView label;
            public TextView data;
            public TextView data2;
            ViewEntry entry;
        }

        protected Context mContext;
        protected ArrayList<ArrayList<ViewEntry>> mSections;
        /**
         * Whether single-entry sections are skipped; every caller in this file passes true.
         */
        protected boolean mSeparators;
        protected LayoutInflater mInflater;

        ViewAdapter( Context context, ArrayList<ArrayList<ViewEntry>> sections, boolean separators) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mSections = sections;

            mSeparators = separators;
        }

        /**
         * Walks sections in order, subtracting each counted section's size from position until it
         * falls inside one, and returns null past the end. Example: calls holds a separator and 2
         * numbers (3), texts likewise (3), email only its separator (1). Position 0 is the calls
         * separator, 3 the texts separator, 5 the second text item, and 6 gives null when every
         * later section is empty.
         */
        public final static ViewEntry getEntry( ArrayList<ArrayList<ViewEntry>> sections, int position, boolean separators )
        {
            int numSections = sections.size();
            for (int i = 0; i < numSections; i++) {
                ArrayList<ViewEntry> section = sections.get(i);

                int sectionSize = section.size();
                // A section of size 1 holds only its separator, so it is hidden; countEntries uses
                // the same test, so getCount and positions agree.
                if (separators && (sectionSize == 1)) {
                    continue;
                }

                if (position < section.size() ) {
                    return section.get(position);
                }

                position -= section.size();
            }

            return null;
        }

        /**
         * Separator rows are inflated fresh each time and returned without a tag. For item rows, a
         * convertView is reused only when its cached entry matches the new one in organization
         * kind and in isLabelOnly; a separator passed back as convertView has no tag and is never
         * reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewCache views;

            ViewEntry entry = getEntry( mSections, position, true );
            if (entry == null) {
                return null;
            }

            if (entry.kind == ViewEntry.KIND_SEPARATOR) {
                TextView separator = (TextView) mInflater.inflate(R.layout.list_separator, parent, false);
                separator.setText(entry.data);

                return separator;
            }

            v = null;
            if (convertView != null) {
                views = (ViewCache) convertView.getTag();
                if (views != null) {
                    ViewEntry origEntry = views.entry;
                    if (origEntry != null) {
                        // Organization rows and other rows are not swapped into each other's
                        // views.
                        if (entry.kind == Contacts.KIND_ORGANIZATION &&
                                origEntry.kind != Contacts.KIND_ORGANIZATION) {
                            v = null;
                        } else if (entry.kind != Contacts.KIND_ORGANIZATION &&
                                origEntry.kind == Contacts.KIND_ORGANIZATION) {
                            v = null;
                        } else if (entry.isLabelOnly != origEntry.isLabelOnly) {
                            v = null;
                        } else {
                            v = convertView;
                        }
                    }
                }
            }

            if (v == null) {
                if (entry.kind == Contacts.KIND_ORGANIZATION) {
                } else if (entry.isLabelOnly) {
                    v = mInflater.inflate(R.layout.view_contact_entry_only_label, parent, false);
                } else {
                    v = mInflater.inflate(R.layout.view_contact_entry, parent, false);
                }

                views = new ViewCache();
                views.label = (TextView) v.findViewById(R.id.label);
                views.data = (TextView) v.findViewById(R.id.data);
                if (views.data != null) {
                    // Gap in pixels between the data text and its compound icons.
                    views.data.setCompoundDrawablePadding(3);
                }
            } else {
                views = (ViewCache) v.getTag();
            }
            // The tag is set on every pass so a new or reused view records the entry now bound;
            // bindView reads the holder back from this tag.
            views.entry = entry;
            v.setTag(views);
            bindView(v, entry);

            return v;
        }

        /**
         * Copies an entry into the holder's views; data may be absent from the layout, so its text
         * and icons are set only when it exists.
         */
        protected void bindView(View view, ViewEntry entry) {
            Resources resources = mContext.getResources();
            final ViewCache views = (ViewCache) view.getTag();

            final TextView label = views.label;
            setMaxLines(label, entry.maxLabelLines);
            label.setText(entry.label);

            final TextView data = views.data;
            if (data != null) {
                data.setText(entry.data);
                setMaxLines(data, entry.maxLines);
            }

            Drawable primary = null;
            // primaryIcon wins over presenceIcon; both stay -1 for entries built in this activity,
            // so only the action icon appears.
            if (entry.primaryIcon != -1) {
                primary = resources.getDrawable(entry.primaryIcon);
            } else if (entry.presenceIcon != -1) {
                primary = resources.getDrawable(entry.presenceIcon);
            }

            Drawable secondary = null;
            if (entry.actionIcon != -1) {
                secondary = resources.getDrawable(entry.actionIcon);
            }

            if (data != null) {
                data.setCompoundDrawablesWithIntrinsicBounds(primary, null, secondary, null);
            }

            if (entry.kind == Contacts.KIND_ORGANIZATION) {
                views.data2.setText(entry.data2);
            }
        }

        /**
         * maxLines 1 means one line cut with an ellipsis at the end; any other value allows
         * wrapping up to that many lines with no ellipsis, as for the four-line organization item.
         */
        private void setMaxLines(TextView textView, int maxLines) {
            if (maxLines == 1) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                textView.setSingleLine(false);
                textView.setMaxLines(maxLines);
                textView.setEllipsize(null);
            }
        }


        /**
         * Positions count separators too, so getItem can return a separator entry.
         */
        public final Object getItem(int position) {
            return getEntry(mSections, position, mSeparators);
        }

        /**
         * Item rows report id 1 and separators 0 (see BuildSectionItem); -1 for a position past
         * the end.
         */
        public final long getItemId(int position) {
            ViewEntry entry = getEntry(mSections, position, mSeparators);
            return entry != null ? entry.id : -1;
        }

        public final int getCount() {
            return countEntries(mSections, mSeparators);
        }

        /**
         * Sums section sizes, skipping single-entry sections when separators is true. Example:
         * sections of sizes 3, 3, 1, 1, 1, 2, 1 give 3 + 3 + 2 = 8.
         */
        public static int countEntries(ArrayList<ArrayList<ViewEntry>> sections, boolean separators) {
            int count = 0;
            int numSections = sections.size();
            for (int i = 0; i < numSections; i++) {
                ArrayList<ViewEntry> section = sections.get(i);

                int sectionSize = section.size();
                if (separators && (sectionSize == 1)) {
                    continue;
                }

                count += sections.get(i).size();
            }

            return count;
        }

        /**
         * Replaces the sections and has the list view ask again for counts and rows.
         */
        public final void setSections(ArrayList<ArrayList<ViewEntry>> sections, boolean separators) {
            mSections = sections;
            mSeparators = separators;

            notifyDataSetChanged();
        }
    }

    /**
     * Builds a context menu for the long-pressed row. Email items offer send email; call items,
     * which carry both intents, offer call and text; text items, with only the main intent, offer
     * text. Separators and other kinds get no items, and each menu item launches its intent when
     * chosen.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menuInfo of another type is logged and the menu stays empty.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            android.util.Log.e(TAG, "bad menuInfo", e);
            return;
        }

        if (info == null) {
            android.util.Log.e(TAG, "bad menuInfo");
            return;
        }

        // info.position counts separators, like the adapter, so it maps through the same getEntry
        // call.
        ViewEntry entry = ViewAdapter.getEntry(mSections, info.position, true);
        if (entry == null) {
            return;
        }

        switch (entry.kind) {

            case Contacts.KIND_EMAIL: {
                menu.add(0, 0, 0, R.string.menu_galdetail_SendEmail).setIntent(entry.intent);
                break;
            }

            case Contacts.KIND_PHONE: {
                if( entry.intent != null && entry.auxIntent != null ) {
                    menu.add(0, 0, 0, R.string.menu_galdetail_Call).setIntent(entry.intent);
                    menu.add(0, 0, 0, R.string.menu_galdetail_SendSMS).setIntent(entry.auxIntent);
                } else if( entry.intent != null ) {
                    menu.add(0, 0, 0, R.string.menu_galdetail_SendSMS).setIntent(entry.intent);
                }
                break;
            }
        }
    }

    /**
     * Puts one separator entry, with its heading text in data, into each of the seven sections.
     * onCreate calls this before adding items, so each separator sits at index 0; a second call
     * would give every section size 2 and show it even with no items.
     */
    private void buildSeparators() {
        ViewEntry entry;

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorCallNumber);
        mPhoneEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorSendSmsMms);
        mSmsEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorSendEmail);
        mEmailEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorSendIm);
        mImEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorMapAddress);
        mPostalEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorOrganizations);
        mOrganizationEntries.add(entry);

        entry = new ViewEntry();
        entry.kind = ViewEntry.KIND_SEPARATOR;
        entry.data = getString(R.string.listSeparatorOtherInformation);
        mOtherEntries.add(entry);
    }

}
