/*
 * Stand-in for a Microsoft Exchange ActiveSync server (Exchange 2007 SP1 as the engine talks to it):
 * a small HTTP server on this machine (127.0.0.1 only) speaking EAS 2.5, 12.0 and 12.1 with WBXML
 * (Wbxml.java), for the engine's runs and tests, since no Exchange server can be had here.
 * It answers OPTIONS, Provision (two phases; 449 until the device holds the policy key), FolderSync,
 * Sync, GetItemEstimate, Ping, Search (GAL), SendMail/SmartReply/SmartForward, MeetingResponse and the
 * Autodiscover POST, with Basic authentication (401 otherwise). Its mailbox (folders, calendar
 * items, directory, policy, user and password) is the data it is given or that the device sends.
 *
 * Usage:
 *   EasServer server = EasServer.Load(new File("stubs/easserver/mailbox.xml")); // or new EasServer(user, password)
 *   int port = server.Start(0);      // ephemeral port; the account reaches it with use_proxy=1,
 *                                    // proxy_addr=127.0.0.1, proxy_port=port (server name e.g. "localhost")
 *   server.AddFolder("2", "0", "Calendar", 8);
 *   String id = server.AddEvent("2", "<Subject>Lunch</Subject><StartTime>20261215T120000Z</StartTime>...");
 *   server.ChangeEvent(id, "<Location>Cafe</Location>"); server.DeleteEvent(id);
 *   server.AddContact("<DisplayName>Bob</DisplayName><EmailAddress>bob@localhost</EmailAddress>");
 *   server.Event(id).get("Subject"); server.EventIds("2"); server.SentMail(); server.MeetingResponses();
 *   server.Commands();               // the commands received, in order
 *   server.Stop();
 * StartHttps(port, sslContext) serves the same over TLS (Autodiscover only goes to https://<domain>:443).
 * Element names are those of EasWbxmlTag after their page prefix (Calendar page for events, GAL page
 * for contacts, Provision page for the policy). From the command line:
 *   java -cp target/classes easserver.EasServer stubs/easserver/mailbox.xml [port]
 */
package easserver;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import easserver.Wbxml.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EasServer implements EasWbxmlTag {

    /** Versions announced by OPTIONS. */
    public volatile String versions = "2.5,12.0,12.1";
    /** Longest a Ping waits before answering "no change", whatever its heartbeat. */
    public volatile long pingWaitMillis = 2000;
    public volatile int minHeartbeat = 60;
    public volatile int maxHeartbeat = 3540;

    private static final String BUILD = "8.1.240.5";
    private static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,FolderSync,"
            + "GetItemEstimate,MeetingResponse,Search,Ping,Provision";
    private static final String[] CMD_CODES = { "Sync", "SendMail", "SmartForward", "SmartReply",
            "GetAttachment", null, null, null, null, "FolderSync", "FolderCreate", "FolderDelete",
            "FolderUpdate", "MoveItems", "GetItemEstimate", "MeetingResponse", "Search", "Settings",
            "Ping", "ItemOperations", "Provision", "ResolveRecipients", "ValidateCert" };

    private final String m_user;
    private final String m_password;
    private String m_domain = "";
    private String m_email;
    private String m_displayName;

    private static class Folder {
        String id, parent, name;
        int type;
        Map<String, Item> items = new TreeMap<String, Item>();
    }

    private static class Item {
        Node data; // ApplicationData, body as Calendar:Body text
        int version = 1;
    }

    private static class SyncState {
        int key;
        Map<String, Integer> has = new HashMap<String, Integer>(); // server id -> version the device holds
    }

    private static class Device {
        String tempKey, policyKey;
        int folderKey;
        Map<String, String> folders = new HashMap<String, String>(); // id -> parent/name/type it holds
        Map<String, SyncState> states = new HashMap<String, SyncState>();
        int heartbeat = -1;
        List<String> pingFolders = new ArrayList<String>();
    }

    private final Map<String, Folder> m_folders = new LinkedHashMap<String, Folder>();
    private final List<Node> m_directory = new ArrayList<Node>();
    private final Node m_policy = new Node(EAS_CP_Provision, EAS_CP_PROVISION_EASProvisionDoc);
    private final Map<String, Device> m_devices = new HashMap<String, Device>();
    private final List<String> m_sent = new ArrayList<String>();
    private final List<String[]> m_meetingResponses = new ArrayList<String[]>();
    private final List<String> m_commands = new ArrayList<String>();
    private final Random m_random = new Random();
    private int m_nextId;
    private HttpServer m_http;
    private ExecutorService m_executor;

    public EasServer(String user, String password) {
        m_user = user;
        m_password = password;
        m_email = user + "@localhost";
        m_displayName = user;
    }

    // ---------------------------------------------------------------- API

    /** A server with the mailbox of a data file (see stubs/easserver/mailbox.xml). */
    public static EasServer Load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        EasServer s = new EasServer(root.getAttribute("user"), root.getAttribute("password"));
        s.m_domain = root.getAttribute("domain");
        if (root.hasAttribute("email")) {
            s.m_email = root.getAttribute("email");
        }
        if (root.hasAttribute("name")) {
            s.m_displayName = root.getAttribute("name");
        }
        for (Element e : Children(root)) {
            if (e.getTagName().equals("folder")) {
                String id = e.getAttribute("id");
                s.AddFolder(id, e.getAttribute("parent"), e.getAttribute("name"),
                        Integer.parseInt(e.getAttribute("type")));
                for (Element ev : Children(e)) {
                    s.AddItem(id, FromXml(ev, EAS_CP_AirSync, EAS_CP_AIRSYNC_ApplicationData, EAS_CP_Cal));
                }
            } else if (e.getTagName().equals("contact")) {
                s.m_directory.add(FromXml(e, EAS_CP_Search, EAS_CP_SEARCH_Properties, EAS_CP_Gal));
            } else if (e.getTagName().equals("policy")) {
                s.m_policy.kids.addAll(FromXml(e, 0, 0, EAS_CP_Provision).kids);
            }
        }
        return s;
    }

    /** Listens on 127.0.0.1 at this port (0: an ephemeral one); returns the port. */
    public synchronized int Start(int port) throws IOException {
        return Start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** The same over TLS with this context's key (Autodiscover asks https://<e-mail domain> only). */
    public synchronized int StartHttps(int port, SSLContext ssl) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return Start(https);
    }

    private int Start(HttpServer http) {
        m_http = http;
        m_executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "EasServer");
            t.setDaemon(true);
            return t;
        });
        m_http.setExecutor(m_executor);
        m_http.createContext("/", this::Handle);
        m_http.start();
        return Port();
    }

    public int Port() {
        return m_http.getAddress().getPort();
    }

    public void Stop() {
        m_http.stop(0);
        m_executor.shutdownNow();
    }

    public synchronized void AddFolder(String id, String parentId, String name, int type) {
        Folder f = new Folder();
        f.id = id;
        f.parent = parentId;
        f.name = name;
        f.type = type;
        m_folders.put(id, f);
        notifyAll();
    }

    /** Adds a calendar item given as Calendar-page elements; returns its server id. */
    public synchronized String AddEvent(String folderId, String xml) throws Exception {
        return AddItem(folderId, FromXml(ParseXml(xml), EAS_CP_AirSync, EAS_CP_AIRSYNC_ApplicationData, EAS_CP_Cal));
    }

    /** Replaces (or adds) the given Calendar-page elements of an item. */
    public synchronized void ChangeEvent(String serverId, String xml) throws Exception {
        Item it = FindItem(serverId);
        for (Node n : FromXml(ParseXml(xml), 0, 0, EAS_CP_Cal).kids) {
            Node old = it.data.kid(n.page, n.tag);
            if (old != null) {
                it.data.kids.set(it.data.kids.indexOf(old), n);
            } else {
                it.data.kids.add(n);
            }
        }
        it.version++;
        notifyAll();
    }

    public synchronized void DeleteEvent(String serverId) {
        m_folders.get(FolderOf(serverId)).items.remove(serverId);
        notifyAll();
    }

    /** The item as the server holds it (ApplicationData; body as Calendar Body text), or null. */
    public synchronized Node Event(String serverId) {
        Folder f = m_folders.get(FolderOf(serverId));
        Item it = f == null ? null : f.items.get(serverId);
        return it == null ? null : it.data.copy();
    }

    public synchronized List<String> EventIds(String folderId) {
        return new ArrayList<String>(m_folders.get(folderId).items.keySet());
    }

    /** Adds a directory (GAL) entry given as GAL-page elements. */
    public synchronized void AddContact(String xml) throws Exception {
        m_directory.add(FromXml(ParseXml(xml), EAS_CP_Search, EAS_CP_SEARCH_Properties, EAS_CP_Gal));
    }

    /** The MIME messages received by SendMail, SmartReply and SmartForward. */
    public synchronized List<String> SentMail() {
        return new ArrayList<String>(m_sent);
    }

    /** The meeting responses received: {collection id, request id, user response}. */
    public synchronized List<String[]> MeetingResponses() {
        return new ArrayList<String[]>(m_meetingResponses);
    }

    /** The commands received, in order ("OPTIONS", "Provision", "Sync", ...). */
    public synchronized List<String> Commands() {
        return new ArrayList<String>(m_commands);
    }

    public static void main(String[] args) throws Exception {
        EasServer s = Load(new File(args.length > 0 ? args[0] : "stubs/easserver/mailbox.xml"));
        s.pingWaitMillis = Long.MAX_VALUE;
        int port = s.Start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("EasServer: " + s.m_user + " at 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        String cmd, deviceId, policyKey, version;
        Node body;
        byte[] raw;
    }

    private void Handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            boolean autodiscover = path.equalsIgnoreCase("/autodiscover/autodiscover.xml");
            if (!autodiscover && !path.equalsIgnoreCase("/Microsoft-Server-ActiveSync")) {
                Send(ex, 404, null, null);
            } else if (!Authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ActiveSync\"");
                Send(ex, 401, null, null);
            } else if (autodiscover) {
                Autodiscover(ex, new String(raw, StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("OPTIONS")) {
                Log("OPTIONS");
                ex.getResponseHeaders().add("MS-Server-ActiveSync", BUILD);
                ex.getResponseHeaders().add("MS-ASProtocolVersions", versions);
                ex.getResponseHeaders().add("MS-ASProtocolCommands", COMMANDS);
                Send(ex, 200, null, null);
            } else {
                Command(ex, ParseRequest(ex, raw));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private boolean Authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = s.indexOf(':');
        if (colon < 0 || !s.substring(colon + 1).equals(m_password)) {
            return false;
        }
        String name = s.substring(0, colon);
        int slash = name.indexOf('\\');
        if (slash >= 0) {
            String dom = name.substring(0, slash);
            name = name.substring(slash + 1);
            if (!dom.equalsIgnoreCase(m_domain) && !m_email.toLowerCase().endsWith("@" + dom.toLowerCase())) {
                return false;
            }
        }
        return name.equalsIgnoreCase(m_user) || name.equalsIgnoreCase(m_email);
    }

    private Request ParseRequest(HttpExchange ex, byte[] raw) throws Exception {
        Request r = new Request();
        r.raw = raw;
        r.cmd = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null && query.contains("Cmd=")) { // before 12.1: plain parameters and headers
            for (String p : query.split("&")) {
                int eq = p.indexOf('=');
                String v = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8");
                if (p.startsWith("Cmd=")) {
                    r.cmd = v;
                } else if (p.startsWith("DeviceId=")) {
                    r.deviceId = v;
                }
            }
            r.version = ex.getRequestHeaders().getFirst("MS-ASProtocolVersion");
            r.policyKey = ex.getRequestHeaders().getFirst("X-MS-PolicyKey");
        } else { // 12.1: base64-encoded binary parameters
            byte[] q = Base64.getDecoder().decode(ex.getRequestURI().getQuery());
            int v = q[0] & 0xFF;
            r.version = (v / 10) + "." + (v % 10);
            r.cmd = q[1] < CMD_CODES.length && CMD_CODES[q[1]] != null ? CMD_CODES[q[1]] : "";
            int pos = 4;
            r.deviceId = new String(q, pos + 1, q[pos], StandardCharsets.UTF_8);
            pos += 1 + q[pos];
            if (q[pos] == 4) {
                long key = (q[pos + 1] & 0xFFL) | (q[pos + 2] & 0xFFL) << 8 | (q[pos + 3] & 0xFFL) << 16
                        | (q[pos + 4] & 0xFFL) << 24;
                r.policyKey = Long.toString(key);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("wbxml")) {
            r.body = Wbxml.Read(raw);
        }
        return r;
    }

    private void Command(HttpExchange ex, Request r) throws Exception {
        Log(r.cmd);
        Device d;
        synchronized (this) {
            d = m_devices.get(r.deviceId);
            if (d == null) {
                d = new Device();
                m_devices.put(r.deviceId, d);
            }
            if (!"Provision".equals(r.cmd) && Version(r) >= 2.5
                    && (d.policyKey == null || r.policyKey == null || !r.policyKey.trim().equals(d.policyKey))) {
                Send(ex, 449, null, null);
                return;
            }
        }
        Node resp;
        switch (r.cmd) {
        case "Provision":
            resp = Provision(r.body, d);
            break;
        case "FolderSync":
            resp = FolderSync(r.body, d);
            break;
        case "Sync":
            resp = Sync(r.body, d, Version(r) >= 12);
            break;
        case "GetItemEstimate":
            resp = GetItemEstimate(r.body, d);
            break;
        case "Ping":
            resp = Ping(r.body, d);
            break;
        case "Search":
            resp = Search(r.body);
            break;
        case "MeetingResponse":
            resp = MeetingResponse(r.body);
            break;
        case "SendMail":
        case "SmartReply":
        case "SmartForward":
            synchronized (this) {
                m_sent.add(new String(r.raw, StandardCharsets.UTF_8));
            }
            resp = null;
            break;
        default:
            Send(ex, 400, null, null);
            return;
        }
        Send(ex, 200, "application/vnd.ms-sync.wbxml", resp == null ? null : Wbxml.Write(resp));
    }

    private static double Version(Request r) {
        return r.version == null ? 2.5 : Double.parseDouble(r.version);
    }

    private void Send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("MS-Server-ActiveSync", BUILD);
        if (body != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private synchronized void Log(String cmd) {
        m_commands.add(cmd);
    }

    // ---------------------------------------------------------------- commands

    private synchronized Node Provision(Node req, Device d) {
        Node resp = new Node(EAS_CP_Provision, EAS_CP_PROVISION_Provision);
        Node in = Kid(req, EAS_CP_PROVISION_Policies, EAS_CP_PROVISION_Policy);
        if (in == null) {
            resp.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 2); // protocol error
            return resp;
        }
        resp.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 1);
        Node policy = new Node(EAS_CP_Provision, EAS_CP_PROVISION_Policy);
        resp.add(new Node(EAS_CP_Provision, EAS_CP_PROVISION_Policies).add(policy));
        String type = in.text(EAS_CP_Provision, EAS_CP_PROVISION_PolicyType);
        policy.add(EAS_CP_Provision, EAS_CP_PROVISION_PolicyType, type);
        boolean wbxml = "MS-EAS-Provisioning-WBXML".equals(type);
        if (!wbxml && !"MS-WAP-Provisioning-XML".equals(type)) {
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 3); // unknown policy type
            return resp;
        }
        String key = in.text(EAS_CP_Provision, EAS_CP_PROVISION_PolicyKey);
        if (key == null) { // phase 1: the policy and a temporary key
            d.tempKey = NewKey();
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 1);
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_PolicyKey, d.tempKey);
            Node data = policy.add(EAS_CP_Provision, EAS_CP_PROVISION_Data, null);
            if (wbxml) {
                data.add(m_policy.copy());
            } else {
                StringBuilder wap = new StringBuilder("<wap-provisioningdoc><characteristic type=\"SecurityPolicy\">");
                for (Node n : m_policy.kids) {
                    wap.append("<parm name=\"").append(Wbxml.Name(n.page, n.tag)).append("\" value=\"")
                            .append(n.text).append("\"/>");
                }
                data.text = wap.append("</characteristic></wap-provisioningdoc>").toString();
            }
        } else if (key.equals(d.tempKey) && "1".equals(in.text(EAS_CP_Provision, EAS_CP_PROVISION_Status))) {
            d.policyKey = NewKey(); // phase 2: the device acknowledged; its final key
            d.tempKey = null;
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 1);
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_PolicyKey, d.policyKey);
        } else {
            policy.add(EAS_CP_Provision, EAS_CP_PROVISION_Status, 5); // policy key mismatch
        }
        return resp;
    }

    private synchronized Node FolderSync(Node req, Device d) {
        Node resp = new Node(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_SyncCmd);
        String key = req.text(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_SyncKey);
        if ("0".equals(key)) {
            d.folders.clear();
            d.states.clear();
        } else if (key == null || !key.equals(Integer.toString(d.folderKey))) {
            resp.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Status, 9); // invalid sync key
            return resp;
        }
        Node changes = new Node(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Changes);
        for (Folder f : m_folders.values()) {
            String sig = f.parent + "/" + f.name + "/" + f.type;
            String had = d.folders.put(f.id, sig);
            if (!sig.equals(had)) {
                Node n = changes.add(EAS_CP_FolderHierarchy, had == null ? EAS_CP_FOLDER_Add : EAS_CP_FOLDER_Update, null);
                n.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_ServerId, f.id);
                n.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_ParentId, f.parent);
                n.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_DisplayName, f.name);
                n.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Type, f.type);
            }
        }
        for (String id : new ArrayList<String>(d.folders.keySet())) {
            if (!m_folders.containsKey(id)) {
                d.folders.remove(id);
                d.states.remove(id);
                changes.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Delete, null)
                        .add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_ServerId, id);
            }
        }
        if ("0".equals(key) || !changes.kids.isEmpty()) {
            d.folderKey++;
        }
        resp.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Status, 1);
        resp.add(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_SyncKey, d.folderKey);
        changes.kids.add(0, new Node(EAS_CP_FolderHierarchy, EAS_CP_FOLDER_Count));
        changes.kids.get(0).text = Integer.toString(changes.kids.size() - 1);
        resp.add(changes);
        return resp;
    }

    private synchronized Node Sync(Node req, Device d, boolean v12) {
        Node resp = new Node(EAS_CP_AirSync, EAS_CP_AIRSYNC_Sync);
        Node collections = resp.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Collections, null);
        for (Node c : Kid(req, EAS_CP_AIRSYNC_Collections).kids) {
            String id = c.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_CollectionId);
            String key = c.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_SyncKey);
            Node out = collections.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Collection, null);
            String cls = c.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_Class);
            if (cls != null) {
                out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Class, cls);
            }
            Folder f = m_folders.get(id);
            SyncState st = d.states.get(id);
            Node outKey = out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_SyncKey, "0");
            out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_CollectionId, id);
            if (f == null) {
                out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Status, 12); // hierarchy changed
                continue;
            }
            if ("0".equals(key)) {
                st = new SyncState();
                st.key = 1;
                d.states.put(id, st);
                outKey.text = "1";
                out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Status, 1);
                continue;
            }
            if (st == null || !Integer.toString(st.key).equals(key)) {
                out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Status, 3); // invalid sync key
                continue;
            }
            outKey.text = Integer.toString(++st.key);
            out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Status, 1);
            Node responses = new Node(EAS_CP_AirSync, EAS_CP_AIRSYNC_Responses);
            Node cmds = c.kid(EAS_CP_AirSync, EAS_CP_AIRSYNC_Commands);
            for (Node cmd : cmds == null ? new ArrayList<Node>() : cmds.kids) {
                String sid = cmd.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_ServerId);
                Item it = sid == null ? null : f.items.get(sid);
                Node r = new Node(EAS_CP_AirSync, cmd.tag);
                Node data = cmd.kid(EAS_CP_AirSync, EAS_CP_AIRSYNC_ApplicationData);
                if (cmd.tag == EAS_CP_AIRSYNC_Add) {
                    r.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_ClientId, cmd.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_ClientId));
                    sid = AddItem(id, Stored(data));
                    st.has.put(sid, 1);
                    it = f.items.get(sid);
                } else if (it != null && cmd.tag == EAS_CP_AIRSYNC_Change) {
                    it.data = Stored(data);
                    st.has.put(sid, ++it.version);
                } else if (it != null && cmd.tag == EAS_CP_AIRSYNC_Delete) {
                    f.items.remove(sid);
                    st.has.remove(sid);
                }
                r.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_ServerId, sid);
                r.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Status, it != null ? 1 : 8); // 8: object not found
                if (it != null && cmd.tag == EAS_CP_AIRSYNC_Fetch) {
                    r.add(ToDevice(it.data, v12));
                }
                responses.add(r);
            }
            Node get = c.kid(EAS_CP_AirSync, EAS_CP_AIRSYNC_GetChanges);
            if (get != null && !"0".equals(get.text)) {
                String ws = c.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_WindowSize);
                int window = ws == null ? 100 : Integer.parseInt(ws);
                Node changes = new Node(EAS_CP_AirSync, EAS_CP_AIRSYNC_Commands);
                boolean more = false;
                for (Map.Entry<String, Item> e : f.items.entrySet()) {
                    Integer had = st.has.get(e.getKey());
                    if (had == null || had < e.getValue().version) {
                        if (changes.kids.size() == window) {
                            more = true;
                            break;
                        }
                        Node n = changes.add(EAS_CP_AirSync, had == null ? EAS_CP_AIRSYNC_Add : EAS_CP_AIRSYNC_Change, null);
                        n.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_ServerId, e.getKey());
                        n.add(ToDevice(e.getValue().data, v12));
                        st.has.put(e.getKey(), e.getValue().version);
                    }
                }
                for (String sid : new ArrayList<String>(st.has.keySet())) {
                    if (!more && !f.items.containsKey(sid)) {
                        if (changes.kids.size() == window) {
                            more = true;
                            break;
                        }
                        changes.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_Delete, null).add(EAS_CP_AirSync, EAS_CP_AIRSYNC_ServerId, sid);
                        st.has.remove(sid);
                    }
                }
                if (more) {
                    out.add(EAS_CP_AirSync, EAS_CP_AIRSYNC_MoreAvailable, null);
                }
                if (!changes.kids.isEmpty()) {
                    out.add(changes);
                }
            }
            if (!responses.kids.isEmpty()) {
                out.add(responses);
            }
        }
        notifyAll();
        return resp;
    }

    private synchronized Node GetItemEstimate(Node req, Device d) {
        Node resp = new Node(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_GetItemEstimate);
        for (Node c : Kid(req, EAS_CP_ITEMESTIMATED_Collections).kids) {
            String id = c.text(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_CollectionId);
            String key = c.text(EAS_CP_AirSync, EAS_CP_AIRSYNC_SyncKey);
            SyncState st = d.states.get(id);
            Node r = resp.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Response, null);
            int status = !m_folders.containsKey(id) ? 2 : st == null || !Integer.toString(st.key).equals(key) ? 4 : 1;
            r.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Status, status);
            Node out = r.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Collection, null);
            String cls = c.text(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Class);
            if (cls != null) {
                out.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Class, cls);
            }
            out.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_CollectionId, id);
            if (status == 1) {
                out.add(EAS_CP_ItemEstimate, EAS_CP_ITEMESTIMATED_Estimate, Pending(m_folders.get(id), st));
            }
        }
        return resp;
    }

    private Node Ping(Node req, Device d) throws InterruptedException {
        Node resp = new Node(EAS_CP_Ping, EAS_CP_PING_Ping);
        synchronized (this) {
            if (req != null) {
                String hbi = req.text(EAS_CP_Ping, EAS_CP_PING_HBI);
                if (hbi != null) {
                    d.heartbeat = Integer.parseInt(hbi);
                }
                Node folders = req.kid(EAS_CP_Ping, EAS_CP_PING_Folders);
                if (folders != null) {
                    d.pingFolders.clear();
                    for (Node f : folders.kids) {
                        d.pingFolders.add(f.text(EAS_CP_Ping, EAS_CP_PING_Id));
                    }
                }
            }
            if (d.heartbeat < 0 || d.pingFolders.isEmpty()) {
                resp.add(EAS_CP_Ping, EAS_CP_PING_Status, 3); // missing parameters
                return resp;
            }
            if (d.heartbeat < minHeartbeat || d.heartbeat > maxHeartbeat) {
                resp.add(EAS_CP_Ping, EAS_CP_PING_Status, 5);
                resp.add(EAS_CP_Ping, EAS_CP_PING_HBI, d.heartbeat < minHeartbeat ? minHeartbeat : maxHeartbeat);
                return resp;
            }
            long end = System.currentTimeMillis() + Math.min(d.heartbeat * 1000L, pingWaitMillis);
            while (true) {
                Node changed = new Node(EAS_CP_Ping, EAS_CP_PING_Folders);
                for (String id : d.pingFolders) {
                    Folder f = m_folders.get(id);
                    if (f == null || !d.folders.containsKey(id)) {
                        resp.add(EAS_CP_Ping, EAS_CP_PING_Status, 7); // hierarchy sync needed
                        return resp;
                    }
                    if (d.states.containsKey(id) && Pending(f, d.states.get(id)) > 0) {
                        changed.add(EAS_CP_Ping, EAS_CP_PING_Folder, id);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (!changed.kids.isEmpty() || left <= 0) {
                    resp.add(EAS_CP_Ping, EAS_CP_PING_Status, changed.kids.isEmpty() ? 1 : 2);
                    if (!changed.kids.isEmpty()) {
                        resp.add(changed);
                    }
                    return resp;
                }
                wait(left);
            }
        }
    }

    private synchronized Node Search(Node req) {
        Node resp = new Node(EAS_CP_Search, EAS_CP_SEARCH_Search);
        Node store = Kid(req, EAS_CP_SEARCH_Store);
        if (store == null || !"GAL".equalsIgnoreCase(store.text(EAS_CP_Search, EAS_CP_SEARCH_Name))) {
            resp.add(EAS_CP_Search, EAS_CP_SEARCH_Status, 2); // invalid request
            return resp;
        }
        String q = store.text(EAS_CP_Search, EAS_CP_SEARCH_Query).toLowerCase();
        List<Node> found = new ArrayList<Node>();
        for (Node p : m_directory) {
            for (String field : new String[] { "DisplayName", "FirstName", "LastName", "Alias", "EmailAddress" }) {
                String v = p.get(field);
                if (v != null && v.toLowerCase().startsWith(q)) {
                    found.add(p);
                    break;
                }
            }
        }
        int from = 0;
        int to = found.size() - 1;
        Node options = store.kid(EAS_CP_Search, EAS_CP_SEARCH_Options);
        String range = options == null ? null : options.text(EAS_CP_Search, EAS_CP_SEARCH_Range);
        if (range != null) {
            from = Integer.parseInt(range.substring(0, range.indexOf('-')));
            to = Math.min(to, Integer.parseInt(range.substring(range.indexOf('-') + 1)));
        }
        resp.add(EAS_CP_Search, EAS_CP_SEARCH_Status, 1);
        Node out = resp.add(EAS_CP_Search, EAS_CP_SEARCH_Response, null).add(EAS_CP_Search, EAS_CP_SEARCH_Store, null);
        out.add(EAS_CP_Search, EAS_CP_SEARCH_Status, 1);
        for (int i = from; i <= to; i++) {
            out.add(EAS_CP_Search, EAS_CP_SEARCH_Result, null).add(found.get(i).copy());
        }
        if (from <= to) {
            out.add(EAS_CP_Search, EAS_CP_SEARCH_Range, from + "-" + to);
        } else {
            out.add(EAS_CP_Search, EAS_CP_SEARCH_Result, null);
        }
        out.add(EAS_CP_Search, EAS_CP_SEARCH_Total, found.size());
        return resp;
    }

    private synchronized Node MeetingResponse(Node req) {
        Node resp = new Node(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_MeetingResponse);
        for (Node r : req.kids) {
            String user = r.text(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_UserResponse);
            String coll = r.text(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_CollectionId);
            String reqId = r.text(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_ReqId);
            m_meetingResponses.add(new String[] { coll, reqId, user });
            Folder f = m_folders.get(coll);
            boolean found = f != null && f.items.containsKey(reqId);
            Node out = resp.add(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_Result, null);
            out.add(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_ReqId, reqId);
            out.add(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_Status, found ? 1 : 2); // 2: invalid request
            if (found && "3".equals(user)) { // declined: it leaves the calendar
                f.items.remove(reqId);
            } else if (found) {
                out.add(EAS_CP_MeetingResponse, EAS_CP_MEETING_RESP_CalId, reqId);
            }
        }
        notifyAll();
        return resp;
    }

    private void Autodiscover(HttpExchange ex, String body) throws IOException {
        Log("Autodiscover");
        Matcher m = Pattern.compile("<EMailAddress>\\s*([^<\\s]*)\\s*</EMailAddress>").matcher(body);
        String addr = m.find() ? m.group(1) : "";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n")
                .append("<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/responseschema/2006\">")
                .append("<Response xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006\">");
        if (addr.equalsIgnoreCase(m_email)) {
            String host = ex.getRequestHeaders().getFirst("Host");
            String url = (m_http instanceof HttpsServer ? "https://" : "http://")
                    + (host == null ? "localhost" : host.replaceAll(":\\d+$", "")) + "/Microsoft-Server-ActiveSync";
            x.append("<Culture>en:us</Culture><User><DisplayName>").append(m_displayName)
                    .append("</DisplayName><EMailAddress>").append(m_email).append("</EMailAddress></User>")
                    .append("<Action><Settings><Server><Type>MobileSync</Type><Url>").append(url)
                    .append("</Url><Name>").append(url).append("</Name></Server></Settings></Action>");
        } else {
            x.append("<Action><Error><Status>1</Status><Message>The e-mail address cannot be found.</Message>")
                    .append("<DebugData>").append(addr).append("</DebugData><ErrorCode>600</ErrorCode></Error></Action>");
        }
        x.append("</Response></Autodiscover>");
        Send(ex, 200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- mailbox helpers

    private synchronized String AddItem(String folderId, Node data) {
        Item it = new Item();
        it.data = data;
        String id = folderId + ":" + (++m_nextId);
        m_folders.get(folderId).items.put(id, it);
        notifyAll();
        return id;
    }

    private Item FindItem(String serverId) {
        Folder f = m_folders.get(FolderOf(serverId));
        Item it = f == null ? null : f.items.get(serverId);
        if (it == null) {
            throw new IllegalArgumentException("no item " + serverId);
        }
        return it;
    }

    private static String FolderOf(String serverId) {
        return serverId.substring(0, serverId.indexOf(':'));
    }

    // changes the device has yet to get for this folder
    private static int Pending(Folder f, SyncState st) {
        int n = 0;
        for (Map.Entry<String, Item> e : f.items.entrySet()) {
            Integer had = st.has.get(e.getKey());
            if (had == null || had < e.getValue().version) {
                n++;
            }
        }
        for (String sid : st.has.keySet()) {
            if (!f.items.containsKey(sid)) {
                n++;
            }
        }
        return n;
    }

    private String NewKey() {
        return Integer.toString(1 + m_random.nextInt(Integer.MAX_VALUE - 1));
    }

    private static Node Kid(Node n, int... tags) {
        for (int t : tags) {
            Node k = null;
            for (Node c : n == null ? new ArrayList<Node>() : n.kids) {
                if (c.tag == t) {
                    k = c;
                    break;
                }
            }
            n = k;
        }
        return n;
    }

    // the stored form of what a device sends: an AirSyncBase Body becomes the Calendar Body text
    private static Node Stored(Node n) {
        Node c = new Node(n.page, n.tag);
        c.text = n.text;
        for (Node k : n.kids) {
            if (k.page == EAS_CP_AirSyncBase && k.tag == EAS_CP_AirSyncBase_Body) {
                c.add(EAS_CP_Cal, EAS_CP_CALENDAR_Body, k.text(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_Data));
            } else {
                c.add(Stored(k));
            }
        }
        return c;
    }

    // what a device of this version is sent: from 12.0 the body goes as an AirSyncBase Body
    private static Node ToDevice(Node n, boolean v12) {
        Node c = new Node(n.page, n.tag);
        c.text = n.text;
        for (Node k : n.kids) {
            if (v12 && k.page == EAS_CP_Cal && k.tag == EAS_CP_CALENDAR_Body) {
                String s = k.text == null ? "" : k.text;
                Node b = c.add(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_Body, null);
                b.add(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_Type, 1);
                b.add(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_EstimatedDataSize, s.getBytes(StandardCharsets.UTF_8).length);
                b.add(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_Truncated, 0);
                b.add(EAS_CP_AirSyncBase, EAS_CP_AirSyncBase_Data, s);
            } else if (!(v12 && k.page == EAS_CP_Cal && k.tag == EAS_CP_CALENDAR_BodyTruncated)) {
                c.add(ToDevice(k, v12));
            }
        }
        return c;
    }

    private static Element ParseXml(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<x>" + xml + "</x>").getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    // an element whose children are named after the tags of this page (nested ones likewise)
    private static Node FromXml(Element e, int page, int tag, int kidPage) {
        Node n = new Node(page, tag);
        List<Element> kids = Children(e);
        if (kids.isEmpty()) {
            n.text = e.getTextContent();
        }
        for (Element k : kids) {
            int t = Wbxml.Tag(kidPage, k.getTagName());
            if (t < 0) {
                throw new IllegalArgumentException("unknown element " + k.getTagName());
            }
            n.add(FromXml(k, kidPage, t, kidPage));
        }
        return n;
    }

    private static List<Element> Children(Element e) {
        List<Element> l = new ArrayList<Element>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                l.add((Element) nl.item(i));
            }
        }
        return l;
    }
}
