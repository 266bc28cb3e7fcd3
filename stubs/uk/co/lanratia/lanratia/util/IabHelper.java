// Stand-in for the Google Play in-app billing helper (not Google's code): billing services are
// not rebuilt here. It works as a small store holding this app's listing, and answers on the main
// looper as an account that has paid for nothing: a purchase ends in a failed result unless a
// test's own call to setPaid has paid for that sku; then it succeeds and later inventories show
// the sku owned. An inventory query answers after a store round trip of QUERY_TIME_MS. Its
// account is kept in the app's SharedPreferences.
package uk.co.lanratia.lanratia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final long QUERY_TIME_MS = 1000;

    private static final String ACCOUNT_FILE = "GooglePlayStandInAccount";
    private static final String[][] LISTING = {
            {"lanratia_removeadverts", "Remove Adverts (Lanratia)", "£0.99", "Remove all advertising from the app"},
            {"lanratia_performance", "Performance Enhancer (Lanratia)", "£0.79",
                    "A natural herbal Lanratia approved performance enhancer which doubles your speed."},
    };

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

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

    /**
     * The key is ignored; the real helper verifies purchase signatures with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                SharedPreferences account = account(mContext);
                Inventory inventory = new Inventory();
                for (String[] item : LISTING) {
                    // A null list throws here; the real helper accepts null and lists every owned
                    // purchase.
                    if (!moreSkus.contains(item[0])) continue;
                    if (querySkuDetails) {
                        inventory.addSkuDetails(new SkuDetails(item[0], item[1], item[2], item[3]));
                    }
                    if (account.getBoolean("owned_" + item[0], false)) {
                        inventory.addPurchase(new Purchase(item[0]));
                    }
                }
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        }, QUERY_TIME_MS);
    }

    /**
     * Another operation in progress is not refused here; the real helper throws
     * IllegalStateException.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        logDebug("Purchase flow for " + sku);
        mHandler.post(new Runnable() {
            public void run() {
                SharedPreferences account = account(mContext);
                if (account.getBoolean("paid_" + sku, false)) {
                    account.edit().putBoolean("owned_" + sku, true).apply();
                    listener.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"), null);
                }
            }
        });
    }

    // The stand-in starts no purchase activity, so no activity result is its own
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // The stand-in's operations end by themselves
    public void flagEndAsync() {
    }

    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** For tests: the account pays for this sku. */
    public static void setPaid(Context context, String sku) {
        account(context).edit().putBoolean("paid_" + sku, true).apply();
    }

    private static SharedPreferences account(Context context) {
        return context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
