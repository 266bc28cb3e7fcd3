/*
 * Tracks the current Amazon user and turns purchase receipts into saved entitlements. Receipts of
 * entitled type go to handleEntitlementPurchase, which revokes canceled ones and otherwise
 * verifies and grants. Granting stores the SKU as true in a SharedPreferences file named after the
 * current Amazon user id, tells MainActivity through handlePurchase, and then reports fulfillment
 * to PurchasingService. setAmazonUserId must have set user data before any save, because the
 * preferences file name is read from it. EntitlementRecord is a plain holder for receipt fields.
 */
package uk.co.lanratia.lanratia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

public class AmazonIapManager {
    private static final String TAG = "IAPManager";
    /**
     * Receives purchase results and user messages, and supplies the preferences files and the
     * product being bought.
     */
    private final MainActivity mainActivity;
    private AmazonUserIapData userIapData;

    public AmazonIapManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * A null id clears the user data. Otherwise new data is built only when none exists or the id
     * differs, so a repeat call with the same id keeps the old object and its old marketplace,
     * even if a new marketplace is passed.
     */
    public void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {

        if (newAmazonUserId == null) {
            if (this.userIapData != null) {
                this.userIapData = null;
            }
            return;

        } if (this.userIapData == null || !newAmazonUserId.equals(this.userIapData.getAmazonUserId())) {
            this.userIapData = new AmazonUserIapData(newAmazonUserId, newAmazonMarketplace);
        }
    }

    /**
     * Only ENTITLED receipts are handled. Any other product type falls through the switch and is
     * only logged.
     */
    public void handleReceipt(final String requestId, final Receipt receipt, final UserData userData) {
        Log.i(TAG, "iapManager.handleReceipt: " + receipt.getSku());
        switch (receipt.getProductType()) {
            case ENTITLED:
                handleEntitlementPurchase(receipt, userData);
        } // end switch
    }

    /**
     * The SKU is not used, and the user sees the same generic message for every failure.
     */
    public void purchaseFailed(String sku) {
        mainActivity.showMessage("Purchase failed!");
    }

    public AmazonUserIapData getUserIapData() {
        return userIapData;
    }

    public void deactivate() {
    }

    public void activate() {
    }

    /**
     * Saving and notifying the activity come before notifyFulfillment. If either throws, for
     * example when no user data is set, the catch logs the error and fulfillment is never
     * reported.
     */
    private void grantEntitlementPurchase(final Receipt receipt, final UserData userData) {
        Log.i(TAG, "grantEntitlementPurchase");
        try {
            Log.i(TAG, "Saving purchase of " + receipt.getSku() + " for user " + this.getUserIapData().getAmazonUserId());
            savePurchase(receipt.getSku(),true);
            mainActivity.handlePurchase(receipt.getSku());
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        } catch (final Throwable e) {
            Log.e(TAG, "Failed to grant entitlement purchase, with error " + e.getMessage());
        }
    }

    // TODO move into base class or interface
    public void savePurchase(final String sku, final boolean purchased) {
        // The key is the SKU itself, from getKey, in the current user's own file, so each Amazon
        // user on the device has separate entitlements. apply() writes asynchronously.
        final SharedPreferences.Editor editor = getSharedPreferencesEditor();
        final String key = getKey(sku);
        editor.putBoolean(key,true);
        editor.apply();
        Log.i(TAG,"ENTITLED to item: " + sku);
        mainActivity.handlePurchase(sku);
    }

    // TODO move into base class or interface
    public void alreadyPurchased() {
        // the user already own's this item
        final String sku = mainActivity.productToPurchase.product_sku;
        // save this as entitled in shared preferences
        savePurchase(sku,true);
    }

    // TODO move into base class or interface
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        // Each Amazon user id names its own private preferences file.
        return mainActivity.getSharedPreferences(getUserIapData().getAmazonUserId(), Context.MODE_PRIVATE);
    }

    // TODO move into base class or interface
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    // TODO move into base class or interface
    private String getKey(final String sku) {
        return sku;
    }

    private boolean verifyReceiptFromYourService(final String receiptID, final UserData userData) {
        // TODO verify receipt using amazon's verification service
        return true; // for now everything is ok ;)
    }

    /**
     * Canceled receipts go to revokeEntitlement with the receipt's user id. Any other receipt must
     * pass verification before it is granted. Any exception here shows a retry message instead of
     * propagating to the caller.
     */
    private void handleEntitlementPurchase(final Receipt receipt, final UserData userData) {
        try {
            if (receipt.isCanceled()) {
                revokeEntitlement(receipt, userData.getUserId());
            } else {
                final boolean purchaseIsValid = verifyReceiptFromYourService(receipt.getReceiptId(), userData);
                if (!purchaseIsValid) {
                    mainActivity.showMessage("Purchase cannot be verified, please retry later.");
                    return;
                } else {
                    grantEntitlementPurchase(receipt, userData);
                }
            }
        } catch (final Throwable e) {
            mainActivity.showMessage("Purchase cannot be completed, please retry");
        }
    }

    private void revokeEntitlement(final Receipt receipt, final String amazonUserId) {
        // TODO private data setting entitlement containing
        // receiptId, amazonUserId, sku, cancel date
    }

    public static class EntitlementRecord {
        /**
         * Marks a date field that has no value. Unset long fields otherwise read as 0, not -1.
         */
        public static final long DATE_NOT_SET = -1;

        private String userId;
        private String receiptId;
        private long cancelDate;
        private String sku;
        private long purchaseDate;

        public long getCancelDate() {
            return cancelDate;
        }

        public void setCancelDate(final long cancelDate) {
            this.cancelDate = cancelDate;
        }

        public String getReceiptId() {
            return receiptId;
        }

        public void setReceiptId(final String receiptId) {
            this.receiptId = receiptId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(final String sku) {
            this.sku = sku;
        }

        public long getPurchaseDate() {
            return purchaseDate;
        }

        public void setPurchaseDate(final long purchaseDate) {
            this.purchaseDate = purchaseDate;
        }
    }
}
