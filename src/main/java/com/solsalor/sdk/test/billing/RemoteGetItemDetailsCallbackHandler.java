/*
 * Receives the remote test app's items for one item type and turns them into the answer for an
 * item-details query. Ids the remote app lacks are first requested from the local simulated
 * server. Ids still unknown after that get generated placeholder items. The merged set is written
 * back to the remote app so later queries find it there. The final answer is always produced by
 * SimulatedFlexionServerLogic.simulateGetItemDetails, using the local server's configured
 * simulated responses and the original callback.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * - when the remote test app returns its items...
 * - if no requested items are missing
 * - - call SimulatedFlexionServerLogic.simulateGetItemDetails with the official OnQueryItemDetailsFinishedCallback
 * - else
 * - - collect all missing item id's
 * - - call LocalServer.getItemDetails with OnUpdateFromLocalItemDetails
 * <p/>
 * - in OnUpdateFromLocalItemDetails
 * - create none existing Items from item id's
 * - add items from local with remote
 * - call RemoteDataGateway.setRemoteItemsData with combined items
 * - call SimulatedFlexionServerLogic.simulateGetItemDetails on combined items with official callback
 */
class RemoteGetItemDetailsCallbackHandler implements RemoteDataGateway.IRemoteItemsDataCallback
{
	final List<String> originalItemIds;
	final ItemType itemType;
	final OnQueryItemDetailsFinishedCallback originalCallback;
	final SimulatedFlexionServerLocal localServer;
	final RemoteDataGateway remoteDataGateway;

	public RemoteGetItemDetailsCallbackHandler(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback originalCallback,
			SimulatedFlexionServerLocal localServer, RemoteDataGateway remoteDataGateway)
	{
		// A null id list becomes empty, so the set work below needs no null checks and finds
		// nothing missing.
		this.originalItemIds = itemIds == null ? new ArrayList<String>() : itemIds;
		this.itemType = itemType;
		this.originalCallback = originalCallback;
		this.localServer = localServer;
		this.remoteDataGateway = remoteDataGateway;
	}

	@Override
	public void onSuccess(SimulatedItemsDataRemote remoteData)
	{
		Map<String, Item> remoteItems = remoteData.getAll(itemType);
		// Every requested id starts out missing and is removed only if the remote app has it. For
		// example, a request for [a, b, c] against remote items {a, x} leaves {b, c} missing.
		Set<String> missingItemIds = new HashSet<String>(originalItemIds);

		// If the remote app returned no items of this type, all requested ids stay missing.
		if (remoteItems != null && remoteItems.size() > 0)
		{
			Set<String> remoteKeys = remoteItems.keySet();
			if (remoteKeys.size() != originalItemIds.size())
			{
				missingItemIds.addAll(originalItemIds);
			}
			missingItemIds.removeAll(remoteKeys);
		}

		SimulatedResponses simulatedResponses = localServer.getResponses();
		if (missingItemIds.size() > 0)
		{
			// remoteItems may still be null here; the secondary callback replaces it with an empty
			// map.
			OnUpdateFromLocalItemDetails secondaryCallback = new OnUpdateFromLocalItemDetails(remoteItems);
			localServer.getItemDetails(itemType, new ArrayList<>(missingItemIds), secondaryCallback);
		}
		else
		{
			// The whole remote data set is passed on, not just the requested ids.
			SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, originalItemIds,
					simulatedResponses.onQueryItemDetailsFinishedResponses,
					simulatedResponses.onQueryBillingSupportedResponses, remoteData, originalCallback);
		}
	}

	@Override
	public void onError(Exception e)
	{
		FSdkTestLog.error("Failed to get item details from remote flexion test data app", e);
		// The underlying exception is only logged; the caller sees a generic REQUEST_FAILED error.
		originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, "Failed to get item details from remote flexion test data app"));
	}

	private class OnUpdateFromLocalItemDetails implements OnQueryItemDetailsFinishedCallback
	{
		final Map<String, Item> existingRemoteItems;

		public OnUpdateFromLocalItemDetails(Map<String, Item> existingRemoteItems)
		{
			this.existingRemoteItems = existingRemoteItems == null ? new HashMap<String, Item>() : existingRemoteItems;
		}

		@Override
		public void onSuccess(ItemType itemType, Map<String, Item> items)
		{
			// Local items are added after remote ones, so a local item replaces a remote item with
			// the same id.
			Map<String,Item> combinedMap = new HashMap<>(existingRemoteItems);
			combinedMap.putAll(items);
			List<String> ids = new ArrayList<>(originalItemIds);
			// Whatever is left here was found neither remotely nor locally.
			ids.removeAll(combinedMap.keySet());
			if (ids.size() > 0)
			{
				Map<String, Item> newlyCreatedMap = new HashMap<String, Item>();
				for (String missingItemId : ids)
				{
					newlyCreatedMap.put(missingItemId, createFakeItem(missingItemId, itemType));
				}
				combinedMap.putAll(newlyCreatedMap);
			}
			SimulatedItemsDataRemote remoteData = new SimulatedItemsDataRemote(null);
			remoteData.addAll(combinedMap.values());
			// The write-back runs in the background with no callback, so the answer below does not
			// wait for it, and a failed write is only printed.
			remoteDataGateway.setRemoteItemsData(remoteData, null);

			SimulatedResponses simulatedResponses = localServer.getResponses();
			SimulatedFlexionServerLogic.simulateGetItemDetails(itemType,
					originalItemIds, simulatedResponses.onQueryItemDetailsFinishedResponses,
					simulatedResponses.onQueryBillingSupportedResponses, remoteData, originalCallback);
		}

		@Override
		public void onError(BillingError e)
		{
			FSdkTestLog.error("Failed to get some item details from local storage");
			originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, "Failed to get some item details from local storage"));
		}

		private Item createFakeItem(String itemId, ItemType itemType)
		{
			// Each generated item gets the same fixed price and currency, with its title and
			// description built from the id, e.g. "gem" gives "gem title".
			return new SimulatedItem(itemId, itemType, "£3.99", itemId + " title", itemId + " description", 3990000L, "GBP");
		}
	}
}
