/*
 * Package-private integer result codes for version manager operations: success or failure.
 */
package com.motorola.motosync.engine.protocol.framework;

interface EAS_VERSION_MANAGER_RESULT_T {
    static final int EAS_VERSION_MANAGER_SUCCESS    = 0;
    static final int EAS_VERSION_MANAGER_FAIL_OTHER = 1;
}
