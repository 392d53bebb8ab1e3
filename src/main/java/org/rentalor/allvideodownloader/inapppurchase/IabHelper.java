/*
 * Wraps the store's in-app billing service. startSetup binds to the service and tells a setup
 * listener whether version 3 billing for in-app items is supported. launchPurchaseFlow asks the
 * bound service for a buy intent and starts it for a result. handleActivityResult turns that
 * result into an IabResult and a parsed Purchase for the saved listener. The bound service, the
 * pending request code and the pending listener are shared state: setup must connect before a
 * purchase, and a second launch replaces the first one's listener.
 */
package org.rentalor.allvideodownloader.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/** In-app billing (version 3) through the store's billing service. */
public class IabHelper {
    /**
     * Codes from 0 upward come from the billing service. The negative IABHELPER codes are defined
     * here for failures detected on the device side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * Item type and the Bundle and Intent extra keys used by the version 3 billing interface.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context mContext;
    private IInAppBillingService mService;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key is the app's licence key from the store; no store signature is checked with it here. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept; it is used to bind the service and to supply the
        // package name.
        mContext = ctx.getApplicationContext();
    }

    /**
     * The listener is called once the service connects, or at once if binding cannot start. A
     * later disconnect only clears mService.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns null for a null binder, and that case is reported the same
                // way as a failed bind.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any nonzero answer from isBillingSupported is passed through unchanged as
                    // the setup result, so for example 3 arrives as 3.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the intent to the store package restricts binding to that app's service.
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service exists. The listener then gets
        // billing unavailable synchronously, before startSetup returns.
        if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Without a connected service, the listener is called at once with code 3 and no purchase.
     * Errors before the buy screen opens also go straight to the listener; the buy screen's
     * outcome arrives later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Any response code other than OK is passed to the listener as-is, and no screen is
            // started.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The request code and listener are stored before the screen starts, so
            // handleActivityResult can match the result and knows whom to notify.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Hands the store's answer to a purchase started here to its listener; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No pending listener also returns false, for example for a second result with the same
        // code after the first was delivered.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so the same purchase is reported at most once.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as OK, which leaves the purchase data to decide.
        // RESULT_OK with code 0 but no data ends in IABHELPER_BAD_RESPONSE below.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // Only this combination yields a Purchase. JSON that is malformed or lacks productId
        // throws JSONException and is reported as a bad response.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Example: RESULT_OK with response 1 reports 1, while RESULT_OK with 0 and no purchase
            // data reports -1002.
            listener.onIabPurchaseFinished(new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : responseCode, "Problem purchasing item."), null);
        } else {
            // Any resultCode other than RESULT_OK counts as a user cancel, whatever the response
            // extra says.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }
}
