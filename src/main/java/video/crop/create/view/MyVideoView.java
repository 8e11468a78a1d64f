/*
 * Plays one saved video file whose path comes in the launching intent, with a play/pause button
 * and a seek bar kept in step by a runnable that repeats every 200 ms, and offers share, targeted
 * share, delete and back actions. onCreate first reads the frame size and rotation with
 * MediaMetadataRetriever. SearchVideo then uses them to size a thumbnail preview, record a media
 * store URI and decide whether the targeted share button shows. The shared isPlay flag and handler
 * link the play button, the completion listener and the action buttons, and each action button
 * pauses playback and stops the runnable before acting. The "isfrommain" extra decides whether
 * delete refreshes the list in MyVideo and whether going back reopens Vid_Cropper.
 */
package video.crop.create.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import video.crop.create.R;
import video.crop.create.Vid_Cropper;
import video.extra.util.ContentUtill;

@SuppressLint("NewApi")
public class MyVideoView extends Activity implements SeekBar.OnSeekBarChangeListener {

	VideoView vvScreen;
	ImageButton btnPlay;
	ImageView ivScreen;
	/**
	 * Play/pause toggle: flipped after each play click and on completion, and forced to false by
	 * the share, targeted share and delete buttons.
	 */
	Boolean isPlay = false;
	SeekBar seekVideo;
	/**
	 * Length in milliseconds from the prepared player, also used as the seek bar maximum, so seek
	 * bar progress and player positions share one millisecond scale.
	 */
	int duration = 0;
	/**
	 * Posts seekrunnable on the main thread; calling removeCallbacks on it is how position
	 * tracking stops.
	 */
	Handler handler = new Handler();
	Handler handler3 = new Handler();
	RelativeLayout rlVideoView;
	Bundle extras;
	String videoPath, videoName;

	/**
	 * Get_Screen holds the "isfrommain" extra, which is compared with "1" and "0";
	 * MainList_Position is parsed as an int for the list refresh after a delete.
	 */
	String MainList_Position, Get_Screen,durationText;

	ImageButton btn_back, btn_share, btn_delete,btn_instagram;

	private TextView textViewLeft;
	private TextView textViewRight;
	Uri MYVideo_uri;
	/**
	 * Frame size in pixels and rotation come from the file's metadata; SearchVideo swaps width and
	 * height when the rotation is 90.
	 */
	int rotationDegree = 0; 
	int oVWidth; 
	int oVHeight; 
	int sWidth; 
	int sHeight;  

	String VideoDuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_viewvideo);

		btn_back = findViewById(R.id.btn_back);
		btn_share = findViewById(R.id.btn_share);
		btn_instagram = findViewById(R.id.btn_instagram);
		btn_delete = findViewById(R.id.btn_delete);

		vvScreen = findViewById(R.id.videoView);
		btnPlay = findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(btnclickPlay);
		textViewLeft = findViewById(R.id.left_pointer);
		textViewRight = findViewById(R.id.right_pointer);
		seekVideo = findViewById(R.id.sbVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		ivScreen = findViewById(R.id.ivScreen);
		rlVideoView = findViewById(R.id.rl_videoplayer);

		extras = getIntent().getExtras();
		// getExtras must be non-null here, so every launch has to carry VideoPath, position and
		// isfrommain; isfrommain is later compared with equals.
		videoPath = extras.getString("VideoPath");
		MainList_Position = extras.getString("position");
		Get_Screen = extras.getString("isfrommain");

		Log.e("", "POS" + MainList_Position);
		Log.e("", "Get_Screen" + Get_Screen);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// Integer.valueOf throws when a tag is missing, which sends control to the catch
			// below.
			oVWidth = Integer.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			oVHeight = Integer.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			Log.i(" prepare video ", oVWidth + " " + oVHeight);
			// Rotation is read only above Jelly Bean; otherwise it stays 0, so no width/height
			// swap happens.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				String rotation = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				rotationDegree = Integer.valueOf(rotation);
			} else {
				rotationDegree = 0;
			}
		} catch (Exception e) {
			// A failure to read the file's metadata relaunches Vid_Cropper, clearing the
			// activities above it, and finishes this activity.
			Intent iCrop = new Intent(MyVideoView.this,Vid_Cropper.class);
			iCrop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(iCrop);
			finish();
		} finally {
			try {
				// Releasing in finally frees the retriever on both paths; a failure during release
				// is ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
		try {
			// Must run after the size and rotation are read, because SearchVideo uses them to size
			// the preview. It also sets MYVideo_uri, the row delete uses when the lookup finds one.
			SearchVideo(getApplicationContext(), videoPath);
		} catch (Exception e) {
		}
		vvScreen.setVideoPath(videoPath);
		// Seeking to 100 ms places the view on an early frame before any play click.
		vvScreen.seekTo(100);
		vvScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				Toast.makeText(getApplicationContext(),
						"Video Player Not Supproting", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		});
		vvScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Because the seek bar maximum equals the duration, progress values can go
				// straight to seekTo. Example: a 75000 ms video sets the right label to "01:15".
				duration = vvScreen.getDuration();
				seekVideo.setMax(duration);
				textViewLeft.setText("00:00");
				try {
					textViewRight.setText("" + formatTimeUnit(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		vvScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets the player to the start and stops tracking; isPlay flips, which after a
				// normal playback takes it from true to false.
				btnPlay.setBackgroundResource(R.drawable.vidplay);
				btnPlay.setVisibility(View.VISIBLE);
				ivScreen.setVisibility(View.GONE);
				vvScreen.seekTo(0);
				seekVideo.setProgress(0);
				textViewLeft.setText("00:00");
				handler.removeCallbacks(seekrunnable);
				isPlay = !isPlay;
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing and clearing isPlay first means the next play click starts playback from
				// the seek bar's position.
				if (vvScreen.isPlaying()) {
					vvScreen.pause();
					handler.removeCallbacks(seekrunnable);
					btnPlay.setVisibility(View.VISIBLE);
					btnPlay.setBackgroundResource(R.drawable.vidplay);
				}
				isPlay = false;
				new AlertDialog.Builder(MyVideoView.this)
						.setTitle("Delete Video")
						.setMessage("Are you sure you want to delete this video?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										// The file is removed first, then the media store row:
										// MYVideo_uri if SearchVideo found a row, otherwise any
										// row in the external video table whose DATA equals the
										// path.
										File file = new File(videoPath);
										if (file.exists()) {
											file.delete();
											try {
												getContentResolver()
														.delete(MYVideo_uri != null ? MYVideo_uri
																: MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
																MediaStore.Video.VideoColumns.DATA
																		+ "=?",
																new String[] { videoPath });
												
												Log.e("", "Position"
														+ Integer
																.parseInt(MainList_Position));
												// MyVideo.refreshList is called with the parsed
												// position only when the activity was opened from
												// the list ("1"). The activity finishes whenever the
												// file existed, whether or not these steps threw.
												if(Get_Screen.equals("1")){
													MyVideo.refreshList(Integer
															.parseInt(MainList_Position));
												}
												
											} catch (Exception e) {
											}
											MyVideoView.this.finish();
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vvScreen.isPlaying()) {
					vvScreen.pause();
					handler.removeCallbacks(seekrunnable);
					btnPlay.setVisibility(View.VISIBLE);
					btnPlay.setBackgroundResource(R.drawable.vidplay);
				}
				isPlay = false;
				try {
					// The file is wrapped in a content URI under the app's FileProvider authority.
					// Any failure, such as a path outside the provider's configured roots, ends
					// the click with nothing sent.
					Uri uri = FileProvider.getUriForFile(MyVideoView.this, "video.crop.create.provider", new File(videoPath));
					Intent forward = new Intent(Intent.ACTION_SEND);
					forward.setType("video/*");
					forward.putExtra(Intent.EXTRA_STREAM, uri);

					startActivity(Intent.createChooser(forward, "Share File"));

				} catch (Exception e) {
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from the cropper ("0"), back relaunches Vid_Cropper with the
				// clear-top flags; in every case this activity finishes.
				if(Get_Screen.equals("0")){
					Log.e("", "Insta or Cropper");
					Intent iCrop = new Intent(MyVideoView.this,Vid_Cropper.class);
					iCrop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(iCrop);
					finish();
				}else{
					Log.e("", "MyVideo");
				}
				finish();
				
			}
		});

		btn_instagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vvScreen.isPlaying()) {
					vvScreen.pause();
					handler.removeCallbacks(seekrunnable);
					btnPlay.setBackgroundResource(R.drawable.vidplay);
					btnPlay.setVisibility(View.VISIBLE);
				}
				isPlay = false;
				
				// The share goes only to the fixed package, and only when that package is
				// installed; otherwise a prompt is shown and nothing is sent.
				boolean isAppInstalled = isAppInstalled("com.instagram.android");
				if (isAppInstalled) {
					try {
						Uri uri = FileProvider.getUriForFile(MyVideoView.this, "video.crop.create.provider", new File(videoPath));
						Intent forward = new Intent(Intent.ACTION_SEND);
						forward.setType("video/*");
						forward.putExtra(Intent.EXTRA_STREAM, uri);
						forward.setPackage("com.instagram.android");
						startActivity(Intent.createChooser(forward, "Share File"));
					} catch (Exception e) {

					}
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MyVideoView.this).setMessage("Install Instagram App?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.dismiss();
			                    }
			                });
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Uses getPackageInfo as an existence check: it throws NameNotFoundException for a package
	 * that is not installed.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * While playing, copies the position to the seek bar and left label and reposts itself after
	 * 200 ms. When it finds the player stopped, it sets both to the full duration and does not
	 * repost.
	 */
	Runnable seekrunnable = new Runnable() {

		@Override
		public void run() {
			if (vvScreen.isPlaying()) {
				int curPos = vvScreen.getCurrentPosition();
				seekVideo.setProgress(curPos);
				try {
					textViewLeft.setText("" + formatTimeUnit(curPos));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Tracking stops here only on exact equality with duration; any other position
				// reposts the runnable.
				if (curPos == duration) {
					seekVideo.setProgress(0);
					textViewLeft.setText("00:00");
					handler.removeCallbacks(seekrunnable);
				} else {
					handler.postDelayed(seekrunnable, 200);
				}
			} else {
				seekVideo.setProgress(duration);
				try {
					textViewLeft.setText("" + formatTimeUnit(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(seekrunnable);
			}
		}
	};
	View.OnClickListener btnclickPlay = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Starting seeks to the seek bar's progress first, so playback resumes from where the
			// user dragged or paused.
			if (!isPlay) {
				vvScreen.seekTo(seekVideo.getProgress());
				vvScreen.start();
				handler.postDelayed(seekrunnable, 200);
				vvScreen.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
				ivScreen.setVisibility(View.GONE);
				btnPlay.setBackgroundResource(R.drawable.vidpause);
			} else {
				vvScreen.pause();
				handler.removeCallbacks(seekrunnable);
				btnPlay.setVisibility(View.VISIBLE);
				ivScreen.setVisibility(View.GONE);
				btnPlay.setBackgroundResource(R.drawable.vidplay);
			}
			isPlay = !isPlay;
		}
	};

	/**
	 * Formats milliseconds as minutes:seconds, with seconds taken as the remainder after whole
	 * minutes. Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, "02:05"; minutes are
	 * not capped, so 3900000 ms gives "65:00".
	 */
	@SuppressLint("DefaultLocale")
	public static String formatTimeUnit(long millis) throws ParseException {
		String ret = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
		return ret;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek the player; progress set by seekrunnable or by the reset
		// paths arrives with fromUser false and is ignored here.
		if (fromUser) {
			vvScreen.seekTo(progress);
			textViewLeft.setText("" + formatTimeUnit(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Queries the external video table for rows whose DATA contains the path as a LIKE substring,
	 * newest ID first, and applies each row in turn. The last row processed (lowest ID) therefore
	 * decides MYVideo_uri, the preview and the button. With no match nothing changes: MYVideo_uri
	 * stays null and the button keeps its current visibility.
	 */
	public void SearchVideo(Context c, String path) {
		int pathcolumnIndex;
		int idColumnIndex;
		String[] proj = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION };

		// managedQuery ties the cursor's lifecycle to this activity, so the cursor is not closed
		// here.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Video.Media.DATA + "  like ?",
				new String[] { "%" + path + "%" },
				MediaStore.Video.Media._ID + " DESC");

		int count = cursor.getCount();
		Log.e("", "count" + count);
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {

				// Builds a content URI by appending the row's id, read through ContentUtill.getId,
				// to the external video table.
				MYVideo_uri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						"" + ContentUtill.getId(cursor));

				pathcolumnIndex = cursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				cursor.getString(pathcolumnIndex);

				idColumnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				Long videoId = cursor.getLong(idColumnIndex);

				// Fetches the MINI_KIND thumbnail for the row's _ID; the preview view is then
				// sized to the full video frame, not to the thumbnail.
				Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						this.getContentResolver(), videoId,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
				ViewGroup.LayoutParams layoutParams = ivScreen.getLayoutParams();
				// Swap the preview size for portrait videos
				if(rotationDegree == 90){
					layoutParams.width = oVHeight;
	                layoutParams.height = oVWidth;		

				}else{
					layoutParams.width = oVWidth;
	                layoutParams.height = oVHeight;		

				}
				ivScreen.setLayoutParams(layoutParams);
				
				ivScreen.setImageBitmap(thumbnail);
				int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				String duration = cursor.getString(durationColumnIndex);
				Log.e("", "Video Duration View"+duration);
				durationText = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
				Log.e("", "Count "+durationText);
				// Videos of at most 15000 ms show the targeted share button and longer ones hide
				// it; for example 14500 shows it and 15001 hides it. A null or non-numeric
				// duration throws, and onCreate's catch absorbs it.
				if(Integer.parseInt(durationText)<=15000){
					Log.e("", "1");
					btn_instagram.setVisibility(View.VISIBLE);	
				}else{
					Log.e("", "2");
					btn_instagram.setVisibility(View.GONE);
				}

				cursor.moveToNext();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Same branching as the back button: when opened from the cropper ("0"), Vid_Cropper is
		// relaunched with the clear-top flags before finishing.
		super.onBackPressed();
		
		if(Get_Screen.equals("0")){
			Log.e("", "Insta or Cropper");
			Intent iCrop = new Intent(MyVideoView.this,Vid_Cropper.class);
			iCrop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(iCrop);
		}else{
			Log.e("", "MyVideo");
		}
		finish();
	}
}
