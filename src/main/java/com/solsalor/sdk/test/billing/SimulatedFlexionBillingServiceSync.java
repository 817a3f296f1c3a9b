/*
 * Gives a blocking billing API on top of SimulatedFlexionBillingServiceAsync. Each query creates a
 * task object. The task's constructor starts the async call with the task itself as the callback.
 * get() then blocks the calling thread until onSuccess or onError has stored an outcome. get()
 * returns the stored value or throws a BillingFailureException built from the stored error.
 * launchPurchaseFlow and dispose skip this machinery and delegate directly, so purchase results
 * still arrive through the given callback.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.BillingFailureException;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.FlexionBillingServiceSync;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.List;
import java.util.Map;

class SimulatedFlexionBillingServiceSync implements FlexionBillingServiceSync
{
	private final FlexionBillingServiceAsync flexionBillingService;

	public SimulatedFlexionBillingServiceSync(Context context)
	{
		this.flexionBillingService = new SimulatedFlexionBillingServiceAsync(context);
	}

	@Override
	public boolean isBillingSupported(ItemType itemType) throws BillingException
	{
		// A BILLING_UNAVAILABLE error becomes false here rather than an exception; other errors
		// are thrown.
		return new OnQueryBillingSupportedTask(itemType).get();
	}

	@Override
	public Map<String, Purchase> getPurchases(ItemType itemType, List<String> itemIds) throws BillingException
	{
		return new OnQueryGetPurchasesFinishedTask(itemType, itemIds).get();
	}

	@Override
	public Map<String, Item> getItemDetails(ItemType itemType, List<String> itemIds) throws BillingException
	{
		return new OnQueryItemDetailsFinishedTask(itemType, itemIds).get();
	}

	@Override
	public void consumePurchase(final String purchaseToken)
	{
		// The result is discarded, but get() still blocks until consumption finishes and throws if
		// it failed.
		new OnConsumeFinishedTask(purchaseToken).get();
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload, OnPurchaseFinishedCallback callback) throws BillingException
	{
		flexionBillingService.launchPurchaseFlow(activity, itemId, itemType, developerPayload, callback);
	}

	@Override
	public void dispose()
	{
		flexionBillingService.dispose();
	}

	/**
	 * One task instance serves one call only; its outcome is set once and is never reset.
	 */
	private abstract class FlexionBillingTask<R> implements FlexionBillingCallback
	{
		private volatile R result;
		/**
		 * Null means still pending; true or false records which callback arrived, and thus whether
		 * result holds a value or a BillingError.
		 */
		private volatile Boolean finishedSuccessfully;

		/**
		 * A BillingException thrown synchronously by the async service becomes a DEVELOPER_ERROR
		 * outcome, so get() reports it like any other failure rather than the constructor
		 * throwing.
		 */
		protected final void execute(Runnable runnable)
		{
			try
			{
				runnable.run();
			}
			catch ( BillingException e )
			{
				onError( new TestBillingErrorImpl( BillingError.ResponseType.DEVELOPER_ERROR, e.getMessage() ) );
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onError(BillingError e)
		{
			// The error is stored in the same field as successful results; get() casts it back
			// only when the flag is false.
			result = (R) e;
			// result is written before the flag, so a reader that sees the flag set also sees the
			// matching result.
			finishedSuccessfully = false;
			synchronized (this)
			{
				notifyAll();
			}
		}

		public void onSuccess(R r)
		{
			result = r;
			finishedSuccessfully = true;
			synchronized (this)
			{
				notifyAll();
			}
		}

		@SuppressWarnings("unchecked")
		public final R get()
		{
			// Interrupts are swallowed and the loop waits again, so get() returns only once an
			// outcome exists.
			while (finishedSuccessfully == null)
			{
				try
				{
					synchronized (this)
					{
						// Checked again under the lock, so a callback that fired after the loop's
						// check is not waited for in vain.
						if (finishedSuccessfully == null)
						{
							wait();
						}
					}
				}
				catch (InterruptedException ignored) { }
			}

			if ( !finishedSuccessfully )
			{
				// Stored errors surface to the caller as a BillingFailureException.
				throw BillingFailureException.fromBillingError( (BillingError) result );
			}

			return result;
		}
	}

	private class OnQueryBillingSupportedTask extends FlexionBillingTask<Boolean> implements OnQueryBillingSupportedCallback
	{
		public OnQueryBillingSupportedTask(final ItemType itemType)
		{
			execute( new Runnable()
			{
				@Override
				public void run()
				{
					flexionBillingService.isBillingSupported( itemType, OnQueryBillingSupportedTask.this );
				}
			} );
		}

		@Override
		public void onError(BillingError e)
		{
			// Unavailable billing is a valid answer to this query, so it completes successfully
			// with false.
			if(e.getResponseType() == BillingError.ResponseType.BILLING_UNAVAILABLE)
			{
				super.onSuccess( false );
			}
			else
			{
				super.onError( e );
			}
		}

		@Override
		public void onSuccess(ItemType itemType)
		{
			super.onSuccess( true );
		}
	}

	private class OnQueryGetPurchasesFinishedTask extends FlexionBillingTask<Map<String, Purchase>> implements OnQueryGetPurchasesFinishedCallback
	{
		public OnQueryGetPurchasesFinishedTask(final ItemType itemType, final List<String> itemIds)
		{
			execute( new Runnable()
			{
				@Override
				public void run()
				{
					flexionBillingService.getPurchases( itemType, itemIds, OnQueryGetPurchasesFinishedTask.this );
				}
			} );
		}

		@Override
		public void onSuccess(ItemType itemType, Map<String, Purchase> purchases)
		{
			super.onSuccess( purchases );
		}
	}

	private class OnQueryItemDetailsFinishedTask extends FlexionBillingTask<Map<String, Item>> implements OnQueryItemDetailsFinishedCallback
	{
		public OnQueryItemDetailsFinishedTask(final ItemType itemType, final List<String> itemIds)
		{
			execute( new Runnable()
			{
				@Override
				public void run()
				{
					flexionBillingService.getItemDetails( itemType, itemIds, OnQueryItemDetailsFinishedTask.this );
				}
			} );
		}

		@Override
		public void onSuccess(ItemType itemType, Map<String, Item> items)
		{
			super.onSuccess( items );
		}
	}

	private class OnConsumeFinishedTask extends FlexionBillingTask<Void> implements OnConsumeFinishedCallback
	{
		public OnConsumeFinishedTask(final String purchaseToken)
		{
			execute( new Runnable()
			{
				@Override
				public void run()
				{
					flexionBillingService.consumePurchase( purchaseToken, OnConsumeFinishedTask.this );
				}
			} );
		}

		@Override
		public void onSuccess()
		{
			// Completes through the generic onSuccess with a null Void result.
			onSuccess( null );
		}
	}
}
