/*
 * Translates between server-side and client-side folder and record ids, keeping recently used
 * mappings in an in-memory list in front of the storage adapter. Lookups search the list first and
 * query storage only on a miss; a successful storage hit or add appends the caller's own
 * MappingItem to the list. Deletes drop matching list entries first and then delete in storage, so
 * the list never keeps an entry the caller asked to remove, even when storage fails. All public
 * methods except ResetMappingInfo are synchronized on the single instance. Storage result codes
 * are mapped onto MAPPING_MANAGER_RESULT_T values.
 */
package com.motorola.motosync.engine.mappingmgr;

import static com.motorola.motosync.engine.mappingmgr.MAPPING_MANAGER_RESULT_T.MAPPING_MANAGER_FAIL_MEMORY_FULL;
import static com.motorola.motosync.engine.mappingmgr.MAPPING_MANAGER_RESULT_T.MAPPING_MANAGER_FAIL_NOT_FOUND;
import static com.motorola.motosync.engine.mappingmgr.MAPPING_MANAGER_RESULT_T.MAPPING_MANAGER_FAIL_OTHER;
import static com.motorola.motosync.engine.mappingmgr.MAPPING_MANAGER_RESULT_T.MAPPING_MANAGER_STORAGE_FULL;
import static com.motorola.motosync.engine.mappingmgr.MAPPING_MANAGER_RESULT_T.MAPPING_MANAGER_SUCCESS;

import android.util.Log;

import com.motorola.motosync.engine.engineapi.EAS_STORAGE_RESULT_T;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.utils.ICachedDataManager;

import java.util.Iterator;
import java.util.LinkedList;

public class MappingManager implements ICachedDataManager {

    private static final String TAG = "MappingManager";

    /**
     * Upper bound on cached entries; reaching it triggers removal of the oldest quarter, 50
     * entries, before the next insert.
     */
    public final static int CACHE_SIZE = 200;

    private IEasStorage m_pEasStorage = null;

    private boolean m_bCached = false;

    /**
     * Kept in insertion order; a cache hit does not move an entry, so eviction removes the oldest
     * inserted entries, not the least used.
     */
    private LinkedList<MappingItem> m_lstCachedMappingItem = null;

    private static MappingManager instance = null;

    /**
     * Lazily creates the single shared instance; the private constructor makes this the only way
     * to get one.
     */
    public static MappingManager GetInstance() {
        if (instance == null) {
            instance = new MappingManager();
        }

        return instance;
    }

    private MappingManager() {
        m_pEasStorage = EasAdapterFactory.GetEasStorage();
        m_lstCachedMappingItem = new LinkedList<MappingItem>();
    }

    /**
     * Looks up the client ids for mi's server folder and record ids and writes them into mi.
     * FAIL_OTHER doubles as the "not yet found" marker for the cache search. A storage miss
     * becomes FAIL_NOT_FOUND and any other storage error becomes FAIL_OTHER.
     */
    public synchronized int GetLocalIdByServerId(MappingItem mi) {
        if (mi == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }
        int iRetVal = MAPPING_MANAGER_FAIL_OTHER;

        Iterator<MappingItem> iterator = m_lstCachedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem cachedMappingItem = iterator.next();
            if ((cachedMappingItem.server_folder_id.equals(mi.server_folder_id))
                    && (cachedMappingItem.server_record_id.equals(mi.server_record_id))) {
                mi.client_folder_id = cachedMappingItem.client_folder_id;
                mi.client_record_id = cachedMappingItem.client_record_id;
                iRetVal = MAPPING_MANAGER_SUCCESS;
                break;
            }
        }

        // Without storage, a cache miss cannot be resolved further, so the miss is reported as
        // FAIL_OTHER rather than NOT_FOUND.
        if (iRetVal == MAPPING_MANAGER_FAIL_OTHER && m_pEasStorage == null) {
            iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            return iRetVal;
        }

        if (iRetVal == MAPPING_MANAGER_FAIL_OTHER) {
            // storage: 0 = success, 4 = no such mapping
            int dbRet = m_pEasStorage.GetLocalIdByServerId(mi);
            if (dbRet == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_NO_RESULTS) {
                iRetVal = MAPPING_MANAGER_FAIL_NOT_FOUND;
            } else if (dbRet == 0) {
                iRetVal = MAPPING_MANAGER_SUCCESS;
                // Example: with 200 cached entries, the first 50 are removed, leaving 150, and the
                // add makes 151. Below 200 nothing is removed.
                if (m_lstCachedMappingItem.size() >= CACHE_SIZE) {
                    for (int i = 0; i < CACHE_SIZE / 4; i++) {
                        m_lstCachedMappingItem.removeFirst();
                    }
                }
                // The caller's object itself is stored, not a copy, so later changes the caller
                // makes to mi also change the cached entry.
                m_lstCachedMappingItem.add(mi);
            } else {
                iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            }
        }

        return iRetVal;
    }

    /**
     * Mirror of GetLocalIdByServerId: it matches on the client folder and record ids and fills in
     * mi's server ids, with the same cache-then-storage order, result mapping and eviction.
     */
    public synchronized int GetServerIdByLocalId(MappingItem mi) {
        if (mi == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }

        int iRetVal = MAPPING_MANAGER_FAIL_OTHER;
        Iterator<MappingItem> iterator = m_lstCachedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem cachedMappingItem = iterator.next();
            if ((cachedMappingItem.client_folder_id == mi.client_folder_id)
                    && (cachedMappingItem.client_record_id == mi.client_record_id)) {
                mi.server_folder_id = cachedMappingItem.server_folder_id;
                mi.server_record_id = cachedMappingItem.server_record_id;

                iRetVal = MAPPING_MANAGER_SUCCESS;
                break;
            }
        }

        if (iRetVal == MAPPING_MANAGER_FAIL_OTHER && m_pEasStorage == null) {
            iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            return iRetVal;
        }

        if (iRetVal == MAPPING_MANAGER_FAIL_OTHER) {
            int dbRet = m_pEasStorage.GetServerIdByLocalId(mi);
            if (dbRet == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_NO_RESULTS) {
                iRetVal = MAPPING_MANAGER_FAIL_NOT_FOUND;
            } else if (dbRet == 0) {
                iRetVal = MAPPING_MANAGER_SUCCESS;
                if (m_lstCachedMappingItem.size() >= CACHE_SIZE) {
                    for (int i = 0; i < CACHE_SIZE / 4; i++) {
                        m_lstCachedMappingItem.removeFirst();
                    }
                }
                m_lstCachedMappingItem.add(mi);
            } else {
                iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            }
        }

        return iRetVal;
    }

    /**
     * Writes the mapping to storage first and caches it only when storage returns 0, so a failed
     * add leaves the cache unchanged. A full database maps to STORAGE_FULL and every other failure
     * to FAIL_OTHER. Without storage it fails at once and caches nothing.
     */
    public synchronized int AddMapping(MappingItem mi) {
        if (mi == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }

        if (m_pEasStorage == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }

        int iRetVal = MAPPING_MANAGER_FAIL_OTHER;

        int dbRet = m_pEasStorage.AddMapping(mi);
        if (dbRet == 0) {
            iRetVal = MAPPING_MANAGER_SUCCESS;
            if (m_lstCachedMappingItem.size() >= CACHE_SIZE) {
                for (int i = 0; i < CACHE_SIZE / 4; i++) {
                    m_lstCachedMappingItem.removeFirst();
                }
            }
            m_lstCachedMappingItem.add(mi);
        } else {
            // storage 2: database full
            if (dbRet == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_STORAGE_FULL) {
                iRetVal = MAPPING_MANAGER_STORAGE_FULL;
            } else {
                iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            }
        }

        return iRetVal;
    }

    /**
     * Removes at most one cached entry that matches mi on all four ids, then deletes mi in
     * storage. Cache removal happens even when storage is null or the delete fails. A storage
     * memory-full result maps to FAIL_MEMORY_FULL.
     */
    public synchronized int DeleteMapping(MappingItem mi) {
        if (mi == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }

        // Matches are collected first and removed in a second pass, so the list is not changed
        // while its iterator is walking it.
        LinkedList<MappingItem> toBeDeletedMappingItem = new LinkedList<MappingItem>();
        Iterator<MappingItem> iterator = m_lstCachedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem removedMappingItem = iterator.next();
            if (removedMappingItem.equals(mi)) {
                toBeDeletedMappingItem.add(removedMappingItem);
                break;
            }
        }

        iterator = toBeDeletedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem removedMappingItem = iterator.next();
            // remove uses identity here because MappingItem does not override Object.equals; it
            // works because the exact object found above is passed back.
            m_lstCachedMappingItem.remove(removedMappingItem);
        }

        if (m_pEasStorage == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }
        int iRetVal = MAPPING_MANAGER_FAIL_OTHER;

        int dbRet = m_pEasStorage.DeleteMapping(mi);
        if (dbRet == 0) {
            iRetVal = MAPPING_MANAGER_SUCCESS;
        } else {
            if (dbRet == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_MEMORY_FULL) {
                iRetVal = MAPPING_MANAGER_FAIL_MEMORY_FULL;
            } else {
                iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            }
        }

        return iRetVal;
    }

    /**
     * Drops every cached entry whose client folder id equals localFolderId, then asks storage to
     * delete all mappings of that folder. The two-pass removal avoids changing the list while
     * iterating it. The count is logged before and after to show how many cached entries were
     * dropped.
     */
    public synchronized int DeleteMappingByFolderId(int localFolderId) {
        Log.i(TAG, "cached item count: " + m_lstCachedMappingItem.size());
        LinkedList<MappingItem> toBeDeletedMappingItem = new LinkedList<MappingItem>();
        Iterator<MappingItem> iterator = m_lstCachedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem removedMappingItem = iterator.next();
            if ((removedMappingItem.client_folder_id == localFolderId)) {
                toBeDeletedMappingItem.add(removedMappingItem);
            }
        }

        iterator = toBeDeletedMappingItem.iterator();
        while (iterator.hasNext()) {
            MappingItem removedMappingItem = iterator.next();
            m_lstCachedMappingItem.remove(removedMappingItem);
        }
        Log.i(TAG, "cached item count: " + m_lstCachedMappingItem.size());

        if (m_pEasStorage == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }
        int iRetVal = MAPPING_MANAGER_FAIL_OTHER;

        int dbRet = m_pEasStorage.DeleteMapping(localFolderId);
        if (dbRet == 0) {
            iRetVal = MAPPING_MANAGER_SUCCESS;
        } else {
            if (dbRet == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_MEMORY_FULL) {
                iRetVal = MAPPING_MANAGER_FAIL_MEMORY_FULL;
            } else {
                iRetVal = MAPPING_MANAGER_FAIL_OTHER;
            }
        }

        return iRetVal;
    }

    /**
     * Empties the cache so the next lookup of any id goes to storage.
     */
    @Override
    public synchronized void InvalidateCache() {
        m_bCached = false;
        m_lstCachedMappingItem.clear();
    }

    /**
     * Clears the cache before the storage reset, so no cached entry outlives the reset even when
     * storage is null or the reset fails. Any nonzero storage result becomes FAIL_OTHER.
     */
    public int ResetMappingInfo() {
        InvalidateCache();
        if (m_pEasStorage == null) {
            return MAPPING_MANAGER_FAIL_OTHER;
        }
        int ret = m_pEasStorage.ResetMappingInfo();
        if (ret == 0) {
            return MAPPING_MANAGER_SUCCESS;
        }
        else {
            return MAPPING_MANAGER_FAIL_OTHER;
        }
    }
}
