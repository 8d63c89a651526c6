/*
 * Integer status codes returned by MappingManager methods; zero means success, each other value a
 * kind of failure.
 */
package com.motorola.motosync.engine.mappingmgr;

public interface MAPPING_MANAGER_RESULT_T {
    int MAPPING_MANAGER_SUCCESS = 0;
    int MAPPING_MANAGER_FAIL_NOT_FOUND = 1;
    int MAPPING_MANAGER_FAIL_MEMORY_FULL = 2;
    int MAPPING_MANAGER_STORAGE_FULL = 3;
    int MAPPING_MANAGER_FAIL_OTHER = 4;
}
