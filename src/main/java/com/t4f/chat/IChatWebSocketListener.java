package com.t4f.chat;

/**
 * Told of the chat login and of each message the server sends; the game passes it in.
 */
public interface IChatWebSocketListener {
    void onMessage(String message);

    void onLoginSuccess(boolean success, String message);
}
