/*
 * Codes for where outgoing mail data comes from: buffer, file or outbox.
 */
package com.motorola.motosync.engine.engineapi;

public interface SEND_DATA_TYPE {
    static final int SEND_DATA_BUFFER = 0;
    static final int SEND_DATA_FILE = 1;
    static final int SEND_DATA_OUTBOX = 2;
}
