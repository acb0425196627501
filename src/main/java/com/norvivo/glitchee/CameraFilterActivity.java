/*
 * Drives a single screen that shows live camera frames, an imported video or an imported photo
 * through a GL render pipeline with two stacked effect slots: one effect from the glitch list and
 * one colour lookup from the trippy list. openCamera, changeVideo and changePhoto each rebuild
 * mRenderPipeline around the current pair of effects, and the two horizontal list adapters swap
 * effects in and out of it. Glitch effects at index 22 and above stay locked without the purchase;
 * each one's remaining rewarded-ad count is kept as a JSON integer list in shared preferences.
 * ReadData reads that list, onRewarded lowers a count, and LockDataAgain resets it to 2 after
 * every capture. Effects 5 to 14 need the rating flag instead. The lifecycle methods release and
 * reopen the camera, and pause and restart the video player.
 */
package com.norvivo.glitchee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.glitchee.Library.PipelineFactory;
import com.norvivo.glitchee.Library.environment.SurfaceFitView;
import com.norvivo.glitchee.Library.environment.scale.ScaleMode;
import com.norvivo.glitchee.Library.filter.EffectRender;
import com.norvivo.glitchee.Library.filter.RenderPipeline;
import com.norvivo.glitchee.Library.filter.capture.FrameCapture;
import com.norvivo.glitchee.Library.player.PlayerControl;
import com.norvivo.glitchee.billing.PurchaseHelper;
import com.norvivo.glitchee.billing.PurchaseListener;
import com.norvivo.glitchee.billing.PurchaseManager;
import com.norvivo.glitchee.shader.BeamFilter;
import com.norvivo.glitchee.shader.BezierWarpFilter;
import com.norvivo.glitchee.shader.BinaryRender;
import com.norvivo.glitchee.shader.BlobNoiseFilter;
import com.norvivo.glitchee.shader.ChessSpiralFilter;
import com.norvivo.glitchee.shader.ChromaShiftRender;
import com.norvivo.glitchee.shader.ChromaticFilter;
import com.norvivo.glitchee.shader.ColorBlindFilter;
import com.norvivo.glitchee.shader.DigitalGlitchFilter;
import com.norvivo.glitchee.shader.DoubleMirrorFilter;
import com.norvivo.glitchee.shader.DrosteFilter;
import com.norvivo.glitchee.shader.DrunkRender;
import com.norvivo.glitchee.shader.GammaDitherFilter;
import com.norvivo.glitchee.shader.GhostFilter;
import com.norvivo.glitchee.shader.HalftoneFilter;
import com.norvivo.glitchee.shader.HeartBeatRender;
import com.norvivo.glitchee.shader.HeatWaveFilter;
import com.norvivo.glitchee.shader.HermiteGridFilter;
import com.norvivo.glitchee.shader.HorizontalWaveFilter;
import com.norvivo.glitchee.shader.HueRotateFilter;
import com.norvivo.glitchee.shader.InvertBlinkFilter;
import com.norvivo.glitchee.shader.LookupFilter;
import com.norvivo.glitchee.shader.LuminanceFlickerFilter;
import com.norvivo.glitchee.shader.MirrorRender;
import com.norvivo.glitchee.shader.MirrorShiftFilter;
import com.norvivo.glitchee.shader.MovingMirrorRender;
import com.norvivo.glitchee.shader.NightRender;
import com.norvivo.glitchee.shader.NoFilterRender;
import com.norvivo.glitchee.shader.NostalgiaRender;
import com.norvivo.glitchee.shader.OverlayFadeFilter;
import com.norvivo.glitchee.shader.PinchRender;
import com.norvivo.glitchee.shader.PixelizeRender;
import com.norvivo.glitchee.shader.PlasmaFilter;
import com.norvivo.glitchee.shader.PolygonRender;
import com.norvivo.glitchee.shader.RainbowPlasmaFilter;
import com.norvivo.glitchee.shader.RandomJitterFilter;
import com.norvivo.glitchee.shader.RandomJitterFilter2;
import com.norvivo.glitchee.shader.RippleFilter;
import com.norvivo.glitchee.shader.RippleFilter2;
import com.norvivo.glitchee.shader.RippleFilter3;
import com.norvivo.glitchee.shader.ScanLineFilter;
import com.norvivo.glitchee.shader.SinMovRender;
import com.norvivo.glitchee.shader.SineWobbleFilter;
import com.norvivo.glitchee.shader.SlicerRender;
import com.norvivo.glitchee.shader.SmearFilter;
import com.norvivo.glitchee.shader.SpiralDeformFilter;
import com.norvivo.glitchee.shader.SpiralTileFilter;
import com.norvivo.glitchee.shader.StaticNoiseFilter;
import com.norvivo.glitchee.shader.StripeWaveFilter;
import com.norvivo.glitchee.shader.SwGlitchRender;
import com.norvivo.glitchee.shader.TriangleRender;
import com.norvivo.glitchee.shader.WaterNoiseFilter;
import com.norvivo.glitchee.util.GlitchUtils;
import com.norvivo.glitchee.util.HorizontalListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides being the screen, the activity is the rewarded-video listener registered in onCreate and
 * the purchase listener, so unlocking effects through ads or a purchase is handled by callbacks on
 * the activity itself.
 */
public class CameraFilterActivity extends BaseActivity implements RewardedVideoAdListener, PurchaseListener {

    private static final String LOG_TAG = "iabv3";
    /**
     * Extra degrees past the 45 degree midpoint that a device must turn before roundOrientation
     * reports a new quarter turn, so the reported value does not flicker near a boundary.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;
    /**
     * Request code passed to the media picker; onActivityResult handles the picked file only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOOSE = 1;
    private SurfaceFitView mRenderView;
    private RenderPipeline mRenderPipeline;
    /**
     * Effect in the glitch slot (set by GlitchFxAdapter clicks), while mCurrentRender2 holds the
     * trippy slot. Every pipeline rebuild adds both, so a selection survives switching between
     * camera, video and photo.
     */
    private EffectRender mCurrentRender1;
    private EffectRender mCurrentRender2;
    private HorizontalListView horizontalListView1;
    private HorizontalListView horizontalListView2;
    private ImageView mRecordButton;
    private SeekBar seekBar;
    /**
     * Adapter for the trippy lookup list, shown in horizontalListView1; filterAdapter2 feeds the
     * glitch list in horizontalListView2.
     */
    private TrippyFilterAdapter filterAdapter1;
    private GlitchFxAdapter filterAdapter2;
    private Chronometer chronometer;
    private RelativeLayout timerLay;
    /**
     * previewGalleryImg and mPreviewImage are both bound to the same preview_image view. It opens
     * the gallery in camera mode and works as a delete/back button while imported media is shown.
     */
    private ImageView glitchIcon, cameraSwitch, videoIcon, cameraIcon, previewGalleryImg, switchCam, shareIcon, handIcon;
    private ImageView flash, filterIcon, mPreviewImage, mic, purchaseCurrent, purchaseEverything, purchaseFree;
    private RelativeLayout parentLay, purchaseLayout;
    private TextView adsCount, swipeHand;
    private LinearLayout rateLay;
    /**
     * noFilter1 is position 0 of the trippy list and noFilter2 is position 0 of the glitch list,
     * so each list has its own pass-through entry, and each slot can hold one without the other.
     */
    private EffectRender noFilter1, noFilter2;
    /**
     * Colour lookup filters, each built in setArrayData from a drawable resource and appended to
     * trippyFilterArray after the twenty analog lookups.
     */
    private LookupFilter mLookup1, mLookup2, mLookup3, mLookup4, mLookup5, mLookup6, mLookup7, mLookup8, mLookup9, mLookup10, mLookup11,
            mLookup12, mLookup13, mLookup14, mLookup15, mLookup16, mLookup17, mLookup18, mLookup19, mLookup20, mLookup21, mLookup22,
            mLookup23, mLookup24, mLookup25, mLookup26, mLookup27, mLookup28, mLookup29, mLookup30, mLookup31, mLookup32, mLookup33, mLookup34, mLookup35,
            mLookup36, mLookup37, mLookup38, mLookup39, mLookup40, mLookup41, mLookup42, mLookup43, mLookup44, mLookup45;
    /**
     * Lookup filters that fill trippy positions 1 to 20, which TrippyFilterAdapter labels "Analog
     * 1" to "Analog 20".
     */
    private EffectRender analogFilter1, analogFilter2, analogFilter3, analogFilter4, analogFilter5, analogFilter6, analogFilter7, analogFilter8, analogFilter9, analogFilter10
            , analogFilter11, analogFilter12, analogFilter13, analogFilter14, analogFilter15, analogFilter16, analogFilter17, analogFilter18, analogFilter19, analogFilter20;
    /**
     * Glitch effect instances. The field names do not match the classes assigned in setArrayData,
     * so an effect's list position, not its field name, decides its locking and slider rules.
     */
    private EffectRender flashRender, drosteRender, dazzlingRender, dynamicRender, venueRender, drunkRender2, psychedlicRender, chromaRender1, chromaRender2
            , noAnalogFilter, nostalgiaRender, glitchPixelRender, brickRender, polygonRender, rippleRender, slicerRender, snowRender, vhsRender2, vhsRender3, binaryRender, triangleRender
            , magicBeanRender, endlessRender1, endlessRender2, hueRender, cloneRender, tripleFlashRender, hermiteRender, heartBlendMirrorRender, frostGlassRender
            , waterDropsRender, flowingWaterRender, nightRender, hypnoticRender, mirror1, mirror2, mirror3, mirror4, mirror5, sinMov1, sinMov2, glitchBurr, mWobbleRender
            , swGlitchRender, electGlowRender, movingMirror, spookyRender, heartBeatRender, driftingFireRender
            , pixelizeRender, strechRender, squareRender, collageRender, lighteningRender, tvCrtRender, beamRender, pinchRender;
    /**
     * Glitch effects in display order; index 0 is the pass-through. Indices 22 and up are premium,
     * and adsArray holds one entry per premium index, with entry i belonging to effect i + 22.
     */
    private ArrayList<EffectRender> glitchFxArray = new ArrayList<>();
    /**
     * Trippy lookups in display order, with index 0 as the pass-through; no entry is locked.
     */
    private ArrayList<EffectRender> trippyFilterArray = new ArrayList<>();
    /**
     * Camera id passed to Camera.open. switchCamera cycles it through 0 .. getNumberOfCameras()-1,
     * and the flash button is hidden while it equals the front-facing constant.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Open camera, or null after releaseCamera; onResume reopens the camera only when this is null
     * in camera mode.
     */
    private Camera mCamera;
    /**
     * -1 in trippyIndex and glitchIndex means no filter from that list has been added to the
     * pipeline yet.
     */
    private int trippyIndex = -1, glitchIndex = -1, counter3;
    /**
     * Player handed over by the video pipeline's prepared and completion callbacks; it stays null
     * until the first video is prepared, so every use checks for null.
     */
    private PlayerControl mediaPlayer;
    private Uri uri;
    /**
     * Device orientation rounded to 0, 90, 180 or 270 by CameraOrientationListener through
     * roundOrientation.
     */
    private int mOrientation;
    /**
     * Ten-second timer started when the rate layout is tapped; onFinish sets isRated, and onResume
     * cancels the timer if the user returns before it finishes.
     */
    private CountDownTimer countDownTimer;
    private CameraOrientationListener mOrientationEventListener;
    /**
     * isVideoCam true makes the record button start or stop a video; false makes it save a single
     * frame as a photo.
     */
    private Boolean isTorchOn = false, isAudio = true, isVideoCam = true;
    /**
     * Which effect list is open: 0 none, 1 glitch list, 2 trippy list. It picks which slot a
     * touch-driven slider value goes to and whether the watch-ads option appears on the paywall.
     */
    private int filtertype = 0;
    /**
     * isCamera, isPhoto and isVideo name the current source. openCamera, changePhoto and
     * changeVideo each set one of them true and the other two false.
     */
    private boolean isCamera = true;
    /**
     * When isTouchFilter is true, touches on the screen send normalised coordinates to the glitch
     * effect instead of moving the intensity slider.
     */
    private boolean isPhoto, isTouchFilter;
    private boolean isVideo;
    private boolean isRated;
    /**
     * Preference file shared by every flag in the screen: the three first-run markers, rating_us
     * and the adsArray JSON list.
     */
    private SharedPreferences lockedSharedPref;
    private SharedPreferences.Editor lockedSharedPrefEditor;
    /**
     * Folder that receives every saved photo and video; onCreate creates it before anything is
     * written.
     */
    private String outputPath = Environment.getExternalStorageDirectory() + File.separator + "Glitchee Cam";
    /**
     * Cached first-run markers: first_time gates the tutorial, first_time_2 gates the swipe hint
     * and first_time_3 gates seeding adsArray. checkRating mirrors rating_us.
     */
    private int getFirstTime = 0, getFirstTime2 = 0, getFirstTime3 = 0, checkRating;
    /**
     * In-memory copy of the stored ad counts, reloaded through ReadData before each change and
     * written back as JSON.
     */
    private ArrayList<Integer> adsCountArray;
    /**
     * Index of the last glitch effect tapped; adsArray is indexed with globalFxPos - 22, so the
     * value only matters for premium effects.
     */
    private int globalFxPos;
    /**
     * Ads the user agreed to watch in showAdsDialog (1 or 2); onRewarded uses it to move the
     * current effect's count from 2 to 1, or from 1 to 0 to unlock it.
     */
    private int adCount;
    private boolean showAd, isAdsVisible;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Imported photo, already downsampled and turned upright from EXIF; rotateBitmap replaces it
     * with a rotated copy.
     */
    private Bitmap mBitmap;
    /**
     * Path of the recording in progress, kept so stopRecording can hand the finished file to the
     * media scanner.
     */
    private String videoPath;
    /**
     * Hand mode flag toggled by handIcon (0 off, 1 on). While on, touching the screen sets
     * pauseState 0 on both slots and lifting the finger sets it to 1.
     */
    private int handActive;
    /**
     * Display width and height read once in onCreate; they turn touch positions into 0..1 values
     * and into slider steps.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Shows the paywall for the selected premium effect. The single-effect purchase button is
     * always hidden, and the watch-ads row appears only while the glitch list is open. Both click
     * listeners are reassigned on every call, replacing those set earlier.
     */
    private void ShowPaymentDailog() {
        purchaseLayout.setVisibility(View.VISIBLE);
        purchaseCurrent.setVisibility(View.GONE);

        if (filtertype == 1) {
            adsCount.setVisibility(View.VISIBLE);
            purchaseFree.setVisibility(View.VISIBLE);
        } else {
            adsCount.setVisibility(View.GONE);
            purchaseFree.setVisibility(View.GONE);
        }

        purchaseFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rewarded ads need a connection, so the count is not read at all when offline.
                if (GlitchUtils.isNetworkConnected(CameraFilterActivity.this)) {

                    if (!PurchaseHelper.getInstance(CameraFilterActivity.this).isPurchased(1)) {
                        ArrayList<Integer> adsStore = ReadData();
                        // The stored count for the selected effect decides how many ads the dialog
                        // asks for. For globalFxPos 25, entry 3 is read; a count of 0 opens no
                        // dialog because the effect is already unlocked.
                        if (adsStore.get(globalFxPos - 22) == 2) {
                            showAdsDialog(2);
                        } else if (adsStore.get(globalFxPos - 22) == 1) {
                            showAdsDialog(1);
                        }
                    }

                } else

                    Toast.makeText(CameraFilterActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });


        purchaseEverything.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The purchase flow starts only when the all-effects purchase is not yet owned,
                // and only while online; otherwise the user gets a warning dialog or an "Already
                // Purchased" toast.
                if (!PurchaseHelper.getInstance(CameraFilterActivity.this).isPurchased(1))
                {


                    if (GlitchUtils.isNetworkConnected(CameraFilterActivity.this))

                        PurchaseManager.getInstance().getBillingProcessor().purchase(CameraFilterActivity.this, "com.zlogic.purchase.glitchee_glitch");

                    else

                        GlitchUtils.createDialog(CameraFilterActivity.this, "Oops! seems like the internet connection is down, please try again later", "Warning", "Ok").show();

                }
                else {

                    Toast.makeText(CameraFilterActivity.this, "Already Purchased", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Switches to the imported photo in mBitmap, which must be set first. FIT_CENTER shows the
     * whole image, and the flash button turns into a rotate button.
     */
    private void changePhoto() {
        mRenderView.setScaleType(ScaleMode.FIT_CENTER);

        isCamera = false;
        isPhoto = true;
        isVideo = false;

        switchCam.setVisibility(View.INVISIBLE);
        switchCam.setEnabled(false);

        mRenderView.setVisibility(View.VISIBLE);
        flash.setVisibility(View.VISIBLE);
        flash.setImageResource(R.drawable.rotate_media);
        previewGalleryImg.setImageResource(R.drawable.delete);
        // A new pipeline is built from the bitmap with both current effects; the recording path
        // given here is replaced by startRecording before any capture.
        mRenderPipeline = PipelineFactory.fromBitmap(mBitmap).addFilter(mCurrentRender1).addFilter(mCurrentRender2).configureRecording(getPath(1), true, isAudio)
                .into(mRenderView);
    }

    /**
     * Switches to an imported video at file, showing it uncropped through a new pipeline with the
     * current two effects.
     */
    private void changeVideo(Uri file) {
        mRenderView.setScaleType(ScaleMode.FIT_CENTER);
        uri = file;
        isCamera = false;
        isPhoto = false;
        isVideo = true;
        switchCam.setVisibility(View.INVISIBLE);
        switchCam.setEnabled(false);
        mRenderView.setVisibility(View.VISIBLE);
        flash.setVisibility(View.VISIBLE);
        flash.setImageResource(R.drawable.rotate_media);
        previewGalleryImg.setImageResource(R.drawable.delete);
        // Looping is off in the pipeline, but the completion callback calls start again, so
        // playback restarts every time it ends. Both callbacks keep mediaPlayer current so
        // lifecycle methods can pause, start or release it.
        mRenderPipeline = PipelineFactory.fromVideo(file).setLooping(false).addFilter(mCurrentRender1).addFilter(mCurrentRender2)
                .configureRecording(getPath(1), true, isAudio)
                .setPreparedCallback(new PlayerControl.PreparedListener() {
                    @Override
                    public void onPrepared(PlayerControl mp) {
                        Log.e("VideoFilterActivity", "onPrepared");
                        mediaPlayer = mp;
                    }
                })
                .setCompletionCallback(new PlayerControl.CompletionListener() {
                    @Override
                    public void onCompletion(PlayerControl mp) {
                        Log.e("VideoFilterActivity", "onCompletion");
                        mediaPlayer = mp;
                        mp.start();
                    }
                }).into(mRenderView);
    }

    /**
     * Turns the torch off and the icon white. It needs an open mCamera, so the callers wrap it in
     * try blocks.
     */
    private void flashOff() {
        flash.setImageResource(R.drawable.flash_off);
        flash.setColorFilter(getResources().getColor(R.color.white));
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(p);
    }

    /**
     * Sets FLASH_MODE_TORCH so the light stays on continuously during preview and recording, and
     * colours the icon orange.
     */
    private void flashOn() {
        flash.setImageResource(R.drawable.flash_on);
        flash.setColorFilter(getResources().getColor(R.color.orange));
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(p);
    }

    // type 1 builds a video path, type 2 a photo path
    private String getPath(int type) {
        // The name uses a year-month-day_hour-minute-second timestamp, so two calls in the same
        // second produce the same name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == 1) {
            return outputPath + "/Vid_" + fileName + ".mp4";
        } else if (type == 2) {
            return outputPath + "/IMG_" + fileName + ".jpg";
        }
        // Any type other than 1 or 2 gives an empty path.
        return "";
    }

    /**
     * Requests the next rewarded video using the ad unit id from string resources. It is called at
     * startup, after an ad closes and after a failed load, so an ad is usually ready when
     * showAdsDialog asks.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_id_video_1),
                new AdRequest.Builder().build());
    }

    /**
     * Returns to the live camera: resets the mode flags, cropping scale and torch state, opens
     * cameraId and builds the camera pipeline with both current effects. If Camera.open or
     * parameter setup throws, the error is only logged and mRenderPipeline keeps its previous
     * value.
     */
    private void openCamera(int cameraId) {
        mRenderView.setScaleType(ScaleMode.CENTER_CROP);
        isCamera = true;
        isPhoto = false;
        isVideo = false;

        switchCam.setVisibility(View.VISIBLE);
        switchCam.setEnabled(true);

        mRenderView.setVisibility(View.VISIBLE);
        flash.setImageResource(R.drawable.flash_off);
        flash.setColorFilter(getResources().getColor(R.color.white));
        isTorchOn = false;
        previewGalleryImg.setImageResource(R.drawable.gallery);
        try {

            // setCameraParameters must run before the pipeline reads the preview size, because it
            // fixes orientation and flash mode first.
            mCamera = Camera.open(cameraId);
            setCameraParameters();
            mRenderPipeline = PipelineFactory.fromCamera(mCamera, mCamera.getParameters().getPreviewSize())
                    .addFilter(mCurrentRender1).addFilter(mCurrentRender2).configureRecording(getPath(1),
                            true, isAudio).into(mRenderView);
            // Flash is hidden for the front camera, matching the check in switchCamera.
            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                flash.setVisibility(View.GONE);
            else
                flash.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls harmless; clearing mCamera is what tells onResume to
     * reopen the camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns a rotated, filtered copy of src and leaves src untouched; the EXIF handling in
     * onActivityResult uses it.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
    }

    /**
     * Turns the imported photo a quarter turn counter-clockwise per tap, so four taps restore it.
     * The pipeline is rebuilt because the old one still holds the previous bitmap.
     */
    private void rotateBitmap() {
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight(), matrix, true);
            mRenderPipeline = PipelineFactory.fromBitmap(mBitmap).addFilter(mCurrentRender1).addFilter(mCurrentRender2).configureRecording(getPath(1),
                    true, isAudio).into(mRenderView);
        }
    }

    /**
     * Snaps a raw angle to a quarter turn with hysteresis. From an unknown history it rounds at
     * once. Otherwise it changes only when the circular distance is at least 50 degrees: with
     * history 0, a reading of 48 stays 0, while 52 gives (52+45)/90*90 = 90. Wrap-around counts as
     * near: history 0 and reading 350 gives distance 10, so the value stays 0. A reading of 300
     * gives distance 60 and rounds to 270.
     */
    private int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Writes bitmap as a full-quality JPEG with a new photo name, then asks the media scanner to
     * index it so it shows in the gallery. The success dialog is reached only after the write, and
     * both streams are closed in finally whatever happens.
     */
    private void saveBitmap(Bitmap bitmap) {


        FileOutputStream outStream = null;
        ByteArrayOutputStream outputStream = null;
        String path = getPath(2);
        try {

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new ByteArrayOutputStream();
            // The JPEG is encoded into memory first and then written to the file in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outStream = new FileOutputStream(file);
            outStream.write(outputStream.toByteArray());
            MediaScannerConnection.scanFile(CameraFilterActivity.this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned1 " + path + ":");
                        }
                    });
            GlitchUtils.createDialog(this, "Photo saved in " + "Glitchee Cam Folder in gallery", "", "OK").show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies orientation and flash defaults to the open mCamera before the pipeline starts. The
     * checks read the current configuration and mCurrentCameraId, so both must be up to date when
     * it runs.
     */
    private void setCameraParameters() {

        Camera.Parameters parameters = mCamera.getParameters();
        // set the orientation
        // set the camera rotation according to Camera Info
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCurrentCameraId, info);
            parameters.set("orientation", "portrait");
            int rotation;
            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                parameters.set("rotation", 270);

                // Front cameras are mirrored, so the display rotation is measured the other way: a
                // front sensor mounted at 270 gives 360 - 270 = 90. A back sensor at 90 uses 90
                // directly.
                rotation = 360 - info.orientation;
            } else {
                parameters.set("rotation", 90);
                rotation = info.orientation;
            }

            mCamera.setDisplayOrientation(rotation);
        } else {
            parameters.set("orientation", "landscape");

            mCamera.setDisplayOrientation(0);
        }

        // set the flash
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            // Flash starts off on every open, which matches openCamera resetting isTorchOn and the
            // icon.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            Log.e("Error", "no flash in device");
        }
        mCamera.setParameters(parameters); // set the parameters to the camera.
    }

    /**
     * Starts recording to a fresh video path. Source, mode, mic, gallery and share controls are
     * hidden so none of them can change the pipeline while it records.
     */
    private void startRecording() {
        videoPath = getPath(1);
        mRenderPipeline.setOutputPath(videoPath);
        timerLay.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        mRenderPipeline.startRecording();
        chronometer.start();

        cameraSwitch.setVisibility(View.GONE);
        videoIcon.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.GONE);
        previewGalleryImg.setVisibility(View.INVISIBLE);
        previewGalleryImg.setEnabled(false);
        mic.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);

    }

    /**
     * Ends recording and restores the controls hidden by startRecording. LockDataAgain relocks a
     * premium effect once a capture has used its unlock, and the media scanner is pointed at
     * videoPath so the clip shows in the gallery.
     */
    private void stopRecording() {
        chronometer.stop();
        mRecordButton.setImageResource(R.drawable.start_record);
        mRenderPipeline.stopRecording();

        cameraSwitch.setVisibility(View.VISIBLE);
        videoIcon.setVisibility(View.VISIBLE);
        cameraIcon.setVisibility(View.VISIBLE);
        previewGalleryImg.setVisibility(View.VISIBLE);
        previewGalleryImg.setEnabled(true);
        mic.setVisibility(View.VISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
        timerLay.setVisibility(View.GONE);

        LockDataAgain();
        MediaScannerConnection.scanFile(CameraFilterActivity.this, new String[]{videoPath},
            null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned2 " + path + ":");
                }
            });

        GlitchUtils.createDialog(this, "Video saved in " + "Glitchee Cam Folder in gallery", "", "OK").show();

    }

    private void switchCamera() {
        // The modulo wraps past the last camera: with two cameras the id goes 0, 1, 0. The old
        // camera must be released before the next one can be opened.
        mCurrentCameraId = (mCurrentCameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        openCamera(mCurrentCameraId);

        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            flash.setVisibility(View.GONE);

        else
            flash.setVisibility(View.VISIBLE);

    }

    /**
     * From an imported video or photo, Back returns to the live camera and releases the player.
     * From the camera it closes every activity of the task and ends the process.
     */
    @Override
    public void onBackPressed() {


        if (isVideo || isPhoto) {
            releaseCamera();
            mOrientationEventListener.enable();
            openCamera(mCurrentCameraId);
            try {
                if (mediaPlayer != null)
                    mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finishAffinity();
            System.exit(0);
        }

    }


    /**
     * Order matters: preferences are loaded before the views that read them, setArrayData fills
     * both effect lists before the adapters count them and before StoreDataFirstTime sizes
     * adsArray. The camera is not opened here; onResume does it, because isCamera starts true and
     * mCamera null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2_filter);

        PurchaseManager.getInstance().initialize(this);

        // The default display size is read once and used for every touch-to-value conversion, so a
        // later size change does not update it.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // The editor is kept for the activity's whole life and every write is committed at once.
        lockedSharedPref = getSharedPreferences("zlogic_glitchee_MyPrefsFile_1", MODE_PRIVATE);
        lockedSharedPrefEditor = lockedSharedPref.edit();
        getFirstTime = lockedSharedPref.getInt("first_time", 0);
        getFirstTime2 = lockedSharedPref.getInt("first_time_2", 0);
        getFirstTime3 = lockedSharedPref.getInt("first_time_3", 0);
        checkRating = lockedSharedPref.getInt("rating_us", 0);

        mRenderView = findViewById(R.id.render_view);
        horizontalListView1 = findViewById(R.id.first_listview);
        horizontalListView2 = findViewById(R.id.second_listview);
        mPreviewImage = $(R.id.preview_image);
        mRecordButton = $(R.id.record);
        seekBar = $(R.id.intensity);
        chronometer = $(R.id.timer);
        timerLay = $(R.id.timer_lay);
        flash = $(R.id.flash);
        mic = $(R.id.mic);
        parentLay = $(R.id.parent_lay);
        glitchIcon = $(R.id.glitch_fx);
        filterIcon = $(R.id.filter_fx);
        cameraSwitch = $(R.id.switch1);
        videoIcon = $(R.id.recordBtn);
        cameraIcon = $(R.id.cameraBtn);
        previewGalleryImg = $(R.id.preview_image);
        switchCam = $(R.id.switch_camera);
        shareIcon = $(R.id.share);
        purchaseLayout = $(R.id.purchase_layout);
        purchaseCurrent = $(R.id.purchase_current);
        purchaseEverything = $(R.id.purchase_everything);
        purchaseFree = $(R.id.purchase_free);
        adsCount = $(R.id.ads_count);
        swipeHand = $(R.id.hand_tutorial);
        handIcon = $(R.id.hand_icon);
        rateLay = $(R.id.rate_lay);
        // Continuous rendering keeps animated effects moving even when no new camera or video
        // frame arrives.
        mRenderView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // The listener is created disabled; openCamera paths and onResume enable it, and onPause
        // and media import disable it.
        mOrientationEventListener = new CameraOrientationListener(this);
        // Makes sure the output folder exists before any capture writes into it.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Glitchee Cam");
        file.mkdirs();
        setArrayData();
        // Read once and captured by the flash click listener, which shows an error dialog instead
        // of touching the camera when no flash exists.
        final boolean deviceHasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        filterAdapter1 = new TrippyFilterAdapter(this);
        horizontalListView1.setAdapter(filterAdapter1);

        filterAdapter2 = new GlitchFxAdapter(this);
        horizontalListView2.setAdapter(filterAdapter2);


        glitchIcon.setColorFilter(getResources().getColor(R.color.white));
        filterIcon.setColorFilter(getResources().getColor(R.color.white));

        horizontalListView2.setVisibility(View.GONE);
        horizontalListView1.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        // The slider starts hidden at the midpoint; each list click sets its own starting value.
        seekBar.setProgress(50);

        switchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $(R.id.switch_camera).startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));

                switchCamera();
            }
        });

        // Every touch on the main area is handled here, in one of two modes. With isTouchFilter
        // set it feeds touch coordinates to the glitch effect. Otherwise the horizontal position
        // sets the intensity slider and, through it, the slider value of the slot whose list is
        // open.
        parentLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // In hand mode a press resumes both effects and falls through to record its
                // position, a release freezes them, and other actions are ignored. Without hand
                // mode only the initial press records a position.
                if (isTouchFilter) {
                    if (handActive == 1) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mCurrentRender1.pauseState = 0;
                                mCurrentRender2.pauseState = 0;
                                break;
                            case MotionEvent.ACTION_UP:
                                mCurrentRender1.pauseState = 1;
                                mCurrentRender2.pauseState = 1;
                                return true;
                            default:
                                return true;
                        }
                    } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return true;
                    }

                    // Coordinates are normalised by the screen size: a tap at x 540 on a
                    // 1080-pixel-wide screen gives touchX 0.5.
                    mCurrentRender1.touchX = x / ((float) screenWidth);
                    mCurrentRender1.touchY = y / ((float) screenHeight);

                    // viewHeight and viewWidth are static on EffectRender (the adapter assigns
                    // them through the class), so these writes reach every effect.
                    mCurrentRender1.viewHeight = screenHeight;
                    mCurrentRender1.viewWidth = screenWidth;


                } else {
                    // The width is split into 100 steps. On a 1080-pixel screen xTile is 10, so a
                    // touch at x 537 gives progress 53 and a slider value of 0.53. Progress past
                    // the maximum is clamped by SeekBar to 100.
                    int xTile = screenWidth / 100;
                    seekBar.setMax(100);

                    seekBar.setProgress(x / xTile);

                    // filtertype 2 means the trippy list is open, so its slot (mCurrentRender2)
                    // gets the value; filtertype 1 sends it to the glitch slot.
                    if (filtertype == 2) {
                        if (mCurrentRender2 != null)
                            mCurrentRender2.setSliderValue((float) (seekBar.getProgress() * 0.01));
                    } else if (filtertype == 1) {
                        if (mCurrentRender1 != null)
                            mCurrentRender1.setSliderValue((float) (seekBar.getProgress() * 0.01));
                    }
                    // Hand mode also works in slider mode, where holding a finger down keeps the
                    // effects running and lifting it freezes them.
                    if (handActive == 1) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mCurrentRender1.pauseState = 0;
                                mCurrentRender2.pauseState = 0;
                                break;
                            case MotionEvent.ACTION_UP:
                                mCurrentRender1.pauseState = 1;
                                mCurrentRender2.pauseState = 1;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                    }

                }

                // Returning true for every event keeps the later move and up events of a gesture
                // coming to this listener.
                return true;
            }
        });
        // Toggles the glitch list. Opening it closes the trippy list and sets filtertype 1;
        // tapping again sets 0 and hides it.
        glitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                glitchIcon.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));

                if (filtertype == 1) {
                    filtertype = 0;
                    horizontalListView2.setVisibility(View.GONE);
                    glitchIcon.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    filtertype = 1;
                    glitchIcon.setColorFilter(getResources().getColor(R.color.orange));
                    filterIcon.setColorFilter(getResources().getColor(R.color.white));
                    horizontalListView2.setVisibility(View.VISIBLE);
                    horizontalListView1.setVisibility(View.GONE);
                }

            }
        });

        // Mirror of the glitch toggle for the trippy list, using filtertype 2; the two lists are
        // never shown at the same time.
        filterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                filterIcon.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));

                if (filtertype == 2) {
                    filtertype = 0;
                    horizontalListView1.setVisibility(View.GONE);
                    filterIcon.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    filtertype = 2;
                    glitchIcon.setColorFilter(getResources().getColor(R.color.white));
                    filterIcon.setColorFilter(getResources().getColor(R.color.orange));
                    horizontalListView2.setVisibility(View.GONE);
                    horizontalListView1.setVisibility(View.VISIBLE);
                }


            }
        });

        // In video mode the button starts or stops recording based on the pipeline's own recording
        // state, so the icon and the pipeline stay in step. In photo mode it captures the current
        // processed frame.
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordButton.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));
                if (isVideoCam) {
                    if (mRenderPipeline.isRecording()) {
                        stopRecording();
                    } else {
                        mRecordButton.setImageResource(R.drawable.stop_record);
                        startRecording();
                    }
                } else {
                    mRenderPipeline.captureBitmap(new FrameCapture.BitmapCallback() {
                        @Override
                        public void onBitmapCaptured(final Bitmap bitmap) {
                            // The capture result is moved to the UI thread before saving, since
                            // saveBitmap shows a dialog and LockDataAgain changes views.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    saveBitmap(bitmap);
                                    LockDataAgain();
                                }
                            });
                        }
                    }, true);
                }


            }

        });

        // Toggles sound for the current pipeline. isAudio is also passed to configureRecording on
        // every rebuild, so the choice carries over when the source changes.
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mic.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));
                if (isAudio) {
                    isAudio = false;
                    mic.setImageResource(R.drawable.mute_microphone);
                    mRenderPipeline.setAudioEnabled(false);
                    mic.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    isAudio = true;
                    mic.setImageResource(R.drawable.voice);
                    mRenderPipeline.setAudioEnabled(true);
                    mic.setColorFilter(getResources().getColor(R.color.orange));
                }

            }
        });
        // The button has three roles by mode: torch toggle for the camera, quarter-turn view
        // rotation for video, and bitmap rotation for a photo.
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flash.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));
                if (isCamera) {
                    if (deviceHasFlash) {

                        try {

                            if (isTorchOn) {
                                isTorchOn = false;
                                flashOff();

                            } else {
                                isTorchOn = true;
                                flashOn();

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(CameraFilterActivity.this).create();
                        alertDialog.setTitle("Error !!");
                        alertDialog.setMessage("Your device doesn't support flash light!");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } else if (isVideo) {
                    // Video frames are not changed here; the view is turned one more quarter turn
                    // and re-laid out.
                    mRenderView.setRotation90Degrees(mRenderView.getRotation90Degrees() + 1);
                    mRenderView.requestLayout();

                } else if (isPhoto) {
                    rotateBitmap();
                }


            }
        });
        // Only flips between video and photo capture; the pipeline is not touched, and the record
        // button reads isVideoCam on its next tap.
        cameraSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isVideoCam) {
                    isVideoCam = false;
                    cameraSwitch.setImageResource(R.drawable.on);
                } else {
                    isVideoCam = true;
                    cameraSwitch.setImageResource(R.drawable.off);
                }
            }
        });

        // In camera mode this opens the media picker for one image or video; the result arrives in
        // onActivityResult. With imported media showing it discards the media and returns to the
        // live camera.
        previewGalleryImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previewGalleryImg.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));
                if (isCamera) {
                    Matisse.from(CameraFilterActivity.this)
                            .choose(MimeType.ofAll(), false)
                            .countable(false)
                            .maxSelectable(1)
                            .capture(false)
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85F)
                            .theme(R.style.Matisse_Dracula)
                            .imageEngine(new PicassoEngine())
                            .forResult(REQUEST_CODE_CHOOSE);
                } else {
                    releaseCamera();
                    mOrientationEventListener.enable();
                    openCamera(mCurrentCameraId);
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Opens SaveShareActivity without a transition animation; onPause then releases the
        // camera.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraFilterActivity.this, SaveShareActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        // Shows the tutorial on first launch and, for unpurchased users, seeds every premium
        // effect with a count of 2 ads; it must follow setArrayData because the number of entries
        // comes from glitchFxArray.
        StoreDataFirstTime(2);
        loadRewardedVideoAd();

        // Turns hand mode on or off. Turning it on freezes both current effects (pauseState 1)
        // until the screen is touched; turning it off lets them run.
        handIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handIcon.startAnimation(AnimationUtils.loadAnimation(CameraFilterActivity.this, R.anim.appear));

                if (handActive == 0) {
                    handActive = 1;
                    handIcon.setColorFilter(getResources().getColor(R.color.orange));
                    mCurrentRender1.pauseState = 1;
                    mCurrentRender2.pauseState = 1;
                    Toast.makeText(CameraFilterActivity.this, "Tap anywhere on screen after selected filter!", Toast.LENGTH_LONG).show();
                } else {
                    handActive = 0;
                    handIcon.setColorFilter(getResources().getColor(R.color.white));
                    mCurrentRender1.pauseState = 0;
                    mCurrentRender2.pauseState = 0;
                }

            }
        });

        // Opens the app's store listing, falling back to the web listing, and starts a ten-second
        // timer. If the user stays away until it ends, isRated is set and onResume unlocks the
        // rating effects; returning earlier cancels the timer in onResume.
        rateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlitchUtils.isNetworkConnected(CameraFilterActivity.this)) {
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                    countDownTimer = new CountDownTimer(10000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            Log.e("seconds remaining: ", "" + millisUntilFinished / 1000);
                        }

                        public void onFinish() {

                            isRated = true;
                        }
                    }.start();

                } else {
                    Toast.makeText(CameraFilterActivity.this, "No Internet Connection !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Log.e("vvvv", "" + checkRating);

    }


    /**
     * The ad is destroyed before super.onDestroy. The rest (resetting pause state, stopping a
     * recording, turning off the torch, cancelling the rating timer) runs inside one try, so a
     * failure in one step skips the steps after it.
     */
    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();

        mCurrentRender1.pauseState = 0;
        mCurrentRender2.pauseState = 0;
        try {

            if (mRenderPipeline != null && mRenderPipeline.isRecording()) {
                stopRecording();
            }

            if (isTorchOn) {
                isTorchOn = false;
                flashOff();
            }

            if (countDownTimer != null) {

                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Stops any recording so the file is finished, turns off the torch, and in finally frees the
     * camera for other apps or pauses the video player, even if the earlier steps threw.
     */
    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();

        try {

            if (mRenderPipeline != null && mRenderPipeline.isRecording()) {
                stopRecording();
            }

            if (isTorchOn) {
                isTorchOn = false;
                flashOff();
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {


            if (isCamera && mCamera != null) {
                mOrientationEventListener.disable();
                releaseCamera();
            } else if (isVideo) {
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.pause();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * The first launch also reaches this point: isCamera starts true and mCamera is null, so the
     * camera opens here, and again after every onPause released it.
     */
    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
        if (isCamera && mCamera == null) {
            releaseCamera();
            mOrientationEventListener.enable();
            openCamera(mCurrentCameraId);
        } else if (isVideo) {
            try {
                if (mediaPlayer != null)
                    mediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Rating is re-read because the rate button may have sent the user away; isRated means the
        // timer finished while they were gone.
        checkRating = lockedSharedPref.getInt("rating_us", 0);

        if (isRated && checkRating == 0) {

            mRecordButton.setEnabled(true);
            rateLay.setVisibility(View.GONE);

            // Storing rating_us 1 unlocks effects 5 to 14 in every later session.
            lockedSharedPrefEditor.putInt("rating_us", 1);
            lockedSharedPrefEditor.commit();
        } else {

            // Returning before the timer finished cancels it, so isRated stays false and the user
            // must try again.
            try {

                if (countDownTimer != null) {

                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            } catch (Exception ex) {

                ex.printStackTrace();

            }
        }


    }

    /**
     * For purchase code 1 the paywall is hidden and recording allowed, and rating_us is also
     * stored so the rating-locked effects open too.
     */
    @Override
    public void OnPurchased(int code) {

        if (code == 1) {

            purchaseLayout.setVisibility(View.GONE);
            mRecordButton.setEnabled(true);
            rateLay.setVisibility(View.GONE);

            lockedSharedPrefEditor.putInt("rating_us", 1);
            lockedSharedPrefEditor.commit();

            Toast.makeText(this,"You have unlocked all Glitch FX.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnPuchaseRestored(boolean check) {

    }

    public void OnPurchaseError() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {


    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Loads the next ad right after one closes, so a second unlock step can start without waiting.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Applies one watched ad to the effect at globalFxPos. For index 30 with adCount 2, entry 8
     * becomes 1 and the label reads x1, but the paywall stays. With adCount 1 the entry becomes 0,
     * the paywall closes and recording is allowed. If globalFxPos is below 22 no entry matches and
     * the list is written back unchanged.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        isAdsVisible = false;
        adsCountArray = ReadData();

        for (int i = 0; i < glitchFxArray.size()-22; i++) {

            if (i == globalFxPos-22 && adCount == 2) {

                adsCount.setText("  x" + "1");
                adsCountArray.set(i, 1);

                break;

            } else if (i == globalFxPos-22 && adCount == 1) {

                purchaseLayout.setVisibility(View.GONE);
                mRecordButton.setEnabled(true);

                adsCountArray.set(i, 0);

                break;

            }
        }

        // The updated counts are saved at once so a closed app keeps the progress.
        Gson gson = new Gson();
        String json = gson.toJson(adsCountArray);
        lockedSharedPrefEditor.putString("adsArray", json);
        lockedSharedPrefEditor.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Retries straight away after every failed load.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Called after each saved photo or video. For an unpurchased user on a premium effect it
     * resets that effect's count to 2, disables recording and shows the paywall again, so each
     * unlock covers one capture. Free effects and purchased users are left alone.
     */
    public void LockDataAgain() {

        if (!PurchaseHelper.getInstance(CameraFilterActivity.this).isPurchased(1)) {
            if (globalFxPos >= 22) {
                adsCountArray = ReadData();

                for (int i = 0; i < glitchFxArray.size() -22; i++) {

                    if (i == globalFxPos -22) {
                        adsCount.setText("  x" + "2");
                        adsCountArray.set(i, 2);
                        break;
                    }

                }
                Gson gson = new Gson();
                String json = gson.toJson(adsCountArray);
                lockedSharedPrefEditor.putString("adsArray", json);
                lockedSharedPrefEditor.commit();
                mRecordButton.setEnabled(false);

                purchaseLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Billing gets the result first; super handles it only if billing reports it was not a billing
     * result. The picker result is handled in finally, so a billing exception does not drop it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            if (PurchaseManager.getInstance().getBillingProcessor() != null
                    && !PurchaseManager.getInstance().getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }


        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {

            if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
                List<String> paths = Matisse.obtainPathResult(data);
                // An empty selection changes nothing; the camera stays open.
                if (!paths.isEmpty()) {


                    // The camera is released before switching so the media pipeline replaces it
                    // cleanly.
                    if (isCamera) {
                        mOrientationEventListener.disable();
                        releaseCamera();
                    }

                        // The type is guessed from the file extension only; an unknown extension
                        // gives null and falls through to the error toast.
                        String type = URLConnection.guessContentTypeFromName(paths.get(0));

                        if (type != null && type.startsWith("video")) {

                            changeVideo(Uri.parse(paths.get(0)));
                        } else if (type != null && type.startsWith("image")) {

                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // Sample size 2 halves each side, so a 4000x3000 photo decodes as
                            // 2000x1500 with a quarter of the memory.
                            opt.inSampleSize = 2;
                            mBitmap = BitmapFactory.decodeFile(paths.get(0), opt);

                            ExifInterface ei = null;
                            try {
                                ei = new ExifInterface(paths.get(0));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                            // Only the three pure rotation tags are applied; mirrored, normal or
                            // missing orientation values leave the bitmap as decoded.
                            switch (orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    mBitmap = rotateBitmap(mBitmap, 90);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    mBitmap = rotateBitmap(mBitmap, 180);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    mBitmap = rotateBitmap(mBitmap, 270);
                                    break;

                            }
                            changePhoto();

                        } else {
                            Toast.makeText(this, "Can't open this file", Toast.LENGTH_SHORT).show();
                        }


                }
            }

        }
    }

    /**
     * Both buttons only dismiss the dialog; the actual rating flow is on rateLay.
     */
    public void showRateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Rate us 5 star to unlock these FX.")
                .setCancelable(false)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the tutorial only while first_time is 0. For unpurchased users it writes adsArray
     * once, guarded by first_time_3, with the given count for every premium effect:
     * glitchFxArray.size() - 22 entries, 33 with the 55 effects built in setArrayData.
     */
    public void StoreDataFirstTime(int intense) {
        try {

            if (getFirstTime == 0) {
                AddTutorials();
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            if (!PurchaseHelper.getInstance(CameraFilterActivity.this).isPurchased(1)) {
                if (getFirstTime3 == 0) {
                    adsCountArray = new ArrayList<>();
                    for (int i = 0; i < glitchFxArray.size() -22; i++) {
                        adsCountArray.add(intense);
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(adsCountArray);
                    lockedSharedPrefEditor.putString("adsArray", json);
                    lockedSharedPrefEditor.commit();

                    lockedSharedPrefEditor.putInt("first_time_3", 1);
                    lockedSharedPrefEditor.commit();
                }

            }
        }

    }

    /**
     * Decodes the stored ad counts. It needs adsArray to be present, which StoreDataFirstTime
     * ensures for unpurchased users, and the callers read it only on unpurchased paths.
     */
    public ArrayList<Integer> ReadData() {

        Gson gson = new Gson();
        String json = lockedSharedPref.getString("adsArray", null);
        // TypeToken keeps the Integer element type that erasure would otherwise lose, so Gson
        // builds an ArrayList of Integer.
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        ArrayList<Integer> restoreData = gson.fromJson(json, type);
        Log.e("Size", "" + restoreData.size() + "  " + glitchFxArray.size());
        return restoreData;
    }

    /**
     * Runs the eight-step spotlight tour over the main controls, with no step dismissible by
     * tapping outside. first_time is stored as soon as the tour starts, so it is shown only once
     * even if the app closes part way.
     */
    public void AddTutorials() {
        new TapTargetSequence(this)
                .targets(TapTarget.forView(previewGalleryImg, "Gallery", "Click on icon to import Videos or Photos then Glitch them").cancelable(false),
                        TapTarget.forView(flash, "Flash", "Click on icon to enable or disable torch mode").cancelable(false),
                        TapTarget.forView(mRecordButton, "Record", "Click on icon to capture Video or Photo").cancelable(false),
                        TapTarget.forView(glitchIcon, "Glitch", "Click on icon to select Glitch Fx").cancelable(false),
                        TapTarget.forView(filterIcon, "Filters", "Click on icon to select Trippy Filters").cancelable(false),
                        TapTarget.forView(mic, "Audio", "Click on icon to enable or disable audio").cancelable(false),
                        TapTarget.forView(cameraSwitch, "Camera Mode", "Click on toggle icon to choose video or photo mode").cancelable(false),
                        TapTarget.forView(handIcon, "Touch Mode", "Click on hand icon to enable touch mode. In this you can touch screen anywhere to keep the effect in particular moment").cancelable(false)

                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget target) {

                    }

                    @Override
                    public void onSequenceStep(TapTarget target, boolean clicked) {

                    }
                })
                .start();
        lockedSharedPrefEditor.putInt("first_time", 1);
        lockedSharedPrefEditor.commit();
    }

    /**
     * Asks the user to watch count ads. adCount is stored before the ad shows, because onRewarded
     * reads it to decide between one more ad and a full unlock.
     */
    public void showAdsDialog(final int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unlock premium glitch");
        builder.setMessage("Watch " + count + " short video without skip\nto record a video or photo with this glitch")
                .setCancelable(false)
                .setPositiveButton("Watch", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        adCount = count;

                        // Without a loaded ad the user only gets a toast; the request from
                        // loadRewardedVideoAd is still pending.
                        if (mRewardedVideoAd.isLoaded()) {

                            isAdsVisible = true;
                            mRewardedVideoAd.show();
                        } else {
                            Toast.makeText(CameraFilterActivity.this, "Videos are not available now. Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds glitch effect thumbnails and names, and turns a tap into swapping the glitch slot in
     * the pipeline under the premium and rating rules. The position in glitchFxArray is the key
     * for names, icons, locks and ad counts.
     */
    public class GlitchFxAdapter extends BaseAdapter {

        Context context;
        /**
         * One holder field is shared across rows and reassigned in each getView call.
         */
        GlitchFxViewHolder holder = null;

        public GlitchFxAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return glitchFxArray.size();

        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position; the effect itself is read from glitchFxArray.
            return position;


        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        /**
         * Reuses recycled rows through their tag holder and rebinds text, icon, tag and click
         * listener for the new position each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflator = ((Activity) context).getLayoutInflater();
                view = inflator.inflate(R.layout.single_filter_lay, null);
                holder = new GlitchFxViewHolder();

                holder.imageView = view.findViewById(R.id.filter_image);
                holder.selectedIcon = view.findViewById(R.id.selected_filter);
                holder.rateIcon = view.findViewById(R.id.rate_filter);
                holder.nameText = view.findViewById(R.id.filter_name_tv);
                view.setTag(holder);

            } else {
                holder = (GlitchFxViewHolder) view.getTag();
            }

            // Names and icons come from parallel lists in GlitchUtils, so their order must match
            // glitchFxArray.
            holder.nameText.setText(GlitchUtils.getFilterNames().get(position));
            Picasso.with(context).load(GlitchUtils.getFilterIcons().get(position)).resize(110, 120)
                    .centerCrop().into(holder.imageView);
            // The position is stored on the view because a recycled row's listener must read the
            // row's current position, not the one it was created for.
            holder.imageView.setTag(position);
            checkRating = lockedSharedPref.getInt("rating_us", 0);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final int index = (int) v.getTag();
                    EffectRender.viewHeight = screenHeight;
                    EffectRender.viewWidth = screenWidth;
                    rateLay.setVisibility(View.GONE);
                    // The first non-empty selection ever shows the swipe hint for two seconds, and
                    // first_time_2 stops it appearing again.
                    if (index > 0 && getFirstTime2 == 0) {
                        getFirstTime2 = 1;
                        lockedSharedPrefEditor.putInt("first_time_2", 1);
                        lockedSharedPrefEditor.commit();
                        swipeHand.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();

                        Runnable r = new Runnable() {
                            public void run() {

                                swipeHand.setVisibility(View.GONE);
                            }
                        };
                        handler.postDelayed(r, 2000);
                    }
                    // Premium branch: an unpurchased user picking index 22 or above sees the
                    // effect at once, but recording is allowed only when its stored ad count is 0.
                    if (!PurchaseHelper.getInstance(CameraFilterActivity.this).isPurchased(1) && index >= 22) {

                        try {

                            if (mRenderPipeline != null && mRenderPipeline.isRecording()) {
                                stopRecording();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // glitchIndex holds the index of the glitch effect now in the pipeline
                            // (-1 for none). It is removed before the new one is added, so only
                            // one glitch effect is active at a time.
                            if (glitchIndex != -1)
                                mRenderPipeline.removeFilter(glitchFxArray.get(glitchIndex));

                            horizontalListView2.selectPosition(index, glitchFxArray.size());
                            mRenderPipeline.addFilter(glitchFxArray.get(index));
                            mCurrentRender1 = glitchFxArray.get(index);
                            glitchIndex = index;

                            // The label shows the remaining ads, for example "  x2" for a fresh
                            // effect. A count of 0 closes the paywall; any other count opens it.
                            ArrayList<Integer> adsStore = ReadData();
                            adsCount.setText("  x" + adsStore.get(index -22));

                            if (adsStore.get(index -22) == 0) {
                                purchaseLayout.setVisibility(View.GONE);
                                mRecordButton.setEnabled(true);

                            } else {
                                mRecordButton.setEnabled(false);
                                ShowPaymentDailog();
                            }
                        }

                    } else if (index >= 5 && index <= 14) {
                        // Rating branch for indices 5 to 14: the rating flag is re-read so a
                        // rating given during the session counts.
                        checkRating = lockedSharedPref.getInt("rating_us", 0);
                        if (checkRating == 0) {

                            try {

                                if (mRenderPipeline != null && mRenderPipeline.isRecording()) {
                                    stopRecording();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // Without a rating the effect still previews, but recording is
                                // disabled and the rate layout asks for a rating.
                                purchaseLayout.setVisibility(View.GONE);
                                mRecordButton.setEnabled(false);
                                if (glitchIndex != -1)
                                    mRenderPipeline.removeFilter(glitchFxArray.get(glitchIndex));

                            }
                            horizontalListView2.selectPosition(index, glitchFxArray.size());
                            mRenderPipeline.addFilter(glitchFxArray.get(index));
                            mCurrentRender1 = glitchFxArray.get(index);
                            glitchIndex = index;
                            rateLay.setVisibility(View.VISIBLE);
                        } else {
                            purchaseLayout.setVisibility(View.GONE);
                            mRecordButton.setEnabled(true);
                            if (glitchIndex != -1)
                                mRenderPipeline.removeFilter(glitchFxArray.get(glitchIndex));

                            horizontalListView2.selectPosition(index, glitchFxArray.size());
                            mRenderPipeline.addFilter(glitchFxArray.get(index));
                            mCurrentRender1 = glitchFxArray.get(index);
                            glitchIndex = index;
                        }
                    } else {
                        // Free effects, and premium ones after purchase, are swapped in directly
                        // with recording allowed.
                        purchaseLayout.setVisibility(View.GONE);
                        mRecordButton.setEnabled(true);
                        if (glitchIndex != -1)
                            mRenderPipeline.removeFilter(glitchFxArray.get(glitchIndex));

                        horizontalListView2.selectPosition(index, glitchFxArray.size());
                        mRenderPipeline.addFilter(glitchFxArray.get(index));
                        mCurrentRender1 = glitchFxArray.get(index);
                        glitchIndex = index;
                    }


                    // Set after the stop above, so a stopped recording relocks its own effect.
                    globalFxPos = index;
                    // The slider returns to the midpoint. It is hidden for the pass-through (0),
                    // indices 8 to 14 and indices 40 to 47 (the mirror group), and shown for every
                    // other effect.
                    seekBar.setProgress(50);
                    if (index == 0 || (index > 39 && index < 48) || (index >= 8 && index <= 14)) {
                        seekBar.setVisibility(View.GONE);
                    } else {
                        seekBar.setVisibility(View.VISIBLE);
                    }


                }
            });
            return view;
        }

        class GlitchFxViewHolder {
            ImageView imageView, selectedIcon, rateIcon;
            TextView nameText;
        }
    }

    /**
     * Binds the lookup thumbnails and swaps the trippy slot on tap; no entry is locked.
     */
    public class TrippyFilterAdapter extends BaseAdapter {

        Context context;
        TrippyFilterViewHolder holder = null;

        public TrippyFilterAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return trippyFilterArray.size();

        }

        @Override
        public Object getItem(int position) {
            return position;


        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflator = ((Activity) context).getLayoutInflater();
                view = inflator.inflate(R.layout.single_filter_lay, null);
                holder = new TrippyFilterViewHolder();
                holder.imageView = view.findViewById(R.id.filter_image);
                holder.selectedIcon = view.findViewById(R.id.selected_filter);
                holder.nameText = view.findViewById(R.id.filter_name_tv);
                view.setTag(holder);

            } else {
                holder = (TrippyFilterViewHolder) view.getTag();
            }

            // Labels follow list position: 0 is NONE, 1 to 20 are Analog n, 21 to 38 are TRIPPY
            // position-20, and the rest are DUOTONE position-38. Position 25 shows TRIPPY 5 and 45
            // shows DUOTONE 7.
            if (position == 0)
                holder.nameText.setText("NONE");
            else if (position >= 1 && position <= 20)
                holder.nameText.setText("Analog " + (position));
            else if (position >= 21 && position <= 38)
                holder.nameText.setText("TRIPPY " + (position - 20));
            else
                holder.nameText.setText("DUOTONE " + (position - 38));

            // Preview icons come from a GlitchUtils list that must follow the order of
            // trippyFilterArray.
            Picasso.with(context).load(GlitchUtils.getPreviewIcons().get(position)).resize(110, 120)
                    .centerCrop().into(holder.imageView);
            holder.imageView.setTag(position);


            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final int index = (int) v.getTag();


                    if (index > 0 && getFirstTime2 == 0) {
                        getFirstTime2 = 1;
                        lockedSharedPrefEditor.putInt("first_time_2", 1);
                        lockedSharedPrefEditor.commit();
                        swipeHand.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();

                        Runnable r = new Runnable() {
                            public void run() {

                                swipeHand.setVisibility(View.GONE);
                            }
                        };
                        handler.postDelayed(r, 2000);
                    }
                    // trippyIndex is the trippy counterpart of glitchIndex. The previous trippy
                    // filter is removed so only one is in the pipeline.
                    if (trippyIndex != -1)
                        mRenderPipeline.removeFilter(trippyFilterArray.get(trippyIndex));

                    horizontalListView1.selectPosition(index, trippyFilterArray.size());
                    mRenderPipeline.addFilter(trippyFilterArray.get(index));
                    mCurrentRender2 = trippyFilterArray.get(index);

                    trippyIndex = index;

                    // Lookups start at full strength (100); the slider is hidden only for the
                    // pass-through.
                    seekBar.setProgress(100);
                    if (index == 0)
                        seekBar.setVisibility(View.GONE);
                    else
                        seekBar.setVisibility(View.VISIBLE);

                }
            });
            return view;
        }

        class TrippyFilterViewHolder {
            ImageView imageView, selectedIcon;
            TextView nameText;
        }
    }

    /**
     * Keeps mOrientation updated while enabled. Unknown readings, when the device is flat, are
     * ignored so the last known quarter turn stays.
     */
    private class CameraOrientationListener extends OrientationEventListener {

        CameraOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            mOrientation = roundOrientation(orientation, mOrientation);
        }
    }

    /**
     * Builds both effect lists and sets both slots to their pass-through. It must run exactly
     * once, before the adapters, StoreDataFirstTime and the first openCamera, because they all
     * read these lists or slots. The add order fixes every index rule in the adapters.
     */
    public void setArrayData() {
        noFilter1 = new NoFilterRender();
        noFilter2 = new NoFilterRender();
        // Each slot starts with a pass-through, so every pipeline build has two non-null filters
        // to add.
        mCurrentRender1 = noFilter1;
        mCurrentRender2 = noFilter2;
        cloneRender = new SmearFilter();
        hermiteRender = new HermiteGridFilter();
        pinchRender = new PinchRender();
        electGlowRender = new PlasmaFilter();
        spookyRender = new OverlayFadeFilter();
        heartBeatRender = new HeartBeatRender();
        lighteningRender = new LuminanceFlickerFilter();
        nostalgiaRender = new NostalgiaRender();
        tripleFlashRender = new GammaDitherFilter();
        flashRender = new MirrorShiftFilter();
        drosteRender = new DrosteFilter();
        venueRender = new RandomJitterFilter();
        glitchBurr = new DigitalGlitchFilter();
        dazzlingRender = new InvertBlinkFilter();
        dynamicRender = new GhostFilter();
        drunkRender2 = new DrunkRender();
        psychedlicRender = new RainbowPlasmaFilter();
        triangleRender = new TriangleRender();
        pixelizeRender = new PixelizeRender();
        chromaRender2 = new ChromaShiftRender();
        chromaRender1 = new ChromaticFilter();
        polygonRender = new PolygonRender();
        mWobbleRender = new SineWobbleFilter();
        brickRender = new HalftoneFilter();
        vhsRender2 = new StaticNoiseFilter();
        vhsRender3 = new HorizontalWaveFilter();
        slicerRender = new SlicerRender();
        binaryRender = new BinaryRender();
        endlessRender1 = new RippleFilter();
        endlessRender2 = new SpiralTileFilter(1);
        snowRender = new BlobNoiseFilter();
        nightRender = new NightRender();
        rippleRender = new HeatWaveFilter();
        magicBeanRender = new SpiralDeformFilter();
        hueRender = new HueRotateFilter();
        waterDropsRender = new RippleFilter2();
        flowingWaterRender = new WaterNoiseFilter();
        sinMov1 = new SinMovRender();
        sinMov2 = new StripeWaveFilter();
        mirror1 = new MirrorRender(1);
        mirror2 = new MirrorRender(2);
        mirror3 = new MirrorRender(3);
        mirror4 = new MirrorRender(4);
        mirror5 = new MirrorRender(5);
        collageRender = new ColorBlindFilter();
        movingMirror = new MovingMirrorRender();
        heartBlendMirrorRender = new DoubleMirrorFilter();
        frostGlassRender = new RandomJitterFilter2();
        hypnoticRender = new RippleFilter3();
        swGlitchRender = new SwGlitchRender();
        squareRender = new ChessSpiralFilter();
        strechRender = new BezierWarpFilter();
        tvCrtRender = new ScanLineFilter();
        beamRender = new BeamFilter();
        // Glitch list order: index 0 is the pass-through, 5 to 14 need the rating, 22 to 54 are
        // premium, and 40 to 47 are the mirror group without a slider.
        glitchFxArray.add(noFilter2);
        glitchFxArray.add(cloneRender);
        glitchFxArray.add(hermiteRender);
        glitchFxArray.add(pinchRender);
        glitchFxArray.add(electGlowRender);
        glitchFxArray.add(spookyRender);
        glitchFxArray.add(heartBeatRender);
        glitchFxArray.add(lighteningRender);
        glitchFxArray.add(nostalgiaRender);
        glitchFxArray.add(tripleFlashRender);
        glitchFxArray.add(flashRender);
        glitchFxArray.add(drosteRender);
        glitchFxArray.add(venueRender);
        glitchFxArray.add(glitchBurr);
        glitchFxArray.add(dazzlingRender);
        glitchFxArray.add(dynamicRender);
        glitchFxArray.add(drunkRender2);
        glitchFxArray.add(psychedlicRender);
        glitchFxArray.add(triangleRender);
        glitchFxArray.add(pixelizeRender);
        glitchFxArray.add(chromaRender2);
        glitchFxArray.add(chromaRender1);
        glitchFxArray.add(polygonRender);
        glitchFxArray.add(mWobbleRender);
        glitchFxArray.add(brickRender);
        glitchFxArray.add(vhsRender2);
        glitchFxArray.add(vhsRender3);
        glitchFxArray.add(slicerRender);
        glitchFxArray.add(binaryRender);
        glitchFxArray.add(endlessRender1);
        glitchFxArray.add(endlessRender2);
        glitchFxArray.add(snowRender);
        glitchFxArray.add(nightRender);
        glitchFxArray.add(rippleRender);
        glitchFxArray.add(magicBeanRender);
        glitchFxArray.add(hueRender);
        glitchFxArray.add(waterDropsRender);
        glitchFxArray.add(flowingWaterRender);
        glitchFxArray.add(sinMov1);
        glitchFxArray.add(sinMov2);
        glitchFxArray.add(movingMirror);
        glitchFxArray.add(collageRender);
        glitchFxArray.add(mirror1);
        glitchFxArray.add(mirror2);
        glitchFxArray.add(mirror3);
        glitchFxArray.add(mirror4);
        glitchFxArray.add(mirror5);
        glitchFxArray.add(heartBlendMirrorRender);
        glitchFxArray.add(frostGlassRender);
        glitchFxArray.add(hypnoticRender);
        glitchFxArray.add(swGlitchRender);
        glitchFxArray.add(squareRender);
        glitchFxArray.add(strechRender);
        glitchFxArray.add(tvCrtRender);
        glitchFxArray.add(beamRender);


        // Each lookup loads its colour table from a drawable resource when constructed.
        mLookup1 = new LookupFilter(this, R.drawable.filter45);
        mLookup2 = new LookupFilter(this, R.drawable.filter44);
        mLookup3 = new LookupFilter(this, R.drawable.filter43);
        mLookup4 = new LookupFilter(this, R.drawable.filter42);
        mLookup5 = new LookupFilter(this, R.drawable.filter41);
        mLookup6 = new LookupFilter(this, R.drawable.filter40);
        mLookup7 = new LookupFilter(this, R.drawable.filter39);
        mLookup8 = new LookupFilter(this, R.drawable.filter38);
        mLookup9 = new LookupFilter(this, R.drawable.filter37);
        mLookup10 = new LookupFilter(this, R.drawable.filter36);
        mLookup11 = new LookupFilter(this, R.drawable.filter35);
        mLookup12 = new LookupFilter(this, R.drawable.filter34);
        mLookup13 = new LookupFilter(this, R.drawable.filter33);
        mLookup14 = new LookupFilter(this, R.drawable.filter32);
        mLookup15 = new LookupFilter(this, R.drawable.filter31);
        mLookup16 = new LookupFilter(this, R.drawable.filter30);
        mLookup17 = new LookupFilter(this, R.drawable.filter29);
        mLookup18 = new LookupFilter(this, R.drawable.filter28);
        mLookup19 = new LookupFilter(this, R.drawable.filter27);
        mLookup20 = new LookupFilter(this, R.drawable.filter26);
        mLookup21 = new LookupFilter(this, R.drawable.filter25);
        mLookup22 = new LookupFilter(this, R.drawable.filter24);
        mLookup23 = new LookupFilter(this, R.drawable.filter23);
        mLookup24 = new LookupFilter(this, R.drawable.filter22);
        mLookup25 = new LookupFilter(this, R.drawable.filter21);
        mLookup26 = new LookupFilter(this, R.drawable.filter20);
        mLookup27 = new LookupFilter(this, R.drawable.filter19);
        mLookup28 = new LookupFilter(this, R.drawable.filter18);
        mLookup29 = new LookupFilter(this, R.drawable.filter17);
        mLookup30 = new LookupFilter(this, R.drawable.filter16);
        mLookup31 = new LookupFilter(this, R.drawable.filter15);
        mLookup32 = new LookupFilter(this, R.drawable.filter14);
        mLookup38 = new LookupFilter(this, R.drawable.filter8);
        mLookup39 = new LookupFilter(this, R.drawable.filter7);
        mLookup40 = new LookupFilter(this, R.drawable.filter6);
        mLookup43 = new LookupFilter(this, R.drawable.filter3);
        mLookup44 = new LookupFilter(this, R.drawable.filter2);


        //=========================================================== START ANALOG ++======================================================================
        analogFilter1 = new LookupFilter(this, R.drawable.cube_1);
        // The analog lookups take trippy positions 1 to 20 in the order they are added below, not
        // by resource name.
        analogFilter2 = new LookupFilter(this, R.drawable.cube_2);
        analogFilter3 = new LookupFilter(this, R.drawable.cube_3);
        analogFilter4 = new LookupFilter(this, R.drawable.cube_4);
        analogFilter5 = new LookupFilter(this, R.drawable.effect_00026);
        analogFilter6 = new LookupFilter(this, R.drawable.effect_00025);
        analogFilter7 = new LookupFilter(this, R.drawable.effect_00024);
        analogFilter8 = new LookupFilter(this, R.drawable.effect_00023);
        analogFilter9 = new LookupFilter(this, R.drawable.cube_5);
        analogFilter10 = new LookupFilter(this, R.drawable.cube_6);
        analogFilter11 = new LookupFilter(this, R.drawable.cube_7);
        analogFilter12 = new LookupFilter(this, R.drawable.cube_8);
        analogFilter13 = new LookupFilter(this, R.drawable.cube_9);
        analogFilter14 = new LookupFilter(this, R.drawable.cube_10);
        analogFilter15 = new LookupFilter(this, R.drawable.cube_11);
        analogFilter16 = new LookupFilter(this, R.drawable.cube_12);
        analogFilter17 = new LookupFilter(this, R.drawable.cube_13);
        analogFilter18 = new LookupFilter(this, R.drawable.cube_14);
        analogFilter19 = new LookupFilter(this, R.drawable.cube_15);
        analogFilter20 = new LookupFilter(this, R.drawable.cube_16);

        // Trippy list order: pass-through, twenty analog lookups, then the remaining lookup
        // filters.
        trippyFilterArray.add(noFilter1);
        trippyFilterArray.add(analogFilter1);
        trippyFilterArray.add(analogFilter2);
        trippyFilterArray.add(analogFilter3);
        trippyFilterArray.add(analogFilter4);
        trippyFilterArray.add(analogFilter5);
        trippyFilterArray.add(analogFilter6);
        trippyFilterArray.add(analogFilter7);
        trippyFilterArray.add(analogFilter8);
        trippyFilterArray.add(analogFilter9);
        trippyFilterArray.add(analogFilter10);
        trippyFilterArray.add(analogFilter11);
        trippyFilterArray.add(analogFilter12);
        trippyFilterArray.add(analogFilter13);
        trippyFilterArray.add(analogFilter14);
        trippyFilterArray.add(analogFilter15);
        trippyFilterArray.add(analogFilter16);
        trippyFilterArray.add(analogFilter17);
        trippyFilterArray.add(analogFilter18);
        trippyFilterArray.add(analogFilter19);
        trippyFilterArray.add(analogFilter20);
        trippyFilterArray.add(mLookup1);
        trippyFilterArray.add(mLookup2);
        trippyFilterArray.add(mLookup3);
        trippyFilterArray.add(mLookup4);
        trippyFilterArray.add(mLookup5);
        trippyFilterArray.add(mLookup6);
        trippyFilterArray.add(mLookup7);
        trippyFilterArray.add(mLookup8);
        trippyFilterArray.add(mLookup9);
        trippyFilterArray.add(mLookup10);
        trippyFilterArray.add(mLookup11);
        trippyFilterArray.add(mLookup12);
        trippyFilterArray.add(mLookup13);
        trippyFilterArray.add(mLookup14);
        trippyFilterArray.add(mLookup15);
        trippyFilterArray.add(mLookup16);
        trippyFilterArray.add(mLookup17);
        trippyFilterArray.add(mLookup18);
        trippyFilterArray.add(mLookup19);
        trippyFilterArray.add(mLookup20);
        trippyFilterArray.add(mLookup21);
        trippyFilterArray.add(mLookup22);
        trippyFilterArray.add(mLookup23);
        trippyFilterArray.add(mLookup24);
        trippyFilterArray.add(mLookup25);
        trippyFilterArray.add(mLookup26);
        trippyFilterArray.add(mLookup27);
        trippyFilterArray.add(mLookup28);
        trippyFilterArray.add(mLookup29);
        trippyFilterArray.add(mLookup30);
        trippyFilterArray.add(mLookup31);
        trippyFilterArray.add(mLookup32);
        // Positions come from add order, not field numbers: mLookup39 is at position 53 and
        // mLookup38 last at 57.
        trippyFilterArray.add(mLookup39);
        trippyFilterArray.add(mLookup40);
        trippyFilterArray.add(mLookup43);
        trippyFilterArray.add(mLookup44);
        trippyFilterArray.add(mLookup38);

    }

}
