/*
 * Stand-in for Flexion's billing service (the store is not rebuilt here). Its store is empty and
 * unpaid: billing is available, the catalogue holds an item and a purchase is owned only after a
 * test's own call put it there, and a purchase is cancelled by the user unless a test set the next
 * one paid or pending. Each callback comes at once, on the calling thread.
 */
package com.solsalor.sdk.billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FlexionBillingServiceAsync {
    public static boolean billingSupported;
    /** The catalogue, by item id. */
    public static final Map<String, Item> items = new ConcurrentHashMap<>();
    /** The owned purchases, by token. */
    public static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    /** The state of the next purchase: PURCHASED or PENDING; null, the user cancels it. */
    public static PurchaseState nextPurchase;

    public void isBillingSupported(ItemType type, OnQueryBillingSupportedCallback callback) {
        if (billingSupported) {
            callback.onSuccess(type);
        } else {
            callback.onError(new BillingError(BillingError.ResponseType.BILLING_UNAVAILABLE, "billing is not available"));
        }
    }

    public void getItemDetails(ItemType type, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) {
        Map<String, Item> found = new HashMap<>();
        for (String id : itemIds) {
            if (items.containsKey(id)) {
                found.put(id, items.get(id));
            }
        }
        callback.onSuccess(type, found);
    }

    public void launchPurchaseFlow(Activity activity, String itemId, ItemType type, String developerPayload,
                                   OnPurchaseFinishedCallback callback) {
        if (!items.containsKey(itemId)) {
            callback.onError(new BillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "item " + itemId + " is unavailable"));
            return;
        }
        PurchaseState state = nextPurchase;
        nextPurchase = null;
        if (state == null) {
            callback.onUserCanceled();
            return;
        }
        Purchase purchase = new Purchase(itemId, UUID.randomUUID().toString(), state);
        if (state == PurchaseState.PURCHASED) {
            owned.put(purchase.getToken(), purchase);
            callback.onSuccess(purchase);
        } else {
            callback.onPending(purchase);
        }
    }

    public void consumePurchase(String token, OnConsumeFinishedCallback callback) {
        if (owned.remove(token) != null) {
            callback.onSuccess();
        } else {
            callback.onError(new BillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "no purchase with token " + token));
        }
    }

    /** An empty id list asks for every owned purchase. */
    public void getPurchases(ItemType type, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) {
        Map<String, Purchase> found = new HashMap<>();
        for (Purchase purchase : owned.values()) {
            if (itemIds.isEmpty() || itemIds.contains(purchase.getItemId())) {
                found.put(purchase.getToken(), purchase);
            }
        }
        callback.onSuccess(type, found);
    }
}
