package com.motorola.motosync.engine.protocol.framework;

import java.nio.charset.StandardCharsets;

/**
 * Writes a request body in WBXML 1.3 as Exchange ActiveSync uses it:
 * header 03 01 6A 00 (version 1.3, unknown public id, UTF-8, no string table),
 * SWITCH_PAGE, tags with the content bit, inline strings and END.
 */
public abstract class EasWbxmlReqGenerator extends EasHttpPostReqGenerator {
    private static final int WBXML_SWITCH_PAGE = 0x00;
    private static final int WBXML_END = 0x01;
    private static final int WBXML_STR_I = 0x03;
    private static final int WBXML_CONTENT = 0x40;

    private int m_codePage = 0;

    @Override
    protected String GetContentType() {
        return "application/vnd.ms-sync.wbxml";
    }

    // starts a fresh body: the connection's buffer carries every request of a session
    protected void StartDocument() {
        output.reset();
        output.write(0x03); // WBXML version 1.3
        output.write(0x01); // unknown public identifier
        output.write(0x6A); // charset UTF-8
        output.write(0x00); // string table length
        m_codePage = 0;
    }

    protected void EndDocument() {
    }

    protected void Switch2CodePage(int page) {
        if (page != m_codePage) {
            output.write(WBXML_SWITCH_PAGE);
            output.write(page);
            m_codePage = page;
        }
    }

    protected void ElementWithContent(int tag) {
        output.write(tag | WBXML_CONTENT);
    }

    protected void ElementWithoutContent(int tag) {
        output.write(tag);
    }

    protected void ElementEndContent() {
        output.write(WBXML_END);
    }

    // a null value gives an empty element
    protected void ElementWithString(int tag, String value) {
        if (value == null) {
            ElementWithoutContent(tag);
            return;
        }
        ElementWithContent(tag);
        output.write(WBXML_STR_I);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        output.write(bytes, 0, bytes.length);
        output.write(0x00);
        ElementEndContent();
    }

    protected void ElementWithString(int tag, int value) {
        ElementWithString(tag, Integer.toString(value));
    }

    protected void ElementWithString(int tag, boolean value) {
        ElementWithString(tag, value ? "1" : "0");
    }
}
