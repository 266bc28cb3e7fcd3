/*
 * Receives Amazon's answer to a purchase request, logs its request id and status, and routes it by
 * status to the AmazonIapManager. The buyer's user id and marketplace go to the manager, and the
 * user id becomes MainActivity's current user, before the switch runs. So the manager already
 * knows the buyer when a successful receipt reaches handleReceipt.
 */
package uk.co.lanratia.lanratia;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.UserData;

/**
 * Hears Amazon's answer to a purchase and hands it to the AmazonIapManager.
 */
public class AmazonPurchasingListener implements PurchasingListener {
    private static final String TAG = "IAPListener";
    private final AmazonIapManager iapManager;

    public AmazonPurchasingListener(AmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        String requestId = response.getRequestId().toString();
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.i(TAG, "onPurchaseResponse: requestId " + requestId + ", status " + status);

        // purchases are saved for the user that made them
        UserData userData = response.getUserData();
        iapManager.setAmazonUserId(userData.getUserId(), userData.getMarketplace());
        MainActivity.getInstance().setCurrentUser(userData.getUserId());

        switch (status) {
            case SUCCESSFUL:
                iapManager.handleReceipt(requestId, response.getReceipt(), response.getUserData());
                break;
            case ALREADY_PURCHASED:
                iapManager.alreadyPurchased();
                break;
            case FAILED:
            case INVALID_SKU:
            case NOT_SUPPORTED:
                // The failure reports the SKU that MainActivity's productToPurchase holds, not one
                // read from the response.
                iapManager.purchaseFailed(MainActivity.getInstance().productToPurchase.product_sku);
                break;
        }
    }
}
