// Stand-in for the anjlab in-app billing library's BillingProcessor, talking to a billing
// service that answers UNPAID: it connects, owns nothing, and every purchase fails unless a
// test calls completePurchase().
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    /** Error code reported to onBillingError when a purchase is not paid. */
    public static final int BILLING_ERROR_NOT_PAID = 1;

    /** Products owned in this process, shared by every processor; tests may clear it. */
    public static final List<String> OWNED = new ArrayList<>();

    private static BillingProcessor last;

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IBillingHandler {

        /** Purchase history has been restored. */
        void a();

        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        /** Billing is initialized. */
        void b();
    }

    public BillingProcessor(Context context, String licenseKey, String merchantId,
            IBillingHandler handler) {
        this.handler = handler;
        last = this;
        mainHandler.post(() -> {
            if (this.handler != null) {
                this.handler.b();
                this.handler.a();
            }
        });
    }

    /**
     * Always true in this stub, unlike the library, which gives false where no billing service is
     * installed.
     */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** The ids of the products owned. */
    public List<String> d() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED);
        }
    }

    /** Starts a purchase that the service refuses: reports a billing error and returns false. */
    public boolean purchase(Activity activity, String productId) {
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onBillingError(BILLING_ERROR_NOT_PAID,
                        new IllegalStateException("Purchase of " + productId + " was not paid"));
            }
        });
        return false;
    }

    /** No billing activity is ever started, so no result is this processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * For tests only: makes the product owned in this process and, if a processor has been
     * constructed, calls the last one's onProductPurchased at once.
     */
    public static void completePurchase(String productId) {
        synchronized (OWNED) {
            if (!OWNED.contains(productId)) {
                OWNED.add(productId);
            }
        }
        BillingProcessor processor = last;
        if (processor != null && processor.handler != null) {
            processor.handler.onProductPurchased(productId, new TransactionDetails(productId));
        }
    }
}
