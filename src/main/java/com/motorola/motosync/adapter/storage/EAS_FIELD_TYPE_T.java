/*
 * Integer codes naming column kinds: text or integer, optionally primary key or unique.
 */
package com.motorola.motosync.adapter.storage;

interface EAS_FIELD_TYPE_T {
    static final int EAS_FIELD_VAR_CHAR = 0;
    static final int EAS_FIELD_INT = 1;
    static final int EAS_FIELD_INT_PRIMARY_KEY = 2;
    static final int EAS_FIELD_VAR_CHAR_UNIQUE = 3;
    static final int EAS_FIELD_INT_UNIQUE = 4;
}
