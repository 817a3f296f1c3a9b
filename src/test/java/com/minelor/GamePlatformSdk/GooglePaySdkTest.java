/*
 * Drives the Google Play payment SDK inside a Robolectric activity and checks the exact messages
 * it sends to Unity, read back from the "Unity" log tag. Each test starts with a reset singleton
 * and a store that holds two products. Tests call InitSDK and PayInit before Pay or PayConsume,
 * since the pay tests rely on the product list those calls load. Billing work runs only when the
 * main looper is idled, so the helpers idle after each call whose answer is asserted. The last
 * test covers parameter parsing, config lookups and how result codes map to Unity callbacks.
 */
package com.minelor.GamePlatformSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.minelor.woman.B1GameActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePaySdkTest {
    /**
     * Product list given to PayInit; gem1 has pay type 0 and vip1 has pay type 1, and only gem1
     * appears among unfinished purchases in the init test.
     */
    private static final String ITEMS = "[{\"productId\":\"gem1\",\"productPayType\":0},{\"productId\":\"vip1\",\"productPayType\":1}]";
    /**
     * Exact message PayInit is expected to send once prices are loaded, carrying each store
     * product's display price, price and currency.
     */
    private static final String ITEMS_SENT = "Pay.OnPayInitSucCallback([{\"productId\":\"gem1\",\"displayPrice\":\"$0.99\",\"price\":\"0.99\",\"currencyCode\":\"USD\"},"
            + "{\"productId\":\"vip1\",\"displayPrice\":\"€4,99\",\"price\":\"4\",\"currencyCode\":\"EUR\"}])";
    private B1GameActivity activity;
    private GooglePaySdk sdk;

    /** A fresh process: no SDK instance yet, the store's products, the game screen up, Init called. */
    @Before
    public void start() throws Exception {
        // Clearing the static singleton gives every test a new GooglePaySdk, because static fields
        // keep their values from one test to the next within the run.
        Field instance = GooglePaySdk.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingStore.clear();
        BillingStore.addProduct("gem1", "$0.99", "USD", "100 gems");
        BillingStore.addProduct("vip1", "€4,99", "EUR", "VIP pass");
        activity = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        // Init is given the activity and "Pay", the prefix that every Unity message asserted below
        // begins with.
        UnityPlatformSdk.Init(activity, "Pay");
        sdk = GooglePaySdk.GetInstance();
    }

    /**
     * InitSDK sends nothing until a package with this name is installed, as the first test shows.
     */
    private void installGooglePlay() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Messages sent to Unity, in order; tests clear ShadowLog just before the calls whose messages
     * they assert.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private void payInit() {
        installGooglePlay();
        sdk.InitSDK(activity, new SdkConfigData());
        sdk.PayInit(ITEMS);
        idle();
    }

    private void pay(String productId) {
        sdk.Pay(PayParams.GetPayParams("{\"productId\":\"" + productId + "\"}"));
        idle();
    }

    /**
     * Builds the JSON the SDK is expected to report for a purchase: the sku, the app package as
     * product name, the signature and the raw purchase JSON.
     */
    private static JSONObject result(Purchase p) throws Exception {
        return new JSONObject().put("productId", p.getSku()).put("productName", "com.selritec.tp3gp2")
                .put("signature", p.getSignature()).put("extension", p.getOriginalJson());
    }

    /**
     * Purchases the store still holds as owned, read through a separate client, so tests can check
     * what was consumed.
     */
    private List<Purchase> owned() {
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void initSdkNeedsGooglePlay() {
        sdk.InitSDK(activity, new SdkConfigData());
        assertTrue(unity().isEmpty());
        installGooglePlay();
        sdk.InitSDK(activity, new SdkConfigData());
        assertEquals(Collections.singletonList("Pay.OnInitSucCallback()"), unity());
    }

    @Test
    public void payInitSendsItemsThenUnfinishedConsumablesAndRetriesAfterAFailure() throws Exception {
        // Both products are owned before init, but only gem1, the type 0 product, is reported as
        // unfinished.
        Purchase gem = BillingStore.own(activity, "gem1", null, null);
        BillingStore.own(activity, "vip1", null, null);
        payInit();
        String unfinished = "Pay.OnGetUnfinishedPayCallback(" + new JSONArray().put(result(gem)) + ")";
        assertEquals(Arrays.asList("Pay.OnInitSucCallback()", ITEMS_SENT, unfinished), unity());

        ShadowLog.clear();
        // After a failed inventory query, the next PayInit first reports the failure with its code
        // and then sends the item list and unfinished purchases again, with no second init
        // message.
        sdk.mBillingResponeListener.onQueryInventoryFail(6);
        sdk.PayInit(ITEMS);
        idle();
        assertEquals(Arrays.asList("Pay.OnPayInitFailedCallback(onQueryInventoryFail 6)", ITEMS_SENT, unfinished), unity());
    }

    @Test
    public void payAnswersUnpaidUnknownPaidAndQueued() throws Exception {
        payInit();
        ShadowLog.clear();
        // This Pay is not idled, so the next Pay arrives while it is still pending and is refused
        // with "Pay unfinished"; the idle that follows then ends the first flow unpaid with code
        // 1.
        sdk.Pay(PayParams.GetPayParams("{\"productId\":\"gem1\"}"));
        pay("gem1");
        pay("gem9");
        BillingStore.setNextPurchasePaid();
        pay("gem1");
        // The paid gem1 is left unconsumed, so owned() holds exactly that purchase; the vip1 call
        // answers with the same purchase plus its orderId.
        pay("vip1");
        Purchase paid = owned().get(0);
        assertEquals(Arrays.asList("Pay.OnPayFailedCallback(Pay unfinished)", "Pay.OnPayFailedCallback(1)",
                "Pay.OnPayFailedCallback(sku is not vaild)", "Pay.OnPaySucCallback(" + result(paid) + ")",
                "Pay.OnPaySucCallback(" + result(paid).put("orderId", paid.getOrderId()) + ")"), unity());
        // The two successful pays also reach the listener with code 11, which it logs under its
        // own tag; the routing test shows that code is never forwarded to Unity.
        assertEquals(2, ShadowLog.getLogsForTag("UnityPlatformSdkListener").stream().filter(l -> l.msg.contains("code: 11 ")).count());
    }

    @Test
    public void payConsumeByIdsAndHead() {
        BillingStore.own(activity, "gem1", null, null);
        BillingStore.own(activity, "gem1", null, null);
        payInit();
        ShadowLog.clear();
        // Consuming an id that has no owned purchase sends nothing, since all six messages are
        // accounted for below.
        sdk.PayConsume(new String[] {"vip1"});
        sdk.PayConsume(new String[] {"gem1"});
        idle();
        // With no ids, PayConsume fails here with the message at index 1, while after a paid Pay
        // it consumes gem1 (index 3).
        sdk.PayConsume();
        BillingStore.setNextPurchasePaid();
        pay("gem1");
        sdk.PayConsume();
        idle();
        BillingStore.setNextPurchasePaid();
        pay("gem1");
        // Consuming the purchase through a separate client makes the next PayConsume fail with
        // store code 8.
        BillingClient.newBuilder(activity).build().consumeAsync(owned().get(0).getPurchaseToken(), new ConsumeResponseListener() {});
        sdk.PayConsume();
        idle();
        List<String> sent = unity();
        // Indexes 2 and 4 are the success messages of the two paid pay calls, so only the consume
        // answers are compared.
        assertEquals(6, sent.size());
        assertEquals(Arrays.asList("Pay.OnConsumeSucCallback(gem1)", "Pay.OnConsumeFailedCallback(you have not cosuming item)",
                "Pay.OnConsumeSucCallback(gem1)", "Pay.OnConsumeFailedCallback(onConsumeFail: 8)"),
                Arrays.asList(sent.get(0), sent.get(1), sent.get(3), sent.get(5)));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void payParamsConfigAndListenerRouting() {
        PayParams params = PayParams.GetPayParams("{\"productId\":\"gem1\",\"price\":199,\"roleLevel\":\"high\",\"vip\":\"3\"}");
        assertEquals("gem1", params.GetProductId());
        // The price is given as a JSON number and read back as an int, while vip is given as a
        // string and comes back null; an empty string yields no params at all.
        assertEquals(199, params.GetPrice());
        assertNull(params.GetVip());
        assertNull(PayParams.GetPayParams(""));

        // Values are stored as strings and parsed on lookup: "5" reads as both an int and a
        // double, "TRUE" reads as true, and a missing key gives null.
        SdkConfigData config = new SdkConfigData(new HashMap<>(Collections.singletonMap("n", "5")));
        config.Put("on", "TRUE");
        assertEquals(Integer.valueOf(5), config.GetInt("n"));
        assertEquals(Double.valueOf(5), config.GetDouble("n"));
        assertEquals(Boolean.TRUE, config.GetBoolean("on"));
        assertNull(config.GetLong("absent"));

        ISdkListener listener = UnityPlatformSdk.GetListener();
        // Codes 2 and 11 send nothing to Unity, so these thirteen results give eleven messages,
        // followed by the login, token and push messages.
        for (int code : new int[] {1, 2, 5, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}) {
            listener.OnResult(code, "m" + code);
        }
        listener.OnLoginResult(new LoginResult());
        listener.OnReceiveToken("t");
        listener.OnReceivePushMessage("p");
        assertEquals(Arrays.asList("Pay.OnInitSucCallback()", "Pay.OnLoginFailCallback(m5)", "Pay.OnPayFailedCallback(m12)",
                "Pay.OnPayInitSucCallback(m13)", "Pay.OnPayInitFailedCallback(m14)", "Pay.OnGetUnfinishedPayCallback(m15)",
                "Pay.OnSdkExitCallback()", "Pay.OnSessionInvalidCallback()", "Pay.OnConsumeFailedCallback(m18)",
                "Pay.OnConsumeSucCallback(m19)", "Pay.OnHuaweiSDKErrorCallBack(m20)", "Pay.OnLoginSucCallback({})",
                "Pay.OnReceivePushTokenCallBack(t)", "Pay.OnReceivePushMessageCallBack(p)"), unity());
    }
}
