package com.t4f.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

public class ChatManager {
    private static final String TAG = "chat.ChatManager";
    private IChatWebSocketListener mChatWebSocketListener = null;
    private ChatWebSocketService mChatWebSocketService = null;
    private Intent mBindIntent;
    private boolean mIsBound = false;

    private volatile static ChatManager instance = null;

    private ChatManager() {

    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }


    public void setChatWebSocketListener(IChatWebSocketListener chatWebSocketListener) {
        if (chatWebSocketListener != null) {
            mChatWebSocketListener = chatWebSocketListener;
        }
    }

    public IChatWebSocketListener getChatWebSocketListener() {
        return mChatWebSocketListener;
    }

    /**
     * 连接
     */
    public void login(Activity context, String clientId, String userID, String password,
                      String url, int port, int domain, boolean isEnableJson) {
        if (context == null) {
            return;
        }

        ConstantUtil.sActivity = context;

        ConstantUtil.sClientId = clientId;
        ConstantUtil.sUserID = userID;
        ConstantUtil.sUserName = userID.substring(0, userID.indexOf("@"));
        ConstantUtil.sPassword = password;

        ConstantUtil.sServerUrl = url;
        ConstantUtil.sServerPort = port;
        ConstantUtil.isEnableJson = isEnableJson;

        bingChatWebSocketService(context);
    }

    public void bingChatWebSocketService(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (mIsBound && mChatWebSocketService != null) {
                mChatWebSocketService.login();
            } else {
                if (mIsBound) {
                    activity.unbindService(this.mChatServiceConnection);//重绑定
                    mIsBound = false;
                }
                mBindIntent = new Intent(activity,
                        ChatWebSocketService.class);
                // Bound from here on, even before the service connects, so onDestroy unbinds it.
                mIsBound = activity.bindService(mBindIntent,
                        this.mChatServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 断开
     */
    public void disconnect() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "=>disconnect e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }


    public void onDestroy(Activity context) {
        if (context != null && mIsBound) {
            Log.d(TAG, "=>onDestroy...unbindService");
            context.unbindService(mChatServiceConnection);
            mIsBound = false;
        }
    }


    /**
     * 连接1
     */
    public void connectHandshakeOne() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeOneProtocol.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "=>connectHandshakeOne e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }


    public boolean isHandshakeOneSuccess(String msg) {
        boolean success = false;
        if (msg != null) {
            boolean mechanisms = msg.contains("mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'");
            boolean caps = msg.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'");
            boolean register = msg.contains("register xmlns='http://jabber.org/features/iq-register'");
            if (mechanisms && caps && register) {
                success = true;
            }
        }
        return success;
    }

    /**
     * 连接2
     */
    public void connectHandshakeTwo() {
        String protocol = getPlainMessage();
        if (!protocol.isEmpty()) {
            protocol = ConstantUtil.sHandshakeTwoProtocol.replace(ConstantUtil.sPlainMessageKey, protocol);
            try {
                if (mChatWebSocketService != null) {
                    mChatWebSocketService.sendMsg(protocol.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                Log.d(TAG, "=>connectHandshakeTwo e:" + e.getMessage());
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    private String getPlainMessage() {
        Log.d(TAG, "=>GetPlainMessage");
        String plainMessage = "\u0000" + ConstantUtil.sUserName + '\u0000' + ConstantUtil.sPassword;
        byte[] plainbytes = plainMessage.getBytes();
        String result = Base64.encodeToString(plainbytes, Base64.NO_WRAP);
        Log.d(TAG, "<=GetPlainMessage");
        return result;
    }

    public boolean isHandshakeTwoSuccess(String msg) {
        boolean success = false;
        if (msg != null) {
            boolean contains = msg.contains("success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'");
            if (contains) {
                success = true;
            }
        }
        return success;
    }

    /**
     * 连接3
     */
    public void connectHandshakeThree() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeThreeProtocol.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "=>connectHandshakeThree e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }


    public boolean isHandshakeThreeSuccess(String msg) {
        boolean success = false;
        if (msg != null) {
            boolean bind = msg.contains("bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'");
            boolean session = msg.contains("session xmlns='urn:ietf:params:xml:ns:xmpp-session'");
            boolean sm_sm2 = msg.contains("sm xmlns='urn:xmpp:sm:2'");
            boolean sm_sm3 = msg.contains("sm xmlns='urn:xmpp:sm:3'");
            boolean caps = msg.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'");
            boolean register = msg.contains("register xmlns='http://jabber.org/features/iq-register'");
            if (bind && session && sm_sm2 && sm_sm3 && caps && register) {
                success = true;
            }
        }
        return success;
    }

    /**
     * loginBindSessionRoster
     *
     * @param msg msg
     */
    public void loginBindSessionRoster(int msg) {
        loginBind();
        loginSession();
        loginRoster();
    }

    public void loginBind() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.sendMsg(ConstantUtil.sLoginBindProtocol.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "=>loginBind e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginSession() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.sendMsg(ConstantUtil.sLoginSessionProtocol.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "=>loginSession e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginRoster() {
        try {
            if (mChatWebSocketService != null) {
                mChatWebSocketService.sendMsg(ConstantUtil.sLoginRosterProtocol.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "=>loginRoster e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public boolean isLoginFirstStepSuccess(String msg) {
        boolean contains = false;
        if (msg != null) {
            boolean iq = msg.contains("iq id=");
            boolean bind = msg.contains("bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind");
            boolean jid = msg.contains("<jid>");
            if (iq && bind && jid) {
                contains = true;
            }
        }
        return contains;
    }

    /*是否在线 */
    public boolean isOnline() {
        boolean isOpen = false;
        if (mChatWebSocketService != null && mChatWebSocketService.getChatClient() != null) {
            isOpen = mChatWebSocketService.getChatClient().isOpen();
        }
        return isOpen;
    }

    /**
     * 发送消息
     *
     * @param msg msg
     */
    public void sendMessage(String msg) {
        if (!msg.isEmpty()) {
            try {
                if (mChatWebSocketService != null) {
                    mChatWebSocketService.sendMsg(msg.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                Log.d(TAG, "=>sendMessage e:" + e.getMessage());
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    private ServiceConnection mChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsBound = true;
            try {
                mChatWebSocketService = ((ChatWebSocketService.ChatSocketClientBinder) service).getService();
                if (mChatWebSocketService != null) {
                    mChatWebSocketService.login();

                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (mChatWebSocketListener != null) {
                    mChatWebSocketListener.onLoginSuccess(false, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until unbindService, so mIsBound is left set.
            mChatWebSocketService = null;
        }
    };


}
