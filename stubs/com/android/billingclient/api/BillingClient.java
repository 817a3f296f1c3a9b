/*
 * Stand-in for Google Play Billing's client (billing services are not rebuilt here). It serves
 * both forms the code calls: the int-code form (BillingResponse, queryPurchases, consumeAsync by
 * token) and the BillingResult form (BillingResponseCode, ConsumeParams, queryPurchasesAsync). Every
 * request is answered from BillingStore, on the main thread after the call returns, as the library
 * does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** The int-code form's name for the same codes. */
    public interface BillingResponse extends BillingResponseCode {
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in the library this call turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Succeeds with OK on every call in this stub, while the library binds to the Play Store's
     * billing service and can report a failure.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Ignores skuType and the ready flag, returning every owned purchase; the library returns only
     * purchases of the given type and reports an error when not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(BillingStore.owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>(BillingStore.owned);
        mMain.post(() -> listener.onQueryPurchasesResponse(ok(), owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> history = new ArrayList<>(BillingStore.history);
        mMain.post(() -> listener.onPurchaseHistoryResponse(ok(), history));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : BillingStore.products.values()) {
            if (params.mSkus.contains(product.getSku())) {
                found.add(product);
            }
        }
        mMain.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    /** Unpaid (user canceled) unless a test set the next purchase paid; then it becomes owned. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown, unlike the library.
        if (!BillingStore.nextPurchasePaid) {
            mMain.post(() -> mListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null));
            return;
        }
        BillingStore.nextPurchasePaid = false;
        final Purchase purchase = BillingStore.own(mContext, params.mSkuDetails.getSku(),
                params.mAccountId, params.mProfileId);
        mMain.post(() -> mListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumeAsync(params.mPurchaseToken, listener);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final BillingResult result = BillingStore.consume(purchaseToken) ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
        mMain.post(() -> listener.onConsumeResponse(result, purchaseToken));
    }
}
