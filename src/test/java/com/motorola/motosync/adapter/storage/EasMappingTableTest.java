package com.motorola.motosync.adapter.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.CalendarFolderInfo;
import com.motorola.motosync.engine.mappingmgr.MappingItem;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasMappingTableTest {

    @Test
    public void mapsServerIdsToLocalIdsBothWaysAndForgetsDeletedOnes() {
        // A null path gives a fresh in-memory database, so no mapping from another test is
        // present.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        EasMappingTable table = new EasMappingTable(db);
        assertTrue(table.CreateTable());
        // The apostrophe in the server id fails the test unless the value reaches SQL bound or
        // escaped.
        assertEquals(0, table.AddMapping(new MappingItem("1", "1:it's", 8, 42)));
        assertEquals(0, table.AddMapping(new MappingItem("1", "1:2", 8, 43)));

        // The -1 folder and record ids are overwritten by the lookup.
        MappingItem byServer = new MappingItem("1", "1:it's", -1, -1);
        assertTrue(table.GetLocalIdByServerId(byServer));
        assertEquals(8, byServer.client_folder_id);
        assertEquals(42, byServer.client_record_id);

        MappingItem byLocal = new MappingItem(null, null, 8, 43);
        assertTrue(table.GetServerIdByLocalId(byLocal));
        assertEquals("1:2", byLocal.server_record_id);

        assertTrue(table.DeleteMapping(byLocal));
        assertFalse(table.GetServerIdByLocalId(new MappingItem(null, null, 8, 43)));
        // DeleteMapping with a folder id removes every mapping of folder 8, which includes record
        // 42.
        assertTrue(table.DeleteMapping(8));
        assertFalse(table.GetLocalIdByServerId(new MappingItem("1", "1:it's", -1, -1)));
    }

    @Test
    public void folderLoadsWithTheSettingsSavedForIt() throws Exception {
        // Only this test resets the engine singletons; the mapping test above does not.
        StorageTestSupport.ResetEngine();
        EasFolderTable table = new EasFolderTable(SQLiteDatabase.create(null));
        assertTrue(table.CreateTable());
        BaseFolder f = new CalendarFolderInfo();
        f.folder_type = 8;
        f.local_folder_id = 5;
        f.cache_dirty = 1;
        LinkedList<BaseFolder> list = new LinkedList<BaseFolder>();
        list.add(f);
        assertTrue(table.SaveFolderList(list));
        // The settings change only after SaveFolderList. So the load shows UpdateFolderSettings
        // wrote them, not the first save.
        f.sync_able = false;
        f.time_filter = 6;
        f.body_truncation = 9;
        assertTrue(table.UpdateFolderSettings(f));
        list.clear();
        assertTrue(table.LoadFolderList(list));
        assertFalse(list.get(0).sync_able);
        assertEquals(6, list.get(0).time_filter);
        assertEquals(9, list.get(0).body_truncation);
    }
}
