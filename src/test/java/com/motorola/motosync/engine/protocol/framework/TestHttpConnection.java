package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.engineapi.FolderSyncSessionParam;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * In-memory connection for the protocol tests: records each request and answers the queued
 * responses in order; W builds hand-made WBXML.
 */
public class TestHttpConnection implements IHttpConnection {
    public final List<String> urls = new ArrayList<String>();
    public final List<Map<String, String>> headers = new ArrayList<Map<String, String>>();
    public final List<byte[]> bodies = new ArrayList<byte[]>();
    private final LinkedList<Object[]> m_answers = new LinkedList<Object[]>();
    private Map<String, String> m_reqHeaders = new HashMap<String, String>();
    private Map<String, String> m_respHeaders = new HashMap<String, String>();
    private final ByteArrayOutputStream m_output = new ByteArrayOutputStream();
    private String m_url;
    private int m_code;
    private InputStream m_input;

    /** A session context on this connection, on a fresh engine and the stored (default) account. */
    public static SessionContext Context(TestHttpConnection conn) throws Exception {
        // Each context starts from a reset engine and an empty version cache, so tests do not see
        // each other's accounts, folders or options.
        StorageTestSupport.ResetEngine();
        EasVersionManager.GetInstance().InvalidateCache();
        FolderSyncSessionParam param = new FolderSyncSessionParam();
        param.SetEventListner(e -> { });
        SessionContext ctx = new SessionContext(param);
        ctx.m_account = ctx.m_accountManager.GetAccount();
        ctx.m_account.user = "alice";
        ctx.m_account.password = "secret";
        ctx.device_id = ctx.m_accountManager.GetDeviceId();
        ctx.m_httpConnection = conn;
        return ctx;
    }

    /** Queues a response (code 9: a socket timeout instead); headers are name, value pairs. */
    public TestHttpConnection Answer(int code, byte[] body, String... hdrs) {
        m_answers.add(new Object[] { code, body, hdrs });
        return this;
    }

    public int Prologue() { return 0; }
    /**
     * A new map per request keeps each recorded entry in headers as it was sent; reusing one map
     * would let later headers leak into earlier records.
     */
    public int Epilog() { m_reqHeaders = new HashMap<String, String>(); return 0; }
    public void Release() { }
    public int ClearContent() { return 0; }
    public int AddReqHeader(String field, String value) { m_reqHeaders.put(field, value); return 0; }
    public String GetRespHeader(String field) { return m_respHeaders.get(field); }
    public int SetMethod(int method) { return 0; }
    public int SetURL(String url) { m_url = url; return 0; }
    public int GetRespCode() { return m_code; }
    public InputStream GetInputStream() { return m_input; }
    public ByteArrayOutputStream GetOutputStream() { return m_output; }
    public void setSoTimeout(int timeout) { }
    public void setSessionID(int id) { }
    public void setRequestStream(InputStream in, int length) { }

    public int SendRequest(SessionContext ctx) {
        urls.add(m_url);
        headers.add(m_reqHeaders);
        bodies.add(m_output.toByteArray());
        // Throws NoSuchElementException once the queue is empty, so an unexpected extra request
        // fails the test.
        Object[] a = m_answers.removeFirst();
        if ((Integer) a[0] == 9) { // Connection's socket timeout, after its three tries of ten minutes
            ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
            // The body of a code-9 answer is never read, so it may be null.
            return 9;
        }
        m_code = (Integer) a[0];
        m_input = new ByteArrayInputStream((byte[]) a[1]);
        // A fresh map per answer means headers from one response never show in the next.
        m_respHeaders = new HashMap<String, String>();
        String[] h = (String[]) a[2];
        // Pairs are read as name, value; an odd trailing name is ignored.
        for (int i = 0; i + 1 < h.length; i += 2) {
            m_respHeaders.put(h[i], h[i + 1]);
        }
        return 0;
    }

    /** Hand-made WBXML: header 03 01 6A 00, then the tokens added. */
    public static class W {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        /**
         * Version 1.3, public id 1, charset 0x6A (IANA 106, UTF-8, matching what Str writes),
         * empty string table.
         */
        public W() { b.write(3); b.write(1); b.write(0x6A); b.write(0); }
        /**
         * SWITCH_PAGE, then the page number; it applies to every tag that follows until the next
         * switch.
         */
        public W Page(int p) { b.write(0); b.write(p); return this; }
        /**
         * 0x40 marks the tag as having content, so each Open needs a matching End.
         */
        public W Open(int tag) { b.write(tag | 0x40); return this; }
        /**
         * Without the content bit the tag closes itself and takes no End.
         */
        public W Empty(int tag) { b.write(tag); return this; }
        public W End() { b.write(1); return this; }
        /**
         * An inline string (STR_I, 3) ended by a 0 byte; a NUL inside s would cut the string short
         * there.
         */
        public W Str(int tag, String s) {
            Open(tag);
            byte[] t = s.getBytes(StandardCharsets.UTF_8);
            b.write(3); b.write(t, 0, t.length); b.write(0);
            return End();
        }
        /**
         * Each value is written as its low eight bits.
         */
        public W Raw(int... bytes) { for (int x : bytes) b.write(x); return this; }
        public byte[] Bytes() { return b.toByteArray(); }
    }
}
