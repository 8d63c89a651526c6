/*
 * Integer result codes for an adapter task: success, conflict, pending, wait timeout, memory full,
 * and 99 for any other failure.
 */
package com.motorola.motosync.engine.engineapi;

public interface EAS_ADAPT_TASK_RESULT_T {
    static final int EAS_ADAPT_TASK_SUCCESS = 0;
    static final int EAS_ADAPT_TASK_CONFLICT = 1;
    static final int EAS_ADAPT_TASK_PENDING = 2;
    static final int EAS_ADAPT_TASK_WAIT_TIMEOUT = 3;
    static final int EAS_ADAPT_TASK_FAIL_MEMORY_FULL = 4;
    static final int EAS_ADAPT_TASK_FAIL_OTHER = 99;
}
