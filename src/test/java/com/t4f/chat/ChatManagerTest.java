/*
 * Runs ChatManager against a local ChatServer. The singleton binds ChatWebSocketService, whose
 * ChatWebSocketClient logs in over a WebSocket and passes each message from the server to the
 * IChatWebSocketListener. setUp wires Robolectric's bindService to the created service. tearDown
 * disconnects, releases the game, destroys the service and stops the server in that order, because
 * ChatManager is a singleton that outlives each test. The server's received queue records each
 * request line and message it gets, which the tests compare with what was sent.
 */
package com.t4f.chat;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.minelor.woman.B1GameActivity;

import chatserver.ChatServer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    /**
     * Messages and login results from the listener, in order; peerHeard holds what the second
     * client receives.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> peerHeard = new LinkedBlockingQueue<>();
    private final ChatManager chat = ChatManager.getInstance();
    private ChatServer server;
    private int port;
    private Activity game;
    private ServiceController<ChatWebSocketService> service;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        // startAndWait returns the port the server listens on.
        port = server.startAndWait();
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        service = Robolectric.buildService(ChatWebSocketService.class).create();
        // Hands the created service's binder to any bindService for this component, so
        // ChatManager's bind reaches this service.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, ChatWebSocketService.class), service.get().onBind(null));
        chat.setChatWebSocketListener(new IChatWebSocketListener() {
            @Override
            public void onMessage(String message) {
                heard.add(message);
            }

            @Override
            public void onLoginSuccess(boolean success, String message) {
                heard.add("login " + success + " " + message);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        chat.disconnect();
        chat.onDestroy(game);
        service.destroy();
        server.stop(1000);
    }

    private String next(BlockingQueue<String> queue) throws InterruptedException {
        // Waits up to five seconds and returns null if nothing came.
        return queue.poll(5, SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart, about five seconds in all, then asserts the
        // condition one last time.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private WebSocketClient peer(String query, Map<String, String> headers) throws Exception {
        // A second client on the same path, used as the other side of a chat.
        WebSocketClient peer = new WebSocketClient(URI.create("wss://localhost:" + port + "/tgs/cproxy/ws?" + query), headers) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                peerHeard.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        assertTrue(peer.connectBlocking(5, SECONDS));
        // Takes the peer's own request line off received, so the next read sees only what the
        // tested client sent.
        next(server.received);
        return peer;
    }

    @Test
    public void jsonLoginChatsReconnectsAndDisconnects() throws Exception {
        // The server records the request line followed by the bearer token; the JSON login puts
        // protocl and jid in the query.
        String get = "GET /tgs/cproxy/ws?bundle_id=com.selritec.tp3gp2&client_id=c1&protocl=json&jid=user%40domain, Bearer token1";
        // The last argument selects the JSON protocol; login success is reported only after the
        // main looper runs.
        chat.login(game, "c1", "user@domain", "token1", "localhost", port, 7, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login true success", next(heard));
        assertEquals(get, next(server.received));
        assertTrue(chat.isOnline());

        WebSocketClient peer = peer("bundle_id=b&client_id=c2&protocl=json&jid=friend%40domain", Map.of("Authorization", "Bearer token2"));
        chat.sendMessage("{\"to\":\"friend@domain\",\"text\":\"hi\"}");
        assertEquals("{\"to\":\"friend@domain\",\"text\":\"hi\"}", next(peerHeard));
        peer.send("{\"to\":\"user@domain\",\"text\":\"hello\"}");
        assertEquals("{\"to\":\"user@domain\",\"text\":\"hello\"}", next(heard));
        peer.closeBlocking();

        server.received.clear();
        // Closing every server-side connection makes the client drop, and the chat goes offline.
        server.getConnections().forEach(WebSocket::close);
        await(() -> service.get().getChatClient().isClosed());
        assertFalse(chat.isOnline());
        // Ten seconds of looper time lets the scheduled reconnect run, which repeats the same
        // request and login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("login true success", next(heard));
        assertEquals(get, next(server.received));
        assertTrue(chat.isOnline());

        ChatWebSocketClient first = service.get().getChatClient();
        // A new login while online replaces the client, and the old one is closed.
        chat.login(game, "c1", "other@domain", "token3", "localhost", port, 7, true);
        assertEquals("login true success", next(heard));
        await(first::isClosed);

        chat.disconnect();
        await(() -> !chat.isOnline());
    }

    @Test
    public void legacyHandshakeBindsAndChats() throws Exception {
        // false selects the legacy handshake, whose request has no protocol or jid in the query.
        chat.login(game, "c1", "user@domain", "secret", "localhost", port, 7, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GET /tgs/cproxy/ws?bundle_id=com.selritec.tp3gp2&client_id=c1", next(server.received));
        // Credentials in the SASL PLAIN layout: an empty authorization id, the jid's local part
        // and the password, each after a NUL.
        String plain = Base64.getEncoder().encodeToString("\0user\0secret".getBytes());
        // The client sends the handshake and login strings in this fixed order.
        for (String sent : new String[] {ConstantUtil.sHandshakeOneProtocol,
                ConstantUtil.sHandshakeTwoProtocol.replace(ConstantUtil.sPlainMessageKey, plain), ConstantUtil.sHandshakeThreeProtocol,
                ConstantUtil.sLoginBindProtocol, ConstantUtil.sLoginSessionProtocol, ConstantUtil.sLoginRosterProtocol}) {
            assertEquals(sent, next(server.received));
        }
        // Two stream openings come first, then login success, then the bind reply that
        // isLoginFirstStepSuccess recognizes, then the session and roster results.
        assertTrue(next(heard).startsWith("<open "));
        assertTrue(next(heard).startsWith("<open "));
        assertEquals("login true success", next(heard));
        String bound = next(heard);
        assertTrue(bound, chat.isLoginFirstStepSuccess(bound));
        assertEquals("<iq id='session_1' type='result'/>", next(heard));
        assertEquals("<iq id='roster_1' type='result'><query xmlns='jabber:iq:roster'/></iq>", next(heard));

        peer("bundle_id=b&client_id=c2", Map.of()).send("<message to='user@domain'><body>hi</body></message>");
        assertEquals("<message to='user@domain'><body>hi</body></message>", next(heard));
    }
}
