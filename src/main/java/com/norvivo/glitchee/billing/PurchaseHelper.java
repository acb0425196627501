/*
 * Stores which in-app items are owned as booleans in a private preferences file, keyed by item id
 * 1 or 2, plus a restore flag. All state lives in the static prefs, so any PurchaseHelper object
 * reads and writes the same values.
 */
package com.norvivo.glitchee.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseHelper {

    public static SharedPreferences prefs;
    public static PurchaseHelper instance = null;


    public static PurchaseHelper getInstance(Context context) {
        if (instance == null) {
            // prefs is reopened from the given context on every call; when instance is null, a new
            // object is returned.
            prefs = context.getSharedPreferences("zlogic_glitchee_MyPrefsFile", Context.MODE_PRIVATE);
            return new PurchaseHelper();
        } else {
            prefs = context.getSharedPreferences("zlogic_glitchee_MyPrefsFile", Context.MODE_PRIVATE);
            return instance;
        }
    }

    public void setPurchase(int id, boolean isDone) {
        SharedPreferences.Editor editor = null;
        switch (id) {
            case 1:
                editor = prefs.edit();
                editor.putBoolean("check_glitch_fx_purchase", isDone);
                // commit writes synchronously before returning; ids other than 1 and 2 change
                // nothing.
                editor.commit();
                break;

            case 2:
                editor = prefs.edit();
                editor.putBoolean("check_remove_ads", isDone);
                editor.commit();
                break;

        }
    }

    public void setRestoreFlag(boolean isDone) {
        SharedPreferences.Editor editor = null;
        editor = prefs.edit();
        editor.putBoolean("restore_glitch", isDone);
        editor.commit();
    }

    public boolean isPurchased(int id) {
        switch (id) {
            case 1:
                return prefs.getBoolean("check_glitch_fx_purchase", false);

            case 2:
                return prefs.getBoolean("check_remove_ads", false);

            // Unknown ids report true.
            default:
                return true;

        }
    }
}
