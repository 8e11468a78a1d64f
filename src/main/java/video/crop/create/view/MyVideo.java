/*
 * Lists the videos whose media-store path contains the app's output folder name, highest ID first.
 * onCreate starts a background task that fills the shared Utils.videoList through getVideoList; on
 * a non-empty result the main thread builds the static adapter and attaches it to the list view.
 * callVideo opens a player for one entry, and refreshList drops an entry by index and redraws. A
 * fresh interstitial is requested on every resume and shown, if loaded, when leaving by back, by
 * the back button or by playing a video.
 */
package video.crop.create.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import video.crop.create.R;
import video.crop.create.Utils;
import video.crop.create.VideoData;

public class MyVideo extends Activity {

	ImageButton btn_back;
	ListView listview;
	/**
	 * Static so refreshList can reach it. It stays null until a non-empty list has loaded, and is
	 * cleared when the screen is destroyed.
	 */
	public static VideoGridAdapter adapter;

	public static boolean List_Ref;

	private InterstitialAd iad;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		finish();

		if (iad.isLoaded()) {
			iad.show();
		}
	}

	@Override
	protected void onResume() {

		// ================Full_Ads====================

		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.cropfull));
		AdRequest request = new AdRequest.Builder().build();
		iad.loadAd(request);

		// ================Full_Ads====================

		// Look up the AdView as a resource and load a request.
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_myvideo);

		List_Ref = false;

		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

				if (iad.isLoaded()) {
					iad.show();
				}
			}
		});
		listview = findViewById(R.id.listview);

		try {
			new loadCursordata().execute();
		} catch (Exception e) {
		}
	}

	private boolean getVideoList() {

		// Clearing first keeps a repeated load from appending duplicates to the shared list.
		if (Utils.videoList.size() > 0) {
			Utils.videoList.clear();
		}

		String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, };

		// The LIKE pattern matches any path containing the folder name anywhere, and managedQuery
		// ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATA + " like ? ", new String[] { "%VideoCroppre%" }, MediaStore.Video.Media._ID + " DESC");
		int video_column_index;
		VideoData vdata;
		// With zero rows the method returns false, no adapter is created and the list view stays
		// empty.
		int count = cursor.getCount();

		Log.e("", "MyVideo ::" + count);

		if (count > 0) {

			int vdateColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				vdata = new VideoData();

				long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				vdata.videoId = videoId;

				video_column_index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				vdata.videoName = cursor.getString(video_column_index);

				video_column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				vdata.videoPath = cursor.getString(video_column_index);
				// The same DATA path is stored twice, once as the play path and once as the
				// thumbnail path.
				vdata.thvideoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

				Utils.videoList.add(vdata);

				cursor.moveToNext();

			}
			return true;
		} else {
			return false;
		}

	}

	public void callVideo(int position) {

		Intent intent = new Intent(this, MyVideoView.class);
		intent.putExtra("VideoPath", Utils.videoList.get(position).videoPath);
		// Position and the from-main flag travel as strings, so the receiver must parse them.
		intent.putExtra("position", String.valueOf(position));
		intent.putExtra("isfrommain", "1");
		startActivity(intent);
		if (iad.isLoaded()) {
			iad.show();
		}
	}

	/**
	 * Needs a loaded list and a live screen, since adapter is null otherwise. Removing shifts
	 * later entries down, e.g. removing 2 of 5 leaves 4 with the old entry 3 now at 2.
	 */
	public static void refreshList(int pos) {

		Log.e("", "List Run.." + pos);

		Utils.videoList.remove(pos);
		adapter.notifyDataSetChanged();
	}

	class loadCursordata extends AsyncTask<Void, Void, Boolean> {

		Cursor ecursor = null;
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs off the main thread and writes Utils.videoList, which the adapter reads only
			// after onPostExecute.
			return getVideoList();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				// Built on the main thread only after the list has been filled, so the adapter
				// never sees a partial list.
				adapter = new VideoGridAdapter(MyVideo.this);
				listview.setAdapter(adapter);
			}
		}
	}
}
