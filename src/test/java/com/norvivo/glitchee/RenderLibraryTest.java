/*
 * Tests the rendering library under the camera screen: GL-backed layouts, orientation rounding,
 * intensity-bar rules, effect clocks, anchor serialization, filter chaining and lookup-texture
 * loading. Most tests build a pipeline from a blank 8 by 8 bitmap with bitmapPipeline, push frames
 * through drawFrame or onDrawFrame, and read private fields by reflection. The screen-level checks
 * launch the screen with launchCamera.
 */
package com.norvivo.glitchee;

import static com.norvivo.glitchee.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.norvivo.glitchee.Library.PipelineFactory;
import com.norvivo.glitchee.Library.extra.sticker.model.AnchorPoint;
import com.norvivo.glitchee.Library.environment.GLEnvironment;
import com.norvivo.glitchee.Library.environment.SurfaceFitView;
import com.norvivo.glitchee.Library.filter.EffectRender;
import com.norvivo.glitchee.Library.filter.RenderPipeline;
import com.norvivo.glitchee.Library.view.glview.GLLinearLayout;
import com.norvivo.glitchee.Library.view.glview.GLRelativeLayout;
import com.norvivo.glitchee.shader.LookupFilter;
import com.norvivo.glitchee.shader.NightRender;
import com.norvivo.glitchee.shader.PlasmaFilter;
import com.norvivo.glitchee.shader.SmearFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RenderLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each GL layout draws on the caller's canvas while it has no surface. Once a surface is set,
     * its children draw on a different canvas and every draw requests one render.
     */
    @Test
    public void glLayoutsDrawChildrenIntoSurfaceAndRequestRender() {
        for (ViewGroup layout : new ViewGroup[]{new GLLinearLayout(context, null), new GLRelativeLayout(context, null)}) {
            Canvas[] drawnOn = new Canvas[1];
            View child = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    drawnOn[0] = canvas;
                }
            };
            layout.addView(child, new ViewGroup.LayoutParams(50, 50));
            layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 100, 100);
            int[] renders = {0};
            // The environment is a lambda whose single method just counts render requests.
            GLEnvironment env = () -> renders[0]++;
            call(layout, "setGLEnvironment", GLEnvironment.class, env);
            Canvas given = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

            layout.draw(given);
            assertSame(given, drawnOn[0]);
            assertEquals(0, renders[0]);

            call(layout, "setSurface", Surface.class, new Surface(new SurfaceTexture(0)));
            layout.draw(given);
            assertNotNull(drawnOn[0]);
            assertNotSame(given, drawnOn[0]);
            assertEquals(1, renders[0]);
            layout.draw(given);
            assertEquals(2, renders[0]);
        }
    }

    /**
     * The last rounded value is kept until the new angle is at least 50 degrees from it, measured
     * the short way around; then the angle snaps to the nearest multiple of 90. From 0, 49 stays
     * and 50 becomes 90; 311 is 49 away across 360 and stays, while 310 becomes 270. From 90, 320
     * is 130 away and snaps to 360, reported as 0. With no history, 80 goes straight to 90.
     */
    @Test
    public void roundOrientationSnapsWithHysteresisAndWrapsAround() {
        CameraFilterActivity a = launchCamera().get();
        assertEquals(90, round(a, 80, OrientationEventListener.ORIENTATION_UNKNOWN));
        assertEquals(0, round(a, 49, 0));
        assertEquals(90, round(a, 50, 0));
        assertEquals(90, round(a, 136, 90));
        assertEquals(0, round(a, 311, 0));
        assertEquals(270, round(a, 310, 0));
        assertEquals(0, round(a, 320, 90));
    }

    /**
     * Rows 0, 8 to 14 and 40 to 47 hide the bar, and the rest show it. The taps cross each range's
     * edges and return to row 1, so both transitions are seen.
     */
    @Test
    public void intensityBarHidesForNoneAndBarlessGlitchRows() {
        CameraFilterActivity a = launchCamera().get();
        View bar = a.findViewById(R.id.intensity);
        int[] rows = {1, 0, 15, 8, 39, 14, 48, 40, 1, 47};
        for (int row : rows) {
            tapGlitch(a, row);
            boolean hidden = row == 0 || (row >= 8 && row <= 14) || (row >= 40 && row <= 47);
            assertEquals("row " + row, hidden ? View.GONE : View.VISIBLE, bar.getVisibility());
        }
    }

    /**
     * The 20 ms sleep lets real time pass. An offset that is exactly unchanged while paused, and
     * larger after unpausing, shows that the pause held the effect's clock.
     */
    @Test
    public void pausedEffectKeepsItsClock() throws InterruptedException {
        SmearFilter fx = new SmearFilter();
        RenderPipeline p = bitmapPipeline(fx);
        drawFrame(p);
        float before = offset(fx);
        fx.pauseState = 1;
        Thread.sleep(20);
        p.onDrawFrame(null);
        assertEquals(before, offset(fx), 0f);
        fx.pauseState = 0;
        p.onDrawFrame(null);
        assertTrue(offset(fx) > before);
    }

    @Test
    public void nightEffectStaysPastItsFadeInWhenItsClockWraps() {
        NightRender night = new NightRender();
        RenderPipeline p = bitmapPipeline(night);
        drawFrame(p);
        // Backdating startTime by 21 seconds pushes the offset to 20 or more. The next frame must
        // bring it back below 20 but not under 3.5.
        ReflectionHelpers.setField(night, "startTime", System.currentTimeMillis() - 21_000);
        p.onDrawFrame(null);
        assertTrue(offset(night) >= 20f);
        p.onDrawFrame(null);
        assertTrue(offset(night) >= 3.5f && offset(night) < 20f);
    }

    @Test
    public void anchorPointKeepsItsCoordinatesThroughSerialization() throws Exception {
        AnchorPoint point = new AnchorPoint();
        point.set(12.5f, -3f);
        point.anchorId = 7;
        // The point makes a round trip through Java serialization, and its id and coordinates must
        // come back exactly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(point);
        }
        AnchorPoint back = (AnchorPoint) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(7, back.anchorId);
        assertEquals(12.5f, back.x, 0f);
        assertEquals(-3f, back.y, 0f);
    }

    @Test
    public void pipelineChainsFiltersInOrderAndDropsRemovedOne() {
        EffectRender first = new SmearFilter(), second = new PlasmaFilter();
        RenderPipeline p = bitmapPipeline(first, second);
        // Adding a filter that is already in the pipeline leaves the list unchanged.
        p.addFilter(first);
        assertEquals(Arrays.asList(first, second), filtersOf(p));
        drawFrame(p);
        assertNotEquals(0, first.getOutputTextureId());
        // After a frame, the second filter reads the first one's output texture.
        assertEquals(first.getOutputTextureId(), inputOf(second));

        p.removeFilter(first);
        assertEquals(Collections.singletonList(second), filtersOf(p));
        p.onDrawFrame(null);
        // Once removed, the first filter reports output texture 0, and the second reads the
        // pipeline's input stage directly.
        assertEquals(0, first.getOutputTextureId());
        EffectRender input = ReflectionHelpers.getField(p, "input");
        assertEquals(input.getOutputTextureId(), inputOf(second));
        assertNotEquals(0, second.getOutputTextureId());
    }

    @Test
    public void lookupFilterLoadsItsLookupImageAsSecondTexture() {
        LookupFilter lookup = new LookupFilter(context, R.drawable.filter2);
        drawFrame(bitmapPipeline(lookup));
        int[] textureIds = ReflectionHelpers.getField(lookup, "textureIds");
        Bitmap[] bitmaps = ReflectionHelpers.getField(lookup, "bitmaps");
        assertNotEquals(0, textureIds[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, the resource keeps its pixel size, so sameAs can compare it with the
        // filter's loaded bitmap.
        options.inScaled = false;
        Bitmap expected = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter2, options);
        assertNotNull(bitmaps[0]);
        assertTrue(expected.sameAs(bitmaps[0]));
    }

    /**
     * The SurfaceFitView the builder attaches to is what hands back the built pipeline.
     */
    private RenderPipeline bitmapPipeline(EffectRender... effects) {
        RenderPipeline.Builder builder = PipelineFactory.fromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (EffectRender effect : effects) builder.addFilter(effect);
        return builder.into(new SurfaceFitView(context));
    }

    /**
     * Passes the argument under its declared type, so a lambda matches a method that takes the
     * interface.
     */
    private static <T> void call(Object target, String method, Class<T> type, T arg) {
        ReflectionHelpers.callInstanceMethod(target, method, ClassParameter.from(type, arg));
    }

    private static int round(CameraFilterActivity a, int orientation, int history) {
        return ReflectionHelpers.callInstanceMethod(a, "roundOrientation",
                ClassParameter.from(int.class, orientation), ClassParameter.from(int.class, history));
    }

    private static float offset(EffectRender fx) {
        return ReflectionHelpers.getField(fx, "offsetValue");
    }

    private static int inputOf(EffectRender fx) {
        return ReflectionHelpers.getField(fx, "inputTextureId");
    }
}
