// Stand-in for the Amazon In-App Purchasing SDK's model (not Amazon's code): billing services are
// not rebuilt here. The app sells entitlements only.
package com.amazon.device.iap.model;

public enum ProductType { ENTITLED }
