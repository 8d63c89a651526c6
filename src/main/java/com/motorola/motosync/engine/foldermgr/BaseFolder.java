package com.motorola.motosync.engine.foldermgr;

import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;
import com.motorola.motosync.engine.utils.CACHE_DIRTY_ACTION_T;

import java.util.LinkedList;

/**
 * Engine defaults for any folder: sync key "0", not syncable, no owning app, no pending cache
 * action and empty change lists. Subclasses set their type-specific settings after super().
 */
public class BaseFolder extends SyncAppFolder {
    /** base folder class */
    public BaseFolder() {
        super();
        sync_key = "0";
        sync_able = false;
        local_change_anchor = 0;
        server_changes_esitmate = 0;
        client_changes_esitmate = 0;
        local_folder_id = 0;
        sync_app = null;
        cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_NONE;
        list_client_changes_all = new LinkedList<ChangeInfo>();
        list_client_changes_sync = new LinkedList<ChangeInfo>();      
    }
    
    /**
     * Maps a BODY_TRUNCATION_T code to a size limit. For example, TRUNCATION_1024 (code 2) gives
     * 1024. TRUNCATION_NONE gives -1, while TRUNCATION_ALL and any unknown code both give 0.
     */
    public static int getTruncationSize(int truncation_type) {
    	int rs = 0;
    	
		switch (truncation_type) {
		case BODY_TRUNCATION_T.TRUNCATION_ALL:
			rs = 0;
			break;
		case BODY_TRUNCATION_T.TRUNCATION_512:
			rs = 512;
			break;
		case BODY_TRUNCATION_T.TRUNCATION_1024:
			rs = 1024;
			break;
		case BODY_TRUNCATION_T.TRUNCATION_2048:
			rs = 2048; 
			break;
		case BODY_TRUNCATION_T.TRUNCATION_5012:
			rs = 5012; 
			break;
		case BODY_TRUNCATION_T.TRUNCATION_10240:
			rs = 10240; 
			break;
		case BODY_TRUNCATION_T.TRUNCATION_20480:
			rs = 20480; 
			break;
		case BODY_TRUNCATION_T.TRUNCATION_51200:
			rs = 51200; 
			break;
		case BODY_TRUNCATION_T.TRUNCATION_102400:
			rs = 102400;
			break;
		case BODY_TRUNCATION_T.TRUNCATION_NONE:
			rs = -1; 
			break;
		default:
			break;
		}
		
		return rs;
    }

    /** full folder path */
    public String full_path;

    /** local change anchor for both client and server */
    public int local_change_anchor; // (Starting) Local Anchor

    /** estimated number of items for sync */
    public int server_changes_esitmate;
    public int client_changes_esitmate;

    /** which sync adapter this folder belongs to */
    public SyncableApp sync_app;

    /** this folder is dirty and need to sync with application. 0, no change;
     * 1, new folder; 2, update folder; 3, delete folder */
    public int cache_dirty;
    public LinkedList<ChangeInfo> list_client_changes_all;
    public LinkedList<ChangeInfo> list_client_changes_sync;
}
