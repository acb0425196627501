/*
 * Tests the screen that follows a capture. It opens the newest file in the media folder on
 * external storage, shows it as a photo or a video, shares it and sells ad removal. Each test
 * writes its own files through media with explicit modified times, so newest is decided by date,
 * and opens a fresh screen with open. Purchases are held in static BillingProcessor state and in
 * the screen's preferences file, which the tests read directly.
 */
package com.norvivo.glitchee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Jobs 15-17: the share screen shows the newest media, shares it, removes ads and closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * Product id whose purchase completePurchase simulates.
     */
    private static final String REMOVE_ADS = "com.zlogic.purchase.glitchee_removeads";
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Glitchee Cam");

    /**
     * OWNED is static and outlives a test, so it is emptied before and after each one to keep a
     * purchase from reaching the next test.
     */
    @Before
    @After
    public void clearOwned() {
        BillingProcessor.OWNED.clear();
    }

    /** Writes a small JPEG (or, for other names, a few bytes) into the media folder, dated {@code minute}. */
    private File media(String name, int minute) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only .jpg names get a decodable image; any other name gets a few raw bytes.
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // The time is a fixed base plus whole minutes, so minute 3 is 180000 ms after minute 0.
        // setLastModified can fail, hence the assertion.
        assertTrue(file.setLastModified(1_700_000_000_000L + minute * 60_000L));
        return file;
    }

    private static SaveShareActivity open() {
        // setup runs the launch from create through visible; idling then runs what the screen
        // posted while starting.
        SaveShareActivity activity = Robolectric.buildActivity(SaveShareActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(SaveShareActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean shown(SaveShareActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static SharedPreferences purchases() {
        // The private preferences file where the screen records that ad removal was bought.
        return RuntimeEnvironment.getApplication().getSharedPreferences("zlogic_glitchee_MyPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheSavedPhoto() throws IOException {
        media("IMG_20240101_120000.jpg", 0);
        SaveShareActivity a = open();
        assertFalse(a.isFinishing());
        assertTrue(shown(a, R.id.capture_photo));
        // The photo view must hold a real bitmap, and the video view stays GONE.
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.capture_photo)).getDrawable()).getBitmap());
        assertEquals(View.GONE, a.findViewById(R.id.capture_video).getVisibility());
    }

    @Test
    public void showsTheNewestMediaAndClosesWithoutAny() throws IOException {
        // A folder that can't be listed (a plain file holds its name) closes the screen the same way.
        assertTrue(folder.createNewFile());
        // Listing fails, so the screen finishes at once and asks for media in a toast.
        assertTrue(open().isFinishing());
        assertEquals("Add media first", ShadowToast.getTextOfLatestToast());
        // The placeholder file is deleted so the real folder can be made.
        assertTrue(folder.delete());

        folder.mkdirs();
        // An empty folder ends the same way.
        SaveShareActivity empty = open();
        assertTrue(empty.isFinishing());
        assertEquals("Add media first", ShadowToast.getTextOfLatestToast());

        // The newest by date is shown, whatever order the folder lists its files in.
        media("Vid_20240101_120200.mp4", 2);
        media("IMG_20240101_120100.jpg", 1);
        // The video at minute 2 beats the photo at minute 1, and each later file takes over in
        // turn.
        assertShows(R.id.capture_video, R.id.capture_photo);
        media("IMG_20240101_120300.jpg", 3);
        assertShows(R.id.capture_photo, R.id.capture_video);
        media("Vid_20240101_120400.mp4", 4);
        assertShows(R.id.capture_video, R.id.capture_photo);
    }

    private static void assertShows(int shownId, int goneId) {
        SaveShareActivity a = open();
        assertFalse(a.isFinishing());
        assertTrue(shown(a, shownId));
        assertEquals(View.GONE, a.findViewById(goneId).getVisibility());
    }

    /**
     * Without the share target installed, its button toasts that the app is missing, still
     * requests an interstitial and scans nothing.
     */
    @Test
    public void sharingNeedsTheAppAndRequestsAnInterstitial() throws IOException {
        File photo = media("IMG_20240101_120000.jpg", 0);
        SaveShareActivity a = open();
        // The ad request list is static, so counts are taken relative to this starting size.
        int requests = InterstitialAd.requestedAdUnitIds.size();
        tap(a, R.id.facebook);
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
        assertEquals(requests + 1, InterstitialAd.requestedAdUnitIds.size());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));

        // Installed: the share scans the file first; Robolectric never calls the scan back, so no
        // intent is started and no toast is shown.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(a.getPackageManager()).installPackage(facebook);
        int toasts = ShadowToast.shownToastCount();
        tap(a, R.id.facebook);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(requests + 2, InterstitialAd.requestedAdUnitIds.size());

        // The general share button also requests an ad, so each share tap adds one.
        tap(a, R.id.more);
        assertEquals(requests + 3, InterstitialAd.requestedAdUnitIds.size());
    }

    /** A scanner that calls back as Android's does: on another thread, with no Looper. */
    @Implements(MediaScannerConnection.class)
    public static class CallingBackScanner {
        /**
         * Runs the callback on a new thread and joins it, so the callback has finished, off the
         * main thread, before scanFile returns.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) throws InterruptedException {
            Thread scan = new Thread(() -> callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0]))));
            scan.start();
            scan.join();
        }
    }

    /**
     * With a scanner that calls back, a video share goes out as video/mp4, both through the
     * chooser from the general button and directly to the installed target.
     */
    @Test
    @Config(shadows = CallingBackScanner.class)
    public void sharedVideoGoesAsVideoAndAFailedShareToasts() throws IOException {
        media("Vid_20240101_120000.mp4", 0);
        SaveShareActivity a = open();
        tap(a, R.id.more);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, so the type is read from the inner
        // intent.
        assertEquals("video/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(a.getPackageManager()).installPackage(facebook);
        tap(a, R.id.facebook);
        assertEquals("video/mp4", shadowOf(a).getNextStartedActivity().getType());

        // The share can't be started: the toast the scan thread asks for shows on the UI thread.
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, R.id.facebook);
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no purchase completing, a remove-ads tap leaves the button shown and nothing stored.
     * Done and the back key each finish the screen.
     */
    @Test
    public void removeAdsStaysUnpaidAndDoneOrBackCloses() throws IOException {
        media("IMG_20240101_120000.jpg", 0);
        SaveShareActivity a = open();
        tap(a, R.id.no_ads);
        // Advances the clock one second, past the screen's delayed ownership check, before
        // asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(a, R.id.no_ads));
        assertFalse(purchases().getBoolean("check_remove_ads", false));
        tap(a, R.id.tv_done);
        assertTrue(a.isFinishing());

        SaveShareActivity back = open();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void removeAdsPurchaseOfflineAndAlreadyBought() throws IOException {
        media("IMG_20240101_120000.jpg", 0);
        SaveShareActivity a = open();
        // With no active network, a remove-ads tap shows the connection dialog; the saved network
        // is restored afterwards.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(a, R.id.no_ads);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Oops! seems like the internet connection is down"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // Simulates billing confirming the purchase. Once idled, the button hides, a toast
        // confirms, the flag is stored, and a later tap only says it is already purchased.
        BillingProcessor.completePurchase(REMOVE_ADS);
        ShadowLooper.idleMainLooper();
        assertFalse(shown(a, R.id.no_ads));
        assertEquals("You have removed ads.", ShadowToast.getTextOfLatestToast());
        assertTrue(purchases().getBoolean("check_remove_ads", false));
        tap(a, R.id.no_ads);
        assertEquals("Already Purchased", ShadowToast.getTextOfLatestToast());

        // Owned on the next visit: the stored purchase hides the button at its one-second check.
        SaveShareActivity next = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(next, R.id.no_ads));
    }
}
