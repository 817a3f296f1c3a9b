/*
 * Stand-in for the Play Store account behind the billing stand-in. Its catalogue and owned
 * purchases come only from the calls a test makes here (and from purchase flows a test set paid);
 * nothing is built in. Each purchase's original JSON is signed (SHA1withRSA) with a key made for
 * this process.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingStore {
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    static boolean nextPurchasePaid;
    private static KeyPair sKey;

    public static void clear() {
        products.clear();
        owned.clear();
        history.clear();
        nextPurchasePaid = false;
    }

    public static void addProduct(String sku, String price, String currencyCode, String description) throws Exception {
        products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.INAPP)
                .put("price", price).put("price_currency_code", currencyCode).put("description", description).toString()));
    }

    /** The next purchase flow is paid (once). */
    public static void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** Records a paid purchase of sku as owned, as a finished purchase flow does. */
    public static Purchase own(Context context, String sku, String accountId, String profileId) {
        try {
            String json = new JSONObject().put("orderId", "GPA." + (3300 + history.size()))
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", "")
                    .putOpt("obfuscatedAccountId", accountId).putOpt("obfuscatedProfileId", profileId).toString();
            if (sKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                sKey = generator.generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sKey.getPrivate());
            signer.update(json.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            Purchase purchase = new Purchase(json, signature);
            owned.add(purchase);
            history.add(new PurchaseHistoryRecord(json));
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean consume(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return owned.remove(purchase);
            }
        }
        return false;
    }
}
