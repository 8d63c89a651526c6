package com.motorola.email.codec.binary;

import java.io.OutputStream;

/**
 * The e-mail codec's encoding stream: commons-codec's, which writes MIME lines
 * (76 characters, each ended by CRLF).
 */
public class Base64OutputStream extends org.apache.commons.codec.binary.Base64OutputStream {
    public Base64OutputStream(OutputStream out) {
        super(out);
    }
}
