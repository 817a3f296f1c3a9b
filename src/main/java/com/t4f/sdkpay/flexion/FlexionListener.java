package com.t4f.sdkpay.flexion;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.Purchase;

import java.util.List;

/**
 * Receives FlexionSDK's results on the UI thread; the game passes it to FlexionSDK.initialize.
 */
public interface FlexionListener {
    void onInitCallBack(int code, String message, String data);

    void onGetProductListCallBack(int code, String message, List<Item> items);

    void onBuyItemCallBack(int code, String message, Purchase purchase);
}
