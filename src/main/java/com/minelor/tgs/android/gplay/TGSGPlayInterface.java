/*
 * Wraps Google Play Billing for one-time in-app products behind static methods that report results
 * to a single listener. Initialize keeps the activity and listener, builds one BillingClient wired
 * to the shared purchase listener and connects, then queries owned purchases once connected.
 * GetProductList must succeed before BuyItem, because BuyItem only looks products up in the cached
 * SKU list. Purchases from a billing flow and from QueryPurchase both pass through
 * purchaseUpdateListener, which consumes each completed purchase so the product can be bought
 * again. All state is static, so one client, activity and listener serve the whole process.
 */
package com.minelor.tgs.android.gplay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSGPlayInterface {
    private static Activity mActivity;
    private static TGSGPlayListener mListener;
    private static BillingClient billingClient;
    /**
     * Set before the connection finishes, so a second Initialize during connection reports
     * already-initialized and queries purchases even if setup later fails.
     */
    private static boolean mIsInit = false;
    private static String TAG = "library";
    /**
     * Filled by a successful GetProductList and replaced wholesale on each one; BuyItem searches
     * only this list.
     */
    private static List<SkuDetails> mSkuDetailsList;
    /**
     * SharedPreferences key holding just the latest purchase request, since each BuyItem
     * overwrites it.
     */
    private static String TGS_PAY_LIST = "TGS_PAY_LIST";
    /**
     * Result codes passed as the first argument of listener callbacks.
     */
    private static int IAS_ERROR_NO_ERROR = 0;
    private static int IAS_ERROR_PAYMENT_IS_PAYING = 1;
    private static int IAS_ERROR_PAYMENT_IS_CANCEL = 2;
    private static int IAS_ERROR_UNKNOWN_ERROR = -1;
    private static int IAS_ERROR_JSON_ERROR = 6;
    private static int IAS_ERROR_CANCEL_ORDER_FAILURE = 7;
    private static int IAS_ERROR_CREATE_ORDER_FAILURE = 8;
    private static int IOS_ORDER_UNCONFIRMED = 30;
    private static int IOS_ORDER_NOT_FOUND = 31;
    private static int GPLAY_ORDER_UNCONFIRMED = 32;
    private static int GPLAY_ORDER_NOT_FOUND = 33;
    private static int PAY_CP_PRODUCT_NOT_EXIST = 10;
    private static int PAY_CP_CHANNEL_NOT_EXIST = 11;

    public static void Initialize(Activity activity, TGSGPlayListener listener)
    {
        // Only the first non-null listener and activity are kept; later calls cannot replace them,
        // so the first call must supply an activity for the client builder below.
        if(null == mListener && listener != null)
            mListener = listener;

        if(null == mActivity && null != activity)
            mActivity = activity;

        // A repeat call builds no second client and only refreshes owned purchases.
        if (mIsInit) {
            mListener.onInitCallBack(IAS_ERROR_NO_ERROR, "Native Already Initialized! Start QueryPurchase!", "");
            QueryPurchase();
            return;
        }
        mIsInit = true;
        // The library needs pending purchases enabled to build the client; new purchase results
        // arrive in purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The setup callback may arrive off the UI thread, so the success callback is
                    // posted there; the failure and disconnect callbacks below are called directly
                    // on the callback thread.
                    mActivity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onInitCallBack(IAS_ERROR_NO_ERROR, "BillingClient Initialize Success!", "");
                                }
                            }
                    );

                    // Runs immediately rather than after the posted callback, so purchase
                    // processing may start before the listener hears of success.
                    QueryPurchase();
                } else {
                    mListener.onInitCallBack(IAS_ERROR_UNKNOWN_ERROR, billingResult.getDebugMessage(), "");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reported as an error only; nothing here reconnects.
                mListener.onInitCallBack(IAS_ERROR_UNKNOWN_ERROR, "BillingServiceDisconnected", "");
            }
        });
    }

    /**
     * Queries INAPP details for the given IDs; a null or empty list reports UNKNOWN_ERROR with an
     * empty message without contacting billing.
     */
    public static void GetProductList(List<String> ProductIdList)
    {
        if(null != ProductIdList && ProductIdList.size() != 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(ProductIdList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The listener is called before the list is cached, so a BuyItem
                                // issued synchronously from inside this callback still sees the
                                // previous list.
                                mListener.onGetProductListCallBack(IAS_ERROR_NO_ERROR, "Get Product List Success", null);
                                mSkuDetailsList = skuDetailsList;
                                for (SkuDetails sku : skuDetailsList) {
                                    Log.d(TAG, "onSkuDetailsResponse: " + sku.getDescription());
                                    Log.d(TAG, "onSkuDetailsResponse: " + sku.getPriceCurrencyCode());
                                    Log.d(TAG, "onSkuDetailsResponse: " + sku.getPrice());
                                }

                            } else {
                                mListener.onGetProductListCallBack(IAS_ERROR_UNKNOWN_ERROR, billingResult.getDebugMessage(), null);
                            }
                        }
                    });
        }
        else {
            mListener.onGetProductListCallBack(IAS_ERROR_UNKNOWN_ERROR, "", null);
        }
    }

    /**
     * Finds the cached SKU whose raw JSON productId equals ProductId, records the request, then
     * launches the Play purchase screen; the outcome arrives in purchaseUpdateListener, not here.
     */
    public static void BuyItem(String ProductId , String ExOrderId)
    {
        // A null list means GetProductList has not yet succeeded.
        if(null == mSkuDetailsList || mSkuDetailsList.size() == 0) {
            mListener.onBuyItemCallBack(PAY_CP_PRODUCT_NOT_EXIST , "mSkuDetailsList is empty!", "");
            return;
        }

        Log.e(TAG, "BuyItem: ProductId " + ProductId);
        SkuDetails skuDetails = null;
        // With cached IDs "a" and "b", BuyItem("b", ...) selects the second entry; if IDs repeat,
        // the last match wins because the loop does not stop.
        for (SkuDetails sku : mSkuDetailsList)
        {
            String resultStr = sku.getOriginalJson();
            try {
                JSONObject obj = new JSONObject(resultStr);
                String realProductId = obj.getString("productId");
                Log.e(TAG, "currentProductId = " + realProductId);
                if(realProductId.equals(ProductId))
                {
                    skuDetails = sku;
                }
            } catch (JSONException e) {
                // entries whose JSON cannot be parsed are skipped
            }

        }

        if(null == skuDetails) {
            mListener.onBuyItemCallBack(PAY_CP_PRODUCT_NOT_EXIST , "ProductId :" + ProductId + " Not Exist!", "");
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId("test_account_1")
                .setObfuscatedProfileId("setObfuscatedProfileId")
                .setSkuDetails(skuDetails)
                .build();

        // For ProductId "gem" and ExOrderId "o42" this stores "gem|o42".
        String saveString = ProductId + '|' + ExOrderId;
        SharedPreferences mPreferences = mActivity.getPreferences(Activity.MODE_PRIVATE);
        // commit writes synchronously, so the record exists before the billing flow starts.
        mPreferences.edit().putString(TGS_PAY_LIST, saveString).commit();

        billingClient.launchBillingFlow(mActivity, flowParams);
    }

    /**
     * On OK, consumes every purchase whose state is PURCHASED and leaves pending ones for a later
     * QueryPurchase; user cancel and other failures are only logged, and the listener is not told.
     */
    private static PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated: " + billingResult.toString());
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                for(Purchase purchase : purchases) {
                    String purchaseToken = purchase.getPurchaseToken();
                    long purchaseTime = purchase.getPurchaseTime();
                    String developerPayload = purchase.getDeveloperPayload();
                    int purchaseState = purchase.getPurchaseState();
                    String signature = purchase.getSignature();
                    Log.e(TAG, "onPurchasesUpdated: 支付回调, 支付成功 getObfuscatedAccountId  = " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    Log.e(TAG, "onPurchasesUpdated: 支付回调, 支付成功 getObfuscatedProfileId  = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                        ConsumePurchase(purchaseToken);
                    }
                }
            } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.e(TAG, "onPurchasesUpdated: 支付回调, 用户取消");
            } else {
                Log.e(TAG, "onPurchasesUpdated: 支付回调, 支付失败");
            }
        }
    };

    /**
     * Only a successful consume is logged; failures produce no log or callback.
     */
    private static ConsumeResponseListener mConsumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "onConsumeResponse: 消耗订单成功 " + outToken);
            }
        }
    };

    /**
     * Consuming by purchase token lets the same product be bought again.
     */
    public static void ConsumePurchase(String purchaseToken)
    {
        Log.d(TAG, "ConsumePurchase: 校验订单 == " + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(consumeParams, mConsumeListener);
    }

    /**
     * Feeds owned INAPP purchases through the same listener as new purchases, so anything bought
     * but not yet consumed gets consumed; the purchase history is also queried but only logged.
     */
    public static void QueryPurchase() {
        Log.d(TAG, "QueryPurchase: ");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List<Purchase> purchases) {
                        if(purchaseUpdateListener != null) {
                            purchaseUpdateListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                }
        );
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, mHistoryListener);
    }

    /**
     * Logs each history record and its payload; nothing here reaches the listener.
     */
    public static PurchaseHistoryResponseListener mHistoryListener = new PurchaseHistoryResponseListener() {
        @Override
        public void onPurchaseHistoryResponse(
                BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
            Log.d(TAG, "onPurchaseHistoryResponse: " + billingResult.toString());

            for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                Log.d(TAG, "onPurchaseHistoryResponse: record = " + purchase.toString());
                Log.d(TAG, "onPurchaseHistoryResponse: getDeveloperPayload = " + purchase.getDeveloperPayload());
            }
        }
    };

}
