/*
 * Drives in-app purchases through the Flexion billing service for one listener, keeping all state
 * in static fields shared by every call. initialize creates the service, checks billing support
 * and starts a timer that polls owned purchases every 30 seconds. getProductList fills a cached
 * item list, and buyItem must find a product in that list before it launches the purchase flow.
 * Results reach the FlexionListener as a code, a message and a payload, posted to the stored
 * activity's UI thread and dropped when either the listener or the activity is missing.
 */
package com.t4f.sdkpay.flexion;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.solsalor.sdk.Flexion;
import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FlexionSDK {
    private static final String TAG = "T4F.FlexionSDK";


    /**
     * At most one polling timer exists, because startQueryPurchaseTimer cancels the previous one
     * before creating a new one.
     */
    private static Timer queryPurchaseTimer = null;


    /**
     * Set before the asynchronous support check finishes. A repeat initialize therefore reports
     * success and restarts polling without checking billing support again, even if the first check
     * failed.
     */
    private static boolean isInit = false;

    private static FlexionListener flexionListener = null;
    /**
     * Activity used to launch the purchase flow, read app meta-data and post listener callbacks to
     * its UI thread; only a non-null argument replaces it.
     */
    private static Activity mActivity = null;

    // Create billing service
    private static FlexionBillingServiceAsync billingService = null;

    /**
     * Items from every successful getProductList are appended and never removed, so repeated
     * queries hold the same item more than once; the listener receives this same list instance.
     */
    private final static List<Item> mSkuDetailsList = new ArrayList<Item>();

    /**
     * Result codes passed to the listener: 0 means success, -1 a general failure, 2 a user cancel
     * and 10 a product missing from the cached list.
     */
    private static int IAS_ERROR_NO_ERROR = 0;
    private static int IAS_ERROR_UNKNOWN_ERROR = -1;
    private static int IAS_ERROR_PAYMENT_IS_PAYING = 1;
    private static int IAS_ERROR_PAYMENT_IS_CANCEL = 2;
    private static int IAS_ERROR_JSON_ERROR = 6;
    private static int IAS_ERROR_CANCEL_ORDER_FAILURE = 7;
    private static int IAS_ERROR_CREATE_ORDER_FAILURE = 8;
    private static int PAY_CP_PRODUCT_NOT_EXIST = 10;
    private static int PAY_CP_CHANNEL_NOT_EXIST = 11;
    /**
     * Polling interval of 30000 milliseconds; the first query runs at once because it is scheduled
     * with a delay of 0.
     */
    private static final int PERIOD = 30*1000;//DELAY and interval

    /**
     * A null listener or activity keeps the one stored earlier. The first call still needs a
     * non-null activity, because its application context creates the billing service.
     */
    public static void initialize(Activity activity, FlexionListener listener) {

        Log.d(TAG,"initialize");

        if(listener != null){
            flexionListener = listener;
        }

        if(activity != null){
            mActivity = activity;
        }

        if(isInit){
            initCallback(IAS_ERROR_NO_ERROR,"Native Already Initialized! Start QueryPurchase!", "");
            startQueryPurchaseTimer();
            return;
        }

        isInit = true;

        billingService = Flexion.createBillingService(activity.getApplicationContext());

        // Only IN_APP support is checked, and polling starts only when it is supported. On error
        // the listener gets -1 with the response type and description.
        billingService.isBillingSupported(ItemType.IN_APP, new OnQueryBillingSupportedCallback() {
            @Override
            public void onSuccess(ItemType type) {
                initCallback(IAS_ERROR_NO_ERROR, "billing is supported","");
                startQueryPurchaseTimer();
            }

            @Override
            public void onError(BillingError error) {
                BillingError.ResponseType responseType = error.getResponseType();

                if (responseType == BillingError.ResponseType.BILLING_UNAVAILABLE){
                /* Purchasing is not supported */
                    initCallback(IAS_ERROR_UNKNOWN_ERROR, "purchasing is not supported","");
                }
                else {
                    initCallback(IAS_ERROR_UNKNOWN_ERROR, "responseType: " + responseType + ",desc: " + error.getDescription() ,"");
                }
            }
        });
    }

    /**
     * A null or empty id list reports -1 with a null list; without a billing service the call
     * returns with no callback at all.
     */
    public static void getProductList(ArrayList<String> productIds) {

        Log.d(TAG,"getProductList");

        if(productIds == null || productIds.size() == 0){
            getProductListCallback(IAS_ERROR_UNKNOWN_ERROR,"",null);
            return;
        }

        if(billingService == null){
            return;
        }

        billingService.getItemDetails(ItemType.IN_APP, productIds, new OnQueryItemDetailsFinishedCallback()
        {

            @Override
            public void onSuccess(ItemType type, Map<String,Item> itemMap) {
            /* Use item details */
                Log.d(TAG,"getItemDetails map.size: "+itemMap.size());
                // Null items in the returned map are skipped; every other item is appended to the
                // cache, whatever it already holds.
                for (String itemId:itemMap.keySet()) {
                    Log.d(TAG,"itemId: "+itemId);
                    Item item =itemMap.get(itemId);
                    if(item !=null){
                        Log.d(TAG,"item != null");
                        if(mSkuDetailsList != null){
                            mSkuDetailsList.add(item);
                        }
                        String title = item.getTitle();
                        String description = item.getDescription();
                        String price = item.getPrice();
                        Long priceAmountMicros = item.getPriceAmountMicros();
                        String currencyCode = item.getPriceCurrencyCode();
                        Log.d(TAG,title+","+description+","+price+","+priceAmountMicros+","+currencyCode);
                    }else{
                        Log.d(TAG,"item == null");
                    }
                }
                // The whole cached list is sent, including items from earlier queries, not only
                // those in this response.
                getProductListCallback(IAS_ERROR_NO_ERROR, "Get Product List Success",mSkuDetailsList);
            }

            @Override
            public void onError(BillingError error) {
            /* Unable to get Item details */
                getProductListCallback(IAS_ERROR_UNKNOWN_ERROR,"responseType: "+error.getResponseType()+",desc: "+error.getDescription(),null);
            }
        });
    }

    /**
     * The product must have been fetched by getProductList first, and an empty cache or an unknown
     * id reports 10. A missing billing service returns without a callback.
     */
    public static void buyItem(String productId, String extra) {

        Log.d(TAG,"buyItem");

        if(mSkuDetailsList == null || mSkuDetailsList.size() == 0){
            buyItemListCallback(PAY_CP_PRODUCT_NOT_EXIST,"mSkuDetailsList is empty!",null);
            return;
        }

        if(billingService == null){
            return;
        }

        Log.d(TAG,"buyItem ProductId: "+productId);

        Item skuDetails = null;
        // The loop does not stop at a match, so with duplicate entries the last one is kept. Only
        // its presence matters, since the flow is launched with productId itself.
        for (Item TSkuDetails:mSkuDetailsList) {
            String currentProductId = TSkuDetails.getId();
            Log.d(TAG,"currentProductId: "+currentProductId);
            if(currentProductId.equals(productId)) {
                skuDetails= TSkuDetails;
            }
        }

        if(skuDetails == null){
            buyItemListCallback(PAY_CP_PRODUCT_NOT_EXIST,"productId: " + productId+" not exist!",null);
            return;
        }

        // The extra string goes to the purchase flow as given. A completed purchase reports 0 with
        // the purchase and a user cancel reports 2. Pending, any other state and errors report -1
        // with no purchase.
        billingService.launchPurchaseFlow(mActivity, productId, ItemType.IN_APP, extra, new OnPurchaseFinishedCallback() {


            @Override
            public void onSuccess(Purchase purchase) {

                if(purchase.getState() == PurchaseState.PURCHASED) {

                    buyItemListCallback(IAS_ERROR_NO_ERROR,"Flexion buyItem success",purchase);
                }
                else {

                    Log.d(TAG,  "onUserCanceled: 支付回调, 支付失败");

                    buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR,"Flexion purchase's state is not purchased",null);
                }
            }

            @Override
            public void onPending(Purchase purchase) {

                Log.d(TAG, "onPending: 支付回调, 支付进行中...");

                buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR,"Flexion launchPurchaseFlow pending",null);
            }

            @Override
            public void onUserCanceled() {

                Log.d(TAG,  "onUserCanceled: 支付回调, 用户取消");

                buyItemListCallback(IAS_ERROR_PAYMENT_IS_CANCEL,"Flexion launchPurchaseFlow cancel",null);
            }

            @Override
            public void onError(BillingError error) {

                Log.e(TAG, "onError: 支付回调, 支付失败: "+error.getDescription());

                buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR,error.getDescription(),null);
            }
        });
    }

    /**
     * The outcome is only logged, so the listener is never told whether the consume succeeded.
     */
    public static void consumePurchase(String purchaseToken) {

        Log.d(TAG,"consumePurchase");

        if(billingService == null){
            return;
        }

        billingService.consumePurchase(purchaseToken, new OnConsumeFinishedCallback () {
            @Override
            public void onSuccess() {
                Log.d(TAG,"consumePurchase onSuccess");
            }

            @Override
            public void onError(BillingError error) {
                Log.d(TAG,"consumePurchase onError, responseType: "+error.getResponseType()+",desc: "+error.getDescription());
            }
        });

    }
    /**
     * Requires a billing service. Polling on a fresh Timer replaces any running one, and
     * exceptions while scheduling are logged instead of thrown.
     */
    private static void startQueryPurchaseTimer() {
        try {
            Log.d(TAG,"startQueryPurchaseTimer");
            if (billingService == null) {
                return;
            }

            stopQueryPurchaseTimer();

            queryPurchaseTimer = new Timer();
            TimerTask queryTask = new TimerTask() {
                @Override
                public void run() {

                    Log.d(TAG,"queryPurchase");

                    // Runs on the timer's background thread with an empty id list; results reach
                    // the listener through the UI-thread posting in buyItemListCallback.
                    billingService.getPurchases(ItemType.IN_APP, Collections.emptyList(), new OnQueryGetPurchasesFinishedCallback() {
                        @Override
                        public void onSuccess(ItemType itemType, Map<String,Purchase> purchaseMap) {
                            Log.d(TAG,"OnQueryGetPurchasesFinishedCallback...onSuccess, map.size: "+purchaseMap.size());
                            for (Map.Entry<String,Purchase> pair : purchaseMap.entrySet()) {
                                Purchase purchase = pair.getValue();
                                // Each purchased entry is reported with code 0 through the same
                                // callback as a direct purchase, on every tick. The listener can
                                // therefore see one purchase many times while the service keeps
                                // returning it.
                                if(purchase.getState() == PurchaseState.PURCHASED) {
                                    buyItemListCallback(IAS_ERROR_NO_ERROR,"Flexion queryUnConsumeItem success",purchase);
                                }
                            }
                        }

                        @Override
                        public void onError(BillingError error) {
                            Log.e(TAG,"OnQueryGetPurchasesFinishedCallback...onError, code:"+error.getResponseType()+",desc: "+error.getDescription());
                        }
                    });
                }
            };
            queryPurchaseTimer.schedule(queryTask, 0, PERIOD); //delay in
            //milliseconds
        }
        catch (Exception e) {
            Log.d(TAG,"startQueryPurchaseTimer...e: "+e.getMessage());
        }
    }

    /**
     * Cancelling discards the timer's pending runs. The field is cleared so a later start creates
     * a new Timer, since a cancelled Timer cannot be scheduled again.
     */
    private static void stopQueryPurchaseTimer() {
        Log.d(TAG,"stopQueryPurchaseTimer");
        if (queryPurchaseTimer != null) {
            queryPurchaseTimer.cancel();
            queryPurchaseTimer = null;
        }
    }

    /**
     * Logs every call, then forwards to the listener on the UI thread only when both listener and
     * activity are set; otherwise the result is lost.
     */
    private static void initCallback(int code, String message, String data){
        Log.d(TAG,"code: "+code+",message: "+message);
        if(flexionListener == null){
            Log.e(TAG,"Null FlexionListener");
            return;
        }
        if(mActivity == null){
            Log.e(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onInitCallBack(code, message, data));
    }

    /**
     * Same gating as initCallback. The list passed on may be the shared cache, which later queries
     * keep appending to.
     */
    private static void getProductListCallback(int code, String message, List<Item> items){
        Log.d(TAG,"code: "+code+",message: "+message);
        if(flexionListener == null){
            Log.e(TAG,"Null FlexionListener");
            return;
        }
        if(mActivity == null){
            Log.e(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onGetProductListCallBack(code, message, items));
    }

    /**
     * Same gating as initCallback; both direct purchases and polled purchases arrive through here.
     */
    private static void buyItemListCallback(int code, String message, Purchase purchase){
        Log.d(TAG,"code: "+code+",message: "+message);
        if(flexionListener == null){
            Log.e(TAG,"Null FlexionListener");
            return;
        }
        if(mActivity == null){
            Log.e(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onBuyItemCallBack(code, message, purchase));
    }

    /**
     * Reads the "CHANNEL" entry from the application's manifest meta-data. Any exception, such as
     * no stored activity or no meta-data bundle, leaves the result as an empty string. A bundle
     * without the key yields null.
     */
    public static String getPaymentChannel(){
        String channel = "";
        try{
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = appInfo.metaData;
            channel  = b.getString("CHANNEL");
        }catch (Exception e){
            Log.d(TAG, "getPaymentChannel exception: " + e.getMessage());
            e.printStackTrace();
        }
        return channel;
    }

}
