/*
 * Robolectric tests that drive the main camera screen through clicks, list-row taps and synthetic
 * touches, then read its private state by reflection. They check the render pipeline, both effect
 * lists, saved media, dialogs and toasts. Each test starts from launchCamera, which registers a
 * back and a front camera before launching, so switching always has a second camera. Helpers that
 * tap rows idle the main looper, so posted work has run before the assertions read state.
 */
package com.norvivo.glitchee;

import static com.norvivo.glitchee.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.norvivo.glitchee.Library.environment.SurfaceFitView;
import com.norvivo.glitchee.Library.filter.EffectRender;
import com.norvivo.glitchee.Library.filter.RenderPipeline;
import com.norvivo.glitchee.shader.LookupFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * The activity and the render view must share one pipeline. It starts with entry 0 of the
     * trippy list followed by entry 0 of the glitch list, and the two lists fill with 58 and 55
     * rows.
     */
    @Test
    public void startShowsCameraPipelineListsAndTutorialOnce() {
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        RenderPipeline p = pipeline(a);
        assertNotNull(p);
        // This checks for the same instance, not an equal one: effect taps change the activity's
        // pipeline, so the view must draw that very object.
        assertSame(p, ReflectionHelpers.getField(a.findViewById(R.id.render_view), "pipeline"));
        assertEquals(Arrays.asList(trippyEffects(a).get(0), glitchEffects(a).get(0)), filtersOf(p));
        assertEquals(55, rows(a, R.id.second_listview).getChildCount());
        assertEquals(58, rows(a, R.id.first_listview).getChildCount());
        assertTrue(hasTutorial(a));
        // Within one test the application outlives the destroyed activity, so the second launch
        // finds the tutorial already shown and adds no overlay.
        c.pause().stop().destroy();
        assertFalse(hasTutorial(launchCamera().get()));
    }

    /**
     * Choosing row 3 after row 1 drops row 1's effect and appends row 3's last, leaving three
     * effects. Only row 3's selected marker is VISIBLE; every other row's is GONE.
     */
    @Test
    public void glitchTapReplacesPreviousEffectAndMarksRow() {
        CameraFilterActivity a = launchCamera().get();
        tapGlitch(a, 1);
        tapGlitch(a, 3);
        List<EffectRender> filters = filtersOf(pipeline(a));
        assertFalse(filters.contains(glitchEffects(a).get(1)));
        assertEquals(glitchEffects(a).get(3), filters.get(filters.size() - 1));
        assertEquals(3, filters.size());
        ViewGroup rows = rows(a, R.id.second_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            int shown = rows.getChildAt(i).findViewById(R.id.selected_filter).getVisibility();
            assertEquals("row " + i, i == 3 ? View.VISIBLE : View.GONE, shown);
        }
    }

    @Test
    public void trippyTapSwapsLookupFilter() {
        CameraFilterActivity a = launchCamera().get();
        tapTrippy(a, 5);
        EffectRender five = trippyEffects(a).get(5);
        assertTrue(five instanceof LookupFilter);
        assertTrue(filtersOf(pipeline(a)).contains(five));
        tapTrippy(a, 7);
        assertFalse(filtersOf(pipeline(a)).contains(five));
        assertTrue(filtersOf(pipeline(a)).contains(trippyEffects(a).get(7)));
    }

    /**
     * Touch x is divided, in integers, by a hundredth of the display width, and the result is
     * stored on the effect as a fraction. On a 480-pixel display xTile is 4, so x = 90 gives
     * progress 22 and a sliderValue of 0.22.
     */
    @Test
    public void touchSetsIntensityOfOpenListsEffect() {
        CameraFilterActivity a = launchCamera().get();
        SeekBar bar = a.findViewById(R.id.intensity);
        int xTile = a.getWindowManager().getDefaultDisplay().getWidth() / 100;
        a.findViewById(R.id.glitch_fx).performClick();
        tapGlitch(a, 1);
        touch(a, MotionEvent.ACTION_DOWN, 90);
        assertEquals(90 / xTile, bar.getProgress());
        assertEquals(bar.getProgress() * 0.01f, (float) ReflectionHelpers.getField(glitchEffects(a).get(1), "sliderValue"), 1e-6f);

        // With the trippy list open, the same kind of touch sets the lookup effect's intensity.
        // The glitch effect keeps the value it had before the switch.
        a.findViewById(R.id.filter_fx).performClick();
        tapTrippy(a, 5);
        touch(a, MotionEvent.ACTION_DOWN, 60);
        assertEquals(60 / xTile, bar.getProgress());
        assertEquals(bar.getProgress() * 0.01f, (float) ReflectionHelpers.getField(trippyEffects(a).get(5), "intensity"), 1e-6f);
        assertEquals(90 / xTile * 0.01f, (float) ReflectionHelpers.getField(glitchEffects(a).get(1), "sliderValue"), 1e-6f);
    }

    /**
     * Hand mode pauses both chosen effects (pauseState 1) and runs them (0) only while a finger is
     * down. Leaving hand mode leaves them running.
     */
    @Test
    public void handModeRunsEffectsOnlyWhileFingerIsDown() {
        CameraFilterActivity a = launchCamera().get();
        tapGlitch(a, 1);
        tapTrippy(a, 5);
        EffectRender glitch = glitchEffects(a).get(1), trippy = trippyEffects(a).get(5);
        a.findViewById(R.id.hand_icon).performClick();
        assertPause(1, glitch, trippy);
        touch(a, MotionEvent.ACTION_DOWN, 50);
        assertPause(0, glitch, trippy);
        touch(a, MotionEvent.ACTION_UP, 50);
        assertPause(1, glitch, trippy);
        a.findViewById(R.id.hand_icon).performClick();
        assertPause(0, glitch, trippy);
    }

    @Test
    public void recordTwiceSavesVideoAndShowsDialog() {
        CameraFilterActivity a = launchCamera().get();
        a.findViewById(R.id.record).performClick();
        assertTrue(pipeline(a).isRecording());
        a.findViewById(R.id.record).performClick();
        // Stopping completes through posted work, so the looper is idled before checking for
        // exactly one Vid_*.mp4 file and the saved dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(pipeline(a).isRecording());
        assertEquals(1, mediaFiles("Vid_", ".mp4").length);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Video saved"));
    }

    @Test
    public void photoModeSavesFilteredFrameAsJpeg() {
        CameraFilterActivity a = launchCamera().get();
        // switch1 puts the screen in photo mode, where one click of the record button takes one
        // picture.
        a.findViewById(R.id.switch1).performClick();
        a.findViewById(R.id.record).performClick();
        // The test draws a frame first, then expects one decodable IMG_*.jpg and no recording left
        // running.
        drawFrame(pipeline(a));
        ShadowLooper.idleMainLooper();
        assertFalse(pipeline(a).isRecording());
        File[] photos = mediaFiles("IMG_", ".jpg");
        assertEquals(1, photos.length);
        assertNotNull(BitmapFactory.decodeFile(photos[0].getPath()));
    }

    /**
     * Mic off must hold on the pipeline that a camera switch builds. The activity's isAudio flag
     * stays false, the new pipeline starts without audio, and a recording then has no audio
     * thread.
     */
    @Test
    public void micOffHoldsForCurrentAndRebuiltPipelines() {
        CameraFilterActivity a = launchCamera().get();
        assertTrue(audioOf(pipeline(a)));
        a.findViewById(R.id.mic).performClick();
        assertFalse(audioOf(pipeline(a)));
        assertFalse((Boolean) ReflectionHelpers.getField(a, "isAudio"));
        a.findViewById(R.id.switch_camera).performClick();
        assertFalse(audioOf(pipeline(a)));
        a.findViewById(R.id.record).performClick();
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(pipeline(a), "recorder"), "audioThread"));
        a.findViewById(R.id.record).performClick();
        a.findViewById(R.id.mic).performClick();
        assertTrue(audioOf(pipeline(a)));
    }

    /**
     * The flash feature flag is set before launch. With it, each click flips between torch and
     * off; without it, a click only shows the unsupported dialog.
     */
    @Test
    public void flashTogglesTorchOrSaysUnsupported() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        a.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(a));
        a.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(a));
        c.pause().stop().destroy();

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launchCamera().get().findViewById(R.id.flash).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your device doesn't support flash light!", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Switching moves mCurrentCameraId between 0 and 1 and builds a fresh pipeline that keeps
     * glitch row 3. The flash button shows only on the back camera.
     */
    @Test
    public void switchCameraRebuildsPipelineAndHidesFlashOnFront() {
        CameraFilterActivity a = launchCamera().get();
        tapGlitch(a, 3);
        RenderPipeline back = pipeline(a);
        a.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, (int) ReflectionHelpers.getField(a, "mCurrentCameraId"));
        assertNotSame(back, pipeline(a));
        assertTrue(filtersOf(pipeline(a)).contains(glitchEffects(a).get(3)));
        assertEquals(View.GONE, a.findViewById(R.id.flash).getVisibility());
        a.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, (int) ReflectionHelpers.getField(a, "mCurrentCameraId"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.flash).getVisibility());
    }

    /**
     * Picks a photo, an unreadable file and a video through the picker, returning to the camera in
     * between.
     */
    @Test
    public void importShowsPhotoOrVideoRejectsUnknownAndReturnsToCamera() throws Exception {
        ActivityController<CameraFilterActivity> c = launchCamera();
        CameraFilterActivity a = c.get();
        File jpg = new File(a.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(c, jpg);
        Bitmap shown = ReflectionHelpers.getField(a, "mBitmap");
        // The 200 by 100 image is shown halved, at 100 by 50, and the pipeline takes width 100. In
        // import mode the flash button becomes a rotate button.
        assertEquals(100, shown.getWidth());
        assertEquals(50, shown.getHeight());
        assertEquals(100, pipeline(a).getWidth());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flash).getVisibility());
        assertEquals(R.drawable.rotate_media, shadowOf(((ImageView) a.findViewById(R.id.flash)).getDrawable()).getCreatedFromResId());
        assertFalse((Boolean) ReflectionHelpers.getField(a, "isCamera"));
        // Rotating swaps the sides, so the width drops from 100 to 50.
        a.findViewById(R.id.flash).performClick();
        assertEquals(50, pipeline(a).getWidth());

        // Tapping the preview while imported media is shown returns to the camera.
        a.findViewById(R.id.preview_image).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(a, "isCamera"));
        assertNotNull(ReflectionHelpers.getField(pipeline(a), "camera"));

        // The file is never created; picking it ends in a can't-open toast.
        pick(c, new File(a.getCacheDir(), "x.xyz"));
        assertEquals("Can't open this file", ShadowToast.getTextOfLatestToast());

        File clip = new File(a.getCacheDir(), "clip.mp4");
        // The clip is not written either. ShadowMediaPlayer is told its path holds 1000 ms of
        // media with no preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        pick(c, clip);
        drawFrame(pipeline(a));
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
        assertSame(ReflectionHelpers.getField(pipeline(a), "player"), player);
        assertTrue(player.isPlaying());
        a.findViewById(R.id.flash).performClick();
        // For video, the rotate click turns the render view one quarter step.
        assertEquals(1, ((SurfaceFitView) a.findViewById(R.id.render_view)).getRotation90Degrees());
    }

    /**
     * The torch is lit before the camera is switched away and back. After that, the first flash
     * click must still light the torch on the reopened back camera.
     */
    @Test
    public void torchTapAfterCameraSwitchTurnsTorchOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraFilterActivity a = launchCamera().get();
        a.findViewById(R.id.flash).performClick();
        a.findViewById(R.id.switch_camera).performClick();
        a.findViewById(R.id.switch_camera).performClick();
        a.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(a));
    }

    /**
     * Delivers the chosen file as Android would: the screen pauses while the picker is on top,
     * receives RESULT_OK with the file's URI, then resumes.
     */
    private static void pick(ActivityController<CameraFilterActivity> c, File file) {
        CameraFilterActivity a = c.get();
        a.findViewById(R.id.preview_image).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        c.pause();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        c.resume();
        ShadowLooper.idleMainLooper();
    }

    private static ViewGroup rows(Activity a, int listId) {
        return (ViewGroup) ((ViewGroup) a.findViewById(listId)).getChildAt(0);
    }

    /**
     * The tutorial overlay attaches to the decor view, so a TapTargetView among its direct
     * children means it is shown.
     */
    private static boolean hasTutorial(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        }
        return false;
    }

    /**
     * Every event lands on the root layout at height 150; only x and the action vary.
     */
    private static void touch(Activity a, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 150, 0);
        a.findViewById(R.id.parent_lay).dispatchTouchEvent(e);
        e.recycle();
    }

    private static void assertPause(int state, EffectRender... effects) {
        for (EffectRender e : effects) assertEquals(state, e.pauseState);
    }

    private static boolean audioOf(RenderPipeline p) {
        return ReflectionHelpers.getField(p, "audioEnabled");
    }

    private static String flashMode(CameraFilterActivity a) {
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        return camera.getParameters().getFlashMode();
    }

    /**
     * listFiles returns null when the folder is missing, so that case counts as zero files.
     */
    private static File[] mediaFiles(String prefix, String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Glitchee Cam");
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }
}
