/*
 * Decides the outcome of each simulated billing call and reports it synchronously through the
 * callback it is given. Query and consume paths first look up a user-configured response keyed by
 * the request: the item type, the purchase token, or a type-plus-ids filter. A non-OK response
 * goes to onError and ends the call. Queries and purchases then check that the item type is
 * supported. Only then is the purchase or item data read or written and a success reported. New
 * purchases are signed and stored, and a clone goes to the callback; pending ones are reported
 * through onPending and left out of getPurchases results.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SimulatedFlexionServerLogic {

	public static void simulateIsBillingSupported(ItemType itemType, IResponses.IIsBillingSupportedResponses isBillingSupportedResponses, OnQueryBillingSupportedCallback callCallback) {
		
		// A null response means nothing was configured and is treated as success by
		// throwBillingErrorIfApplicable.
		OutputResponse outputResponse = isBillingSupportedResponses.getResponse(itemType);
		log("simulateIsBillingSupported(): USER DEFINED RESPONSE IN XML: " + outputResponse);
		
		if (throwBillingErrorIfApplicable(outputResponse, callCallback)) {
			return;
		} else {
			callCallback.onSuccess(itemType);
		}
	}

	public static void launchPurchaseFlow(IFlexionBillingServer flexionBillingServer, Activity activity, Item item, String developerPayload, OnPurchaseFinishedCallback purchaseCallback) {
		new PurchaseOptionsUIManager(activity, flexionBillingServer, item, developerPayload, purchaseCallback).triggerPurchase();
	}

	/**
	 * Returns null when the type and id have no item; launchPurchaseFlow on the server relies on
	 * that to report ITEM_UNAVAILABLE.
	 */
	public static Item getItem(String itemId, ItemType itemType, IData.IItemsTestData itemsDatabase) {
		Item item = itemsDatabase.get(itemType, itemId);
		return item;
	}

	public static void simulateSuccessfulPurchase(Item item, String payload, IResponses.IIsBillingSupportedResponses isBillingSupportedResponses, 
			IData.IPurchasesTestData purchasesDatabase, OnPurchaseFinishedCallback finishedCallback, SignatureService signatureService) {
		simulatePurchaseCompletion(PurchaseState.PURCHASED, item, payload, isBillingSupportedResponses, 
				purchasesDatabase, finishedCallback, signatureService);
	}

	public static void simulatePendingPurchase(Item item, String payload, IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IPurchasesTestData purchasesDatabase, OnPurchaseFinishedCallback finishedCallback, SignatureService signatureService) {
		simulatePurchaseCompletion(PurchaseState.PENDING, item, payload, isBillingSupportedResponses, purchasesDatabase, finishedCallback, signatureService);
	}
	
	private static void simulatePurchaseCompletion(PurchaseState state, Item item, String payload,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IPurchasesTestData purchasesDatabase,
			OnPurchaseFinishedCallback finishedCallback,
			SignatureService signatureService) {
		// An unsupported item type is reported before the purchase database is consulted.
		if (throwItemNotSupportedErrorIfApplicable(item.getType(), isBillingSupportedResponses, finishedCallback)) {
			return;
		} else {
			Purchase purchase = purchasesDatabase.get(item.getType(), item.getId());
			
			// Existing PURCHASED record gives ITEM_ALREADY_OWNED, and an existing PENDING one
			// gives ITEM_UNAVAILABLE. A missing record, or one in any other state, leads to a new
			// purchase. For example, a second buy of an unconsumed item fails as already owned.
			if (purchase != null && (PurchaseState.PURCHASED == purchase.getState() || PurchaseState.PENDING == purchase.getState())) {
				// Purchase already in database => item already bought or pending
				
				if (PurchaseState.PENDING == purchase.getState()) {
					simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "Item " + item.getId() + " is not available due to pending purchase", finishedCallback);
				} else {
					simulateBillingError(BillingError.ResponseType.ITEM_ALREADY_OWNED, "Item " + item.getId() + " is already owned", finishedCallback);
				}
				
			} else {
				// No previous purchase in database 
				// => Create valid purchase containing purchase details
				SimulatedPurchase newPurchase = createValidPurchase(item, payload, state, signatureService);
				
				// Add to database
				purchasesDatabase.add(newPurchase);
				
				// Call callback
				SimulatedPurchase copiedPurchase = newPurchase.clone();
				
				// The requested state, not the stored record, picks between onPending and
				// onSuccess.
				if (state == PurchaseState.PENDING) {
					finishedCallback.onPending(copiedPurchase);
				} else {
					finishedCallback.onSuccess(copiedPurchase);
				}
			}
		}
	}

	public static void simulateBillingError(BillingError.ResponseType responseType, String message, FlexionBillingCallback failCallback) {
		failCallback.onError(new TestBillingErrorImpl(responseType, message));
	}

	public static void simulateConsumePurchase(String purchaseToken,
			IResponses.IOnConsumePurchaseResponses consumePurchaseResponses,
			IData.IPurchasesTestData purchasesDatabase,
			OnConsumeFinishedCallback consumeCallback) {
		
		// The configured response is keyed by the token, and a null response lets the consume go
		// ahead.
		OutputResponse outputResponse = consumePurchaseResponses.getResponse(purchaseToken);
		log("simulateConsumePurchase(): USER DEFINED RESPONSE IN XML: " + outputResponse);
		
		if (throwBillingErrorIfApplicable(outputResponse, consumeCallback)) {
			return;
		} else {
		
			// Consumption is looked up by token alone, with no item-type support check. An unknown
			// token yields ITEM_NOT_OWNED.
			Purchase purchase = purchasesDatabase.get(purchaseToken);
			
			if (purchase != null) { 
				purchasesDatabase.consume(purchase);
				consumeCallback.onSuccess();
			} else {
				simulateBillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "Purchase " + purchaseToken + " cannot be consumed because the item is not owned" , consumeCallback);
			}
		
		}
	}

	public static void simulateGetPurchases(ItemType itemType, List<String> itemIds, 
			IResponses.IOnQueryItemFilterResponses onQueryPurchasedFinishedResponses,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IPurchasesTestData purchasesDatabase,
			OnQueryGetPurchasesFinishedCallback getPurchasesCallback) {

		OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);
		OutputResponse outputResponse = onQueryPurchasedFinishedResponses.getResponse(filter);
		log("simulateGetPurchases(): USER DEFINED RESPONSE IN XML: " + outputResponse);
		
		// The configured getPurchases response is checked before type support, so a scripted error
		// wins even for an unsupported type.
		if (throwBillingErrorIfApplicable(outputResponse, getPurchasesCallback)) {
			return;
		} else if (throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses, getPurchasesCallback)) {
			return;
		} else {
			log("All purchases: " + purchasesDatabase);
			log("Using filter with itemids: " + itemIds );
			Map<String, Purchase> filteredPurchases = getFilteredPurchases(purchasesDatabase, filter);
			// filter always returns a new HashMap, so removing pending entries here leaves the
			// stored purchases untouched. getPurchases therefore reports only non-pending
			// purchases.
			removePendingPurchases(filteredPurchases);
			log("Filtered purchases: " + (filteredPurchases != null ? filteredPurchases.values() : null));
			getPurchasesCallback.onSuccess(itemType, filteredPurchases);
		}
	}

	/**
	 * Removal goes through the iterator because removing from the map while looping over its entry
	 * set would fail.
	 */
	private static void removePendingPurchases(Map<String, Purchase> purchases) {
		Iterator<Map.Entry<String, Purchase>> entryIterator = purchases.entrySet().iterator();
		
		while (entryIterator.hasNext()) {
			Map.Entry<String, Purchase> entry = entryIterator.next();
			
			if (entry.getValue().getState() == PurchaseState.PENDING) {
				entryIterator.remove();
			}
		}
	}

	public static void simulateGetItemDetails(ItemType itemType, List<String> itemIds,
			IResponses.IOnQueryItemFilterResponses onQueryItemDetailsFinishedResponses,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IItemsTestData itemsDatabase,
			OnQueryItemDetailsFinishedCallback itemDetailsCallback) {
		
		OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);
		OutputResponse outputResponse = onQueryItemDetailsFinishedResponses.getResponse(filter);
		log("simulateGetItemDetails(): USER DEFINED RESPONSE IN XML: " + outputResponse);
		
		if (throwBillingErrorIfApplicable(outputResponse, itemDetailsCallback)) {
			return;
		} else if (throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses, itemDetailsCallback)) {
			return;
		} else {
			log("All items: " + itemsDatabase);
			log("Using filter with itemids: " + itemIds );
			// Unlike getPurchases, item details are returned without any state-based removal.
			Map<String, Item> filteredItems = getFilteredItems(itemsDatabase, filter);
			log("Filtered items: " + (filteredItems != null ? filteredItems.values() : null));
			itemDetailsCallback.onSuccess(itemType, filteredItems);
		}
	}
	
	public static Item getItem(IData.IItemsTestData itemsDatabase, ItemType itemType, String itemId) {
		return itemsDatabase.get(itemType, itemId);
	}
	
	private static Map<String, Item> getFilteredItems(IData.IItemsTestData itemsDatabase, OnQueryItemFilter filter) {
		Map<String, Item> map = itemsDatabase.getAll(filter.type);
		return filter(map, filter.itemIds);
	}
	
	private static Map<String, Purchase> getFilteredPurchases(IData.IPurchasesTestData purchasesDatabase, OnQueryItemFilter filter) {
		Map<String, Purchase> map = purchasesDatabase.getAll(filter.type);
		return filter(map, filter.itemIds);
	}
	
	/**
	 * Always returns a fresh map. Null data gives an empty map, and null or empty ids copy
	 * everything. Otherwise only the requested ids present in data are kept. For example, data {a,
	 * b} with ids {b, c} gives {b}.
	 */
	private static <T> Map<String, T> filter(Map<String, T> data, Set<String> ids) {
		Map<String, T> map = new HashMap<String, T>();
		
		if (data != null) {
			
			if (ids == null || ids.size() <= 0) {
				map.putAll(data); // No ids given => no filtering
			} else {
				for (String itemId : ids) {
					T val = data.get(itemId);
					if (val != null) {
						map.put(itemId, val);
					}
				}
			}
			
		}
		
		return map;
	}

	private static SimulatedPurchase createValidPurchase(Item item, String payload, PurchaseState initialState, SignatureService signatureService) {
		return SimulatedPurchase.create(item, payload, initialState, signatureService);
	}

	/**
	 * Unlike throwBillingErrorIfApplicable, the response is used without a null check, so
	 * getResponse must return a response for every item type passed here.
	 */
	private static boolean throwItemNotSupportedErrorIfApplicable(ItemType itemType, IResponses.IIsBillingSupportedResponses isBillingSupportedResponses, FlexionBillingCallback callCallback) {
		OutputResponse itemTypeNotSupportedResponse = isBillingSupportedResponses.getResponse(itemType);
		
		if (!itemTypeNotSupportedResponse.isOk()) {
			callCallback.onError(itemTypeNotSupportedResponse.getBillingError());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true once onError has been called. Every caller returns at that point so the
	 * callback never also gets a success.
	 */
	private static boolean throwBillingErrorIfApplicable(OutputResponse outputResponse, FlexionBillingCallback callCallback) {
		if (outputResponse != null && !outputResponse.isOk()) {
			callCallback.onError(outputResponse.getBillingError());
			return true;
		} else {
			return false;
		}
	}

	private static void log(String message) {
		FSdkTestLog.debug("SimulatedFlexionServerLogic: " + message);
	}
	
}
