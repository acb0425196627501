/*
 * Connects the app to in-app billing through one shared BillingProcessor. initialize must run
 * first, with a Context that also implements PurchaseListener. Its handler records purchases and
 * restores in PurchaseHelper's preferences, using id 1 and id 2 for the two known product ids, and
 * then notifies that listener. getBillingProcessor returns null until the handler's b() has marked
 * billing ready.
 */
package com.norvivo.glitchee.billing;

import android.content.Context;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class PurchaseManager {
    public static PurchaseManager instance = null;
    private Boolean billingReady = false;
    private PurchaseListener listener;
    private BillingProcessor billingProcessor;
    private int restoredCount = 0;
    private Context context;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void initialize(final Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context does not implement PurchaseListener.
        listener = (PurchaseListener) context;
        Boolean isAvailable = BillingProcessor.isIabServiceAvailable(context);
        // An unavailable service only triggers a toast; the processor is still created.
        if (!isAvailable) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        billingProcessor = new BillingProcessor(context, "BASE64_LICENSE_KEY_PLACEHOLDER",
                "MERCHANT_ID_PLACEHOLDER", new BillingProcessor.IBillingHandler() {
            @Override
            public void a() {

                // only known products count as restored
                for (String productId : billingProcessor.d()) {
                    // Each known product id is stored as owned and counted. Trimming ignores
                    // surrounding whitespace, and other ids are skipped without being counted.
                    if (productId.trim().equals("com.zlogic.purchase.glitchee_removeads")) {
                        PurchaseHelper.getInstance(context).setPurchase(2, true);
                    } else if (productId.trim().equals("com.zlogic.purchase.glitchee_glitch")) {
                        PurchaseHelper.getInstance(context).setPurchase(1, true);
                    } else {
                        continue;
                    }
                    restoredCount++;
                }
                // The listener and the restore flag are touched only when at least one known
                // product was found.
                if (restoredCount > 0) {
                    listener.OnPuchaseRestored(true);
                    PurchaseHelper.getInstance(context).setRestoreFlag(true);
                }
                // Resetting lets the next call count from zero.
                restoredCount = 0;
            }

            @Override
            public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                // Ids that match neither product leave preferences and listener untouched.
                if (s.toString().trim().equals("com.zlogic.purchase.glitchee_glitch")) {
                    PurchaseHelper.getInstance(context).setPurchase(1, true);
                    listener.OnPurchased(1);
                } else if (s.toString().trim().equals("com.zlogic.purchase.glitchee_removeads")) {
                    PurchaseHelper.getInstance(context).setPurchase(2, true);
                    listener.OnPurchased(2);
                }
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {

            }

            @Override
            public void b() {
                billingReady = true;
            }
        });

    }


    public BillingProcessor getBillingProcessor() {
        // Callers must handle null until billing is both created and ready.
        if (billingProcessor != null && billingReady) {
            return billingProcessor;
        } else {
            return null;
        }
    }

}
