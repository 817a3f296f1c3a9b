package com.minelor.tgs.android.gplay;

/**
 * Handed in by the game to TGSGPlayInterface.Initialize; receives each answer with its error code.
 */
public interface TGSGPlayListener {
    void onInitCallBack(int errorCode, String errorMsg, String data);

    void onGetProductListCallBack(int errorCode, String errorMsg, String data);

    void onBuyItemCallBack(int errorCode, String errorMsg, String data);
}
