/*
 * One link between a server folder and record id pair (strings) and a client folder and record id
 * pair (ints). The no-argument constructor leaves the server ids null and the client ids at -1.
 * equals takes a MappingItem, not Object, so it does not override Object.equals, and collections
 * such as LinkedList still compare items by identity.
 */
package com.motorola.motosync.engine.mappingmgr;

public class MappingItem {
    public String server_folder_id;

    public String server_record_id;

    public int client_folder_id;

    public int client_record_id;

    public MappingItem() {
        server_folder_id = null;
        server_record_id = null;
        client_folder_id = -1;
        client_record_id = -1;
    }

    public MappingItem(String sfi, String sri, int cfi, int cri) {
        server_folder_id = sfi;
        server_record_id = sri;
        client_folder_id = cfi;
        client_record_id = cri;
    }

    public boolean equals(MappingItem mi) {
        if (server_folder_id.equals(mi.server_folder_id) && server_record_id.equals(mi.server_record_id)
                && (client_folder_id == mi.client_folder_id) && (client_record_id == mi.client_record_id)) {
            return true;
        }
        return false;
    }
}
