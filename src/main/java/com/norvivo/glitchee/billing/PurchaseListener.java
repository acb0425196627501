/*
 * Callbacks PurchaseManager sends after a purchase completes or purchases are restored.
 */
package com.norvivo.glitchee.billing;

public interface PurchaseListener {
    public abstract void OnPurchased(int item);

    public abstract void OnPuchaseRestored(boolean mIsRestore);

}
