package com.motorola.motosync.engine.protocol.framework;

/**
 * One WBXML element as the response handlers see it.
 */
public class SyncElement {
    // code page in effect when the element started
    public int code_page;

    // tag of the element within its code page (token & 0x3F)
    public int tag;

    // text content of the element, complete at its end tag; never null
    public String value = "";
}
