package com.norvivo.glitchee;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start: does only the host's part of launching the app. Robolectric is the host here, so
 * this adds a back and a front camera, launches the launcher activity through create, start and
 * resume, and prints what the main screen shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Nothing idles the main looper here, so posted work may not have run before printing.
        CameraFilterActivity activity = Robolectric.buildActivity(CameraFilterActivity.class)
                .create().start().resume().visible().get();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        String[] names = {"render_view", "preview_image", "flash", "record", "glitch_fx", "filter_fx", "mic",
                "switch1", "switch_camera", "share", "hand_icon", "intensity", "purchase_layout", "rate_lay"};
        for (String name : names) {
            // Views are looked up by resource name. A name with no matching id finds no view and
            // fails on getVisibility.
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            System.out.println("  " + name + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the topmost decor child is checked for the tutorial.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        System.out.println("  tutorial: " + (top instanceof com.getkeepsafe.taptargetview.TapTargetView ? "shown" : "not shown"));
        printList("Glitch list", activity.findViewById(R.id.second_listview));
        printList("Trippy list", activity.findViewById(R.id.first_listview));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void printList(String title, View list) {
        List<CharSequence> names = new ArrayList<>();
        collectNames(list, names);
        // Prints at most the first five names. min keeps subList in range for shorter lists.
        System.out.println(title + ": " + names.size() + " entries, first: " + names.subList(0, Math.min(5, names.size())));
    }

    /** Collects the row name labels under a list view, in order. */
    private static void collectNames(View view, List<CharSequence> names) {
        // The search stops at a name label and does not search inside it.
        if (view.getId() == R.id.filter_name_tv) {
            names.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectNames(group.getChildAt(i), names);
        }
    }
}
