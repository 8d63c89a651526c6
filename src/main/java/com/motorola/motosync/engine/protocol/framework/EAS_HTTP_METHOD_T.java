/*
 * Integer codes for HTTP methods, passed to the connection's SetMethod.
 */
package com.motorola.motosync.engine.protocol.framework;

public interface EAS_HTTP_METHOD_T {
    static final int EAS_HTTP_OPTIONS = 0;
    static final int EAS_HTTP_POST    = 1;
    static final int EAS_HTTP_UNKNOWN = 2;
}
