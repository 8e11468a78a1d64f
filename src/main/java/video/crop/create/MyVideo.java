/*
 * Lists the files in Pictures/<folder_name> under external storage in a grid, newest first, and
 * adds an adaptive banner when more than three are listed. Each onResume runs loadCursordata,
 * which reads and sorts the folder off the UI thread. On the UI thread, it then replaces the
 * static videoDataList and hands that list to a new selectVideoAdapter. callVideo opens
 * VideoPlayer with the path at a given index of the same list, so an index matches what the grid
 * last showed. The banner uses the unit id that MySplash stores in banner_admob_MyVideo.
 */
package video.crop.create;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import video.extra.createvideo.selectVideoAdapter;

public class MyVideo extends Activity {

    private FrameLayout adContainerView;
    AdView adView;
	ImageView btn_back;
	GridView gridView;
	public static ArrayList<String> videoDataList = new ArrayList<String>();
	private long mLastClickTime = 0;


	@Override
	public void onBackPressed()
	{
       // Sets back to 0 the Utils.isFromScreen flag that MySplash sets to 1.
       Utils.isFromScreen = 0;
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_myvideo);

		Utils.videoList.clear();
		List_Ref = false;

		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// A tap within 1000 ms of the last accepted tap is
											// ignored, so a double tap cannot finish the screen
											// twice.
											if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
												return;
											}
											mLastClickTime = SystemClock.elapsedRealtime();
											finish();
										}
									}
		);

		gridView = findViewById(R.id.listview);
		setLayout();
	}

	void setLayout()
	{
		TextView toolbar_title = findViewById(R.id.toolbar_title);
		Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "arial.ttf");
		toolbar_title.setTypeface(myTypeFace);

		Help.setSize(btn_back, 90, 90,false);

		Help.setMargin(gridView, 20, 0, 20, 200,false);

	}


	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so files added or removed while another screen was
		// open show up on return. The grid keeps showing the old list until the new one is read.
		new loadCursordata().execute();



	}

	/**
	 * Converts dp to whole pixels by density: 20 dp at density 2.75 gives Math.round(55.0) = 55.
	 */
	public int dpToPx(int dp){
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		return Math.round(dp * displayMetrics.density);
	}


	class loadCursordata extends AsyncTask<Void, Void, Boolean> {


		Cursor cursor = null;
		ArrayList<String> found = new ArrayList<String>();


		@Override
		protected void onPreExecute() {


		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.e("" , "is entering video ");

			String path = "Pictures/"+getResources().getString(R.string.folder_name);
			File parentDir = new File(Environment.getExternalStorageDirectory(), "/"+path);
			// The files are gathered in found, off the list the grid shows; onPostExecute puts them
			// in videoDataList on the UI thread.
			if (parentDir.exists()){
				File[] files =  parentDir.listFiles();
				// listFiles gives null when the folder cannot be read; nothing is listed then.
				if (files == null) {
					return true;
				}
				try {
					// Sorts newest first by lastModified, with equal times comparing as 0. If the
					// sort throws, the files keep the order listFiles gave.
					Arrays.sort(files, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							if (((File) o1).lastModified() > ((File)o2).lastModified()) {
								return -1;
							} else if (((File) o1).lastModified() < ((File)o2).lastModified()) {
								return +1;
							} else {
								return 0;
							}
						}
					});

				} catch (Exception e) {

				}
				for (int i = 0; i < files.length; ++i) {
					File file = files[i];
					String currentPath = file.getAbsolutePath();
					// Directories are skipped; every regular file is added, whatever its
					// extension.
					if (files[i].isFile()) {
						found.add(currentPath);
					}
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			Log.e("" , "== done ==");
			if (success) {
				videoDataList.clear();
				videoDataList.addAll(found);
				selectVideoAdapter adapter = new selectVideoAdapter(MyVideo.this, videoDataList);
				gridView.setAdapter(adapter);
			}

			// With three or fewer files the banner container is hidden. Otherwise a fresh banner
			// is loaded on every resume.
			if (videoDataList.size()> 3){
				findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
				loadBanner();
			}else {
				findViewById(R.id.ad_view_container).setVisibility(View.GONE);
			}

		}
	}


    public static boolean List_Ref = false;
    /**
     * Formats a size with one decimal place. For 1536 bytes and si false: unit 1024, exp = 1,
     * prefix "Ki", and 1536 / 1024 gives "1.5 KiB". With si true: unit 1000, prefix "k", and the
     * result is "1.5 kB". Values below the unit print as plain bytes, such as "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

    /**
     * Passes the file path as "song", way 0 and isfrommain "1" to VideoPlayer. The index must be
     * within videoDataList as last loaded.
     */
    public void callVideo(int index) {

		Intent intent = new Intent(this, VideoPlayer.class);
		Bundle b = new Bundle();

		b.putString("song", videoDataList.get(index));
		b.putInt("way", 0);
		intent.putExtra("isfrommain","1");
		intent.putExtras(b);
		startActivity(intent);
	}

    public static boolean isfirst = false;

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(MyVideo.this);
        adView.setAdUnitId(MySplash.banner_admob_MyVideo);
        // Each resume loads a new banner in place of the last one.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(ConsentSDK.getAdRequest(MyVideo.this));
    }

    /**
     * Gives an anchored adaptive banner size for the full screen width in dp: 1080 px at density
     * 2.625 gives (int) 411.4 = 411.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MyVideo.this, adWidth);
    }

}
