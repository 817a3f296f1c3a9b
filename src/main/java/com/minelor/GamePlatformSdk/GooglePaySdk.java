/*
 * Wraps Google Play billing for a Unity game as one process-wide object and reports outcomes
 * through UnityPlatformSdk's listener as a numeric code plus a message or JSON string. InitSDK
 * checks Play availability and hooks activity destruction. PayInit parses the product list and
 * starts, or retries, a chain of BillingManager callbacks: owned purchases load first, then
 * product details, ending in StateInited. Purchases of pay type 0 wait in _consumeList until
 * consumed, and while any wait, Pay re-reports the oldest instead of buying. The _isPay and
 * _isPayConsume flags keep a purchase and a consume from overlapping.
 */
package com.minelor.GamePlatformSdk;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.minelor.engine.utils.store.util.BillingManager;
import com.minelor.enginenew.utils.system.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePaySdk  {

    private static final String TAG = "GoogPaySdk";
    /**
     * States advance in declaration order and IsInited compares ordinals, so StateInited must stay
     * the last constant; any state added after it would also count as initialized.
     */
    enum SdkState {
        StateDefault,             // 最初状态，如果失败会一直卡在这个状态
        StateQueryPurchases,      // 正在获取Purchase信息
        StateQuerySkuDetails,     // 正在获取SkuDetail信息
        StateQueryPurchasesFail,  // 获取失败，可以调用PayInit重新获取
        StateQuerySkuDetailsFail, // 获取失败，可以调用PayInit重新获取
        StateInited,      // 获取成功
    }

    /**
     * Created lazily by GetInstance and never reset, so all callers share one set of lists and
     * flags.
     */
    private static GooglePaySdk _instance = null;
    private Activity _context = null;
    private BillingManager _billingMgr;
    /**
     * Maps product id to parsed item and is rebuilt by each PayInit; GetItemType reads it, so
     * purchases and details are filtered against the latest list.
     */
    private HashMap<String, GamePlatformPayItem> _payItems = new HashMap<>();
    /**
     * Owned purchases of pay type 0, in the order they were queried or bought; onConsumeFinished
     * removes from index 0.
     */
    List<Purchase> _consumeList = new ArrayList<>(); // 未消耗的物品
    /**
     * Holds details only for pay-type-0 products, and Pay can only launch a flow for ids found
     * here.
     */
    List<SkuDetails> _skuDetailList = new ArrayList<>();
    boolean _debugLog = true;
    private SdkState _state = SdkState.StateDefault;
    /**
     * Set in Pay before launching and cleared by the purchase callbacks; while true, Pay refuses
     * with code 12 and both PayConsume overloads refuse with code 18.
     */
    private boolean _isPay = false; // 正在购买中
    /**
     * True from a consumeAsync request until onConsumeFinished empties the list or onConsumeFail
     * runs; it blocks Pay and further consumes.
     */
    private boolean _isPayConsume = false;
    private boolean _supportGooglePlay = true; // 是否支持谷歌支付
    /**
     * Guards creation of the single BillingManager; once it is true, PayInit only retries the
     * queries.
     */
    private boolean _isBillingSdkInit = false;

    public static GooglePaySdk GetInstance() {
        if (_instance == null) {
            _instance = new GooglePaySdk();
        }
        return _instance;
    }

    public boolean IsInited() {
        return (_state.ordinal() >= SdkState.StateInited.ordinal());
    }

    /**
     * Must run before PayInit, which needs _context for the BillingManager. When Play services are
     * missing it returns before storing the activity, and PayInit then does nothing because
     * _supportGooglePlay stays false.
     */
    public void InitSDK(Activity activity, SdkConfigData config) {
        _supportGooglePlay = CommonUtils.CheckGoogleApiAvailable();
        if (!_supportGooglePlay) {
            logDebug("the device do not support google play.");
            return;
        }
        _context = activity;
        if (activity == null) {
            return;
        }
        ParseSDKParams(config);
        _isPayConsume = false;
        _isPay = false;
        // Releases the billing connection when the host activity is destroyed.
        PluginActivityManager.GetInstance().AddListener(new PluginActivityListener() {
            @Override
            public void OnDestroy() {
                if (null != _billingMgr) {
                    _billingMgr.destroy();
                    _billingMgr = null;
                }
            }
        });

        // Code 1 is sent only when the device supports Play and the activity is non-null; the
        // early returns send nothing.
        UnityPlatformSdk.GetListener().OnResult(1, "GoogPaySdk sdk init success");
    }

    
    /**
     * paramsJson is a JSON array of objects with productId and productPayType. The first call only
     * creates the BillingManager and sets StateQueryPurchases, leaving the listener callbacks to
     * carry the queries on. Later calls re-query purchases only from a failure state; otherwise
     * they just replace the item list.
     */
    public void PayInit(String paramsJson) {
        if (!_supportGooglePlay) {
            return;
        }
        // Runs before any query so the callbacks filter by the new item types.
        ParsePayItem(paramsJson);
        if (!_isBillingSdkInit) {
            _billingMgr = new BillingManager(_context, mBillingResponeListener);
            _isBillingSdkInit = true;
            _state = SdkState.StateQueryPurchases;
        } else if (!IsInited() && (_state==SdkState.StateQueryPurchasesFail || _state==SdkState.StateQuerySkuDetailsFail)) {
            _state = SdkState.StateQueryPurchases;
            _billingMgr.queryPurchases();
        }
    }
   
    // 在 onQueryPurchasesFinished 回调中执行
    private void QuerySkuSkuDetails() {
        logDebug("Begin GetSkuSkuDetails");
        // With no parsed items, no query starts and _state stays StateQueryPurchases.
        if (_billingMgr == null || _payItems.size() <= 0) {
            return;
        }
        List<String> productIdList = new ArrayList<>();
        for (GamePlatformPayItem payItem : _payItems.values()) {
            productIdList.add(payItem.GetProductId());
            logDebug("GetSkuSkuDetails: " + payItem.GetProductId());
        }
        // Set before the async call so a failure callback's StateQuerySkuDetailsFail is not
        // overwritten afterwards.
        _state = SdkState.StateQuerySkuDetails;
        _billingMgr.querySkuDetailsAsync(productIdList);
    }

    /**
     * Does a linear search by sku over the filtered detail list. It returns null when the list is
     * empty, when the id is not of pay type 0, or when the query did not return that id.
     */
    private SkuDetails GetSkuDetailsBySku(String productId) {
        if (_skuDetailList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < _skuDetailList.size(); i++) {
            SkuDetails sku = _skuDetailList.get(i);
            if (sku.getSku().equals(productId)) {
                return sku;
            }
        }
        return null;
    }
    
    /**
     * True while any pay-type-0 purchase awaits consumption.
     */
    public boolean HasPendingTransaction() {
        return _consumeList.size() != 0;
    }

    /**
     * Checks run in order: an open purchase, then a running consume, then pending purchases; each
     * of these answers without starting a flow.
     */
    public void Pay(PayParams params) {
        if (_isPay) {
            UnityPlatformSdk.GetListener().OnResult(12, "Pay unfinished");
            return ;
        }
        if (_isPayConsume) {
            UnityPlatformSdk.GetListener().OnResult(12, "Pay Consuming");
            return;
        }

        // 如果有未消耗的商品
        if (_consumeList.size()>0) {
            Purchase purchase = _consumeList.get(0);// 先处理第一个，处理好后会再处理下一个
            // The pending purchase is reported as a fresh success through OnPayResult and code 11.
            // Pay keeps returning here until PayConsume empties the list, so no new purchase can
            // start before then.
            PayResult result = new PayResult();
            result.SetProductID(purchase.getSku());
            result.SetProductName(purchase.getPackageName());
            result.SetExtension(purchase.getOriginalJson());
            result.SetSignature(purchase.getSignature());
            result.SetOrderId(purchase.getOrderId());
            UnityPlatformSdk.GetListener().OnPayResult(result);
            UnityPlatformSdk.GetListener().OnResult(11, "google pay success.");
            return;
        }

        // Marked busy before the lookup; an unknown sku clears the flag again and reports code 12.
        _isPay = true;
        if (_billingMgr == null) {
            return;
        }
        logDebug("Begin Pay: " + params.GetProductId());
        SkuDetails sku = GetSkuDetailsBySku(params.GetProductId());
        if (sku==null) {
            _isPay = false;
            UnityPlatformSdk.GetListener().OnResult(12, "sku is not vaild");
            return;
        }

        // The outcome arrives through onPurchaseFinished, onPurchaseCancel or onPurchaseFail, and
        // each of these clears _isPay.
        _billingMgr.launchPurchaseFlow(sku);
    }
    
    /**
     * Consumes only the oldest pending purchase. onConsumeFinished removes it from the list and,
     * once the list is empty, clears _isPayConsume and sends code 19 with its sku.
     */
    public void PayConsume() {
        if (_isPayConsume) {
            UnityPlatformSdk.GetListener().OnResult(18, "Pay Consuming");
            return;
        }
        if (_consumeList.size()<=0) {
            UnityPlatformSdk.GetListener().OnResult(18, "you have not cosuming item");
            return;
        }
        if (_isPay) {
            UnityPlatformSdk.GetListener().OnResult(18, "pay unfinished.");
            return;
        }
        if (_billingMgr == null) {
            UnityPlatformSdk.GetListener().OnResult(18, "_billingMgr is null.");
            return;
        }
        // Set before the async call so repeated calls are refused with code 18 until a callback
        // clears it.
        _isPayConsume = true;

        Purchase consumePurchase = _consumeList.get(0);
        _billingMgr.consumeAsync(consumePurchase.getPurchaseToken());
    }

    /**
     * Consumes every pending pay-type-0 purchase whose sku appears in productIdArray and leaves
     * the rest. For example, pending [gem_a, gem_b] with ids {gem_b, coin_x} consumes only gem_b,
     * and coin_x is ignored. If nothing matches, no consume starts and no result code is sent.
     */
    public void PayConsume(String[] productIdArray) {
        if (_isPayConsume) {
            UnityPlatformSdk.GetListener().OnResult(18, "Pay Consuming");
            return;
        }
        if (productIdArray==null || productIdArray.length<=0) {
            UnityPlatformSdk.GetListener().OnResult(18, "param is null");
            return;
        }
        if (_consumeList.size()<=0) {
            UnityPlatformSdk.GetListener().OnResult(18, "you have not cosuming item");
            return;
        }
        if (_isPay) {
            UnityPlatformSdk.GetListener().OnResult(18, "pay unfinished.");
            return;
        }
        if (_billingMgr == null) {
            UnityPlatformSdk.GetListener().OnResult(18, "_billingMgr is null.");
            return;
        }
        // Copied into a list only for contains; duplicate ids have no extra effect.
        List<String> productId = new ArrayList<>(Arrays.asList(productIdArray));

        List<Purchase> removeList = new ArrayList<>();
        for (int i = 0; i < _consumeList.size(); i++) {
            Purchase consumePurchase = _consumeList.get(i);
            String purchaseId = consumePurchase.getSku();
            // Re-checks the type because PayInit may have replaced the item list since the
            // purchase was queued.
            if (GetItemType(purchaseId)==0) {
                if (productId.contains(purchaseId)) {
                    removeList.add(consumePurchase);
                }  else {
                    logDebug("PayConsume list. Can not find id: " + purchaseId);
                }
            }
        }

        if (removeList.size()>0) {
            _isPayConsume = true;

            // Sends one async consume per match; _isPayConsume stays set for the whole batch.
            for (int i = 0; i < removeList.size(); ++i) {
                _billingMgr.consumeAsync(removeList.get(i).getPurchaseToken());
            }
            // 当前api所有消耗完之后，_isPayConsume会置为false
        }
    }
  
    /**
     * Writes to logcat only while _debugLog is true, which is its initial value.
     */
    void logDebug(String log) {
        if (_debugLog) {
            Log.d(TAG, log);
        }
    }

    private void ParseSDKParams(SdkConfigData config) {

    }

    /**
     * Clears the map first, so a malformed array leaves only the objects parsed before the error,
     * or none. A missing productId or productPayType throws and stops the loop, and a repeated
     * productId keeps the last entry.
     */
    private void ParsePayItem(String paramsJson) {
        _payItems.clear();
        Log.d(TAG, "ParsePayItem : " + paramsJson);
        try {
            JSONArray array = new JSONArray(paramsJson);
            for (int i=0;i<array.length();++i) {
                JSONObject obj = array.getJSONObject(i);
                if (obj!=null) {
                    String id = obj.getString("productId");
                    int payType = obj.getInt("productPayType");
                    GamePlatformPayItem payItem = new GamePlatformPayItem();
                    payItem.SetProductId(id);
                    payItem.SetProductPayType(payType);
                    _payItems.put(id, payItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for ids not in the current item list, so unlisted purchases and details never
     * match type 0.
     */
    private int GetItemType(String productId) {
        if (_payItems.containsKey(productId)) {
            return _payItems.get(productId).GetProductPayType();
        }
        return -1;
    }
    
    /**
     * 生成productId、displayPrice、price、currencyCode等json format字符串
     */
    String GeneratePayItemJson(List<SkuDetails> skuList) {
        // An empty list gives an empty string, not an empty JSON array.
        if (skuList.size()<=0) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (int i=0;i<skuList.size();++i) {
                if (skuList.get(i)!=null) {
                    JSONObject obj = new JSONObject();
                    obj.put("productId",skuList.get(i).getSku() );
                    obj.put("displayPrice",skuList.get(i).getPrice());
                    // Takes the first run of digits, with an optional decimal point, from the
                    // display price: "US$4.99" gives "4.99", while "1,299.00" gives "1" because
                    // the comma ends the match. When there is no digit, the price key is omitted.
                    Pattern pattern = Pattern.compile("\\d+\\.?\\d*|\\.\\d+");
                    Matcher matcher = pattern.matcher(skuList.get(i).getPrice());
                    if (matcher.find()) {
                        obj.put("price", matcher.group());
                    }
                    obj.put("currencyCode",skuList.get(i).getPriceCurrencyCode());
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            // On a JSON error the array keeps the items added so far and is still returned.
            e.printStackTrace();
        }

        Log.d(TAG, "GeneratePayItemJson " + array.toString());

        return array.toString();
    }

    /**
     * Unlike GeneratePayItemJson, an empty list returns null. Each element carries productId,
     * productName (the package name), signature and extension (the raw purchase JSON), without the
     * order id.
     */
    private String GeneratePayResultJson(List<Purchase> consumeList) {
        if (consumeList.size()<=0) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (int i=0;i<consumeList.size();++i) {// gp购买消耗json生成
                JSONObject obj = new JSONObject();
                obj.put("productId",consumeList.get(i).getSku() );
                obj.put("productName",consumeList.get(i).getPackageName());
                obj.put("signature",consumeList.get(i).getSignature());
                obj.put("extension",consumeList.get(i).getOriginalJson());
                array.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * Removes every purchase whose sku equals value, using the iterator so removal during the walk
     * is allowed.
     */
    public static void RemoveListElement(List<Purchase> list, String value) {
        if (list.size()<=0) return;
        Iterator<Purchase> iterator = list.iterator();
        while (iterator.hasNext()) {
            Purchase p = iterator.next();
            if (p.getSku().equals(value)) {
                iterator.remove();
            }
        }
    }

    /**
     * All billing outcomes enter here and update the shared state; the queries form a chain of
     * purchases first, then sku details.
     */
    BillingManager.BillingResponeListener mBillingResponeListener = new BillingManager.BillingResponeListener() {

        // Setup success sends nothing; the query callbacks report progress instead.
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onBillingClientSetupFail(int responseCode) {
            // Setup problems send code 2 but leave _state unchanged.
            UnityPlatformSdk.GetListener().OnResult(2, "onBillingClientSetupFail failed");
        }

        @Override
        public void onBillingClientSetupError() {
            UnityPlatformSdk.GetListener().OnResult(2, "onBillingClientSetupError failed");
        }

        @Override
        public void onQueryPurchasesFinished(List<Purchase> purchaseList) {
            // Cleared even when the result is empty, so a re-query replaces the pending list
            // instead of adding duplicates.
            _consumeList.clear();
            if (purchaseList!=null && purchaseList.size()>0) {
                logDebug("onQueryPurchasesFinished was successful. owned itemCount: " + purchaseList.size());
                for (int i = 0; i < purchaseList.size(); i++) {
                    Purchase purchase = purchaseList.get(i);
                    String productId = purchase.getSku();
                    // Only pay type 0 is kept; other owned purchases are ignored.
                    if (GetItemType(productId) == 0) {
                        _consumeList.add(purchase);
                    }
                }
            }

            // Continues the chain even with no purchases, because Pay needs the product details.
            QuerySkuSkuDetails();
        }

        @Override
        public void onQueryPurchaseFail(int responseCode) {
            // This failure state lets the next PayInit re-query purchases; code 14 reports it.
            _state = SdkState.StateQueryPurchasesFail;
            UnityPlatformSdk.GetListener().OnResult(14, "onQueryPurchaseFail " + responseCode);
        }

        @Override
        public void onQueryInventoryFinished(List<SkuDetails> skuDetailList) {
            // A null or empty answer changes nothing: no result is sent and _state stays
            // StateQuerySkuDetails.
            if (skuDetailList!=null && skuDetailList.size()>0) {
                _skuDetailList.clear();
                for (int i = 0; i < skuDetailList.size(); i++) {
                    SkuDetails skuDetails = skuDetailList.get(i);
                    String productId = skuDetails.getSku();
                    if (GetItemType(productId)==0) {
                        _skuDetailList.add(skuDetails);
                    }
                }
                logDebug("Query SkuDetails was successful: " + _skuDetailList.size());
                _state = SdkState.StateInited;
                // Code 13 lists every returned detail, including those not of type 0, while
                // _skuDetailList keeps only type 0.
                UnityPlatformSdk.GetListener().OnResult(13, GeneratePayItemJson(skuDetailList));

                // 商品信息下发后，再通知 onQueryPurchasesFinished 中查到的未消耗商品
                if (_consumeList.size()>0) {
                    UnityPlatformSdk.GetListener().OnResult(15, GeneratePayResultJson(_consumeList));
                }
            }
        }

        @Override
        public void onQueryInventoryFail(int responseCode) {
            // This failure state lets the next PayInit restart from the purchase query.
            _state = SdkState.StateQuerySkuDetailsFail;
            UnityPlatformSdk.GetListener().OnResult(14, "onQueryInventoryFail " + responseCode);
        }

        @Override
        public void onPurchaseFinished(List<Purchase> purchaseList) {
            // Cleared first so even an empty callback unblocks Pay.
            _isPay = false;
            if (null == purchaseList || purchaseList.size() <= 0) {
                logDebug("onPurchaseFinished. but list is 0");
                return;
            }
            // Only the first purchase is handled; any others in the list are neither queued nor
            // reported.
            Purchase purchase = purchaseList.get(0);
            if (GetItemType(purchase.getSku()) == 0) {
                // Queued so Pay stays blocked on it until PayConsume consumes it; other pay types
                // are reported but not queued.
                _consumeList.add(purchase);
            }
            PayResult result = new PayResult();
            result.SetProductID(purchase.getSku());
            result.SetProductName(purchase.getPackageName());
            result.SetExtension(purchase.getOriginalJson());
            result.SetSignature(purchase.getSignature());
            UnityPlatformSdk.GetListener().OnPayResult(result);
            UnityPlatformSdk.GetListener().OnResult(11, "google pay success.");
            logDebug("Purchase successful.");
        }

        @Override
        public void onPurchaseCancel() {
            _isPay = false;
            logDebug("onPurchaseCancel.");
            // Cancel and failure both use code 12 and are told apart by the message "1" or "0".
            UnityPlatformSdk.GetListener().OnResult(12, "1");
        }

        @Override
        public void onPurchaseFail(int responseCode) {
            _isPay = false;
            logDebug("onPurchaseFail: " + responseCode);
            UnityPlatformSdk.GetListener().OnResult(12, "0");
        }

        @Override
        public void onConsumeFinished(String purchaseToken) {
            // purchaseToken is not used. The head of the queue is removed, and result 19 carries the
            // SKU of the last removed purchase.
            Purchase purchase = null;
            if (_consumeList.size() > 0) {
                purchase = _consumeList.remove(0);
            }

            // 消耗的情况暂时都返回成功
            if (_consumeList.size()<=0) {
                _isPayConsume = false;
                String consumeId = "";
                if (purchase!=null) {
                    consumeId = purchase.getSku();
                }
                UnityPlatformSdk.GetListener().OnResult(19, consumeId);
            }
        }

        @Override
        public void onConsumeFail(int responseCode) {
            // The purchase stays at the head of _consumeList, so PayConsume can retry it.
            _isPayConsume = false;

            UnityPlatformSdk.GetListener().OnResult(18, "onConsumeFail: " + responseCode);
            logDebug("Error while consuming: " + responseCode);
        }
    };
}
