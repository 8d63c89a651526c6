/*
 * Runs a company-directory search screen. A typed query goes to EasEngineApi.Search as a
 * SearchParam sized to 49 results, or to the total from a "more" row. GalEventHandler receives the
 * session events, copies each GalProperties into a GalEntry and posts a Bundle to mHandler, which
 * rebuilds the list through GalListAdapter. mGALState and mCurrentSessionId are shared by the
 * button, back key, click listeners and handler, and decide whether a press cancels, searches or
 * asks for more. In picker mode a click returns Name and Email to the caller; otherwise it opens a
 * detail view, passing along the static lastGalResult so a relaunch can replay it.
 */
package com.motorola.GAL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.calendar.R;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.engineapi.CancelSessionParam;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.SearchParam;
import com.motorola.motosync.engine.protocol.search.GalProperties;
import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;
import com.motorola.motosync.service.GalEntry;

import java.util.ArrayList;

/**
 * This class represents an activity which provides GAL (Global Address List)
 * functionality.
 */
public class GalActivity extends Activity {
    /**
     * Log TAG
     */
    private static final String TAG = "GalActivity";

    /**
     * Set in onStart and cleared in onDestroy, so destroyInstance reaches the most recently
     * started instance that is still alive.
     */
    private static Activity lastInstance = null;

    /**
     * The last result Bundle built by GalEventHandler, failures included. It is static so it
     * outlives the instance; the non-picker click path sends it as "last_gal_result", and onCreate
     * replays such a bundle.
     */
    private static Bundle lastGalResult = null;

    /**
     * Does nothing when no instance is registered. It does not clear lastInstance itself; that
     * happens in onDestroy once finish takes effect.
     */
    public static void destroyInstance(){
        if(lastInstance != null) {
           lastInstance.finish();
        }
    }          
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is destroyed late from unregistering a
        // newer one that has already started.
        if (lastInstance == this) lastInstance = null;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registering on every start, not only in onCreate, makes an instance that returns to the
        // foreground the target of destroyInstance again.
        lastInstance = this;
    }
    
    /**
     * Internal Class to wrap the GalEntry
     */
    private final class GalListAdapter extends BaseAdapter
    {
        /**
         * One list row. mType takes the ITEM_TYPE_* values of the outer class. Only "more" rows
         * carry a query string and total, and the click listener reads them to run the follow-up
         * search.
         */
        public class GalEntryWrapper
        {
            int mType =0;//0 for data, 1 for not found, 2 for search more
            GalEntry mEntry =null;
            String mGetMoreQueryString =null;
            int mGetMoreTotal =0;

            /**
             * Orders null before any string and treats two nulls as equal. Otherwise it uses
             * String.compareTo. For example ("a", null) gives 1, (null, "a") gives -1, and (null,
             * null) gives 0.
             */
            private int compareStringWithNullCheck(String a, String b)
            {
                int retval =0;
                if(a!=null&&b==null)
                {
                    retval =1;
                }
                else
                {
                    if(a==null&&b!=null)
                    {
                        retval =-1;
                    }
                    else
                    {
                        if(a!=null&&b!=null)
                            retval =a.compareTo(b);
                    }
                }
                return retval;
            }
            /**
             * mEntry must be set. Only a result of 0 matters to checkExisting: the addresses are
             * equal, or both are null.
             */
            public int compare(GalEntry theEntry)
            {
                //entries are compared by e-mail address only
                return compareStringWithNullCheck(theEntry.EmailAddress, mEntry.EmailAddress);
            }
            /**
             * Falls back in this order: a non-empty DisplayName; then first and last name joined
             * by two spaces; then the first non-empty of EmailAddress, Phone, MobilePhone and
             * HomePhone; then "". For example, with no DisplayName, FirstName "Ann" and LastName
             * "Lee", the label is "Ann  Lee". With neither name and only MobilePhone "200", the
             * label is "200".
             */
            public String getDisplayLabel()
            {
                String retVal;
                if(mEntry.DisplayName!=null&&mEntry.DisplayName.length()>0)            
                {
                    retVal =mEntry.DisplayName;
                }
                else
                {
                    // This branch is taken when at least one name is non-empty. Each name is then
                    // added only if it is non-null.
                    if((mEntry.FirstName!=null&&mEntry.FirstName.length()>0) || (mEntry.LastName!=null&&mEntry.LastName.length()>0))
                    {
                        retVal ="";
                        if(mEntry.FirstName!=null)
                        {
                            retVal +=mEntry.FirstName;
                        }
                        if(mEntry.LastName!=null)
                        {
                            // The separator is added only when a first name was added before it.
                            if(mEntry.FirstName!=null)
                            {
                                retVal +="  ";
                            }
                            retVal +=mEntry.LastName;                       
                        }
                    }
                    else
                    {
                        if(mEntry.EmailAddress!=null&&mEntry.EmailAddress.length()>0)                
                            retVal =mEntry.EmailAddress;
                        else
                            if(mEntry.Phone!=null&&mEntry.Phone.length()>0)                
                                retVal =mEntry.Phone;
                            else
                                if(mEntry.MobilePhone!=null&&mEntry.MobilePhone.length()>0)                
                                    retVal =mEntry.MobilePhone;
                                else
                                    if(mEntry.HomePhone!=null&&mEntry.HomePhone.length()>0)                
                                        retVal =mEntry.HomePhone;
                                    else
                                        retVal ="";
                    }           
                } 
                return retVal;
            }
            
        }
        //my mEntry list
        public ArrayList<GalEntryWrapper> m_Items;        
        
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * The row layout used for data rows, chosen in onCreate by picker mode. Not-found and
         * "more" rows always use contacts_list_item.
         */
        private int mLayout;
        
        //random access
        public Object getItem(int position) 
        {        
            return m_Items.get(position);
        } 
        public long getItemId(int position) 
        { 
            // The id is just the position, so ids are not stable once the list is cleared or rows
            // are removed.
            return position; 
        }
        //get all entries    
        public int getCount() 
        {
            return m_Items.size();
        }    
        public GalListAdapter(Context context, int layout) 
        {
            mContext = context;
            mLayout = layout;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
            m_Items = new ArrayList<GalEntryWrapper>();
        }
    
        /**
         * Leaves mType at 0, which is ITEM_TYPE_DATA. Each call notifies the list, so adding n
         * results triggers n refreshes.
         */
        public void add(GalEntry item) 
        {
            GalEntryWrapper wrapper =new GalEntryWrapper();
            wrapper.mEntry =item;
            m_Items.add(wrapper);
            notifyDataSetChanged();
        }
    
        public void add(GalEntry item, int nType) 
        {
            add(item, nType, null, 0);
        }

        /**
         * The only way to set the query string and total that a "more" row needs when it is
         * clicked.
         */
        public void add(GalEntry item, int nType, String sGetMoreQuery, int getMoreTotal) 
        {
            GalEntryWrapper wrapper =new GalEntryWrapper();
            wrapper.mEntry =item;
            wrapper.mType =nType;
            wrapper.mGetMoreQueryString =sGetMoreQuery;
            wrapper.mGetMoreTotal =getMoreTotal;
            m_Items.add(wrapper);
            notifyDataSetChanged();
        }
        
        /**
         * Linear scan that returns the index of the first row whose email equals the new entry's,
         * with two null emails counting as a match, or -1 if there is none. mHandler uses it only
         * to skip duplicates when merging a "more" result.
         */
        public int checkExisting(GalEntry newItem) 
        {
            int i=0;
            int retval =-1;
            int count =m_Items.size();
            for(;i<count;i++)
            {
                GalEntryWrapper wrapper =m_Items.get(i);
                if(wrapper.compare(newItem) ==0)
                {
                    return i;
                }
            }
            return retval;
        }
        
        public void clear()
        {
            m_Items.clear();
            notifyDataSetChanged();
        }
        
        /**
         * Inflates a fresh view on every call instead of reusing convertView. Synthetic rows use
         * the fuller contacts_list_item so that they get the label and number views even when data
         * rows use the name-only layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view;
            
            // An out-of-range position gets an empty row in the data layout rather than an
            // exception.
            if(position<0 ||position>=m_Items.size())
                return mInflater.inflate(mLayout, parent, false);
            
            GalEntryWrapper wrapper =m_Items.get(position);
            GalEntry entry =m_Items.get(position).mEntry;
            if(wrapper.mType ==ITEM_TYPE_NOT_FOUND)
            {
                view = mInflater.inflate(R.layout.contacts_list_item, parent, false);
            }
            else if(wrapper.mType ==ITEM_TYPE_QUERY_MORE)
            {
                view = mInflater.inflate(R.layout.contacts_list_item, parent, false);
            }
            else
            {
                view = mInflater.inflate(mLayout, parent, false);
            }

            if(position<=-1)
                return view;
            if(position<m_Items.size())
            {                
                // Set the name.
                TextView viewitem = (TextView) view.findViewById(R.id.name);
                // The label comes from getDisplayLabel, so entries without a display name still
                // show some text.
                viewitem.setText(wrapper.getDisplayLabel());  
                
                // Bind the label
                TextView viewitem1 = (TextView) view.findViewById(R.id.label);
                // The label and number views are bound only when the row layout in use contains
                // them.
                if(viewitem1!=null)
                {
                    if(wrapper.mType ==ITEM_TYPE_NOT_FOUND)//empty entry
                    {
                        // Not-found and "more" rows share this subtitle. For these rows mHandler
                        // stores the query text in EmailAddress, so the number field below shows
                        // the query being described.
                        viewitem1.setText(R.string.gallist_item_SubTitle_For);
                    }
                    else if(wrapper.mType ==ITEM_TYPE_QUERY_MORE)//search more
                    {
                        viewitem1.setText(R.string.gallist_item_SubTitle_For);
                    }
                    else
                    {
                        viewitem1.setText(R.string.gallist_item_SubTitle_Email);
                    }
                }
                
                // Set the number
                TextView viewitem2 = (TextView) view.findViewById(R.id.number);
                if(viewitem2!=null)
                    viewitem2.setText(entry.EmailAddress);
            }
            return view;
        }    
    }
    
    /** State of GAL services */
    private int mGALState = 0;
    /**
     * Transitions in this class: IDLE becomes QUERY in requestGAL. QUERY becomes
     * QUERY_MORE_WAIT_CLICK when a result reports more than mRequestTotal. A click on the "more"
     * row sets QUERY_MORE_CLICKED. Each handled result, and each cancel, returns to IDLE unless a
     * "more" row is waiting.
     */
    private static final int GAL_STATE_IDLE = 0;
    private static final int GAL_STATE_QUERY = 1;
    private static final int GAL_STATE_ERROR = 2;
    private static final int GAL_STATE_QUERY_MORE_WAIT_CLICK = 3;
    public static final int GAL_STATE_QUERY_MORE_CLICKED = 4;
    /**
     * -1 means no search is outstanding. requestGAL sets it from the SearchParam, and cancelGAL
     * and mHandler reset it. The back key and cancelGAL act only while it is set.
     */
    private long mCurrentSessionId = -1;

    /**
     * Pixel widths returned by getQueryInputWidth for upright and rotated screens.
     */
    private static final int QueryInputTextWidth_Port = 480;
    private static final int QueryInputTextWidth_Land = 800;
    
    public static final int ITEM_TYPE_DATA = 0;
    public static final int ITEM_TYPE_NOT_FOUND = 1;
    public static final int ITEM_TYPE_QUERY_MORE = 2;
    
    /**
     * Size of a normal search. A result whose TotalAvailable exceeds it gets a "more" row. For
     * example, a total of 120 adds a row that asks for 120 when clicked, while a total of exactly
     * 49 adds none.
     */
    private static final int mRequestTotal = 49;
    /**
     * -1 means use mRequestTotal. Otherwise it holds the total that the next follow-up search
     * should request.
     */
    private int mGetMoreTotal = -1;
    
    /**
     * The interface component - list adapter.
     */
    private GalListAdapter mAdapter;
    /**
     * The EasEngineApi instance.
     */
    private EasEngineApi easEngineApi = null;

    /**
     * Set from the intent action in onCreate. It chooses both the row layout and what a click
     * does.
     */
    private boolean mPickerMode = false;
    
    /**
     * Set when a non-blank prefilled string arrives in picker mode. onResume consumes it once to
     * start the search.
     */
    private boolean mNeedRequestAfterBind = false;
    private boolean mServiceBind =false;
    
    /**
     * Only ROTATION_0 counts as portrait. For example, ROTATION_90 or ROTATION_270 gives 800 and
     * ROTATION_0 gives 480.
     */
    private int getQueryInputWidth()
    {
        int orient = getWindow().getWindowManager().getDefaultDisplay().getOrientation();
        Log.e(TAG, "Orientation="+orient);
        return ((orient == Surface.ROTATION_0) ? QueryInputTextWidth_Port :QueryInputTextWidth_Land);
    }
    
    private static final int DIALOG_GAL_ERROR = 100;
    
    /**
     * Only DIALOG_GAL_ERROR is built here, and mHandler shows it when a search reports failure.
     * Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_GAL_ERROR:
            dialog = new AlertDialog.Builder(GalActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.gallist_customtitle1_CompanyDirectory)
                .setMessage(R.string.gal_error_message)
                .setPositiveButton(R.string.gal_error_messageBtnOK, new DialogInterface.OnClickListener() {
                    // Empty because an AlertDialog button already dismisses its dialog. No extra
                    // action is taken on OK.
                    public void onClick(DialogInterface dialog, int whichButton) {                       
                    }
                })                
                .create();
            return dialog;
        }
        return null;
    }
    /**
     * Overrides method to Init objects of this class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws. The
        // custom title layout is installed only after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.gal_query);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_1);
        
        Intent intent =getIntent();
        mNeedRequestAfterBind =false;
        // These extras match the ones the non-picker click path puts on its VIEW intent, so a
        // relaunch can restore the query text and the previous list.
        Bundle previousGalResult =intent.getBundleExtra("last_gal_result");
        String lastQueryString =intent.getStringExtra("last_query_string");
        //set last query string
        if(lastQueryString!=null)
        {
            TextView queryString = (TextView) findViewById(R.id.edit);
            queryString.setText(lastQueryString);
        }
        if(previousGalResult!=null)
        {
            // Replays the saved result through the same path as a live one. The state is set to
            // QUERY first, so the handler replaces the list and re-adds a "more" row if the saved
            // total exceeds 49. The message is handled only after onCreate returns, by which time
            // mAdapter exists.
            Message msg =new Message();
            msg.obj = null;
            msg.setData(previousGalResult);
            mGALState =GAL_STATE_QUERY;
            mHandler.sendMessage(msg);
        }
        
        String action =intent.getAction();
        if(action!=null)
        {
            // Only these two actions are recognised. Any other action, or none, leaves picker mode
            // off.
            if(action.compareTo("com.motorola.gal.intent.action.QUERY")==0)
            {
                mPickerMode =true;
            }
            else
            if(action.compareTo("com.motorola.gal.intent.action.MAIN")==0)
            {
                mPickerMode =false;
            }
        }

        Button btn = (Button) findViewById(R.id.btuquery);
        btn.setOnClickListener(mQueryListener);
        
        ProgressBar prog =(ProgressBar)findViewById(android.R.attr.theme);
        prog.setVisibility(View.INVISIBLE);
        
        AutoMergeTextView view = (AutoMergeTextView) findViewById(R.id.edit);
        //created my adapter
        if(mPickerMode)
            mAdapter = new GalListAdapter(this, R.layout.contacts_list_item);
        else
            mAdapter = new GalListAdapter(this, R.layout.contacts_list_item_nameonly);
        
        // Create ListView
        ListView lv = (ListView) findViewById(R.id.list);
        
        // Bind Adapter
        lv.setAdapter(mAdapter);

        lv.setOnItemSelectedListener(mListItemSelectedListener);

        lv.setOnItemClickListener(mListItemClickListener);

        lv.setOnCreateContextMenuListener(mListItemCreateCtxMenuListener);

        // All searches and cancels in this class go through this shared engine instance.
        // requestGAL does nothing while it is null.
        easEngineApi = EasEngineApi.GetInstance();

        // A blank prefill is ignored: for example, "  " trims to an empty string. A non-blank
        // prefill is shown in the edit field, and the search is deferred to onResume.
        if (mPickerMode) {
            Log.e(TAG, "Checking PRE_POPULATED_SEARCH_STRING");
            CharSequence sPrepopulateSearch = intent.getCharSequenceExtra("PRE_POPULATED_SEARCH_STRING");
            if ((sPrepopulateSearch != null)
                    && (sPrepopulateSearch.toString() != null)
                    && (sPrepopulateSearch.toString().trim().length() > 0)) {
                TextView queryString = (TextView) findViewById(R.id.edit);
                queryString.setText(sPrepopulateSearch);
                mNeedRequestAfterBind = true;
            }
        }   
    }
    
    @Override
    protected void onResume() {  
        super.onResume();
        // The flag is cleared before the request so that later resumes do not search again.
        if (mNeedRequestAfterBind) {
            mNeedRequestAfterBind = false;
            requestGAL();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // While a search is outstanding, the first back press cancels it and is consumed. Once
            // the state is idle, the next press falls through to the default behaviour.
            if ((mGALState == GAL_STATE_QUERY) || (mGALState == GAL_STATE_QUERY_MORE_CLICKED)) {
                if(mCurrentSessionId != -1) {
                    cancelGAL();
                    return true;
                }
                
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }   

    /**
     * Acts only while a query or a "more" query is outstanding with a known session id. The cancel
     * request's exceptions are logged and swallowed. The state, session id and list are reset
     * whether or not the cancel call succeeded, so the screen is left empty and idle.
     */
    private void cancelGAL() {
        if ((mGALState == GAL_STATE_QUERY) || (mGALState == GAL_STATE_QUERY_MORE_CLICKED)) {
            if(mCurrentSessionId != -1) {
                // The session id is narrowed to int for CancelSessionParam.
                int iSessionId = (int)mCurrentSessionId;
                try {
                    Log.e(TAG, "Send cancel GAL query request to EAS service, session id=" + iSessionId);

                    CancelSessionParam cancelSessionParam = new CancelSessionParam(iSessionId);
                    easEngineApi.LaunchCancelSession(cancelSessionParam);

                    Log.e(TAG, "Cancel GAL query returned from EAS service, session id=" + iSessionId);
                } catch(Exception e) {
                    Log.e(TAG, "Cancel GAL query failed, session id=" + iSessionId);
                    e.printStackTrace();
                }
                    
                mGALState = GAL_STATE_IDLE;
                mCurrentSessionId = -1;
                mAdapter.clear();
            }
        }
    }
    /**
     * One button serves three purposes. When idle it searches. While a "more" row waits, it drops
     * that row and the stored total and runs a normal search with the current text. During a
     * search, when requestGAL has labelled it cancel, it cancels.
     */
    private View.OnClickListener mQueryListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mGALState == GAL_STATE_IDLE) {
                  requestGAL();
                } else if(mGALState == GAL_STATE_QUERY_MORE_WAIT_CLICK) {
                    mGALState = GAL_STATE_IDLE;
                    mGetMoreTotal = -1;
                    // Only the last row is checked because mHandler always appends the "more" row
                    // after all the results.
                    if (mAdapter.m_Items.size() > 0) {
                        GalListAdapter.GalEntryWrapper wrapper = mAdapter.m_Items.get(mAdapter.m_Items.size() - 1);
                        if((wrapper != null) && (wrapper.mType == GalActivity.ITEM_TYPE_QUERY_MORE)) {
                            mAdapter.m_Items.remove(mAdapter.m_Items.size() - 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    requestGAL();
                } else {
                  cancelGAL();
                }
            }
    };

    private AdapterView.OnItemSelectedListener mListItemSelectedListener = 
        new AdapterView.OnItemSelectedListener() 
    {
        @Override
        public void onItemSelected(AdapterView parent, View v, int position, long id)         
        {
        }

        @Override
        public void onNothingSelected(AdapterView parent)         
        {
        }
    };
    /**
     * Builds the long-press menu for a row: view details, at most one call item, an SMS item and
     * add to contacts. Calls prefer work, then mobile, then home, while SMS prefers mobile, then
     * work, then home. For example, with Phone "100" and MobilePhone "200", the call item dials
     * 100 and the SMS item goes to 200.
     */
    private View.OnCreateContextMenuListener mListItemCreateCtxMenuListener = 
        new View.OnCreateContextMenuListener() 
        {

            /* (non-Jsdoc)
             * @see android.view.View.OnCreateContextMenuListener
             * #onCreateContextMenu(android.view.ContextMenu, android.view.View, 
             * android.view.ContextMenu.ContextMenuInfo)
             */
            public void onCreateContextMenu(
                ContextMenu menu
                ,View v
                ,ContextMenu.ContextMenuInfo menuInfo) 
            {
                
                AdapterView.AdapterContextMenuInfo info;
                try 
                {
                    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                } 
                catch (ClassCastException e) 
                {
                    Log.e(TAG, "bad menuInfo", e);
                    return;
                }

                if (info == null) 
                {
                    Log.e(TAG, "bad menuInfo");
                    return;
                }                
                
                //the position information, very essentail
                int position =info.position;                
                // The list has no header rows, so the adapter position indexes m_Items directly.
                GalEntry entry =mAdapter.m_Items.get(position).mEntry;          
                
                if (entry == null)
                    return;
                // All items share group, id and order 0 and are told apart only by the intent
                // attached to each. Selecting an item starts its intent, because no context item
                // callback is overridden.
                Intent viewIntent =new Intent("com.motorola.gal.intent.action.VIEW");
                viewIntent.putExtra("com.motorola.gal.galentry", entry);
                menu.add(0, 0, 0, R.string.menu_gallist_ViewDetail).setIntent(viewIntent);
                
                boolean bWorkShown =false;
                if(entry.Phone!=null&&entry.Phone.length()>0)
                {
                    // ACTION_CALL dials at once rather than opening the dialer, and it needs the
                    // call permission.
                    menu.add(0, 0, 0, R.string.menu_gallist_CallWork).setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entry.Phone)));
                    bWorkShown =true;
                }
                
                boolean bMobileShown =false;
                if(bWorkShown ==false&&entry.MobilePhone!=null&&entry.MobilePhone.length()>0)
                {
                    menu.add(0, 0, 0, R.string.menu_gallist_CallMobile).setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entry.MobilePhone)));                    
                    bMobileShown =true;
                }
                if(bWorkShown ==false&&bMobileShown ==false&&entry.HomePhone!=null&&entry.HomePhone.length()>0)
                {
                    menu.add(0, 0, 0, R.string.menu_gallist_CallHome).setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entry.HomePhone)));
                }
                
                String sSMSNumber =entry.MobilePhone;
                if(sSMSNumber ==null||sSMSNumber.length() ==0)
                    sSMSNumber =entry.Phone;
                if(sSMSNumber ==null||sSMSNumber.length() ==0)
                    sSMSNumber =entry.HomePhone;
                if(sSMSNumber !=null&&sSMSNumber.length() > 0)
                {
                    menu.add(0, 0, 0, R.string.menu_gallist_SendSMS).setIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", sSMSNumber, null)));
                }
                
                Intent intentAdd =new Intent("com.motorola.gal.intent.action.ADDTOCONTACT");
                intentAdd.putExtra("com.motorola.gal.galentry", entry);
                menu.add(0, 0, 0, R.string.menu_gallist_AddToContact).setIntent(intentAdd);
            }
    };

    /**
     * In picker mode a data row returns its DisplayName and EmailAddress as RESULT_OK and
     * finishes. Otherwise a data row opens the detail view. In both modes a "more" row relabels
     * itself, restores its stored query and total, and starts the follow-up search in place.
     */
    private AdapterView.OnItemClickListener mListItemClickListener
            = new AdapterView.OnItemClickListener() {
                    
        public void onItemClick(AdapterView parent,View v,int position,long id) 
        {
            if (position < 0)
                return;
        if (mPickerMode) {
            if (position > -1) {
                GalListAdapter.GalEntryWrapper wrapper = mAdapter.m_Items.get(position);                
                GalEntry entry = wrapper.mEntry;
                Intent result = new Intent();
                if (wrapper.mType == ITEM_TYPE_NOT_FOUND) {
                    result.putExtra("Name", "");
                    result.putExtra("Email", "");
                }
                else if(wrapper.mType == ITEM_TYPE_QUERY_MORE) {
                    // The row shows a "requesting more" label until the result arrives. mHandler
                    // then removes this row because the state is QUERY_MORE_CLICKED.
                    wrapper.mEntry.DisplayName = GalActivity.this.getString(R.string.gallist_item_SubTitle_RequestMoreMatches);
                    TextView viewitem = (TextView) v.findViewById(R.id.name);
                    viewitem.setText(wrapper.mEntry.DisplayName);                    
                    mGALState = GAL_STATE_QUERY_MORE_CLICKED;
                    // Only a positive stored total replaces mGetMoreTotal. The follow-up search
                    // then asks for all available results, for example 120 instead of 49.
                    if(wrapper.mGetMoreTotal > 0) {
                        mGetMoreTotal = wrapper.mGetMoreTotal;
                    }
                    
                    AutoMergeTextView queryString = (AutoMergeTextView) findViewById(R.id.edit);
                    // The ignore flag is set only around this programmatic setText, so typing by
                    // the user is handled normally.
                    queryString.setIgnoreTextChange(true);
                    queryString.setText(wrapper.mGetMoreQueryString);
                    queryString.setIgnoreTextChange(false);
                    
                                        
                    // The earlier result has already reset the session id, so the cancelGAL inside
                    // requestGAL does nothing. The list is kept, and the QUERY_MORE_CLICKED state
                    // survives into the search.
                    requestGAL();
                    return;
                }
                else {
                    result.putExtra("Name", entry.DisplayName);
                    result.putExtra("Email", entry.EmailAddress);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }
        } //if (mPickerMode)
        else {
            if (position > -1) {
                GalListAdapter.GalEntryWrapper wrapper = mAdapter.m_Items.get(position);
                if(wrapper.mType == ITEM_TYPE_DATA)
                {
                    Intent viewIntent = new Intent("com.motorola.gal.intent.action.VIEW");
                    viewIntent.putExtra("com.motorola.gal.galentry", wrapper.mEntry);
                    // These three extras are the ones onCreate reads, so a relaunch from the
                    // detail screen can restore this list and query.
                    viewIntent.putExtra("last_gal_result", lastGalResult);
                    TextView queryString = (TextView) findViewById(R.id.edit);
                    String sText= queryString.getText().toString();
                    if(sText!=null)
                    {
                        viewIntent.putExtra("last_query_string", sText);
                    }
                    GalActivity.this.startActivity(viewIntent);

                } else if(wrapper.mType == ITEM_TYPE_QUERY_MORE) {
                    wrapper.mEntry.DisplayName = GalActivity.this.getString(R.string.gallist_item_SubTitle_RequestMoreMatches);
                    TextView viewitem = (TextView) v.findViewById(R.id.name);
                    viewitem.setText(wrapper.mEntry.DisplayName);                    
                    mGALState = GAL_STATE_QUERY_MORE_CLICKED;
                    if(wrapper.mGetMoreTotal > 0) {
                        mGetMoreTotal = wrapper.mGetMoreTotal;
                    }
                    
                    AutoMergeTextView queryString = (AutoMergeTextView) findViewById(R.id.edit);
                    queryString.setIgnoreTextChange(true);
                    queryString.setText(wrapper.mGetMoreQueryString);
                    queryString.setIgnoreTextChange(false);
                    
                                        
                    requestGAL();
                }
            }
        }
        }
    };

    /**
     * Runs on the thread that created the activity and is the only place that applies results. It
     * reads the "oo", "TotalAvailable" and "SuccessOrNot" keys, restores the idle look of the
     * button and edit field, rebuilds the list, updates the state and shows the error dialog on
     * failure.
     */
    final Handler mHandler =new Handler(){            
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            //remove the indicator first
            TextView title = (TextView) findViewById(R.id.title);
            title.setText("");
            // A normal result replaces the list. A "more" result keeps the existing rows, drops
            // only the trailing "more" row that was clicked, and then merges in the new entries.
            if (mGALState != GAL_STATE_QUERY_MORE_CLICKED) {
                mAdapter.clear();
            }
            else {
                mAdapter.m_Items.remove(mAdapter.m_Items.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
            
            //restore the button
            ProgressBar prog =(ProgressBar)findViewById(android.R.attr.theme);
            prog.setVisibility(View.INVISIBLE);
            Button btn = (Button) findViewById(R.id.btuquery);
            btn.setCompoundDrawablesWithIntrinsicBounds(GalActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_search), null, null, null);
            btn.setText(R.string.enter_button_text);
            TextView queryString = (TextView) findViewById(R.id.edit);
            queryString.setEnabled(true);

            ArrayList<GalEntry> GalResult;            
            int totalAvailable;
            boolean bSuccess;
            
            Bundle data =msg.getData();
            GalResult =data.getParcelableArrayList("oo");
            // Missing keys read as 0 and false, so a bundle without "SuccessOrNot" counts as a
            // failure.
            totalAvailable =data.getInt("TotalAvailable");
            bSuccess =data.getBoolean("SuccessOrNot");
            
            int nCount =0;
            if(GalResult!=null)
                nCount =GalResult.size();
            // An empty successful search shows a single not-found row that carries the query text.
            // An empty failed search adds no row; the dialog below reports it instead.
            if(nCount ==0&&bSuccess)
            {
                GalEntry entry =new GalEntry();
                entry.DisplayName =GalActivity.this.getString(R.string.gallist_item_SubTitle_NoResultAvailable);
                entry.EmailAddress =queryString.getText().toString();
                mAdapter.add(entry);
                mAdapter.m_Items.get(mAdapter.m_Items.size() - 1).mType =ITEM_TYPE_NOT_FOUND;
            }
            for(int i=0;i<nCount;i++)
            {
                GalEntry entry =new GalEntry();
                entry =GalResult.get(i);
                if(mGALState !=GAL_STATE_QUERY_MORE_CLICKED)
                    mAdapter.add(entry);         
                else { //avoiding duplicated GAL items
                    // Entries are matched by email against every row present, including those
                    // added earlier in this loop, so a follow-up search adds only new addresses.
                    if(mAdapter.checkExisting(entry) == -1) {
                        mAdapter.add(entry);
                    }
                }
            }
            
            // The "more" row is offered only after a normal search, never after a follow-up, so at
            // most one follow-up is suggested per query. For example, a total of 50 adds a row
            // carrying 50, and a total of 49 adds none.
            if(mGALState == GAL_STATE_QUERY && totalAvailable > mRequestTotal) {
                mGALState = GAL_STATE_QUERY_MORE_WAIT_CLICK;
                mGetMoreTotal = totalAvailable;
                
                GalEntry entry =new GalEntry();
                entry.DisplayName =GalActivity.this.getString(R.string.gallist_item_SubTitle_GeMoreMatches);
                entry.EmailAddress =queryString.getText().toString();
                mAdapter.add(entry, ITEM_TYPE_QUERY_MORE, queryString.getText().toString(), mGetMoreTotal);
            }
            
            mCurrentSessionId = -1;
            // Any state except a waiting "more" row returns to idle and drops the stored total. A
            // waiting row keeps the total for its click.
            if (GAL_STATE_QUERY_MORE_WAIT_CLICK != mGALState) {
                mGALState = GAL_STATE_IDLE;
                mGetMoreTotal = -1;
            }

            if(bSuccess == false) {
                // The dialog is shown after the list has been rebuilt, so rows from a partial
                // result stay visible behind it.
                GalActivity.this.showDialog(DIALOG_GAL_ERROR);
            }
        }
    };
    /**
     * Cancels any outstanding search, then starts a new one from the edit field's text. An empty
     * field just clears the list. Otherwise the field is locked, the button becomes cancel and a
     * searching indicator is shown. A SearchParam is sized to 49, or to the stored "more" total,
     * and its session id is kept for cancelling.
     */
    private void requestGAL() {
        if(null != easEngineApi) {
            cancelGAL();

            // On paths other than the button, this clears a "more" offer that was never taken, so
            // its stale total cannot size the new search.
            if(mGALState == GAL_STATE_QUERY_MORE_WAIT_CLICK) {
                mGALState = GAL_STATE_IDLE;
                mGetMoreTotal = -1;
            }
            
            //startRequesting indicator
            TextView queryString = (TextView) findViewById(R.id.edit);
            String sText= queryString.getText().toString();
            if(queryString != null && queryString.getText().length() != 0 && sText != null && sText.length() != 0) {
                queryString.setEnabled(false);
                
                // A follow-up search keeps QUERY_MORE_CLICKED so that mHandler merges its result
                // instead of replacing the list.
                if(mGALState != GAL_STATE_QUERY_MORE_CLICKED) {
                    mGALState = GAL_STATE_QUERY;
                }
                
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(GalActivity.this.getString(R.string.gallist_indicator_Searching));
                ProgressBar prog =(ProgressBar)findViewById(android.R.attr.theme);
                prog.setVisibility(View.VISIBLE);
                TextView view =(TextView)findViewById(R.id.title);
                
                Button btn = (Button) findViewById(R.id.btuquery);
                btn.setCompoundDrawablesWithIntrinsicBounds(GalActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
                btn.setText(R.string.enter_button_cancel_text);
                
                int nTotal = mRequestTotal;
                if(mGetMoreTotal != -1) {
                    nTotal = mGetMoreTotal;
                }
                
                //update it
                synchronized (this) {
                    if(sText != null) {                        
                        SearchParam searchParam =new SearchParam(sText, nTotal);
                        // The id is recorded before Search starts, so a back press or button press
                        // during the search can cancel this session.
                        mCurrentSessionId =searchParam.GetSessionID();
                        // Each search gets its own handler object, and each one posts to the same
                        // mHandler.
                        IEasEventHandler eventListner =new GalEventHandler();
                        searchParam.SetEventListner(eventListner);
                        easEngineApi.Search(searchParam);
                    }
                } 
            } else {
                mAdapter.clear();
            }
        }
    }

    private class GalItem {
        public String mName;
        public String mEmailAddr;                
    }
    
    /**
     * Receives the EAS session events of the GAL search and passes the results to mHandler.
     */
    private class GalEventHandler implements IEasEventHandler {
        public GalEventHandler() {           
        }
        
        /**
         * Passes every event to the shared AndroidEasEventHandler first, then extracts any GAL
         * result. Results reach the UI only through mHandler.sendMessage.
         */
        @Override      
        public void OnEvent(EasSessionEvent ev) {
            AndroidEasEventHandler.GetInstance().OnEvent(ev);   
            HandleGalEvent(ev);
        }

        /**
         * The session type and result are both decoded from m_eventType. Events of other session
         * types are ignored, and only success or failure outcomes post a message.
         */
        private void HandleGalEvent(EasSessionEvent ev) {
            int sessionId = ev.m_sessionId;
            int sessionType = EAS_SESSION_STATUS.getSessionType(ev.m_eventType);
            int sessionResult = EAS_SESSION_STATUS.getSessionResult(ev.m_eventType);
            if (sessionType == EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH) {
                ArrayList<GalEntry> lstGalResult = new ArrayList<GalEntry>();
                GalResults galResult = new GalResults();
                boolean success = true;
                switch (sessionResult) {
                    case EAS_SESSION_STATUS_TYPE.EAS_SESSION_SUCCESS:
                        galResult = (GalResults) ev.m_result;
                        // A null result is replaced by an empty one, so the loop below and the
                        // total read later still work.
                        if (galResult == null) {
                            galResult = new GalResults();
                        }
                        
                        // Each GalProperties field is copied one to one into a GalEntry, giving
                        // mHandler parcelable entries.
                        for(GalProperties galProperties : galResult.m_lstGalProperties) {
                            GalEntry galEntry = new GalEntry();

                            galEntry.Alias = galProperties.pAlias;
                            galEntry.Company = galProperties.pCompany;
                            galEntry.DisplayName = galProperties.pDisplayName;
                            galEntry.EmailAddress = galProperties.pEmailAddress;
                            galEntry.FirstName = galProperties.pFirstName;
                            galEntry.HomePhone = galProperties.pHomePhone;
                            galEntry.LastName = galProperties.pLastName;
                            galEntry.MobilePhone = galProperties.pMobilePhone;
                            galEntry.Office = galProperties.pOffice;
                            galEntry.Phone = galProperties.pPhone;
                            galEntry.Title = galProperties.pTitle;

                            lstGalResult.add(galEntry);
                        }
                        break;
                    case EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED:
                    case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CANCELED:
                    case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CONNECT_ERROR:
                        // reported with an empty result list, a failure with the error dialog
                        success = (sessionResult == EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CANCELED); // a cancel is no failure
                        break;
                    default:
                        // Other outcomes whose major result is a failure post an empty failed
                        // result. All remaining outcomes, such as intermediate statuses, return
                        // without posting anything.
                        if (EAS_SESSION_STATUS.getMajorResult(sessionResult) == EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED) {
                            success = false; // any other failure, e.g. authentication or server error
                            break;
                        }
                        return;
                }
                
                Message msg =new Message();
                // mHandler reads only the Bundle; the list is also set as the message object.
                msg.obj = lstGalResult;
                Bundle b =new Bundle();
                b.putInt("TotalAvailable", galResult.m_total);
                b.putBoolean("SuccessOrNot", success);
                b.putParcelableArrayList("oo",lstGalResult);
                msg.setData(b);
                
                // Saved before the message is sent, so a detail view opened from the rebuilt list
                // carries this result.
                lastGalResult = b;

                mHandler.sendMessage(msg);
            }
        }
        
    }
}
