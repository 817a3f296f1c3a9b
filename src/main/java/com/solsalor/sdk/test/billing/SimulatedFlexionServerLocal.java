package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;
import java.util.Locale;

class SimulatedFlexionServerLocal implements IFlexionBillingServer {

	private final SimulatedDatabase simulatedDatabase;
	private final SimulatedResponses simulatedResponses;
	/**
	 * Null when no test configuration was loaded, in which case simulateNetworkDelay sleeps for
	 * zero milliseconds.
	 */
	private final NetworkDelay globalNetworkDelay;
	private SignatureService signatureService;
	
	public SimulatedFlexionServerLocal(Context context) {
		// newInstance may yield null, as the checks below assume. The database and responses
		// receive that value as is, while the key and delay fall back to null.
		BillingTestData billingTestData = BillingTestData.newInstance(context);
		
		log("*************************************************");
		log("*********** XML CONFIG START ******************");
		log(billingTestData != null ? billingTestData.toString() : "{empty}");
		log("*********** XML CONFIG END ********************");
		log("*************************************************");
		
		simulatedDatabase = new SimulatedDatabase(context, billingTestData);
		simulatedResponses = new SimulatedResponses(billingTestData);
		signatureService = new SignatureService(billingTestData != null ? billingTestData.getPrivateKey() : null);
		globalNetworkDelay = billingTestData != null ? billingTestData.getNetworkDelay() : null;
	}
	
	public SimulatedDatabase getDatabase() {
		return simulatedDatabase;
	}
	
	public SimulatedResponses getResponses() {
		return simulatedResponses;
	}

	/**
	 * Emulates requesting information from the server.
	 */
	private void simulateNetworkDelay() {
		
		try {
			// Without a test configuration there is no delay to simulate.
			int millis = globalNetworkDelay != null ? globalNetworkDelay.getDelayValue() : 0;
			log(String.format(Locale.ROOT, "Simulating %d ms network delay...", millis));
			// Blocks the calling thread, and the logic helpers then run and invoke the callback on
			// that same thread.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Re-asserts the interrupt flag so code further up can still see it. The call then
			// goes on without waiting out the rest of the delay.
			Thread.currentThread().interrupt();
		}
		
	}

	@Override
	public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callCallback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + callCallback + ")");
		simulateNetworkDelay();
		// The configured response for the item type decides between onError and onSuccess.
		SimulatedFlexionServerLogic.simulateIsBillingSupported(itemType, simulatedResponses.onQueryBillingSupportedResponses, callCallback);
	}

	@Override
	public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback queryCallback) throws BillingException {
		log("getPurchases(" + itemType + ", " + itemIds  + ", " + queryCallback + ")");
		simulateNetworkDelay();
		// Both the configured getPurchases response and the billing-supported response for the
		// type are passed, so either can turn the call into an error before any purchases are
		// read.
		SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds, 
				simulatedResponses.onQueryPurchasedFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES, queryCallback);
	}

	@Override
	public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback queryCallback) throws BillingException {
		log("getItemDetails(" + itemType + ", " + itemIds  + ", " + queryCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, itemIds, 
				simulatedResponses.onQueryItemDetailsFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.ITEMS, queryCallback);
	}

	@Override
	public void consumePurchase(String purchaseToken, OnConsumeFinishedCallback consumeCallback) throws BillingException {
		log("consumePurchase(" + purchaseToken + ", " + consumeCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken, simulatedResponses.onConsumeFinishedResponses, simulatedDatabase.PURCHASES, consumeCallback);
	}
	
	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload, OnPurchaseFinishedCallback purchaseCallback) throws BillingException {
		// The item is looked up before anything is logged and without any simulated delay. An
		// unknown id or type is reported to the callback as ITEM_UNAVAILABLE rather than thrown.
		Item item = SimulatedFlexionServerLogic.getItem(itemId, itemType, simulatedDatabase.ITEMS);
		
		if (item != null) {
			
			log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId  + ", " + itemType + ", " + developerPayload + ", " + purchaseCallback + ")");	
			// This server instance is handed to the purchase options UI manager along with the
			// item, payload and callback.
			SimulatedFlexionServerLogic.launchPurchaseFlow(this, activity, item, developerPayload, purchaseCallback);
			
		} else {
			
			SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "Item NOT FOUND {ItemId: " + itemId + ", itemType: " + itemType + "}", purchaseCallback);
			
		}
	}
	
	/** 
	 * See {@link IFlexionBillingServer}
	 */
	@Override
	public void simulateSuccessfulPurchase(Item item, String payload, OnPurchaseFinishedCallback finishedCallback) {
		log("simulateSuccessfulPurchase(" + item + ", " + payload + ", " + finishedCallback + ")");	
		// No network delay here. The logic refuses with an error if the item already has a
		// purchased or pending record, and otherwise stores a new signed purchase.
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(item, payload, 
				simulatedResponses.onQueryBillingSupportedResponses, 
				simulatedDatabase.PURCHASES, finishedCallback, signatureService);
	}

	@Override
	public void simulatePendingPurchase(Item item, String payload,
			OnPurchaseFinishedCallback finishedCallback) {
		log("simulatePendingPurchase(" + item + ", " + payload + ", " + finishedCallback + ")");	
		SimulatedFlexionServerLogic.simulatePendingPurchase(item, payload,
				simulatedResponses.onQueryBillingSupportedResponses, 
				simulatedDatabase.PURCHASES, finishedCallback, signatureService);
	}
	
	/** 
	 * See {@link IFlexionBillingServer}
	 */
	@Override
	public void simulateBillingError(BillingError.ResponseType billingErrorType, String message, OnPurchaseFinishedCallback finishedCallback) {
		log("simulateBillingError(" + billingErrorType + ", " + message + ", " + finishedCallback + ")");	
		SimulatedFlexionServerLogic.simulateBillingError(billingErrorType, message, finishedCallback);
	}

	private static void log(String message) {
		FSdkTestLog.debug("Simulated Server (Local): " + message);
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public boolean hasPendingPurchase(Item item) {
		// Only the record stored for this item's type and id is checked. A missing record counts
		// as not pending.
		Purchase p = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		return p != null && p.getState() == PurchaseState.PENDING;
	}
	
	@Override
	public void pendingPurchaseToPurchased(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		
		if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
			// Builds a PURCHASED copy that keeps the order id, item id, purchase time, payload and
			// token of the pending one and is signed with this server's signatureService.
			SimulatedPurchase newPurchase = new SimulatedPurchase(
					purchase.getItemType(), 
					purchase.getOrderId(), 
					purchase.getItemId(), 
					purchase.getPurchaseTime(), 
					PurchaseState.PURCHASED, 
					purchase.getDeveloperPayload(), 
					purchase.getToken(),
					signatureService);
			// The pending record is removed by its token and the purchased copy is added with the
			// same token. This leaves the item's stored purchase PURCHASED, so a later
			// getPurchases reports it.
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
			simulatedDatabase.PURCHASES.add(newPurchase);
		}
	}
	
	@Override
	public void pendingPurchaseToCanceled(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		
		if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
			// Cancelling only deletes the pending record. Afterwards simulatePurchaseCompletion
			// finds no purchased or pending record for the item and allows a new purchase.
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
		}
	}
	
	public SignatureService getSignatureService() {
		return this.signatureService;
	}
}
