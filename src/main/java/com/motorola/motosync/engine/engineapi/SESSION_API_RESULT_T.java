/*
 * Engine API result codes: 0 success, 1 task busy, 2 task down, 99 other.
 */
package com.motorola.motosync.engine.engineapi;

public interface SESSION_API_RESULT_T {
    static final int SESSION_API_SUCCESS = 0;
    static final int SESSION_API_FAIL_EAS_TASK_BUSY = 1;
    static final int SESSION_API_FAIL_EAS_TASK_DOWN = 2;
    static final int SESSION_API_FAIL_OTHER = 99;
}
