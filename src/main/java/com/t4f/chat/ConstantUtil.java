package com.t4f.chat;

import android.app.Activity;

/**
 * The chat login's settings (set by ChatManager.login) and the legacy protocol's texts: XMPP over
 * WebSocket (RFC 7395).
 */
public class ConstantUtil {
    public static Activity sActivity;
    public static String sClientId;
    public static String sUserID;
    public static String sUserName;
    public static String sPassword;
    public static String sServerUrl;
    public static int sServerPort;
    public static boolean isEnableJson;

    /** Replaced by the base64 SASL PLAIN message in sHandshakeTwoProtocol. */
    public static final String sPlainMessageKey = "{plain}";

    /** Opens the stream; the server answers with its features. */
    public static final String sHandshakeOneProtocol = "<open xmlns='urn:ietf:params:xml:ns:xmpp-framing' version='1.0'/>";
    public static final String sHandshakeTwoProtocol = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + sPlainMessageKey + "</auth>";
    /** Restarts the stream after authentication. */
    public static final String sHandshakeThreeProtocol = sHandshakeOneProtocol;
    public static final String sLoginBindProtocol = "<iq type='set' id='bind_1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>";
    public static final String sLoginSessionProtocol = "<iq type='set' id='session_1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>";
    public static final String sLoginRosterProtocol = "<iq type='get' id='roster_1'><query xmlns='jabber:iq:roster'/></iq>";
}
