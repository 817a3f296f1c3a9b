/*
 * Drives the Flexion payment bridge through one shared listener, with five cases that run in name
 * order and build on each other. Each case first sets the billing service's static fields: whether
 * billing is supported, the owned purchases, the store's items and the next purchase outcome. It
 * then checks the answer the listener last received. Case a starts the SDK and its polling timer.
 * Case b buys with no product list yet, c fetches a list, and d buys with each outcome, keeping
 * the paid purchase. Case e consumes what is owned and checks that the next poll reports nothing.
 * A final case runs in a separate sandbox to see initialize refuse when billing is off.
 */
package com.t4f.sdkpay.flexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minelor.woman.B1GameActivity;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** FlexionSDK's state is static and lives as long as the sandbox: the cases run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlexionSDKTest {
    /** The game's listener: each answer as "code message", the last list and purchase. */
    static class Game implements FlexionListener {
        /**
         * Every callback appends here, so a case reads the newest answer with last() and can count
         * how many arrived after a given point.
         */
        final List<String> answers = new ArrayList<>();
        List<Item> items;
        Purchase purchase;

        @Override
        public void onInitCallBack(int code, String message, String data) {
            answers.add(code + " " + message);
        }

        @Override
        public void onGetProductListCallBack(int code, String message, List<Item> items) {
            answers.add(code + " " + message);
            this.items = items;
        }

        @Override
        public void onBuyItemCallBack(int code, String message, Purchase purchase) {
            answers.add(code + " " + message);
            this.purchase = purchase;
        }

        /**
         * Throws if no answer has come yet, so it is called only after a call that answers.
         */
        String last() {
            return answers.get(answers.size() - 1);
        }
    }

    /**
     * Static because FlexionSDK keeps the first listener it was given; later cases still receive
     * their answers here.
     */
    static final Game game = new Game();
    /**
     * Placed among the owned purchases before initialize, so the first poll finds and reports it.
     */
    static final Purchase earlier = new Purchase("gem1", "token-earlier", PurchaseState.PURCHASED);
    /**
     * Set by case d and consumed in case e.
     */
    static Purchase paid;

    /** Waits (5 s at most) for what FlexionSDK's polling timer thread does, idling the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // If the condition never holds, the loop simply ends, and the caller's assertion reports
        // the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The polling timer has no stop of its own: it is cancelled so that it does not run on. */
    @AfterClass
    public static void stopPolling() {
        // The timer is a private static field, so it is read by reflection. It is null when
        // initialize never created it.
        Timer timer = ReflectionHelpers.getStaticField(FlexionSDK.class, "queryPurchaseTimer");
        if (timer != null) {
            timer.cancel();
        }
    }

    @Test
    public void a_initializeAnswersSupportedAndFirstPollReportsOwnedPurchase() throws Exception {
        FlexionBillingServiceAsync.billingSupported = true;
        FlexionBillingServiceAsync.owned.put(earlier.getToken(), earlier);
        FlexionSDK.initialize(Robolectric.buildActivity(B1GameActivity.class).setup().get(), game);
        // The billing check answers at once, before any poll.
        assertEquals("0 billing is supported", game.last());

        // The second answer can only come from the timer thread, so the case waits for it.
        await(() -> game.answers.size() > 1);
        assertEquals("0 Flexion queryUnConsumeItem success", game.last());
        assertSame(earlier, game.purchase);
    }

    @Test
    public void b_buyItemBeforeAnyProductListAnswers10() {
        // No product list has been fetched yet, so a buy answers 10 whatever the product.
        FlexionSDK.buyItem("gem1", "");
        assertEquals("10 mSkuDetailsList is empty!", game.last());
    }

    @Test
    public void c_getProductListAnswersTheItemsTheStoreHas() {
        Item gem = new Item("gem1", "Gems", "10 gems", "$0.99", 990000L, "USD");
        FlexionBillingServiceAsync.items.put("gem1", gem);
        // Only gem1 is in the store, so the answer lists that item alone and gem2 is dropped.
        FlexionSDK.getProductList(new ArrayList<>(Arrays.asList("gem1", "gem2")));
        assertEquals("0 Get Product List Success", game.last());
        assertEquals(Arrays.asList(gem), game.items);

        FlexionSDK.getProductList(new ArrayList<>());
        // An empty request answers -1 with an empty message and a null item list.
        assertEquals("-1 ", game.last());
        assertNull(game.items);
    }

    @Test
    public void d_buyItemAnswersPaidPendingUnpaidAndUnknown() {
        FlexionBillingServiceAsync.nextPurchase = PurchaseState.PURCHASED;
        FlexionSDK.buyItem("gem1", "order-1");
        assertEquals("0 Flexion buyItem success", game.last());
        // Kept for case e, which must consume it.
        paid = game.purchase;
        // A completed buy is also recorded as owned under its token, exactly as the listener
        // received it.
        assertSame(paid, FlexionBillingServiceAsync.owned.get(paid.getToken()));

        FlexionBillingServiceAsync.nextPurchase = PurchaseState.PENDING;
        FlexionSDK.buyItem("gem1", "order-2");
        assertEquals("-1 Flexion launchPurchaseFlow pending", game.last());

        // Nothing sets the next outcome again here. This buy answers 2 (cancel) and hands the
        // listener a null purchase.
        FlexionSDK.buyItem("gem1", "order-3");
        assertEquals("2 Flexion launchPurchaseFlow cancel", game.last());
        assertNull(game.purchase);

        FlexionSDK.buyItem("gem2", "order-4");
        // gem2 is not in the product list fetched in case c, so the buy answers 10.
        assertEquals("10 productId: gem2 not exist!", game.last());
    }

    @Test
    public void e_consumePurchaseEndsItsReportsAndTheChannelIsTheManifests() throws Exception {
        // Fails if case d did not run first, as name order requires.
        assertNotNull(paid);
        FlexionSDK.consumePurchase(earlier.getToken());
        FlexionSDK.consumePurchase(paid.getToken());
        int before = game.answers.size();
        // A second initialize, even with null arguments, answers the listener from case a and
        // starts a new query.
        FlexionSDK.initialize(null, null);
        // The poll's result shows only in the log, so the case waits until the log line reports an
        // empty purchase map.
        await(() -> ShadowLog.getLogsForTag("T4F.FlexionSDK").stream()
                .anyMatch(l -> l.msg.equals("OnQueryGetPurchasesFinishedCallback...onSuccess, map.size: 0")));
        // Exactly one answer after the re-initialize: an empty poll reports nothing to the game.
        assertEquals(Arrays.asList("0 Native Already Initialized! Start QueryPurchase!"),
                game.answers.subList(before, game.answers.size()));

        assertEquals("flexion", FlexionSDK.getPaymentChannel());
    }

    /** A sandbox of its own (another instrumentation), where FlexionSDK is not yet initialized. */
    @Test
    @Config(instrumentedPackages = "com.t4f.sdkpay.flexion")
    public void initializeWithoutBillingAnswersMinusOne() {
        // Nothing in this case sets billing as supported, so initialize refuses.
        Game fresh = new Game();
        FlexionSDK.initialize(Robolectric.buildActivity(B1GameActivity.class).setup().get(), fresh);
        assertEquals(Arrays.asList("-1 purchasing is not supported"), fresh.answers);
    }
}
