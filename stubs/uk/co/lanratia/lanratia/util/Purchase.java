// Stand-in for the Google Play in-app billing helper's purchase (not Google's code): billing
// services are not rebuilt here.
package uk.co.lanratia.lanratia.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
