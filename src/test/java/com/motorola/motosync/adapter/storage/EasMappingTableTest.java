package com.motorola.motosync.adapter.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.motosync.engine.mappingmgr.MappingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasMappingTableTest {

    @Test
    public void mapsServerIdsToLocalIdsBothWaysAndForgetsDeletedOnes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        EasMappingTable table = new EasMappingTable(db);
        assertTrue(table.CreateTable());
        assertEquals(0, table.AddMapping(new MappingItem("1", "1:it's", 8, 42)));
        assertEquals(0, table.AddMapping(new MappingItem("1", "1:2", 8, 43)));

        MappingItem byServer = new MappingItem("1", "1:it's", -1, -1);
        assertTrue(table.GetLocalIdByServerId(byServer));
        assertEquals(8, byServer.client_folder_id);
        assertEquals(42, byServer.client_record_id);

        MappingItem byLocal = new MappingItem(null, null, 8, 43);
        assertTrue(table.GetServerIdByLocalId(byLocal));
        assertEquals("1:2", byLocal.server_record_id);

        assertTrue(table.DeleteMapping(byLocal));
        assertFalse(table.GetServerIdByLocalId(new MappingItem(null, null, 8, 43)));
        assertTrue(table.DeleteMapping(8));
        assertFalse(table.GetLocalIdByServerId(new MappingItem("1", "1:it's", -1, -1)));
    }
}
