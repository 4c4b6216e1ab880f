/*
 * Exercises the remove-ads purchase and the licence check. The home screen's menu starts a
 * purchase through the billing service bound by bindBilling. The bought item is saved in the
 * "licence.key" preference, and LicenseCheckerService broadcasts LICENSE_GRANTED or LICENSE_FAIL,
 * which decides whether ads load and whether the remove-ads item is shown. store writes a licence
 * directly, and check starts and runs the checker, then returns the latest broadcast action. setUp
 * installs Google Maps so HomeActivity starts past its Maps check.
 */
package com.lanvitro.borbik.license;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static com.lanvitro.borbik.license.InAppPurchase.SKU_REMOVE_ADS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.ads.AdView;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.ui.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BillingServiceStandIn;

/** J15 remove-ads purchase, J16 licence check, J17 ads. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        installGoogleMaps();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static boolean removeAdsShown(HomeActivity home) {
        // Reads the item from the activity's options menu, so it reflects the menu as last
        // prepared.
        return optionsMenu(home).findItem(R.id.menu_action_remove_ads).isVisible();
    }

    private static AdView ad(Activity home) {
        return (AdView) home.findViewById(R.id.ad);
    }

    private static CharSequence alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    private static String check() {
        InAppPurchase.startLicenseCheckerService(app());
        runStartedServices();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Uses the most recent broadcast, so broadcasts from earlier checks in the same test do
        // not affect the result.
        return sent.get(sent.size() - 1).getAction();
    }

    private void store(String sku, String payload) {
        // The second InAppItem argument is empty. The payload is what the check compares with
        // billing: in onlyALicenceThatBillingOwnsIsGranted, "p2" fails and "p1" is granted.
        InAppPurchase.storeLicense(app(), new InAppPurchase.InAppItem(sku, "", payload));
    }

    @Test
    public void purchaseStoresTheLicenceAndRemovesTheAds() {
        // Billing is bound before the activity starts, so the menu click below gets a purchase
        // request instead of the billing-unavailable dialog.
        BillingServiceStandIn billing = bindBilling();
        HomeActivity home = startHome();
        // Runs the start-up licence check; with no licence stored the item stays visible.
        runStartedServices();
        assertTrue(removeAdsShown(home));

        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_action_remove_ads));
        IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        assertNotNull(request);
        // The item is marked bought before the result arrives, so billing already owns it when the
        // activity handles RESULT_OK.
        billing.markBought(SKU_REMOVE_ADS);
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_OK, billing.finishPurchaseFlow());
        assertTrue(mPrefs.getString("licence.key", "").contains(SKU_REMOVE_ADS));
        assertEquals(home.getString(R.string.title_purchase_thank_you), alertTitle());

        // Runs the checker started after the purchase; its grant is what hides the ad and the menu
        // item.
        runStartedServices();
        assertEquals(View.GONE, ad(home).getVisibility());
        assertFalse(removeAdsShown(home));
    }

    @Test
    public void purchaseNeedsNetworkAndBillingAndACancelClearsTheLicence() {
        HomeActivity home = startHome();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline click.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.menu_action_remove_ads);
        // Offline, the click only shows a toast: no dialog and no purchase request.
        assertEquals(home.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(home).clickMenuItem(R.id.menu_action_remove_ads);
        // With network but no bound billing, a billing-unavailable alert appears and no purchase
        // request is sent.
        assertEquals(home.getString(R.string.title_billing_unavailable), alertTitle());
        assertNull(shadowOf(home).getLastIntentSenderRequest());

        BillingServiceStandIn billing = bindBilling();
        home = startHome();
        runStartedServices();
        // A licence is stored before the purchase. The cancelled result below removes it and
        // starts LicenseCheckerService again.
        store(SKU_REMOVE_ADS, "old");
        shadowOf(home).clickMenuItem(R.id.menu_action_remove_ads);
        IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, billing.finishPurchaseFlow());
        assertFalse(mPrefs.contains("licence.key"));
        assertEquals(LicenseCheckerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutLicenceTheCheckFailsAndAdsLoad() {
        HomeActivity home = startHome();
        // No ad is requested before the checker has run.
        assertNull(ad(home).getLastRequest());
        runStartedServices();
        // The first broadcast is the failure, and only after it does the ad get a request while
        // the remove-ads item stays visible.
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertNotNull(ad(home).getLastRequest());
        assertTrue(removeAdsShown(home));
    }

    @Test
    public void onlyALicenceThatBillingOwnsIsGranted() {
        BillingServiceStandIn billing = bindBilling();
        // Billing has sold nothing yet, so the stored licence fails the check and is deleted.
        store(SKU_REMOVE_ADS, "p1");
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL", check());
        assertFalse(mPrefs.contains("licence.key"));

        // Buying with payload "p1" makes billing own the item under that payload. A licence stored
        // with "p2" then fails and is deleted, and one stored with "p1" is granted and kept.
        billing.getBuyIntent(3, app().getPackageName(), SKU_REMOVE_ADS, "inapp", "p1");
        billing.markBought(SKU_REMOVE_ADS);
        billing.finishPurchaseFlow();
        store(SKU_REMOVE_ADS, "p2");
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL", check());
        assertFalse(mPrefs.contains("licence.key"));
        store(SKU_REMOVE_ADS, "p1");
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_GRANTED", check());
        assertTrue(mPrefs.contains("licence.key"));
    }

    @Test
    public void unreachableBillingFailsButKeepsTheLicence() {
        // Without bindBilling the check fails but keeps the stored licence; the unbindable billing
        // action below behaves the same. This differs from a mismatch, which deletes the licence.
        store(SKU_REMOVE_ADS, "p1");
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL", check());
        shadowOf(app()).declareActionUnbindable(InAppPurchase.BILLING_BIND_ACTION);
        assertEquals("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL", check());
        assertTrue(mPrefs.contains("licence.key"));
    }

    @Test
    public void adRequestsCarryTheTestDevicesWhileAdsAreOn() {
        HomeActivity home = startHome();
        // Clicking the view-mode item is followed by an ad request whose test devices are exactly
        // the two listed ids.
        shadowOf(home).clickMenuItem(R.id.menu_action_view_mode);
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "5AB8D5C947A5AEACFD519DDA7E861D8D"),
                Arrays.asList(ad(home).getLastRequest().getTestDevices().toArray()));

        // With a licence stored before the activity starts, no ad request is made, even though no
        // checker has run in this activity.
        store(SKU_REMOVE_ADS, "p1");
        home = startHome();
        shadowOf(home).clickMenuItem(R.id.menu_action_view_mode);
        assertNull(ad(home).getLastRequest());
    }
}
