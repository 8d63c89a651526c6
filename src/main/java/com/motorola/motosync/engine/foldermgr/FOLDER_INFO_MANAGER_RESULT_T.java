/*
 * Status codes for FolderInfoManager: 0 means success, and 1 to 4 name the kinds of failure.
 */
package com.motorola.motosync.engine.foldermgr;

public interface FOLDER_INFO_MANAGER_RESULT_T {
    int FOLDER_INFO_MANAGER_SUCCESS             = 0;
    int FOLDER_INFO_MANAGER_FAIL_NOT_FOUND      = 1;
    int FOLDER_INFO_MANAGER_FAIL_MEMORY_FULL    = 2;
    int FOLDER_INFO_MANAGER_FAIL_STORAGE        = 3;
    int FOLDER_INFO_MANAGER_FAIL_OTHER          = 4;
}
