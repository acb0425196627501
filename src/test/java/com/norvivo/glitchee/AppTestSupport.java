package com.norvivo.glitchee;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.norvivo.glitchee.Library.filter.EffectRender;
import com.norvivo.glitchee.Library.filter.RenderPipeline;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What the tests share: the host's cameras, the launched main screen, its lists and its pipeline. */
final class AppTestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppTestSupport() {
    }

    /** Adds a back (0) and a front (1) camera, then launches the main screen as Android would. */
    static ActivityController<CameraFilterActivity> launchCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Both cameras must be registered before the build, so the activity finds a back and a
        // front camera when it starts.
        ActivityController<CameraFilterActivity> controller = Robolectric.buildActivity(CameraFilterActivity.class)
                .create().start().resume().visible();
        // Runs the work the launch posted to the main looper, so callers see the settled screen,
        // lists and tutorial.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Taps the icon of row {@code index} of the glitch list (second_listview). */
    static void tapGlitch(CameraFilterActivity activity, int index) {
        tapRow(activity.findViewById(R.id.second_listview), index);
    }

    /** Taps the icon of row {@code index} of the trippy list (first_listview). */
    static void tapTrippy(CameraFilterActivity activity, int index) {
        tapRow(activity.findViewById(R.id.first_listview), index);
    }

    private static void tapRow(View list, int index) {
        // A list's first child is the row container, and row i is its child i. Changing the list
        // layout breaks this cast.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        rows.getChildAt(index).findViewById(R.id.filter_image).performClick();
        // Lets whatever the tap posted run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static RenderPipeline pipeline(CameraFilterActivity activity) {
        // These private fields are read by name, so renaming one fails at run time, not at compile
        // time.
        return ReflectionHelpers.getField(activity, "mRenderPipeline");
    }

    static List<EffectRender> glitchEffects(CameraFilterActivity activity) {
        return ReflectionHelpers.getField(activity, "glitchFxArray");
    }

    static List<EffectRender> trippyEffects(CameraFilterActivity activity) {
        return ReflectionHelpers.getField(activity, "trippyFilterArray");
    }

    /** The effects the pipeline draws, in drawing order. */
    static List<EffectRender> filtersOf(RenderPipeline pipeline) {
        return ReflectionHelpers.getField(pipeline, "filters");
    }

    /** Drives the renderer as the GL thread would: surface created, changed, then one frame. */
    static void drawFrame(RenderPipeline pipeline) {
        // Calls the renderer in the GL thread's order: created, then sized to 480x640, then one
        // frame.
        pipeline.onSurfaceCreated(null, null);
        pipeline.onSurfaceChanged(null, 480, 640);
        pipeline.onDrawFrame(null);
    }
}
