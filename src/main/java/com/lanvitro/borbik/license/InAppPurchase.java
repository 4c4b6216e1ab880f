/*
 * Talks to the store's billing service through IInAppBillingService calls and keeps the licence as
 * JSON in default shared preferences. startItemPurchase reports the owned items to the callback,
 * then obtains a buy PendingIntent tied to a random developer payload, which the caller launches.
 * storeLicense saves an item and getStoredLicense reads it back. LicenseCheckerService, started by
 * startLicenseCheckerService, compares the stored item with getPurchasedItems and clears it when
 * it is not owned.
 */
package com.lanvitro.borbik.license;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remove-ads purchase through the store's in-app billing service (API version 3), and the
 * licence that a purchase stores. Only a purchase that billing reports keeps the licence in force.
 */
public class InAppPurchase {

    private static final Logger log = LoggerFactory.getLogger(InAppPurchase.class);

    /** The one item on sale: removing the ads. */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /** The intent that binds the store's billing service, in HomeActivity and the licence check. */
    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * Every billing call here passes this API version and treats response code 0 as success;
     * ITEM_TYPE_INAPP restricts the queries and buy requests to in-app items.
     */
    static final int BILLING_API_VERSION = 3;
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Callbacks run synchronously inside startItemPurchase: items first, then either prepared or
     * alert. An alert carries string resource ids and the RemoteException when there was one.
     */
    public interface OnInAppPurchaseCallback {
        public void onInAppPurchasePrepared(PendingIntent intent, String developerPayload);

        public void onInAppPurchaseItemsReceived(HashMap<String, InAppItem> items);

        public void onInAppPurchaseAlert(int titleId, int messageId, Throwable t);
    }

    /**
     * A purchased item as billing reports it.
     */
    public static class InAppItem {
        private final String mSku;
        private final String mSignature;
        private final String mDeveloperPayload;

        public InAppItem(String sku, String signature, String developerPayload) {
            mSku = sku;
            mSignature = signature;
            mDeveloperPayload = developerPayload;
        }

        public String getSku() {
            return mSku;
        }

        public String getDeveloperPayload() {
            return mDeveloperPayload;
        }

        @Override
        public String toString() {
            // The signature is left out, so logging an item does not print it.
            return "InAppItem [sku=" + mSku + ", developerPayload=" + mDeveloperPayload + "]";
        }
    }

    /**
     * Reports the items that billing says are owned, then asks billing for the remove-ads buy
     * intent with a fresh developer payload. Without a billing service, or when billing fails, the
     * callback gets an alert.
     */
    public static void startItemPurchase(Activity activity, IInAppBillingService billingService,
                                         OnInAppPurchaseCallback callback) {
        if (billingService == null) {
            callback.onInAppPurchaseAlert(R.string.title_billing_unavailable, R.string.msg_billing_unavailable, null);
            return;
        }

        try {
            callback.onInAppPurchaseItemsReceived(getPurchasedItems(billingService, activity.getPackageName()));

            // A new random payload for every attempt; the caller receives it with the intent, and
            // LicenseCheckerService later grants only when the owned item's payload equals the
            // stored one.
            String developerPayload = UUID.randomUUID().toString();
            Bundle buyIntentBundle = billingService.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(),
                                                                 SKU_REMOVE_ADS, ITEM_TYPE_INAPP, developerPayload);
            // Any response code other than 0 becomes the purchase-failed alert; BUY_INTENT is read
            // from the bundle only on success.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                callback.onInAppPurchasePrepared(buyIntent, developerPayload);
            } else {
                callback.onInAppPurchaseAlert(R.string.title_purchase_failed, R.string.msg_purchase_failed, null);
            }
        } catch (RemoteException e) {
            log.error("Error talking to the billing service", e);
            callback.onInAppPurchaseAlert(R.string.title_purchase_failed, R.string.msg_purchase_failed, e);
        }
    }

    /**
     * The owned in-app items, keyed by SKU.
     */
    static HashMap<String, InAppItem> getPurchasedItems(IInAppBillingService billingService, String packageName)
            throws RemoteException {
        HashMap<String, InAppItem> items = new HashMap<String, InAppItem>();
        // No continuation token is passed or read, so only the items in this one returned bundle
        // are counted.
        Bundle ownedItems = billingService.getPurchases(BILLING_API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        // A non-OK response yields an empty map, which callers cannot tell apart from owning
        // nothing.
        if (ownedItems.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read with the same index i, so entry i of one must
            // belong to entry i of the other; a repeated productId overwrites the earlier map
            // entry.
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    JSONObject json = new JSONObject(dataList.get(i));
                    String sku = json.getString("productId");
                    // optString gives an empty string when the purchase has no payload, so
                    // getDeveloperPayload is not null for items built here.
                    items.put(sku, new InAppItem(sku, signatureList.get(i), json.optString("developerPayload")));
                } catch (JSONException e) {
                    log.error("Error parsing owned item", e);
                }
            }
        }
        return items;
    }

    /**
     * Keeps the purchased item as the licence, under Global.PreferenceKeys.LICENSE_KEY.
     */
    public static void storeLicense(Context context, InAppItem item) {
        try {
            JSONObject json = new JSONObject();
            json.put("sku", item.mSku);
            json.put("signature", item.mSignature);
            json.put("developerPayload", item.mDeveloperPayload);
            // commit writes synchronously; because one key is used, a later call replaces the
            // previous licence.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                             .putString(Global.PreferenceKeys.LICENSE_KEY, json.toString()).commit();
        } catch (JSONException e) {
            log.error("Error storing the licence", e);
        }
    }

    /**
     * The stored licence, or null when there is none.
     */
    static InAppItem getStoredLicense(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context)
                                         .getString(Global.PreferenceKeys.LICENSE_KEY, null);
        // A missing preference and JSON without sku both end as null; a stored value that fails to
        // parse stays in preferences.
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                return new InAppItem(json.getString("sku"), json.optString("signature"),
                                     json.optString("developerPayload"));
            } catch (JSONException e) {
                log.error("Error reading the stored licence", e);
            }
        }
        return null;
    }

    public static void clearStoredLicense(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(Global.PreferenceKeys.LICENSE_KEY)
                         .commit();
    }

    /**
     * Checks the stored licence against billing; the result comes as ACTION_LICENSE_GRANTED or
     * ACTION_LICENSE_FAIL.
     */
    public static void startLicenseCheckerService(Context context) {
        Intent intent = new Intent(Global.ApplicationIntent.ACTION_LICENSE_CHECK);
        // setClass targets LicenseCheckerService directly; its onStartCommand never reads the
        // action.
        intent.setClass(context, LicenseCheckerService.class);
        context.startService(intent);
    }
}
