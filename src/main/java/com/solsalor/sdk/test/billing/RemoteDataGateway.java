/*
 * Stores and fetches simulated item and purchase data in a separate test app through the
 * FlexionSdkTestBillingApi service, keyed by this app's package name. Each public operation calls
 * connect, which starts a new thread that asks the shared RemoteBillingServiceConnection for the
 * service and hands it a listener. That listener gets either onTimeout or onConnected. On connect,
 * the service call's result is wrapped in a SimulatedItemsDataRemote or
 * SimulatedPurchasesDataRemote and passed to the caller's callback. Exceptions from the call go to
 * the callback's onError through handleError.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

import java.util.concurrent.TimeoutException;

/**
 * Stores item and purchase lists in the remote test app.
 */
class RemoteDataGateway
{
	/**
	 * Used both for the package name that keys remote data and to obtain the shared connection
	 * instance.
	 */
	private final Context context;
	/**
	 * Passed into every SimulatedPurchasesDataRemote built from fetched purchases.
	 */
	private final SignatureService signatureService;

	RemoteDataGateway(Context context, SignatureService signatureService)
	{
		this.context = context;
		this.signatureService = signatureService;
	}

	/**
	 * The remote app stores lists per app id, so every get and set call passes this package name
	 * to select this app's data.
	 */
	String getAppId()
	{
		return context.getPackageName();
	}

	void getRemotePurchasesData(final IRemotePurchasesDataCallback getPurchaseCallback)
	{
		log("calling getRemotePurchasesData...");

		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>()
		{
			@Override
			public void onTimeout()
			{
				getPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
			}

			@Override
			public void onConnected(FlexionSdkTestBillingApi testBillingApi)
			{
				try
				{
					// Any exception from the service call or from wrapping its result is caught
					// below and reported as a failure, not a success.
					SimulatedPurchasesDataRemote remoteData = new SimulatedPurchasesDataRemote(testBillingApi.getPurchases(getAppId()), signatureService);
					log("getRemotePurchasesData - success! remote app returned :[" + remoteData + "]");
					if (getPurchaseCallback != null)
					{
						getPurchaseCallback.onSuccess(remoteData);
					}
				}
				catch (Exception e)
				{
					log("getRemotePurchasesData - failed! remote call failed due to: " + e.getMessage());
					handleError(getPurchaseCallback, e);
				}
			}
		});
	}

	void setRemotePurchasesData(final SimulatedPurchasesDataRemote remoteData, final IRemotePurchasesDataCallback setPurchaseCallback)
	{
		log("calling setRemotePurchasesData([" + remoteData + "])");

		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>()
		{
			@Override
			public void onTimeout()
			{
				if (setPurchaseCallback != null)
				{
					setPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
				}
			}

			@Override
			public void onConnected(FlexionSdkTestBillingApi testBillingApi)
			{
				try
				{
					// The purchases are sent in the form returned by toParcelablePurchases, not as
					// the wrapper object.
					testBillingApi.setPurchases(getAppId(), remoteData.toParcelablePurchases());
					log("setRemotePurchasesData - success!");
					if (setPurchaseCallback != null)
					{
						// The same object that was sent is echoed back on success; nothing is read
						// back from the remote app.
						setPurchaseCallback.onSuccess(remoteData);
					}
				}
				catch (Exception e)
				{
					log("setRemotePurchasesData - failed! due to: " + e.getMessage());
					handleError(setPurchaseCallback, e);
				}
			}
		});
	}

	void getRemoteItemsData(final IRemoteItemsDataCallback getItemsCallback)
	{
		log("calling getRemoteItemsData...");

		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>()
		{
			@Override
			public void onTimeout()
			{
				getItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
			}

			@Override
			public void onConnected(FlexionSdkTestBillingApi testBillingApi)
			{
				try
				{
					SimulatedItemsDataRemote remoteData = new SimulatedItemsDataRemote(testBillingApi.getItems(getAppId()));
					log("getRemoteItemsData - success! remote app returned :[" + remoteData + "]");
					if (getItemsCallback != null)
					{
						getItemsCallback.onSuccess(remoteData);
					}
				}
				catch (Exception e)
				{
					log("getRemoteItemsData - failed! remote call failed due to: " + e.getMessage());
					handleError(getItemsCallback, e);
				}
			}
		});
	}

	void setRemoteItemsData(final SimulatedItemsDataRemote remoteData, final IRemoteItemsDataCallback setItemsCallback)
	{
		log("calling setRemoteItemsData([" + remoteData + "])");

		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>()
		{
			@Override
			public void onTimeout()
			{
				if (setItemsCallback != null)
				{
					setItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
				}
			}

			@Override
			public void onConnected(FlexionSdkTestBillingApi testBillingApi)
			{
				try
				{
					// A null callback is allowed here, which lets callers write items without
					// waiting for the outcome.
					testBillingApi.setItems(getAppId(), remoteData.toParcelableItems());
					log("setRemoteItemsData - success!");
					if (setItemsCallback != null)
					{
						setItemsCallback.onSuccess(remoteData);
					}
				}
				catch (Exception e)
				{
					log("setRemoteItemsData - failed! due to: " + e.getMessage());
					handleError(setItemsCallback, e);
				}
			}
		});
	}

	/**
	 * With no callback to report to, the exception is printed so a failed write is not lost
	 * without a trace.
	 */
	private void handleError(IRemoteDataErrorCallback callback, Exception e)
	{
		if (callback != null)
		{
			callback.onError(e);
		}
		else
		{
			e.printStackTrace();
		}
	}

	interface IRemoteItemsDataCallback extends IRemoteDataErrorCallback
	{
		void onSuccess(SimulatedItemsDataRemote remoteData);
	}

	interface IRemotePurchasesDataCallback extends IRemoteDataErrorCallback
	{
		void onSuccess(SimulatedPurchasesDataRemote remoteData);
	}

	private interface IRemoteDataErrorCallback
	{
		void onError(Exception e);
	}

	/**
	 * The connection is requested on a new thread, so the caller returns at once and results
	 * arrive only through the listener.
	 */
	private void connect(final AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi> remoteConnection)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RemoteBillingServiceConnection.getInstance(context).connect(remoteConnection);
			}
		}).start();
	}

	/**
	 * Acts on the same per-context connection instance that connect obtains.
	 */
	public void closeConnection()
	{
		RemoteBillingServiceConnection.getInstance(context).closeConnection();
	}

	private static void log(String message)
	{
		FSdkTestLog.debug("Flexion Test Remote-gateway: " + message);
	}
}
