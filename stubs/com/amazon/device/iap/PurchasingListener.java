// Stand-in for the Amazon In-App Purchasing SDK (not Amazon's code): billing services are not
// rebuilt here. Only the purchase callback that the app uses.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
    void onPurchaseResponse(PurchaseResponse response);
}
