package com.motorola.email.codec.binary;

/**
 * The e-mail codec's Base64: commons-codec's, with the old default of MIME lines
 * (76 characters, each ended by CRLF).
 */
public class Base64 extends org.apache.commons.codec.binary.Base64 {
    public Base64() {
        super(MIME_CHUNK_SIZE);
    }
}
