/*
 * Checks the Google Play billing wrapper, whose state lives in static fields and whose answers
 * reach a TGSGPlayListener, recorded as "init", "list" or "buy" lines. Each test calls Initialize
 * first; GetProductList then loads the details BuyItem needs. The main looper is idled so billing
 * callbacks run. Consumed purchases are counted from log lines under the billing library's tag.
 */
package com.minelor.tgs.android.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.minelor.woman.B1GameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TGSGPlayInterfaceTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as its kind, code and message; the data argument is ignored.
     */
    private final TGSGPlayListener game = new TGSGPlayListener() {
        public void onInitCallBack(int code, String msg, String data) { answers.add("init " + code + " " + msg); }
        public void onGetProductListCallBack(int code, String msg, String data) { answers.add("list " + code + " " + msg); }
        public void onBuyItemCallBack(int code, String msg, String data) { answers.add("buy " + code + " " + msg); }
    };
    private B1GameActivity activity;

    /** A fresh process: the class's statics as at start, an empty store, the game screen up. */
    @Before
    public void start() throws Exception {
        // Resets each static to its start value (null, or false for mIsInit), so a client or
        // product list from an earlier test is not reused.
        for (String name : new String[] {"mActivity", "mListener", "billingClient", "mSkuDetailsList", "mIsInit"}) {
            Field field = TGSGPlayInterface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mIsInit") ? false : null);
        }
        BillingStore.clear();
        BillingStore.addProduct("gem1", "$0.99", "USD", "100 gems");
        activity = Robolectric.buildActivity(B1GameActivity.class).setup().get();
    }

    private void initialize() {
        TGSGPlayInterface.Initialize(activity, game);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<?> owned() {
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /**
     * Counts the consume responses logged under the "library" tag.
     */
    private long consumed() {
        return ShadowLog.getLogsForTag("library").stream().filter(l -> l.msg.startsWith("onConsumeResponse")).count();
    }

    @Test
    public void initializeConsumesOwnedPurchasesOnce() {
        BillingStore.own(activity, "gem1", null, null);
        // The owned gem1 is consumed during init, leaving nothing owned.
        initialize();
        assertEquals(Collections.singletonList("init 0 BillingClient Initialize Success!"), answers);
        assertEquals(1, consumed());
        assertTrue(owned().isEmpty());

        // A second Initialize answers code 0 with the already-initialized message and queries
        // purchases again.
        initialize();
        assertEquals("init 0 Native Already Initialized! Start QueryPurchase!", answers.get(1));
    }

    @Test
    public void getProductListAnswersKnownIdsAndRejectsAnEmptyList() {
        initialize();
        TGSGPlayInterface.GetProductList(Arrays.asList("gem1", "gem9"));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list is rejected at once with code -1 and an empty message, with no looper idle
        // needed.
        TGSGPlayInterface.GetProductList(new ArrayList<>());
        assertEquals(Arrays.asList("init 0 BillingClient Initialize Success!",
                "list 0 Get Product List Success", "list -1 "), answers);
    }

    @Test
    public void buyItemConsumesOnlyAPaidPurchase() {
        initialize();
        // Before any product list is loaded, BuyItem answers code 10; an id missing from the
        // loaded list gets the same code.
        TGSGPlayInterface.BuyItem("gem1", "order-1");
        TGSGPlayInterface.GetProductList(Collections.singletonList("gem1"));
        shadowOf(Looper.getMainLooper()).idle();
        TGSGPlayInterface.BuyItem("gem9", "order-1");
        assertEquals(Arrays.asList("init 0 BillingClient Initialize Success!", "buy 10 mSkuDetailsList is empty!",
                "list 0 Get Product List Success", "buy 10 ProductId :gem9 Not Exist!"), answers);

        TGSGPlayInterface.BuyItem("gem1", "order-1");
        shadowOf(Looper.getMainLooper()).idle();
        // An unpaid buy stores "productId|orderId" under TGS_PAY_LIST but consumes nothing.
        assertEquals("gem1|order-1", activity.getPreferences(Activity.MODE_PRIVATE).getString("TGS_PAY_LIST", null));
        assertEquals(0, consumed());

        BillingStore.setNextPurchasePaid();
        // A paid buy replaces the stored entry and consumes the purchase.
        TGSGPlayInterface.BuyItem("gem1", "order-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gem1|order-2", activity.getPreferences(Activity.MODE_PRIVATE).getString("TGS_PAY_LIST", null));
        assertEquals(1, consumed());
        assertTrue(owned().isEmpty());
        // Neither of the last two buys adds an answer, so the list still holds the four lines
        // above.
        assertEquals(4, answers.size());
    }
}
