package com.t4f.chat;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;

/**
 * The chat connection's WebSocket client; ChatWebSocketService supplies its callbacks.
 */
public abstract class ChatWebSocketClient extends WebSocketClient {
    public ChatWebSocketClient(URI serverUri) {
        super(serverUri);
    }
}
