// Stand-in for the app's two chat servers, on 127.0.0.1 at the ports the app names (the app reaches them
// through the local-server setting, ServerConfig.socketAddress):
//  - the CIM socket (port 8877, SocketClient): XML packets ended by a 0 byte, as CimXmlBuilder writes them.
//    <cim type="login" user=".." client=".."/> is answered <cim type="login" code="0|1"/>; a message
//    <cim type="msg" seq to msgType subType name>text</cim> is acked <cim type="ack" seq code/> and relayed
//    to the recipient as <cim type="msg" id from name msgType subType time>text</cim>, at once when online,
//    else when the recipient sends <cim type="status" value="10"/>.
//  - the IM frame socket (port 7777, IMServer through net.protocol.client): frames of a 4-byte little-endian
//    length, a 2-byte code and properties [type][name][value]. Login (code 2: 8 account "*1-<id>", 22 sign,
//    32 ts, 21 state) is answered by frame 102 (21 result, 22 text, 6 user id, 9 heartbeat interval, 8 chat
//    sid, 32 chat key, 3 server clock); a heartbeat (3) by 103; a new HTTP chat message by a push 201 with
//    one item of code 10. A refused login gets 102 with result 1, then 106 (end).
// Messages and chat sessions are kept in the stand-in's data ("chatMessages", "chatSessions").
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ChatSocketServer implements Closeable {

    public static final int CIM_PORT = 8877;
    public static final int FRAME_PORT = 7777;
    /** Where the running instance is kept for the whole JVM, so that a new one can free the ports. */
    private static final String RUNNING = "standin.chat.server";
    private static ChatSocketServer current;

    final StandInServer http;
    private final ServerSocket cim;
    private final ServerSocket frames;
    /** Connected clients by user id. */
    private final Map<Long, Socket> cimUsers = new ConcurrentHashMap<Long, Socket>();
    private final Map<Long, Socket> frameUsers = new ConcurrentHashMap<Long, Socket>();
    private volatile boolean closed;

    private ChatSocketServer(StandInServer http) throws IOException {
        this.http = http;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        cim = new ServerSocket();
        cim.setReuseAddress(true);
        cim.bind(new java.net.InetSocketAddress(local, CIM_PORT));
        frames = new ServerSocket();
        frames.setReuseAddress(true);
        frames.bind(new java.net.InetSocketAddress(local, FRAME_PORT));
        accept(cim, true);
        accept(frames, false);
    }

    /** Starts the chat servers for this stand-in (once; an older instance in this JVM is closed first). */
    public static synchronized ChatSocketServer start(StandInServer http) {
        if (current != null && current.http == http && !current.closed) {
            return current;
        }
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof Closeable) {
            try {
                ((Closeable) old).close();
            } catch (IOException e) {
                // already closed
            }
        }
        try {
            current = new ChatSocketServer(http);
        } catch (IOException e) {
            throw new IllegalStateException("chat stand-in cannot bind its ports", e);
        }
        System.getProperties().put(RUNNING, current);
        return current;
    }

    /** The running chat server of this stand-in, or null. */
    static synchronized ChatSocketServer of(StandInServer http) {
        return current != null && current.http == http && !current.closed ? current : null;
    }

    /** A message of the HTTP chat, as the sender's phone posts it to chat/send.json; returns its id. */
    public long post(long from, long to, String msgContent) {
        return ChatRoutes.post(http, from, to, msgContent);
    }

    public boolean isOnline(long userId) {
        return cimUsers.containsKey(userId);
    }

    /** Ends every connection (the clients see the server go away) but keeps listening. */
    public void dropClients() {
        for (Socket socket : cimUsers.values()) {
            closeQuietly(socket);
        }
        for (Socket socket : frameUsers.values()) {
            closeQuietly(socket);
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        cim.close();
        frames.close();
        dropClients();
    }

    private void accept(final ServerSocket server, final boolean xml) {
        Thread t = new Thread(() -> {
            while (!closed) {
                try {
                    final Socket socket = server.accept();
                    Thread c = new Thread(() -> {
                        try {
                            if (xml) {
                                serveCim(socket);
                            } else {
                                serveFrames(socket);
                            }
                        } catch (Exception e) {
                            // the client went away
                        } finally {
                            closeQuietly(socket);
                        }
                    }, "standin-chat-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-chat-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ------------------------------------------------------------ CIM (XML packets)

    private void serveCim(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        long user = 0;
        try {
            for (int b; (b = in.read()) >= 0; ) {
                if (b != 0) {
                    packet.write(b);
                    continue;
                }
                Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(packet.toByteArray())).getDocumentElement();
                packet.reset();
                String type = e.getAttribute("type");
                if (type.equals("login")) {
                    long id = parseLong(e.getAttribute("user"));
                    boolean known;
                    synchronized (http.data) {
                        known = http.find("users", "id", String.valueOf(id)) != null;
                    }
                    send(socket, "<cim type=\"login\" code=\"" + (known ? 0 : 1) + "\"/>");
                    if (!known) {
                        return;
                    }
                    user = id;
                    cimUsers.put(user, socket);
                } else if (user == 0) {
                    send(socket, "<cim type=\"ack\" seq=\"" + e.getAttribute("seq") + "\" code=\"3\"/>");
                } else if (type.equals("msg")) {
                    long to = parseLong(e.getAttribute("to"));
                    JsonObject m = null;
                    synchronized (http.data) {
                        if (http.find("users", "id", String.valueOf(to)) != null) {
                            m = new JsonObject();
                            m.addProperty("id", nextId());
                            m.addProperty("channel", "socket");
                            m.addProperty("sendUserId", user);
                            m.addProperty("recvUserId", to);
                            m.addProperty("name", e.getAttribute("name"));
                            m.addProperty("msgType", (int) parseLong(e.getAttribute("msgType")));
                            m.addProperty("subType", (int) parseLong(e.getAttribute("subType")));
                            m.addProperty("content", e.getTextContent());
                            m.addProperty("sendTime", System.currentTimeMillis());
                            m.addProperty("delivered", false);
                            http.table("chatMessages").add(m);
                        }
                    }
                    send(socket, "<cim type=\"ack\" seq=\"" + e.getAttribute("seq") + "\" code=\"" + (m != null ? 0 : 1) + "\"/>");
                    if (m != null && cimUsers.containsKey(to)) {
                        deliverCim(to);
                    }
                } else if (type.equals("status") && parseLong(e.getAttribute("value")) == 10) {
                    deliverCim(user);
                }
            }
        } finally {
            if (user != 0) {
                cimUsers.remove(user, socket);
            }
        }
    }

    /** Sends the user every socket message not yet delivered to them. */
    private void deliverCim(long user) throws IOException {
        Socket socket = cimUsers.get(user);
        if (socket == null) {
            return;
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchronized (http.data) {
            for (JsonElement el : http.table("chatMessages")) {
                JsonObject m = el.getAsJsonObject();
                if (m.get("channel").getAsString().equals("socket") && m.get("recvUserId").getAsLong() == user
                        && !m.get("delivered").getAsBoolean()) {
                    send(socket, "<cim type=\"msg\" id=\"" + m.get("id").getAsLong() + "\" from=\"" + m.get("sendUserId").getAsLong()
                            + "\" name=\"" + escape(m.get("name").getAsString()) + "\" msgType=\"" + m.get("msgType").getAsInt()
                            + "\" subType=\"" + m.get("subType").getAsInt() + "\" time=\""
                            + time.format(new Date(m.get("sendTime").getAsLong())) + "\">" + escape(m.get("content").getAsString()) + "</cim>");
                    m.addProperty("delivered", true);
                }
            }
        }
    }

    private static void send(Socket socket, String xml) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private long nextId() {
        long max = 0;
        for (JsonElement el : http.table("chatMessages")) {
            max = Math.max(max, el.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------ IM frames

    private void serveFrames(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        long user = 0;
        try {
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] body = new byte[length];
                in.readFully(body);
                ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                short code = b.getShort();
                Map<Integer, Object> props = readProperties(b);
                if (code == 3) {
                    sendFrame(socket, new Frame(103));
                } else if (code == 2) {
                    user = frameLogin(socket, props);
                    if (user == 0) {
                        return;
                    }
                }
            }
        } finally {
            if (user != 0) {
                frameUsers.remove(user, socket);
            }
        }
    }

    /** Checks the login against the HTTP login's sign and ts; returns the user id, 0 when refused. */
    private long frameLogin(Socket socket, Map<Integer, Object> props) throws IOException {
        String account = String.valueOf(props.get(8));
        long id = account.startsWith("*1-") ? parseLong(account.substring(3)) : 0;
        Object ts = props.get(32);
        boolean ok;
        String sid = UUID.randomUUID().toString().replace("-", "");
        long chatKey = System.nanoTime() & 0xffffffffL;
        synchronized (http.data) {
            ok = id > 0 && http.find("users", "id", String.valueOf(id)) != null && ts != null
                    && StandInServer.md5(id + http.salt + ts).equalsIgnoreCase(String.valueOf(props.get(22)));
            if (ok) {
                JsonObject session = new JsonObject();
                session.addProperty("sid", sid);
                session.addProperty("userId", id);
                session.addProperty("chatKey", chatKey);
                http.table("chatSessions").add(session);
            }
        }
        if (!ok) {
            sendFrame(socket, new Frame(102).putInt(21, 1).putString(22, "\u7b7e\u540d\u9519\u8bef")); // "bad sign"
            sendFrame(socket, new Frame(106));
            return 0;
        }
        frameUsers.put(id, socket);
        sendFrame(socket, new Frame(102).putInt(21, 0).putString(22, "ok").putLong(6, id).putLong(9, 60000)
                .putString(8, sid).putLong(32, chatKey).putLong(3, System.currentTimeMillis()));
        return id;
    }

    /** Tells the user's IM connection (if any) that new chat messages wait: push 201, item code 10. */
    void notifyNewMessages(long userId) {
        Socket socket = frameUsers.get(userId);
        if (socket != null) {
            try {
                sendFrame(socket, new Frame(201).putLong(19, 0).putInt(31, 10).putLong(32, System.currentTimeMillis()));
            } catch (IOException e) {
                frameUsers.remove(userId, socket);
            }
        }
    }

    private static Map<Integer, Object> readProperties(ByteBuffer b) {
        Map<Integer, Object> props = new java.util.HashMap<Integer, Object>();
        while (b.remaining() >= 2) {
            int type = b.get() & 0xff;
            int name = b.get() & 0xff;
            int width = type >> 4;
            if (width > 0) {
                int n = width == 1 ? b.get() & 0xff : width == 2 ? b.getShort() & 0xffff : b.getInt();
                byte[] data = new byte[n];
                b.get(data);
                props.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (type == 1) {
                props.put(name, (long) b.get());
            } else if (type == 3) {
                props.put(name, (long) b.getInt());
            } else {
                props.put(name, b.getLong());
            }
        }
        return props;
    }

    private static void sendFrame(Socket socket, Frame frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame.toBytes());
            out.flush();
        }
    }

    /** One server frame: the code, then properties as type byte, name byte and value (little-endian). */
    static final class Frame {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Frame(int code) {
            body.write(code & 0xff);
            body.write(code >> 8 & 0xff);
        }

        private Frame put(int type, int name, ByteBuffer value) {
            body.write(type);
            body.write(name);
            body.write(value.array(), 0, value.capacity());
            return this;
        }

        Frame putInt(int name, int value) {
            return put(3, name, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value));
        }

        Frame putLong(int name, long value) {
            return put(4, name, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value));
        }

        Frame putString(int name, String value) {
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            body.write(0x10);
            body.write(name);
            body.write(data.length);
            body.write(data, 0, data.length);
            return this;
        }

        byte[] toBytes() {
            byte[] content = body.toByteArray();
            return ByteBuffer.allocate(4 + content.length).order(ByteOrder.LITTLE_ENDIAN).putInt(content.length).put(content).array();
        }
    }
}
