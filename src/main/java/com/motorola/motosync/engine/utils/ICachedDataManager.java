/*
 * Contract for objects whose cached data callers can mark invalid.
 */
package com.motorola.motosync.engine.utils;

public interface ICachedDataManager {
    public void InvalidateCache();
}
