/*
 * Stand-in for Google Play Billing's account identifiers: the obfuscated ids a purchase flow was
 * given, kept on the purchase.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String mAccountId;
    private final String mProfileId;

    AccountIdentifiers(String accountId, String profileId) {
        mAccountId = accountId;
        mProfileId = profileId;
    }

    public String getObfuscatedAccountId() { return mAccountId; }
    public String getObfuscatedProfileId() { return mProfileId; }
}
