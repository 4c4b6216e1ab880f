/*
 * Stand-in for the store's side of in-app billing (the Play Store's billing service), which is not
 * rebuilt here. It answers unpaid: nothing is owned and the purchase flow ends cancelled
 * (response 1), unless a test's own call marks an item bought.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "standin.billing.PURCHASE";

    private final Context mContext;
    private final Set<String> mBought = new HashSet<String>();
    private final Map<String, String> mOwnedPurchases = new LinkedHashMap<String, String>();
    private String mFlowSku;
    private String mFlowDeveloperPayload;

    public BillingServiceStandIn(Context context) {
        mContext = context;
    }

    /** For a test's own call only: the next purchase flow of this item ends paid. */
    public void markBought(String sku) {
        mBought.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedPurchases.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedPurchases.values()));
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < mOwnedPurchases.size(); i++) {
            signatures.add("");
        }
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        mFlowSku = sku;
        mFlowDeveloperPayload = developerPayload;
        Intent purchase = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The data that the store's purchase screen returns for the last buy intent. */
    public Intent finishPurchaseFlow() {
        Intent data = new Intent();
        if (mFlowSku != null && mBought.contains(mFlowSku)) {
            // The real store's purchase JSON also holds the order id, package name, purchase time
            // and purchase token.
            String purchase = "{\"productId\":\"" + mFlowSku + "\",\"developerPayload\":\"" + mFlowDeveloperPayload
                              + "\",\"purchaseState\":0}";
            mOwnedPurchases.put(mFlowSku, purchase);
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", purchase);
            data.putExtra("INAPP_DATA_SIGNATURE", "");
        } else {
            data.putExtra("RESPONSE_CODE", 1);
        }
        mFlowSku = null;
        return data;
    }
}
