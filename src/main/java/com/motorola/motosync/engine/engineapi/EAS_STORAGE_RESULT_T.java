/*
 * Integer result codes for storage operations, with 0 for success and 1 through 6 for distinct
 * kinds of failure, the last being a catch-all.
 */
package com.motorola.motosync.engine.engineapi;

public interface EAS_STORAGE_RESULT_T {
    static final int EAS_STORAGE_SUCCESS = 0;
    static final int EAS_STORAGE_FAIL_MEMORY_FULL = 1;
    static final int EAS_STORAGE_FAIL_STORAGE_FULL = 2;
    static final int EAS_STORAGE_FAIL_OPEN_STORAGE = 3;
    static final int EAS_STORAGE_FAIL_NO_RESULTS = 4;
    static final int EAS_STORAGE_FAIL_QUERY = 5;
    static final int EAS_STORAGE_FAIL_OTHER = 6;
}
