package com.motorola.motosync.adapter.storage;

/**
 * Table operation results: 0 means success and any other value means failure.
 */
interface EAS_TABLE_RESULT_T {
    /** The eas table success. */
    static final int EAS_TABLE_SUCCESS = 0;

    /** The eas table fail other. */
    static final int EAS_TABLE_FAIL_OTHER = 1;
}
