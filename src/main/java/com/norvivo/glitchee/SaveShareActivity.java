/*
 * Shows the newest photo or video from the app's media folder and lets the user share it, buy ad
 * removal, or close. On creation the folder is listed oldest first and its last file becomes
 * currentFileName; a .jpg goes into the image view, and an .mp4 loops in the video view. The three
 * direct-share buttons and the chooser button all build their path from currentFileName. Each
 * share first scans the file so the media store hands back a content Uri for the ACTION_SEND
 * intent, and then an interstitial ad is requested. The MediaPlayer captured from the video view's
 * callbacks is paused and resumed with the activity.
 */
package com.norvivo.glitchee;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvivo.glitchee.billing.PurchaseHelper;
import com.norvivo.glitchee.billing.PurchaseListener;
import com.norvivo.glitchee.billing.PurchaseManager;
import com.norvivo.glitchee.util.GlitchUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives billing callbacks as a PurchaseListener; only OnPurchased acts on them.
 */
public class SaveShareActivity extends Activity implements PurchaseListener {

    @BindView(R.id.capture_photo)
    ImageView capturePhoto;
    @BindView(R.id.capture_video)
    VideoView videoView;
    @BindView(R.id.no_ads)
    ImageView noAds;
    @BindView(R.id.share_layout)
    RelativeLayout share_layout;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    /**
     * Package names of the three direct-share targets. Each one is first checked for installation,
     * then matched as a substring of resolved share activities' package names.
     */
    private final String snapchatPackage = "com.snapchat.android";
    private final String facebookPackage = "com.facebook.katana";
    private final String instagramPackage = "com.instagram.android";
    private boolean packageInstalled;
    /**
     * Set from the video view's prepared and completion callbacks. It stays null while a photo is
     * shown, so onPause and onResume do nothing then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Folder the media is read from; listMediaFiles creates it if it is missing. Every file path
     * is this folder, then "/", then currentFileName.
     */
    private String mediaDirectory = Environment.getExternalStorageDirectory() + File.separator + "Glitchee Cam";
    /**
     * Raw display size in pixels, read in showLatestMedia and used only to choose whether video
     * playback is delayed.
     */
    private int screenHeight, screenWidth;
    private InterstitialAd interstitialAd;
    private String currentFileName;
    /**
     * Replaced with a new list on every collectFileNames call.
     */
    private ArrayList<String> fileNames;

    /**
     * An empty folder finishes the activity with no close animation and shows a toast. A file with
     * any extension other than .jpg or .mp4 leaves both views as the layout set them.
     */
    private void showLatestMedia() {
        collectFileNames(listMediaFiles(mediaDirectory));

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        Log.e("Height", screenHeight + " " + screenWidth);
        // fileNames is never null here: collectFileNames assigns a new list before its empty
        // check, even though it returns null in that case.
        if (fileNames.size() > 0) {
		
			// The last name is the newest file, as listMediaFiles sorts by date.
			currentFileName = fileNames.get(fileNames.size() - 1);
          
                Log.e("Path", mediaDirectory + "/" + currentFileName);
                if (currentFileName.endsWith(".jpg")) {
                    capturePhoto.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    // Default options mean no sampling, so the bitmap is decoded at the file's
                    // full size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaDirectory + "/" + currentFileName, options);
                    capturePhoto.setImageBitmap(bitmap);

                } else if (currentFileName.endsWith(".mp4")) {
                    capturePhoto.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // On tall screens, wait before starting playback and show progress meanwhile
                    if (screenHeight >= 1920) {
                        progressBar.setVisibility(View.VISIBLE);

                        // The handler is created on the main thread, so playVideo runs there 4000
                        // ms later. playVideo hides the progress bar shown just above.
                        new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								playVideo();
							}
						},4000);
                    } else {
                        playVideo();
                    }


                }

        } else {
            // overridePendingTransition must follow finish to suppress the close animation. The
            // toast uses the application context so it can appear after the activity is gone.
            finish();
            overridePendingTransition(0, 0);
            Toast.makeText(getApplicationContext(), "Add media first", Toast.LENGTH_SHORT).show();
        }
    }

	

    /**
     * A NameNotFoundException means the package is absent; GET_ACTIVITIES only adds detail to the
     * result, which is thrown away.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    private void playVideo() {

		// Covers the delayed path, where the progress bar was shown while waiting.
		progressBar.setVisibility(View.GONE);
        try {
            videoView.setVideoPath(mediaDirectory + "/" + currentFileName);
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Kept so that onPause and onResume can control the same player.
                    SaveShareActivity.this.mediaPlayer = mediaPlayer;
                    SaveShareActivity.this.mediaPlayer.start();
                }
            });
            // Restart playback when the video ends
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    SaveShareActivity.this.mediaPlayer = mediaPlayer;
                    SaveShareActivity.this.mediaPlayer.start();
                }
            });

        } catch (Exception e) {
			e.printStackTrace();
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Restore results are ignored.
     */
    @Override
    public void OnPuchaseRestored(boolean z) {
    }

	/**
	 * Only item 2 is handled: the no-ads button is hidden and a toast confirms. Any other id is
	 * ignored.
	 */
	@Override
	public void OnPurchased(int itemId) {

		switch (itemId) {
		case 2:
			noAds.setVisibility(View.GONE);
			Toast.makeText(SaveShareActivity.this, "You have removed ads.", Toast.LENGTH_SHORT).show();
			break;
		}
	}

    /**
     * Keeps the array's order, so after listMediaFiles the list runs oldest to newest. An empty
     * array leaves fileNames as an empty list but returns null; showLatestMedia ignores the return
     * value.
     */
    public ArrayList<String> collectFileNames(File[] fileArr) {
        this.fileNames = new ArrayList<>();
        // fileArr must be non-null; listMediaFiles ensures this by substituting an empty array.
        if (fileArr.length == 0) {
            return null;
        }
        for (int i = 0; i < fileArr.length; i++) {
            this.fileNames.add(fileArr[i].getName());
        }
        return this.fileNames;
    }

    /**
     * Loads an interstitial ad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_full));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (!PurchaseHelper.getInstance(SaveShareActivity.this).isPurchased(2)) {
                    if (GlitchUtils.isNetworkConnected(SaveShareActivity.this)) {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

	public void shareToOthers(final String type, String filePath) {
		// The scan registers the file with the media store, and its callback receives the content
		// Uri that goes into EXTRA_STREAM. The type argument becomes both the subject and the
		// title.
		MediaScannerConnection.scanFile(this, new String[] {filePath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						// A video goes as video/mp4; a photo keeps image/png, though it is a .jpg.
						shareIntent.setType(filePath.endsWith(".mp4") ? "video/mp4" : "image/png");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, type);
						shareIntent.putExtra(Intent.EXTRA_TITLE, type);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						startActivity(Intent.createChooser(shareIntent, "Share to"));
					}
				});
	}

    /**
     * mkdirs does nothing if the folder already exists, and its result is ignored. The sort is
     * ascending and stable: files modified at 300, 100 and 200 come out as 100, 200, 300, so the
     * last file is the newest.
     */
    public File[] listMediaFiles(String srcDir) {
        File dir = new File(srcDir);
        dir.mkdirs();
        // A folder that can't be listed gives null; it is shown as an empty one.
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        java.util.Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        return files;
    }

	/**
	 * Builds an ACTION_SEND intent for the scanned Uri and pins it to a matching handler before
	 * starting it.
	 */
	public void shareToPackage(String filePath, final String packageName) {

		MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {

				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType(filePath.endsWith(".mp4") ? "video/mp4" : "image/png");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					PackageManager packManager = getPackageManager();
					List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(share, 0);

					// A later match overwrites an earlier one. If the handlers "a.b" and
					// "a.b.lite" both contain the target "a.b", the intent goes to whichever is
					// listed last. With no match, the intent stays implicit.
					for (ResolveInfo resolveInfo : resolvedInfoList) {

						// The target names are all lowercase, so lowering the resolved name makes
						// the match case-insensitive.
						if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName)) {
							share.setPackage(resolveInfo.activityInfo.packageName);
						}
					}
					startActivity(share);
				} catch (Exception e) {

					// Any failure while building or starting the share, including a missing target
					// app, shows this toast, on the UI thread as the scan calls back on another.
					runOnUiThread(() -> Toast.makeText(SaveShareActivity.this, "Application not found", Toast.LENGTH_SHORT).show());

				}

			}
		});
	}

	/**
	 * The billing processor receives the result first, including the result of the purchase flow
	 * started from the no-ads button. This step is skipped when there is no processor. Exceptions
	 * are printed and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results not handled by the billing processor go to the default handling
			if (PurchaseManager.getInstance().getBillingProcessor()!=null)
				if (!PurchaseManager.getInstance().getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes with no animation, the same as the Done button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * The three direct-share buttons toast "Application not found" when their app is absent. Every
	 * share button, including More, then requests an interstitial, whether or not the share went
	 * ahead. Download does nothing.
	 */
	@OnClick({R.id.facebook, R.id.instagram, R.id.tv_done, R.id.sanpchat, R.id.more, R.id.download, R.id.no_ads})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.facebook:
			try {
				packageInstalled = isPackageInstalled(facebookPackage);
				if (packageInstalled) {
					shareToPackage(mediaDirectory + "/" + currentFileName, facebookPackage);
				} else {
					Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exception) {
				Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
			}
			loadInterstitialAd();
			break;
		case R.id.instagram:
			try {
				packageInstalled = isPackageInstalled(instagramPackage);
				if (packageInstalled) {
					shareToPackage(mediaDirectory + "/" + currentFileName, instagramPackage);
				} else {
					Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exception) {
				Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
			}
			loadInterstitialAd();
			break;
		case R.id.sanpchat:
			try {
				packageInstalled = isPackageInstalled(snapchatPackage);
				if (packageInstalled) {
					shareToPackage(mediaDirectory + "/" + currentFileName, snapchatPackage);
				} else {
					Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exception) {
				Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
			}
			loadInterstitialAd();
			break;
		case R.id.more:
			try {
				shareToOthers("Glitch", mediaDirectory + "/" + currentFileName);
			} catch (Exception e){
				e.printStackTrace();
			}
			loadInterstitialAd();
			break;
		case R.id.download:
			break;
		case R.id.tv_done:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.no_ads:
			// Starts the purchase only when item 2 is not yet bought and the device is online.
			// Otherwise it shows a warning dialog or an "Already Purchased" toast.
			if (!PurchaseHelper.getInstance(this).isPurchased(2)) {
				if (GlitchUtils.isNetworkConnected(this)) {
					PurchaseManager.getInstance().getBillingProcessor().purchase(this, "com.zlogic.purchase.glitchee_removeads");
				} else {
					GlitchUtils.createDialog(this, "Oops! seems like the internet connection is down, please try again later", "Warning", "Ok").show();
				}
			} else {
				Toast.makeText(this, "Already Purchased", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

    /**
     * requestWindowFeature must come before setContentView, and views must be bound before
     * showLatestMedia uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_save_share);
        ButterKnife.bind(this);
        PurchaseManager.getInstance().initialize(SaveShareActivity.this);
        showLatestMedia();

        // One second after creation, the no-ads button is hidden if item 2 is already purchased
        // and shown otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                noAds.setVisibility(PurchaseHelper.getInstance(SaveShareActivity.this).isPurchased(2) ? View.GONE : View.VISIBLE);
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses only a player that is playing; any exception from the player state is printed
            // and ignored.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Restarts the stored player whenever it is not playing, including one paused through
            // the media controller. Before the first video is prepared, mediaPlayer is null and
            // nothing happens.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }
}
