// Stand-in for the Google Play in-app billing helper (the store's billing service is not
// available here). Every answer is "unpaid": failure results and no purchase.
package pic.reminder.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Every billing call reports failure with response code 3
 * (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), passing a null purchase to the purchase listener
 * and a new Inventory to the inventory listener. Each listener that is not null is called at once,
 * on the calling thread. handleActivityResult always returns false.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // No billing service to bind to.
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(unavailable("Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable("Billing service unavailable"), new Inventory());
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable("Billing service unavailable"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable("Billing service unavailable"));
        }
    }

    public void dispose() {
        // Nothing to release.
    }

    private IabResult unavailable(String message) {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, message);
    }
}
