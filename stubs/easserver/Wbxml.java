/*
 * Part of the stand-in for a Microsoft Exchange ActiveSync server (see EasServer):
 * a small WBXML 1.3 reader and writer as Exchange ActiveSync profiles it (MS-ASWBXML),
 * with the code pages and tag numbers of the engine's EasWbxmlTag.
 */
package easserver;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Wbxml {

    /** One element: code page, tag, text (null when none) and child elements. */
    public static final class Node {
        public final int page;
        public final int tag;
        public String text;
        public final List<Node> kids = new ArrayList<Node>();

        public Node(int page, int tag) {
            this.page = page;
            this.tag = tag;
        }

        /** The first child with this page and tag, or null. */
        public Node kid(int page, int tag) {
            for (Node n : kids) {
                if (n.page == page && n.tag == tag) {
                    return n;
                }
            }
            return null;
        }

        /** The text of the first child with this page and tag, or null. */
        public String text(int page, int tag) {
            Node n = kid(page, tag);
            return n == null ? null : (n.text == null ? "" : n.text);
        }

        /** The first child named so (EasWbxmlTag name after its page prefix, e.g. "Subject"), or null. */
        public Node kid(String name) {
            for (Node n : kids) {
                if (name.equals(Name(n.page, n.tag))) {
                    return n;
                }
            }
            return null;
        }

        /** The text of the first child named so, or null. */
        public String get(String name) {
            Node n = kid(name);
            return n == null ? null : (n.text == null ? "" : n.text);
        }

        public Node add(Node n) {
            kids.add(n);
            return this;
        }

        public Node add(int page, int tag, Object text) {
            Node n = new Node(page, tag);
            n.text = text == null ? null : text.toString();
            kids.add(n);
            return n;
        }

        public Node copy() {
            Node c = new Node(page, tag);
            c.text = text;
            for (Node n : kids) {
                c.kids.add(n.copy());
            }
            return c;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("<").append(Name(page, tag)).append(">");
            if (text != null) {
                sb.append(text);
            }
            for (Node n : kids) {
                sb.append(n);
            }
            return sb.append("</").append(Name(page, tag)).append(">").toString();
        }
    }

    // names of EasWbxmlTag's constants after their page prefix, by page
    private static final String[] PREFIXES = { "AIRSYNC_", "CONTACTS_", "EMAIL_", null, "CALENDAR_",
            "MOVE_", "ITEMESTIMATED_", "FOLDER_", "MEETING_RESP_", "TASK_", "RESOLVE_", "VALIDATE_",
            "CONTACT2_", "PING_", "PROVISION_", "SEARCH_", "GAL_", "AirSyncBase_", "Settings_",
            "DocumentLib_", "ItemOP_" };
    private static final Map<String, Integer> TAGS = new HashMap<String, Integer>();
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        for (Field f : EasWbxmlTag.class.getFields()) {
            for (int p = 0; p < PREFIXES.length; p++) {
                String pre = PREFIXES[p] == null ? null : "EAS_CP_" + PREFIXES[p];
                if (pre != null && f.getName().startsWith(pre)) {
                    try {
                        int tag = f.getInt(null);
                        String name = f.getName().substring(pre.length());
                        TAGS.put(p + ":" + name, tag);
                        if (!NAMES.containsKey(p << 8 | tag)) {
                            NAMES.put(p << 8 | tag, name);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** The tag named so on this page, or -1. */
    public static int Tag(int page, String name) {
        Integer t = TAGS.get(page + ":" + name);
        return t == null ? -1 : t;
    }

    public static String Name(int page, int tag) {
        String n = NAMES.get(page << 8 | tag);
        return n != null ? n : page + ":" + tag;
    }

    private Wbxml() {
    }

    // ---------------------------------------------------------------- reader

    /** Parses a WBXML document; returns its root element, or null for an empty body. */
    public static Node Read(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        int[] pos = { 1 }; // version byte
        int publicId = MbUInt(b, pos);
        if (publicId == 0) {
            MbUInt(b, pos);
        }
        MbUInt(b, pos); // charset: UTF-8 is assumed
        int tableLen = MbUInt(b, pos);
        byte[] table = new byte[tableLen];
        System.arraycopy(b, pos[0], table, 0, tableLen);
        pos[0] += tableLen;
        int[] page = { 0 };
        List<Node> root = new ArrayList<Node>();
        ReadContent(b, pos, page, table, root, null);
        return root.isEmpty() ? null : root.get(0);
    }

    // reads tokens into 'into' until END (or the end of the data); text goes to 'owner'
    private static void ReadContent(byte[] b, int[] pos, int[] page, byte[] table, List<Node> into, Node owner) {
        while (pos[0] < b.length) {
            int t = b[pos[0]++] & 0xFF;
            switch (t) {
            case 0x00: // SWITCH_PAGE
                page[0] = b[pos[0]++] & 0xFF;
                break;
            case 0x01: // END
                return;
            case 0x02: // ENTITY
                AppendText(owner, new String(Character.toChars(MbUInt(b, pos))));
                break;
            case 0x03: { // STR_I
                int start = pos[0];
                while (b[pos[0]] != 0) {
                    pos[0]++;
                }
                AppendText(owner, new String(b, start, pos[0] - start, StandardCharsets.UTF_8));
                pos[0]++;
                break;
            }
            case 0x83: { // STR_T
                int start = MbUInt(b, pos);
                int end = start;
                while (table[end] != 0) {
                    end++;
                }
                AppendText(owner, new String(table, start, end - start, StandardCharsets.UTF_8));
                break;
            }
            case 0xC3: { // OPAQUE
                int len = MbUInt(b, pos);
                AppendText(owner, new String(b, pos[0], len, StandardCharsets.UTF_8));
                pos[0] += len;
                break;
            }
            default: {
                Node n = new Node(page[0], t & 0x3F);
                into.add(n);
                if ((t & 0x80) != 0) { // attributes are not used by EAS: skip them
                    while ((b[pos[0]++] & 0xFF) != 0x01) {
                    }
                }
                if ((t & 0x40) != 0) {
                    ReadContent(b, pos, page, table, n.kids, n);
                }
            }
            }
        }
    }

    private static void AppendText(Node owner, String s) {
        if (owner != null) {
            owner.text = owner.text == null ? s : owner.text + s;
        }
    }

    private static int MbUInt(byte[] b, int[] pos) {
        int v = 0;
        int c;
        do {
            c = b[pos[0]++] & 0xFF;
            v = (v << 7) | (c & 0x7F);
        } while ((c & 0x80) != 0);
        return v;
    }

    // ---------------------------------------------------------------- writer

    /** Writes a WBXML 1.3 document (UTF-8, no string table) with this root element. */
    public static byte[] Write(Node root) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x01);
        out.write(0x6A);
        out.write(0x00);
        int[] page = { 0 };
        WriteNode(out, root, page);
        return out.toByteArray();
    }

    private static void WriteNode(ByteArrayOutputStream out, Node n, int[] page) {
        if (n.page != page[0]) {
            out.write(0x00);
            out.write(n.page);
            page[0] = n.page;
        }
        boolean content = n.text != null || !n.kids.isEmpty();
        out.write(content ? n.tag | 0x40 : n.tag);
        if (!content) {
            return;
        }
        if (n.text != null) {
            out.write(0x03);
            byte[] s = n.text.getBytes(StandardCharsets.UTF_8);
            out.write(s, 0, s.length);
            out.write(0x00);
        }
        for (Node k : n.kids) {
            WriteNode(out, k, page);
        }
        out.write(0x01);
    }
}
