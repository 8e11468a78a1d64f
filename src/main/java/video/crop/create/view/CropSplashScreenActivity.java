/*
 * Shows a splash layout for seven seconds while an interstitial ad loads and the output folder
 * under external storage is made to exist, then opens Vid_Cropper, finishes itself, and shows the
 * ad if it has loaded by then. The screen is kept on during the wait, and the flag is cleared
 * again in onStop and onDestroy. Pressing back ends the whole process.
 */
package video.crop.create.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import video.crop.create.R;
import video.crop.create.Vid_Cropper;

public class CropSplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before the next screen opens, so 7000 gives seven seconds.
	 */
	private static int SPLASH_TIME_OUT = 7000;
	File videoFolder;
	File F1;

	private InterstitialAd iad;
	private Handler handler = new Handler();

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);

		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.cropfull));
		AdRequest request = new AdRequest.Builder().build();
		iad.loadAd(request);

		// Same folder path the file-name builder writes into and the saved-video query matches, so
		// it is created up front.
		videoFolder = new File(Environment.getExternalStorageDirectory() + "/VideoCroppre");

		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent i = new Intent(CropSplashScreenActivity.this, Vid_Cropper.class);
				startActivity(i);

				finish();

				// The ad is checked only after the next screen starts, so an ad that has not
				// loaded within the delay is never shown from here.
				if (iad.isLoaded()) {
					iad.show();
				}
				return;
			}
		}, SPLASH_TIME_OUT);

	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		EasyTracker.getInstance(this).activityStop(this);

		super.onStop();
	}

	@Override
	public void onBackPressed() {

		finish();

		// System.exit ends the process rather than just this screen, so the pending delayed task
		// never runs.
		System.exit(0);

	}

	@Override
	protected void onDestroy() {
		System.gc();
		// A splash recreated by a turn posts its own task; this one's must not open the next screen too.
		handler.removeCallbacksAndMessages(null);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
