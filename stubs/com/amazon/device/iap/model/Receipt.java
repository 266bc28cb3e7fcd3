// Stand-in for the Amazon In-App Purchasing SDK's model (not Amazon's code): billing services are
// not rebuilt here.
package com.amazon.device.iap.model;

public class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    // the stand-in never cancels a purchase
    public boolean isCanceled() {
        return false;
    }
}
