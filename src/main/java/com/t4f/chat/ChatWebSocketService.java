/*
 * Keeps one chat WebSocket client for the app and runs all connect, reconnect and close work as
 * messages on a handler over a dedicated background thread, so these steps run one at a time in
 * queue order. login chooses between a full connect (close the old client, build a new one,
 * connect) and a check of the existing client. Once a socket opens, a status check repeats every
 * 10 seconds and reconnects the client if it has closed. The JSON variant reports login on open,
 * while the older variant first runs a three-step handshake through ChatManager.
 */
package com.t4f.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketService extends Service {
    private static final String TAG = "chat.WebSocketService";

    /**
     * Returned from every onBind, so a component bound in the same process gets this service
     * instance.
     */
    private final ChatSocketClientBinder mBinder = new ChatSocketClientBinder();

    /**
     * Set by the init methods and nulled by closeConnect, which run from doConnect and doClose on
     * the handler thread; sendMsg reads it from the caller's thread.
     */
    private ChatWebSocketClient mChatClient;

    private HandlerThread handlerThread;

    /**
     * Created in onCreate, so login, reconnect, close and sendMsg must not be called before
     * onCreate has run.
     */
    private Handler mHandler;

    // 重连检查间隔
    private final int HANDLER_TIME_INTERVAL = 10 * 1000;

    /**
     * Message codes of mHandler, matched in handleMessage.
     */
    private final int OPT_CONNECT = 1;

    /**
     * Every send of this code is preceded by removeMessages, so at most one status check is
     * pending at a time.
     */
    private final int OPT_RECONNECT_IF_NEED = 2;

    private final int OPT_CLOSE = 3;

    /**
     * User id the current client was built for; login compares it with ConstantUtil.sUserID to
     * decide whether the client can be reused.
     */
    private String mLastLoginUserId;

    /**
     * May return null before the first connect, after a close, or when ConstantUtil.sActivity was
     * null at build time.
     */
    public ChatWebSocketClient getChatClient() {
        return mChatClient;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ChatWebSocketService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // connection work runs on a dedicated background thread
        handlerThread = new HandlerThread("TgsChatThread");
        handlerThread.start();

        // Codes other than the three are ignored. doConnect and doReconnect block this thread
        // while connecting, so later messages wait until they finish.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d(TAG, "mHandler handleMessage: " + msg.what);
                switch (msg.what) {
                    case OPT_CONNECT:
                        doConnect();
                        break;
                    case OPT_RECONNECT_IF_NEED:
                        doReconnect();
                        break;
                    case OPT_CLOSE:
                        doClose();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Example: the client was built for user A and sUserID is still A, so only the status check
     * runs. If sUserID is now B, or no client exists, a full connect replaces the old client.
     */
    void login() {
        if (mChatClient != null
                && mLastLoginUserId != null
                && TextUtils.equals(ConstantUtil.sUserID, mLastLoginUserId)) {
            reconnect();
        } else {
            mHandler.sendEmptyMessage(OPT_CONNECT);
        }
    }

    /**
     * Drops the pending delayed check so it runs now; doReconnect then schedules the next check
     * itself.
     */
    void reconnect() {
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_RECONNECT_IF_NEED);
    }

    /**
     * The pending status check is dropped before the close is queued behind any work already
     * waiting.
     */
    void close() {
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_CLOSE);
    }

    /**
     * Only builds the client and does not connect it. When sActivity is null nothing is built, so
     * after doConnect's closeConnect the field stays null.
     */
    public void initWebsocketClient() {
        if (!ConstantUtil.isEnableJson) {
            initWebsocketClientOld();
            return;
        }

        try {
            Log.d(TAG, "=>initWebsocketClient");
            if(ConstantUtil.sActivity != null){
                // Only the user id goes through URLEncoder, so "a b@x" becomes "a+b%40x". The
                // other values are inserted as they are.
                String wsUri = "wss://" + ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort + "/tgs/cproxy/ws?" +
                        "bundle_id=" + ConstantUtil.sActivity.getPackageName() + "&client_id=" + ConstantUtil.sClientId +
                        "&protocl=json" + "&jid=" + URLEncoder.encode(ConstantUtil.sUserID,"UTF-8");
                mChatClient = new ChatWebSocketClient(URI.create(wsUri)) {

                    @Override
                    public void onMessage(String message) {
                        // Exceptions from the listener are logged here so they do not reach the
                        // socket library's callback thread.
                        try {
                            if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                ChatManager.getInstance().getChatWebSocketListener().onMessage(message);
                            }
                        } catch (Exception ex) {
                            ErrorUtils.printExceptionInfo(ex);
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.i(TAG, "=>initSocketClient onOpen");
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true, "success");
                        }

                        // Starts the 10-second status cycle once the socket is open.
                        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.e(TAG, "=>initSocketClient onClose, code:"+code + ", reason: "+ reason + ", remote: "+remote);
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.e(TAG, "=>initSocketClient onError: " + ex.getMessage());
                    }
                };

                // Headers are sent with the opening handshake, so this must happen before
                // connectBlocking.
                mChatClient.addHeader("Authorization", "Bearer " + ConstantUtil.sPassword);
                // A value of 0 turns off the library's ping-based lost-connection detection, so a
                // dropped socket is noticed only by the periodic isClosed check.
                mChatClient.setConnectionLostTimeout(0);

                mLastLoginUserId = ConstantUtil.sUserID;
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Unlike the JSON variant, it sends no jid or protocol parameter and no Authorization header;
     * login happens through the handshake in onMessage.
     */
    public void initWebsocketClientOld() {
        try {
            Log.d(TAG, "=>initWebsocketClient");
            if(ConstantUtil.sActivity != null){
                String wsUri = "wss://" + ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort + "/tgs/cproxy/ws?" +
                        "bundle_id=" + ConstantUtil.sActivity.getPackageName() + "&client_id=" + ConstantUtil.sClientId ;
                mChatClient = new ChatWebSocketClient(URI.create(wsUri)) {

                    @Override
                    public void onMessage(String message) {
                        try {
                            // The steps are chained: onOpen sends step one, and each success reply
                            // sends the next step. Only after step three is the roster bound and
                            // login reported; every other message goes to the listener.
                            if (ChatManager.getInstance().isHandshakeOneSuccess(message)) {
                                Log.d(TAG, "=>initWebsocketClient....handshake one success");
                                ChatManager.getInstance().connectHandshakeTwo();
                            } else if (ChatManager.getInstance().isHandshakeTwoSuccess(message)) {
                                Log.d(TAG, "=>initWebsocketClient....handshake two success");
                                ChatManager.getInstance().connectHandshakeThree();
                            } else if (ChatManager.getInstance().isHandshakeThreeSuccess(message)) {
                                Log.d(TAG, "=>initWebsocketClient....handshake three success");
                                ChatManager.getInstance().loginBindSessionRoster(15);

                                if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                    ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true, "success");
                                }
                            } else {
                                if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                    ChatManager.getInstance().getChatWebSocketListener().onMessage(message);
                                }
                            }
                        } catch (Exception ex) {
                            ErrorUtils.printExceptionInfo(ex);
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.i(TAG, "=>initSocketClient onOpen");
                        ChatManager.getInstance().connectHandshakeOne();

                        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.e(TAG, "=>initSocketClient onClose, code:"+code + ", reason: "+ reason + ", remote: "+remote);
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.e(TAG, "=>initSocketClient onError: " + ex.getMessage());
                    }
                };

                mChatClient.setConnectionLostTimeout(0);

                mLastLoginUserId = ConstantUtil.sUserID;
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Runs on the handler thread. connectBlocking waits until the socket opens or fails; its
     * boolean result is not checked, and exceptions are only logged.
     */
    private void doConnect() {
        try {
            Log.d(TAG, "ChatWebSocketService doConnect");
            // A client from an earlier connect, or of another user, is closed before it is replaced.
            closeConnect();
            initWebsocketClient();
            if (mChatClient != null) {
                mChatClient.connectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Only a client in the closed state is reconnected, and one still connecting or open is left
     * alone. The next check is always scheduled, even when there is no client. Example: a socket
     * that drops 3 s after a check is seen closed about 7 s later.
     */
    private void doReconnect() {
        if (mChatClient != null && mChatClient.isClosed()) {
            Log.d(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
            reconnectWebSocket();
        }
        Log.d(TAG, "check ChatWebSocketClient status 10s later");
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
    }

    private void doClose() {
        closeConnect();
    }

    /**
     * Data is sent only when the socket is open. A missing client triggers login and a closed
     * client triggers reconnect, but in neither case is this data sent; while connecting or
     * closing, nothing at all is done.
     */
    public void sendMsg(byte[] data) {
        // Read once: the handler thread may clear the field while this runs on the caller's thread.
        ChatWebSocketClient client = mChatClient;
        if (client != null && client.isOpen()) {
            try {
                client.send(data);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        } else {
            if (client == null) {
                login();
            } else if (client.isClosed()) {
                reconnect();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "ChatService onDestroy");
        // quitSafely still runs messages that are already due, so the queued close executes, while
        // delayed status checks are discarded.
        mHandler.sendEmptyMessage(OPT_CLOSE);
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    /**
     * The field is cleared in finally, so the next doConnect builds a fresh client even if close
     * threw.
     */
    public void closeConnect() {
        try {
            if (mChatClient != null) {
                mChatClient.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            mChatClient = null;
        }
    }

    /**
     * reconnectBlocking reuses the same client object with its URI and headers, so a changed user
     * or server needs doConnect instead.
     */
    private void reconnectWebSocket() {
        try {
            Log.d(TAG, "reconnectWebSocket");
            if (mChatClient != null) {
                mChatClient.reconnectBlocking();
            }
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * Returns the service object directly, which works only for clients in the same process.
     */
    public class ChatSocketClientBinder extends Binder {
        public ChatWebSocketService getService() {
            return ChatWebSocketService.this;
        }
    }


}
