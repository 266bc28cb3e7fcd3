// Stand-in for the Amazon In-App Purchasing SDK's PurchasingService (not Amazon's code): billing
// services are not rebuilt here. It answers the registered listener on the main looper for one
// user, as an account that has paid for nothing: a purchase fails unless a test's own call to
// setPaid has paid for that sku, and then it succeeds once with an entitled receipt and answers
// ALREADY_PURCHASED after that. Its account is kept in the app's SharedPreferences.
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

public final class PurchasingService {
    private static final String ACCOUNT_FILE = "AmazonIapStandInAccount";
    private static final String USER_ID = "standin-user";
    private static final String MARKETPLACE = "US";

    private static Context context;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context.getApplicationContext();
        PurchasingService.listener = listener;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        SharedPreferences account = account(context);
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;

        if (account.getBoolean("owned_" + sku, false)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (account.getBoolean("paid_" + sku, false)) {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            receipt = new Receipt("receipt-" + requestId, sku, ProductType.ENTITLED);
            account.edit().putBoolean("owned_" + sku, true)
                    .putString("receipt-" + requestId, sku).apply();
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }

        final PurchaseResponse response = new PurchaseResponse(requestId,
                new UserData(USER_ID, MARKETPLACE), receipt, status);
        final PurchasingListener answerTo = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                answerTo.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /**
     * The result is ignored and only a local flag is set, where the real service reports
     * fulfillment to Amazon.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        SharedPreferences account = account(context);
        String sku = account.getString(receiptId, null);
        account.edit().putBoolean("fulfilled_" + sku, true).apply();
    }

    /** For tests: the account pays for this sku. */
    public static void setPaid(Context context, String sku) {
        account(context).edit().putBoolean("paid_" + sku, true).apply();
    }

    /** For tests: whether the app has reported this sku's purchase fulfilled. */
    public static boolean isFulfilled(Context context, String sku) {
        return account(context).getBoolean("fulfilled_" + sku, false);
    }

    private static SharedPreferences account(Context context) {
        return context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
    }
}
