package com.motorola.motosync.engine.protocol.framework;

import android.util.Log;

import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Parses a WBXML 1.3 response body and hands each element to HandleElement:
 * a start (true) and, with the element's text, an end (false). An element
 * without content gives a start and an end at once. A handler may pass the
 * content of the element it is starting to a nested handler (ParseElement);
 * the element's end then still comes back to it.
 */
public abstract class EasWbxmlRespHandler extends EasHttpResponseHandler {
    private static final String TAG = "EasWbxmlRespHandler";

    /**
     * These are global WBXML tokens. Tag tokens carry the tag in their low 6 bits, and bit 0x40
     * marks an element with content.
     */
    private static final int WBXML_SWITCH_PAGE = 0x00;
    private static final int WBXML_END = 0x01;
    private static final int WBXML_ENTITY = 0x02;
    private static final int WBXML_STR_I = 0x03;
    private static final int WBXML_STR_T = 0x83;
    private static final int WBXML_OPAQUE = 0xC3;

    // result of a malformed body
    private static final int RESULT_MALFORMED = 3;

    protected SessionContext sessionContext;

    private WbxmlParser m_parser;

    protected abstract int HandleElement(SyncElement se, boolean isStartTag);

    @Override
    protected int HandleSyncResponse(SessionContext ctx) {
        sessionContext = ctx;

        byte[] body;
        try {
            body = ReadAll(ctx.m_httpConnection.GetInputStream());
        } catch (IOException e) {
            Log.e(TAG, "failed to read the response body", e);
            // A body that cannot be read gives 30, a different result from a malformed body.
            return 30;
        }
        // An empty body counts as success, and HandleElement is never called.
        if (body.length == 0) {
            return 0;
        }

        // A new parser is made for each response. Nested handlers reach it through ParseElement.
        m_parser = new WbxmlParser(body);
        try {
            m_parser.ReadHeader();
            // Base depth 0 walks the whole body. An END with no open element is malformed there.
            return m_parser.Walk(this, 0);
        } catch (MalformedException e) {
            Log.e(TAG, "malformed WBXML: " + e.getMessage());
            return RESULT_MALFORMED;
        }
    }

    /**
     * Hands the content of the element whose start the parent handler is
     * handling to this handler, up to (not including) that element's end.
     */
    public int ParseElement(EasWbxmlRespHandler parent) {
        sessionContext = parent.sessionContext;
        // Nested handlers get the parent's session and negotiated version as well as its parser
        // position.
        negotiatedVersion = parent.negotiatedVersion;
        m_parser = parent.m_parser;

        // This must be called while the parent handles a start tag, because the flag describes the
        // last start tag read. An element without content has nothing to hand on. It returns 0,
        // and the parent's walk gives its end.
        if (m_parser == null || !m_parser.m_bLastHadContent) {
            return 0;
        }
        try {
            // The element just started is already on the stack, so this walk stops at its END and
            // leaves that token for the parent's walk.
            return m_parser.Walk(this, m_parser.m_stack.size());
        } catch (MalformedException e) {
            Log.e(TAG, "malformed WBXML: " + e.getMessage());
            return RESULT_MALFORMED;
        }
    }

    private static byte[] ReadAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            // Reading stops at end of stream (-1) and also on a read of 0 bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static class MalformedException extends Exception {
        private static final long serialVersionUID = 1L;

        MalformedException(String msg) {
            super(msg);
        }
    }

    // parser state shared by a handler and the handlers nested in it
    private static class WbxmlParser {
        private final byte[] m_data;
        private int m_pos = 0;
        private int m_codePage = 0;
        private Charset m_charset = StandardCharsets.UTF_8;
        private byte[] m_stringTable = new byte[0];
        private final LinkedList<SyncElement> m_stack = new LinkedList<SyncElement>();
        private boolean m_bLastHadContent = false;

        WbxmlParser(byte[] data) {
            m_data = data;
        }

        private int Next() throws MalformedException {
            if (m_pos >= m_data.length) {
                throw new MalformedException("unexpected end of data");
            }
            return m_data[m_pos++] & 0xFF;
        }

        private int ReadMbUInt32() throws MalformedException {
            int value = 0;
            int b;
            int count = 0;
            do {
                // The limit is 5 bytes of 7 bits each. Larger values can come out negative, which
                // the length and index checks reject. For example, 0x81 0x01 gives 129.
                if (++count > 5) {
                    throw new MalformedException("bad mb_u_int32");
                }
                b = Next();
                value = (value << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
            return value;
        }

        void ReadHeader() throws MalformedException {
            // The WBXML version byte is read and ignored.
            Next(); // version
            // A public id of 0 means the next number is a string table index. It is skipped.
            if (ReadMbUInt32() == 0) { // public id given as a string table index
                ReadMbUInt32();
            }
            int charset = ReadMbUInt32();
            // These are IANA MIBenum numbers: 4 is ISO-8859-1 and 3 is US-ASCII. Any other number,
            // including 106 for UTF-8, keeps UTF-8.
            if (charset == 4) {
                m_charset = StandardCharsets.ISO_8859_1;
            } else if (charset == 3) {
                m_charset = StandardCharsets.US_ASCII;
            }
            int length = ReadMbUInt32();
            if (length < 0 || m_pos + length > m_data.length) {
                throw new MalformedException("bad string table");
            }
            m_stringTable = new byte[length];
            System.arraycopy(m_data, m_pos, m_stringTable, 0, length);
            m_pos += length;
        }

        // index of the 0 that ends the string at start
        private static int StringEnd(byte[] src, int start) throws MalformedException {
            int end = start;
            // A string ends at its first 0 byte. A missing 0 is malformed rather than read to the
            // end of the data.
            while (end < src.length && src[end] != 0) {
                end++;
            }
            if (end >= src.length) {
                throw new MalformedException("unterminated string");
            }
            return end;
        }

        private void AddText(String text) {
            // Text outside any open element is dropped.
            if (!m_stack.isEmpty()) {
                SyncElement se = m_stack.getLast();
                // Text pieces join in order, so the value is complete only at the element's end.
                se.value = se.value + text;
            }
        }

        /**
         * Reads tokens and hands them to handler until the end of the
         * element at depth baseDepth (left unread), or the end of the data.
         */
        int Walk(EasWbxmlRespHandler handler, int baseDepth) throws MalformedException {
            int result;
            while (m_pos < m_data.length) {
                int token = Next();
                switch (token) {
                    case WBXML_SWITCH_PAGE:
                        // The code page stays in effect across elements until the next switch.
                        // Each element records the page current at its start.
                        m_codePage = Next();
                        break;

                    case WBXML_END: {
                        // An END at the base depth belongs to the parent handler. The position is
                        // stepped back so the parent's walk reads it.
                        if (m_stack.size() <= baseDepth) {
                            if (baseDepth == 0) {
                                throw new MalformedException("END without element");
                            }
                            m_pos--; // the enclosing handler reads this end
                            return 0;
                        }
                        // The element is popped before its end is handled, so a handler sees the
                        // stack without it.
                        SyncElement se = m_stack.removeLast();
                        result = handler.HandleElement(se, false);
                        if (result != 0) {
                            return result;
                        }
                        break;
                    }

                    case WBXML_ENTITY:
                        AddText(new String(Character.toChars(ReadMbUInt32())));
                        break;

                    case WBXML_STR_I: {
                        int end = StringEnd(m_data, m_pos);
                        AddText(new String(m_data, m_pos, end - m_pos, m_charset));
                        // The position skips past the terminating 0.
                        m_pos = end + 1;
                        break;
                    }

                    case WBXML_STR_T: {
                        // An index into the string table leaves m_pos just after the number, since
                        // the string itself is not inline.
                        int index = ReadMbUInt32();
                        if (index < 0 || index >= m_stringTable.length) {
                            throw new MalformedException("bad string table index");
                        }
                        int end = StringEnd(m_stringTable, index);
                        AddText(new String(m_stringTable, index, end - index, m_charset));
                        break;
                    }

                    case WBXML_OPAQUE: {
                        int length = ReadMbUInt32();
                        if (length < 0 || m_pos + length > m_data.length) {
                            throw new MalformedException("bad opaque length");
                        }
                        // Opaque data is decoded as text in the document charset.
                        AddText(new String(m_data, m_pos, length, m_charset));
                        m_pos += length;
                        break;
                    }

                    default: {
                        // Low bits under 0x05 are global tokens not handled above, such as LITERAL
                        // 0x04. Bit 0x80 marks attributes.
                        if ((token & 0x3F) < 0x05 || (token & 0x80) != 0) {
                            // other global tokens and attributes are not used by EAS
                            throw new MalformedException("unexpected token " + token);
                        }
                        SyncElement se = new SyncElement();
                        se.code_page = m_codePage;
                        se.tag = token & 0x3F;
                        // ParseElement reads this flag while the start tag is being handled.
                        m_bLastHadContent = (token & 0x40) != 0;
                        if (m_bLastHadContent) {
                            // The element is pushed before its start is handled, so a nested
                            // ParseElement sees it on the stack and stops at its END.
                            m_stack.addLast(se);
                        }
                        result = handler.HandleElement(se, true);
                        // A nonzero result from a handler stops the walk at once, leaving the
                        // stack as it is.
                        if (result != 0) {
                            return result;
                        }
                        // An element without content is never pushed. Its end follows at once with
                        // an empty value.
                        if ((token & 0x40) == 0) {
                            result = handler.HandleElement(se, false);
                            if (result != 0) {
                                return result;
                            }
                        }
                        break;
                    }
                }
            }
            // Data that ends inside an element above the base depth is malformed. A nested walk
            // stopping exactly at its own depth returns 0, and the parent's walk then reports the
            // open element.
            if (m_stack.size() > baseDepth) {
                throw new MalformedException("unexpected end of data");
            }
            return 0;
        }
    }
}
