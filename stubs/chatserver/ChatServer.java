/*
 * Stand-in for the game's chat server (a game's server is not rebuilt here): a small WebSocket
 * server over TLS on localhost that speaks both chat protocols. See the class comment.
 */
package chatserver;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's chat server (not the real one): a small WebSocket server over TLS on
 * localhost, on a free port. Its key is the JVM's default one (javax.net.ssl.keyStore). TLS is
 * taken by a blocking server socket and each connection is piped to the WebSocket server on a
 * second local port: the library's non-blocking TLS channel can leave received data unread.
 * It accepts /tgs/cproxy/ws with bundle_id and client_id; with protocl=json it also wants a jid
 * and a bearer token. Legacy connections speak XMPP over WebSocket (RFC 7395): it answers the
 * stream opens with its features, takes SASL PLAIN, and answers bind with the jid, session and
 * roster. Any other message a client sends goes to the other connected clients as text.
 * Each opened connection's handshake ("GET uri, Authorization"), once the connection is listed
 * in getConnections, and each message received is put in received.
 */
public class ChatServer extends WebSocketServer {
    private static final String OTHER_FEATURES = "<c xmlns='http://jabber.org/protocol/caps' hash='sha-1' node='chat' ver='1'/>"
            + "<register xmlns='http://jabber.org/features/iq-register'/></stream:features>";
    private static final Pattern ID = Pattern.compile("id=['\"]([^'\"]*)");

    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final AtomicInteger mStreams = new AtomicInteger();
    private final ServerSocket mTls;
    private final List<Socket> mSockets = new CopyOnWriteArrayList<>();

    public ChatServer() throws Exception {
        super(new InetSocketAddress("localhost", 0));
        mTls = SSLContext.getDefault().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("localhost"));
    }

    /** Starts the server and returns its TLS port. */
    public int startAndWait() throws InterruptedException {
        start();
        mStarted.await(5, TimeUnit.SECONDS);
        new Thread(this::acceptTls, "ChatServerTls").start();
        return mTls.getLocalPort();
    }

    private void acceptTls() {
        try {
            while (true) {
                Socket tls = mTls.accept();
                Socket plain = new Socket(InetAddress.getByName("localhost"), getPort());
                mSockets.add(tls);
                mSockets.add(plain);
                pipe(tls, plain);
                pipe(plain, tls);
            }
        } catch (IOException closed) {
            // stop closed the server socket
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ended) {
                // either side closed
            }
            close(from);
            close(to);
        }, "ChatServerPipe").start();
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Closes the clients, then the TLS side, so no thread of this server is left running. */
    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        super.stop(timeout, closeMessage);
        close(mTls);
        mSockets.forEach(ChatServer::close);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        String uri = request.getResourceDescriptor();
        String auth = request.getFieldValue("Authorization");
        boolean json = uri.contains("&protocl=json");
        if (!uri.startsWith("/tgs/cproxy/ws?bundle_id=") || !uri.contains("&client_id=")
                || json && (!uri.contains("&jid=") || !auth.startsWith("Bearer ") || auth.length() <= 7)) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "refused");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        String user = conn.getAttachment();
        if (conn.getResourceDescriptor().contains("&protocl=json")) {
            deliver(conn, message);
        } else if (message.startsWith("<open ")) {
            conn.send("<open xmlns='urn:ietf:params:xml:ns:xmpp-framing' id='" + mStreams.incrementAndGet() + "' from='localhost' version='1.0'/>");
            conn.send("<stream:features xmlns:stream='http://etherx.jabber.org/streams'>" + (user == null
                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                    + "<sm xmlns='urn:xmpp:sm:2'/><sm xmlns='urn:xmpp:sm:3'/>") + OTHER_FEATURES);
        } else if (message.startsWith("<auth ") && message.contains("mechanism='PLAIN'")) {
            String payload = message.substring(message.indexOf('>') + 1, message.indexOf("</auth>"));
            String[] plain = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8).split("\u0000");
            if (plain.length == 3 && !plain[1].isEmpty()) {
                conn.setAttachment(plain[1]);
                conn.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                conn.send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        } else if (message.startsWith("<iq ") && user != null) {
            Matcher id = ID.matcher(message);
            String iqId = id.find() ? id.group(1) : "";
            if (message.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                conn.send("<iq id=\"" + iqId + "\" type=\"result\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
                        + user + "@localhost/" + conn.getRemoteSocketAddress().getPort() + "</jid></bind></iq>");
            } else if (message.contains("urn:ietf:params:xml:ns:xmpp-session")) {
                conn.send("<iq id='" + iqId + "' type='result'/>");
            } else if (message.contains("jabber:iq:roster")) {
                conn.send("<iq id='" + iqId + "' type='result'><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                deliver(conn, message);
            }
        } else {
            deliver(conn, message);
        }
    }

    private void deliver(WebSocket from, String message) {
        List<WebSocket> others = new ArrayList<>(getConnections());
        others.remove(from);
        broadcast(message, others);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String auth = handshake.getFieldValue("Authorization");
        received.add("GET " + handshake.getResourceDescriptor() + (auth.isEmpty() ? "" : ", " + auth));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }
}
