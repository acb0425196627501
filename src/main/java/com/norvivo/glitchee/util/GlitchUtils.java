/*
 * Holds the shared lists of effect names and icons, plus two small helpers for activities: a
 * network check and a one-button dialog builder. The name and icon lists each have 55 entries in
 * matching order, so a caller can pair them by index. The preview icon list is a separate 58-entry
 * list. All three are built once and wrapped with Collections.unmodifiableList. Every getter hands
 * out the same shared instance, and add, set or remove on it throws UnsupportedOperationException.
 */
package com.norvivo.glitchee.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvivo.glitchee.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Names and icons of the effect lists, and small helpers shared by the activities. */
public final class GlitchUtils {

    /** Glitch effect names, in the order of glitchFxArray. */
    private static final List<String> FILTER_NAMES = Collections.unmodifiableList(Arrays.asList(
            "NONE",
            "CLONE",
            "HERMITE",
            "PINCH",
            "ELECTRIC GLOW",
            "SPOOKY",
            "HEART BEAT",
            "LIGHTNING",
            "NOSTALGIA",
            "TRIPLE FLASH",
            "FLASH",
            "DROSTE",
            "VENUE",
            "GLITCH BURR",
            "DAZZLING",
            "DYNAMIC",
            "DRUNK",
            "PSYCHEDELIC",
            "TRIANGLE",
            "PIXELIZE",
            "CHROMA 2",
            "CHROMA 1",
            "POLYGON",
            "WOBBLE",
            "BRICK",
            "VHS 2",
            "VHS 3",
            "SLICER",
            "BINARY",
            "ENDLESS 1",
            "ENDLESS 2",
            "SNOW",
            "NIGHT",
            "RIPPLE",
            "MAGIC BEAN",
            "HUE",
            "WATER DROPS",
            "FLOWING WATER",
            "SINE MOVE 1",
            "SINE MOVE 2",
            "MOVING MIRROR",
            "COLLAGE",
            "MIRROR 1",
            "MIRROR 2",
            "MIRROR 3",
            "MIRROR 4",
            "MIRROR 5",
            "HEART BLEND MIRROR",
            "FROST GLASS",
            "HYPNOTIC",
            "SW GLITCH",
            "SQUARE",
            "STRETCH",
            "TV CRT",
            "BEAM"));

    /** Glitch effect icons, same order as FILTER_NAMES. */
    private static final List<Integer> FILTER_ICONS = Collections.unmodifiableList(Arrays.asList(
            R.drawable.fx_none,
            R.drawable.fx_clone,
            R.drawable.fx_hermite,
            R.drawable.fx_pinch,
            R.drawable.fx_electric_glow,
            R.drawable.fx_spooky,
            R.drawable.fx_heart_beat,
            R.drawable.fx_lightning,
            R.drawable.fx_nostalgia,
            R.drawable.fx_triple_flash,
            R.drawable.fx_flash,
            R.drawable.fx_droste,
            R.drawable.fx_venue,
            R.drawable.fx_glitch_burr,
            R.drawable.fx_dazzling,
            R.drawable.fx_dynamic,
            R.drawable.fx_drunk,
            R.drawable.fx_psychedelic,
            R.drawable.fx_triangle,
            R.drawable.fx_pixelize,
            R.drawable.fx_chroma_2,
            R.drawable.fx_chroma_1,
            R.drawable.fx_polygon,
            R.drawable.fx_wobble,
            R.drawable.fx_brick,
            R.drawable.fx_vhs_2,
            R.drawable.fx_vhs_3,
            R.drawable.fx_slicer,
            R.drawable.fx_binary,
            R.drawable.fx_endless_1,
            R.drawable.fx_endless_2,
            R.drawable.fx_snow,
            R.drawable.fx_night,
            R.drawable.fx_ripple,
            R.drawable.fx_magic_bean,
            R.drawable.fx_hue,
            R.drawable.fx_water_drops,
            R.drawable.fx_flowing_water,
            R.drawable.fx_sine_move_1,
            R.drawable.fx_sine_move_2,
            R.drawable.fx_moving_mirror,
            R.drawable.fx_collage,
            R.drawable.fx_mirror_1,
            R.drawable.fx_mirror_2,
            R.drawable.fx_mirror_3,
            R.drawable.fx_mirror_4,
            R.drawable.fx_mirror_5,
            R.drawable.fx_heart_blend_mirror,
            R.drawable.fx_frost_glass,
            R.drawable.fx_hypnotic,
            R.drawable.fx_sw_glitch,
            R.drawable.fx_square,
            R.drawable.fx_stretch,
            R.drawable.fx_tv_crt,
            R.drawable.fx_beam));

    /**
     * Trippy filter icons, in the order of trippyFilterArray: "none", then the lookup drawable
     * each filter is built from.
     */
    private static final List<Integer> PREVIEW_ICONS = Collections.unmodifiableList(Arrays.asList(
            R.drawable.fx_none,
            R.drawable.cube_1,
            R.drawable.cube_2,
            R.drawable.cube_3,
            R.drawable.cube_4,
            R.drawable.effect_00026,
            R.drawable.effect_00025,
            R.drawable.effect_00024,
            R.drawable.effect_00023,
            R.drawable.cube_5,
            R.drawable.cube_6,
            R.drawable.cube_7,
            R.drawable.cube_8,
            R.drawable.cube_9,
            R.drawable.cube_10,
            R.drawable.cube_11,
            R.drawable.cube_12,
            R.drawable.cube_13,
            R.drawable.cube_14,
            R.drawable.cube_15,
            R.drawable.cube_16,
            R.drawable.filter45,
            R.drawable.filter44,
            R.drawable.filter43,
            R.drawable.filter42,
            R.drawable.filter41,
            R.drawable.filter40,
            R.drawable.filter39,
            R.drawable.filter38,
            R.drawable.filter37,
            R.drawable.filter36,
            R.drawable.filter35,
            R.drawable.filter34,
            R.drawable.filter33,
            R.drawable.filter32,
            R.drawable.filter31,
            R.drawable.filter30,
            R.drawable.filter29,
            R.drawable.filter28,
            R.drawable.filter27,
            R.drawable.filter26,
            R.drawable.filter25,
            R.drawable.filter24,
            R.drawable.filter23,
            R.drawable.filter22,
            R.drawable.filter21,
            R.drawable.filter20,
            R.drawable.filter19,
            R.drawable.filter18,
            R.drawable.filter17,
            R.drawable.filter16,
            R.drawable.filter15,
            R.drawable.filter14,
            R.drawable.filter7,
            R.drawable.filter6,
            R.drawable.filter3,
            R.drawable.filter2,
            R.drawable.filter8));

    /**
     * Private and empty, so the class is never instantiated; everything is reached through the
     * static methods.
     */
    private GlitchUtils() {
    }

    /**
     * Returns the shared name list, whose index i matches index i of getFilterIcons. Adding an
     * effect means inserting its name and its icon at the same position in both lists.
     */
    public static List<String> getFilterNames() {
        return FILTER_NAMES;
    }

    /**
     * Returns the shared icon list, one drawable id per name and in the same order.
     */
    public static List<Integer> getFilterIcons() {
        return FILTER_ICONS;
    }

    /**
     * Returns the shared preview icon list. Index 0 is fx_none, and the remaining 57 are lookup
     * drawables in trippy filter order, not in the order of the names.
     */
    public static List<Integer> getPreviewIcons() {
        return PREVIEW_ICONS;
    }

    /**
     * Reports whether there is an active network that is currently connected. It returns false
     * when the connectivity service is unavailable or when no network is active.
     */
    public static boolean isNetworkConnected(Context context) {
        // getSystemService can return null, which the next check turns into false instead of an
        // exception.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network; the &&
        // short-circuits before isConnected in that case.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds, but does not show, a dialog with one positive button that dismisses it; the caller
     * must call show(). Note that message comes before title in the parameter list.
     */
    public static AlertDialog createDialog(Context context, String message, String title, String button) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog when the single button is pressed; which is ignored
                        // since there is only one button.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
