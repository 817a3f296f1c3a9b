/*
 * Stand-in for a Flexion purchase (the store is not rebuilt here): the item bought, the token that
 * consumes it and its state.
 */
package com.solsalor.sdk.billing;

public class Purchase {
    private final String itemId;
    private final String token;
    private final PurchaseState state;

    public Purchase(String itemId, String token, PurchaseState state) {
        this.itemId = itemId;
        this.token = token;
        this.state = state;
    }

    public String getItemId() {
        return itemId;
    }

    public String getToken() {
        return token;
    }

    public PurchaseState getState() {
        return state;
    }
}
