/*
 * Status values that the GetItemEstimate response handler compares against each collection's
 * reported Status.
 */
package com.motorola.motosync.engine.protocol.getitemestimate;

interface GETITEMESTIMATE_RESULT_T {
    int FAIL_INVALID_COLLECTION_ID = 2;
    int FAIL_INVALID_SYNC_KEY = 4;
    int FAIL_SYNCT_STATE = 3;
    int FAIL_UNKOWN = 99;
    int GETITEMESTIMATE_SUCCESS = 1;
}
