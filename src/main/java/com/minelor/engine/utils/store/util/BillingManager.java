/*
 * Wraps a Google Play BillingClient for one-time in-app products and reports every outcome to a
 * single BillingResponeListener. The constructor builds the client, with this object receiving
 * purchase updates, and starts a connection. When that setup succeeds, it reports setup as
 * finished and queries the purchases already owned. Each public request is wrapped in a Runnable
 * and passed to executeServiceRequest. That method runs it at once while mIsServiceConnected is
 * set, and otherwise reconnects first and runs it only if the new setup returns OK. The connection
 * callbacks set and clear that flag, which is the shared state deciding whether a request
 * reconnects.
 */
package com.minelor.engine.utils.store.util;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Handles many of the details of setting up an in-app billing client and
 * various business logic.
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Debug tag, for logging
    private static final String TAG = "BillingManager";
    /**
     * Assigned in the constructor and set to null only by destroy, and then only when the client
     * was ready; startServiceConnection does nothing while it is null.
     */
    private BillingClient mBillingClient;
    /**
     * Controls logDebug only; the "Starting setup." line in the constructor calls Log.d directly,
     * so it is logged either way.
     */
    boolean mDebugLog = true;
    // Is the billing service connected?
    private boolean mIsServiceConnected;
    private final Activity mActivity;
    private final BillingResponeListener mBillingResponeListener;

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Each request has a success callback and a failure callback, and the failure callbacks
     * receive the BillingClient response code. Setup has three outcomes: finished, fail(code) when
     * setup returns a non-OK code, and error when the service later disconnects.
     */
    public interface BillingResponeListener {
        void onQueryInventoryFinished(List<SkuDetails> skuDetailsList);
        void onQueryPurchasesFinished(List<Purchase> purchaseList);
        void onPurchaseFinished(List<Purchase> purchases);
        void onConsumeFinished(String token);

        void onBillingClientSetupFinished();
        void onBillingClientSetupFail(int code);
        void onBillingClientSetupError();

        void onQueryInventoryFail(int code);
        void onQueryPurchaseFail(int code);

        void onPurchaseFail(int code);
        void onPurchaseCancel();

        void onConsumeFail(int code);
    }

    /**
     * Create and initialize BillingManager which talks to BillingLibrary.
     *
     * @param activity The calling activity.
     * @param listener Receives the results of the billing requests.
     */
    public BillingManager(Activity activity, BillingResponeListener listener) {
        // Create the client
        logDebug("Creating Billing client.");
        mActivity = activity;
        mBillingResponeListener = listener;
        // Passing this as the listener sends the results of every purchase flow to
        // onPurchasesUpdated rather than to launchPurchaseFlow.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        Log.d(TAG, "Starting setup.");
        // This Runnable runs only when the first setup returns OK. The listener learns that setup
        // finished before it gets the purchase list, and because the flag is already true,
        // queryPurchases runs immediately without reconnecting.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if (mBillingResponeListener != null) {
                    mBillingResponeListener.onBillingClientSetupFinished();
                }
                // Querying purchases.
                logDebug("Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * Ends the connection to the billing service and releases the client.
     */
    public void destroy() {
        logDebug("Destroying the manager.");

        // The connection is ended and the client dropped only while isReady is true; a client that
        // is not ready is kept as is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * On OK, mIsServiceConnected is set before executeOnSuccess runs, so any request made from
     * inside that Runnable executes directly instead of starting another connection. On any other
     * code the Runnable is discarded and only onBillingClientSetupFail is called.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient == null) {
            logDebug("startServiceConnection fail: mBillingClient == null");
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                logDebug("Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    if (mBillingResponeListener != null) {
                        mBillingResponeListener.onBillingClientSetupFail(billingResponseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                mIsServiceConnected = false;
                if (mBillingResponeListener != null) {
                    mBillingResponeListener.onBillingClientSetupError();
                }
            }
        });
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Measures how long the synchronous queryPurchases call takes, for the debug log
                // below.
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult =
                        mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // Any non-OK response code goes to onQueryPurchaseFail with that same code; an OK
                // result passes its purchase list to the listener unchanged.
                if (mBillingClient == null
                        || purchasesResult.getResponseCode()
                        != BillingClient.BillingResponse.OK) {
                    logDebug("Query inventory error Billing client was null or result code ("
                            + purchasesResult.getResponseCode()
                            + ") was bad - quitting");
                    if (mBillingResponeListener != null) {
                        mBillingResponeListener.onQueryPurchaseFail(purchasesResult.getResponseCode());
                    }
                } else {
                    logDebug("Query inventory was successful.");
                    if (mBillingResponeListener != null) {
                        mBillingResponeListener.onQueryPurchasesFinished(purchasesResult.getPurchasesList());
                    }
                }
            }
        });
    }

    /**
     * Queries the underlying store and fetches all the SKU details necessary, using a list of SKUs.
     *
     * @param skuList a list of SKUs to update the details about.
     */
    public void querySkuDetailsAsync(final List<String> skuList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The type is fixed to INAPP, so the query returns details only for one-time
                // products in skuList.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                             List<SkuDetails> skuDetailsList) {
                                // An OK code with a null list counts as a failure, so
                                // onQueryInventoryFail receives the OK code itself. Nothing is
                                // reported when no listener was given.
                                if (mBillingResponeListener != null) {
                                    if (responseCode == BillingClient.BillingResponse.OK
                                            && skuDetailsList != null) {
                                        mBillingResponeListener.onQueryInventoryFinished(skuDetailsList);
                                    } else {
                                        mBillingResponeListener.onQueryInventoryFail(responseCode);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Start a purchase flow
     *
     * @param skuDetails SkuDetails we want to purchase.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                // The outcome of the flow is not returned here; it arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // There are three branches. OK with a non-null list means finished, and USER_CANCELED
        // means cancel. Anything else means fail, including OK with a null list, which calls
        // onPurchaseFail with the OK code.
        if (resultCode == BillingClient.BillingResponse.OK && purchases != null) {
            logDebug("Got a finish purchase: " + purchases.size());
            if (mBillingResponeListener != null) {
                mBillingResponeListener.onPurchaseFinished(purchases);
            }
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) { //user cancel, skip!
            logDebug("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if (mBillingResponeListener != null) {
                mBillingResponeListener.onPurchaseCancel();
            }
        } else {
            logDebug("onPurchasesUpdated() got unknown resultCode: " + resultCode);
            if (mBillingResponeListener != null) {
                mBillingResponeListener.onPurchaseFail(resultCode);
            }
        }
    }

    /**
     * Handle consuming purchased data
     *
     * @param purchaseToken token of the purchase to consume
     */
    public void consumeAsync(final String purchaseToken) {
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final int responseCode, final String purchaseToken) {
                // The token reported to onConsumeFinished is the one the library passes to this
                // callback, which shadows the consumeAsync parameter of the same name.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (mBillingResponeListener != null) {
                        mBillingResponeListener.onConsumeFinished(purchaseToken);
                    }
                } else {
                    if (mBillingResponeListener != null) {
                        mBillingResponeListener.onConsumeFail(responseCode);
                    }
                }
            }

        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        });
    }

    /**
     * On the reconnect path the request runs only if the new setup returns OK. On failure the
     * listener gets onBillingClientSetupFail and the request is dropped, not queued. Each call
     * made while disconnected starts its own connection attempt.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }


    /**
     * Package-private so code in the same package can log with the same tag and switch.
     */
    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
