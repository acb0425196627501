/*
 * Drives CameraFilterActivity under Robolectric to check how glitch effects are gated: rows 5 and
 * 14 by rating the app, rows from 22 upward by watching rewarded ads counted in a persisted JSON
 * array, and every row by buying the glitch pack. Each test launches the camera through
 * AppTestSupport and picks rows from the glitch list. It then reads the two preference files, the
 * visibility of the rate and purchase layouts, and whether the record button is enabled. Ads load
 * only when a test calls RewardedVideoAd.fill, and a purchase succeeds only through
 * BillingProcessor.completePurchase, which marks the product owned and notifies the most recently
 * built processor.
 */
package com.norvivo.glitchee;

import static com.norvivo.glitchee.AppTestSupport.launchCamera;
import static com.norvivo.glitchee.AppTestSupport.tapGlitch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.norvivo.glitchee.Library.filter.RenderPipeline;
import com.norvivo.glitchee.billing.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 12-14: effects unlocked by rating, by rewarded ads and by the full glitch pack. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * Product id that completePurchase and OWNED use for the full glitch pack; owning it sets
     * check_glitch_fx_purchase and unlocks the ad-gated rows.
     */
    private static final String GLITCH_PACK = "com.zlogic.purchase.glitchee_glitch";

    /**
     * Runs both before and after every test because OWNED is a static list that outlives each
     * activity; an id left in it would be restored by the next launch.
     */
    @Before
    @After
    public void clearOwned() {
        BillingProcessor.OWNED.clear();
    }

    /**
     * Unlock state read at launch: rating_us, first_time_3 and adsArray.
     */
    private static SharedPreferences locked() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zlogic_glitchee_MyPrefsFile_1", Context.MODE_PRIVATE);
    }

    /**
     * Purchase flags: check_glitch_fx_purchase, check_remove_ads and restore_glitch.
     */
    private static SharedPreferences purchases() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zlogic_glitchee_MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** The persisted ad counts, one per glitch effect from index 22. */
    private static List<Integer> adsArray() {
        // Entry i belongs to row 22 + i, so row 30 reads entry 8 and row 54 reads entry 32; the
        // app writes the array at launch, so callers run after launchCamera or after seeding it.
        return Arrays.asList(new Gson().fromJson(locked().getString("adsArray", null), Integer[].class));
    }

    /** Opens the glitch list and taps its row {@code index}. */
    private static void pick(CameraFilterActivity a, int index) {
        // Taps glitch_fx only while the list is hidden, so several picks in one test reuse the
        // open list.
        if (a.findViewById(R.id.second_listview).getVisibility() != View.VISIBLE) {
            tap(a, R.id.glitch_fx);
        }
        tapGlitch(a, index);
    }

    private static void tap(CameraFilterActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static boolean shown(CameraFilterActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean recordable(CameraFilterActivity a) {
        return a.findViewById(R.id.record).isEnabled();
    }

    private static String adsLabel(CameraFilterActivity a) {
        return ((TextView) a.findViewById(R.id.ads_count)).getText().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        // Clicks only the most recent dialog, so the caller must have just opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void leaveAndReturn(ActivityController<CameraFilterActivity> c) {
        // Runs the full background-and-return cycle; the rate timer's result is checked on resume.
        c.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rateUnlocksEffects5To14AfterTenSeconds() {
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        pick(a, 5);
        assertTrue(shown(a, R.id.rate_lay));
        assertFalse(recordable(a));

        tap(a, R.id.rate_lay);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norvivo.glitchee", store.getDataString());
        // Ten seconds of main-looper time pass while the store page is open; coming back
        // afterwards is what sets rating_us to 1 and enables record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        leaveAndReturn(c);

        assertEquals(1, locked().getInt("rating_us", 0));
        assertFalse(shown(a, R.id.rate_lay));
        assertTrue(recordable(a));
    }

    @Test
    public void returningBeforeTenSecondsCancelsTheRateTimer() {
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        pick(a, 14);
        tap(a, R.id.rate_lay);
        // Nine seconds is one short of the timer, so returning now leaves rating_us at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        leaveAndReturn(c);
        assertEquals(0, locked().getInt("rating_us", 0));
        assertFalse(recordable(a));

        // Another ten idle seconds still grant nothing, showing the early return cancelled the
        // timer rather than delaying it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        leaveAndReturn(c);
        assertEquals(0, locked().getInt("rating_us", 0));
        assertFalse(recordable(a));
        pick(a, 14);
        assertTrue(shown(a, R.id.rate_lay));
    }

    @Test
    public void rewardedAdsUnlockPremiumEffect() {
        CameraFilterActivity a = launchCamera().get();
        pick(a, 22);
        assertTrue(shown(a, R.id.purchase_layout));
        // Row 22 is entry 0, which starts at 2, so the label reads two videos to go.
        assertEquals("  x2", adsLabel(a));
        assertFalse(recordable(a));

        tap(a, R.id.purchase_free);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Watch 2 short video"));
        // fill succeeds only because tapping purchase_free requested an ad; confirming then plays
        // it through onRewarded, and entry 0 drops from 2 to 1.
        assertTrue(MobileAds.getRewardedVideoAdInstance(a).fill());
        confirm();
        assertEquals("  x1", adsLabel(a));
        assertEquals(1, (int) adsArray().get(0));
        assertFalse(recordable(a));

        // The second ad takes entry 0 from 1 to 0, which hides the purchase layout and enables
        // record.
        tap(a, R.id.purchase_free);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Watch 1 short video"));
        assertTrue(MobileAds.getRewardedVideoAdInstance(a).fill());
        confirm();
        assertEquals(0, (int) adsArray().get(0));
        assertFalse(shown(a, R.id.purchase_layout));
        assertTrue(recordable(a));
    }

    @Test
    public void watchNeedsALoadedAdAndFreeNeedsNetwork() {
        CameraFilterActivity a = launchCamera().get();
        pick(a, 30);
        // No fill was called, so the ad is not loaded when the dialog is confirmed; the toast
        // appears and entry 8 stays 2.
        tap(a, R.id.purchase_free);
        confirm();
        assertEquals("Videos are not available now. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) adsArray().get(8));
        assertFalse(recordable(a));

        // Clearing the dialog history is what lets the null check below prove that no dialog
        // opened while offline.
        ShadowAlertDialog.reset();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a, R.id.purchase_free);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedPhotoOrVideoRelocksThePremiumEffectUsed() {
        // Seeds 33 counts of 2 with entries 0 and 1 at 0, so rows 22 and 23 start unlocked.
        Integer[] counts = Collections.nCopies(33, 2).toArray(new Integer[0]);
        counts[0] = 0;
        counts[1] = 0;
        locked().edit().putInt("first_time_3", 1).putString("adsArray", new Gson().toJson(counts)).commit();
        CameraFilterActivity a = launchCamera().get();
        RenderPipeline pipeline = AppTestSupport.pipeline(a);
        pick(a, 22);
        assertTrue(recordable(a));
        assertFalse(shown(a, R.id.purchase_layout));

        // Taps switch1 and record, then draws one frame so the pipeline captures with row 22.
        tap(a, R.id.switch1);
        tap(a, R.id.record);
        AppTestSupport.drawFrame(pipeline);
        ShadowLooper.idleMainLooper();
        // The save relocks only the effect used: entry 0 goes back to 2 while entry 1 for row 23
        // stays 0.
        assertEquals(Arrays.asList(2, 0), adsArray().subList(0, 2));
        assertEquals("  x2", adsLabel(a));
        assertFalse(recordable(a));
        assertTrue(shown(a, R.id.purchase_layout));

        // A video recorded with 23 and stopped by picking locked 22 relocks 23, the effect it used.
        tap(a, R.id.switch1);
        // Recording starts with unlocked row 23; picking the relocked row 22 stops it, and entry 1
        // returns to 2.
        pick(a, 23);
        tap(a, R.id.record);
        AppTestSupport.drawFrame(pipeline);
        assertTrue(pipeline.isRecording());
        pick(a, 22);
        assertFalse(pipeline.isRecording());
        assertEquals(Arrays.asList(2, 2), adsArray().subList(0, 2));
        assertFalse(recordable(a));
    }

    @Test
    public void effectsAreGatedByIndexAndAdCountsAreWrittenOnce() {
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        // A fresh install writes 33 counts of 2, one for each row from 22 to 54.
        assertEquals(Collections.nCopies(33, 2), adsArray());
        for (int free : new int[] {0, 4, 15, 21}) {
            pick(a, free);
            assertTrue("free " + free, recordable(a) && !shown(a, R.id.purchase_layout) && !shown(a, R.id.rate_lay));
        }
        for (int rated : new int[] {5, 14}) {
            pick(a, rated);
            assertTrue("rated " + rated, !recordable(a) && shown(a, R.id.rate_lay) && !shown(a, R.id.purchase_layout));
        }
        for (int premium : new int[] {22, 54}) {
            pick(a, premium);
            assertTrue("premium " + premium, !recordable(a) && shown(a, R.id.purchase_layout) && !shown(a, R.id.rate_lay));
        }

        // Sets entry 32 (row 54) to 0, then destroys the activity and relaunches; the 0 survives,
        // so launch keeps an existing array instead of rewriting it.
        Integer[] counts = adsArray().toArray(new Integer[0]);
        counts[32] = 0;
        locked().edit().putString("adsArray", new Gson().toJson(counts)).commit();
        c.pause().stop().destroy();
        CameraFilterActivity again = launchCamera().get();
        assertEquals(0, (int) adsArray().get(32));
        pick(again, 54);
        assertEquals("  x0", adsLabel(again));
        assertTrue(recordable(again));
        assertFalse(shown(again, R.id.purchase_layout));
    }

    @Test
    public void fullPackUnlocksAllOnlyWhenPaid() {
        CameraFilterActivity a = launchCamera().get();
        pick(a, 22);
        // With the network up, the purchase is refused with BILLING_ERROR_NOT_PAID, so the flag
        // stays false and row 22 stays locked.
        tap(a, R.id.purchase_everything);
        assertFalse(purchases().getBoolean("check_glitch_fx_purchase", false));
        assertTrue(shown(a, R.id.purchase_layout));
        assertFalse(recordable(a));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the same tap opens the offline dialog instead of starting a
        // purchase.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(a, R.id.purchase_everything);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Oops! seems like the internet connection is down"));
        // Restores the saved network so the steps that follow run online.
        shadowOf(cm).setActiveNetworkInfo(online);

        // completePurchase adds the pack to OWNED and calls onProductPurchased on the last
        // processor synchronously; idling runs whatever the app posts in response.
        BillingProcessor.completePurchase(GLITCH_PACK);
        ShadowLooper.idleMainLooper();
        assertTrue(purchases().getBoolean("check_glitch_fx_purchase", false));
        assertFalse(shown(a, R.id.purchase_layout));
        assertTrue(recordable(a));
        // Buying the pack also sets rating_us, so rows 5 to 14 unlock along with the premium rows.
        assertEquals(1, locked().getInt("rating_us", 0));
        assertEquals("You have unlocked all Glitch FX.", ShadowToast.getTextOfLatestToast());

        // The pack is now in OWNED, so a second tap shows a toast instead of starting a purchase.
        tap(a, R.id.purchase_everything);
        assertEquals("Already Purchased", ShadowToast.getTextOfLatestToast());
        pick(a, 40);
        assertTrue(recordable(a));
        assertFalse(shown(a, R.id.purchase_layout));
    }

    @Test
    public void onlyKnownOwnedProductsAreRestored() {
        // An id the app does not know restores nothing, and restore_glitch is not even written.
        BillingProcessor.OWNED.add("com.zlogic.purchase.unknown");
        CameraFilterActivity a = launchCamera().get();
        assertFalse(purchases().getBoolean("check_glitch_fx_purchase", false));
        assertFalse(purchases().getBoolean("check_remove_ads", false));
        assertFalse(purchases().contains("restore_glitch"));

        // Owning the remove-ads product sets check_remove_ads and restore_glitch, but the glitch
        // rows stay locked.
        BillingProcessor.OWNED.add("com.zlogic.purchase.glitchee_removeads");
        CameraFilterActivity again = launchCamera().get();
        assertTrue(purchases().getBoolean("check_remove_ads", false));
        assertTrue(purchases().getBoolean("restore_glitch", false));
        assertFalse(purchases().getBoolean("check_glitch_fx_purchase", false));
        pick(again, 22);
        assertTrue(shown(again, R.id.purchase_layout));

        PurchaseHelper helper = PurchaseHelper.getInstance(again);
        assertFalse(helper.isPurchased(1));
        assertTrue(helper.isPurchased(3));

        // A restored pack unlocks the ad-gated effects.
        BillingProcessor.OWNED.add(GLITCH_PACK);
        // OWNED still holds both earlier ids, since it is cleared only between tests, so this
        // third launch restores all three.
        CameraFilterActivity owner = launchCamera().get();
        assertTrue(purchases().getBoolean("check_glitch_fx_purchase", false));
        pick(owner, 22);
        assertTrue(recordable(owner) && !shown(owner, R.id.purchase_layout));
    }
}
