// Stand-in for the Amazon In-App Purchasing SDK's model (not Amazon's code): billing services are
// not rebuilt here. Each request gets the next number.
package com.amazon.device.iap.model;

public class RequestId {
    private static int lastId = 0;
    private final int id;

    public RequestId() {
        id = ++lastId;
    }

    @Override
    public String toString() {
        return "request-" + id;
    }
}
