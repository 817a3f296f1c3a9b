/*
 * Stand-in for AppAuth's response types (AppAuth is not served here).
 */
package net.openid.appauth;

public final class ResponseTypeValues {
    public static final String CODE = "code";
}
