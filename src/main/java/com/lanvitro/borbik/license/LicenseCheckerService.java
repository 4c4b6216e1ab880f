/*
 * One check runs at a time: onStartCommand loads the stored licence and binds billing, the
 * connection callback compares the licence with what billing reports, and finishCheck unbinds,
 * resets state, broadcasts the result and stops the service. mLicense doubles as the in-progress
 * marker, and mBound records whether unbindService is still owed.
 */
package com.lanvitro.borbik.license;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.lanvitro.borbik.Global;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the stored licence against the purchases that billing reports and broadcasts the result:
 * ACTION_LICENSE_GRANTED only when billing owns the stored item. A licence that billing doesn't
 * own is cleared; when billing can't be reached the licence is kept but the check fails.
 */
public class LicenseCheckerService extends Service {

    private static final Logger log = LoggerFactory.getLogger(LicenseCheckerService.class);

    private InAppPurchase.InAppItem mLicense;
    private boolean mBound;

    private final ServiceConnection mBillingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            checkLicense(IInAppBillingService.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while mLicense is set, that is while a bind is pending, is ignored;
        // its caller still receives the running check's broadcast.
        if (mLicense == null) {
            mLicense = InAppPurchase.getStoredLicense(this);
            if (mLicense == null) {
                finishCheck(Global.ApplicationIntent.ACTION_LICENSE_FAIL);
            } else {
                mBound = bindService(new Intent(InAppPurchase.BILLING_BIND_ACTION).setPackage(InAppPurchase.BILLING_PACKAGE),
                                     mBillingServiceConnection,
                                     Context.BIND_AUTO_CREATE);
                // A false return means no connection will come, so the check must end here or the
                // service would stay waiting.
                if (!mBound) {
                    finishCheck(Global.ApplicationIntent.ACTION_LICENSE_FAIL);
                }
            }
        }
        // If the process dies mid-check, the platform does not restart the service and no
        // broadcast is sent.
        return START_NOT_STICKY;
    }

    private void checkLicense(IInAppBillingService billingService) {
        String result = Global.ApplicationIntent.ACTION_LICENSE_FAIL;
        if (billingService != null) {
            try {
                InAppPurchase.InAppItem owned = InAppPurchase.getPurchasedItems(billingService, getPackageName())
                                                             .get(mLicense.getSku());
                // Example: a stored remove_ads with payload P is granted only if billing lists
                // remove_ads with payload P. Any other outcome, including the empty map from a
                // non-OK response, clears the stored licence.
                if (owned != null && owned.getDeveloperPayload().equals(mLicense.getDeveloperPayload())) {
                    result = Global.ApplicationIntent.ACTION_LICENSE_GRANTED;
                } else {
                    InAppPurchase.clearStoredLicense(this);
                }
            } catch (RemoteException e) {
                log.error("Error talking to the billing service", e);
            }
        }
        finishCheck(result);
    }

    private void finishCheck(String action) {
        // The flag prevents a second unbind and an unbind of a service that never bound.
        if (mBound) {
            unbindService(mBillingServiceConnection);
            mBound = false;
        }
        mLicense = null;
        sendBroadcast(new Intent(action));
        stopSelf();
    }
}
