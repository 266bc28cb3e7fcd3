// Stand-in for Google Play's in-app billing service interface (not Google's code): billing
// services are not rebuilt here. It only turns a bound service's binder into the interface.
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Remote binders give null; AIDL returns a proxy.
            return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
        }
    }
}
