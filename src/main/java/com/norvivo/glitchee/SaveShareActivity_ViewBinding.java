/*
 * Connects SaveShareActivity's layout to its fields and sends clicks from seven views to its
 * onClick, then undoes this in unbind. The constructor looks up each required view in source and
 * fails if a view is missing or has the wrong type. The clickable views are held in fields only so
 * that unbind can clear their listeners. unbind may run only once: it clears target first, so a
 * second call throws.
 */
package com.norvivo.glitchee;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SaveShareActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; it doubles as the guard against unbinding twice.
     */
    private SaveShareActivity target;
    private View noAdsView;
    private View downloadView;
    private View doneView;
    private View facebookView;
    private View instagramView;
    private View snapchatView;
    private View moreView;

    @UiThread
    public SaveShareActivity_ViewBinding(final SaveShareActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description names the field in the error raised if the view is absent or has
        // the wrong class.
        target.capturePhoto = Utils.findRequiredViewAsType(source, R.id.capture_photo, "field 'capturePhoto'", ImageView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.capture_video, "field 'videoView'", VideoView.class);
        target.share_layout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'share_layout'", RelativeLayout.class);
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tvHeader'", TextView.class);
        // no_ads is both a field and a click target, so it is looked up once, cast for the field,
        // and given a listener.
        view = Utils.findRequiredView(source, R.id.no_ads, "field 'noAds' and method 'onClick'");
        target.noAds = Utils.castView(view, R.id.no_ads, "field 'noAds'", ImageView.class);
        noAdsView = view;
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        // Download, Done and the share buttons are click targets only, so no activity field is set
        // for them.
        view = Utils.findRequiredView(source, R.id.download, "method 'onClick'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_done, "method 'onClick'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.facebook, "method 'onClick'");
        facebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.instagram, "method 'onClick'");
        instagramView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.sanpchat, "method 'onClick'");
        snapchatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.more, "method 'onClick'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    /**
     * Nulls the activity's view fields and removes every click listener. After this, taps on these
     * views no longer reach onClick.
     */
    @Override
    @CallSuper
    public void unbind() {
        SaveShareActivity target = this.target;
        // Clearing target before anything else makes any repeated call fail here instead of
        // touching views that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.capturePhoto = null;
        target.videoView = null;
        target.share_layout = null;
        target.tvHeader = null;
        target.noAds = null;
        target.progressBar = null;

        noAdsView.setOnClickListener(null);
        noAdsView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        doneView.setOnClickListener(null);
        doneView = null;
        facebookView.setOnClickListener(null);
        facebookView = null;
        instagramView.setOnClickListener(null);
        instagramView = null;
        snapchatView.setOnClickListener(null);
        snapchatView = null;
        moreView.setOnClickListener(null);
        moreView = null;

    }
}
