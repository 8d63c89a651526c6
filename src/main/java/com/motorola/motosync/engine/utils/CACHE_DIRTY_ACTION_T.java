/*
 * Integer codes for a cache entry's pending change: none, add, update or delete.
 */
package com.motorola.motosync.engine.utils;

public interface CACHE_DIRTY_ACTION_T {

    public static final int ACTION_NONE = 0;

    public static final int ACTION_ADD = 1;

    public static final int ACTION_UPDATE = 2;

    public static final int ACTION_DELETE = 3;
}
