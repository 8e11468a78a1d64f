/*
 * Lets the user pick a square region and a time range of a video file, then writes that part out
 * as a new file with ffmpeg. onCreate makes a square container. initVideoView reads the stored
 * frame size and rotation, sizes the crop view to the displayed frame, and starts a looped preview
 * that StateObserver drives together with the slice seek bar. The chosen range lives in
 * videoPlayerState, which is kept across configuration changes, and the flags ispause and iscreate
 * stop the loop. Pressing create runs setRealPosition on the UI thread. CompressTask then maps the
 * crop onto the stored frame for the rotation and runs make; on success it scans the file, posts a
 * notification, opens the player screen and ends the process.
 */
package video.crop.create.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.concurrent.TimeUnit;

import video.crop.create.R;
import video.crop.create.Utils;
import video.crop.create.VideoCropperCmd;
import video.crop.create.VideoSliceSeekBar;
import video.extra.model.VideoPlayerState;
import video.crop.create.util.FileUtils;

public class VideoCutterInstaActivity extends Activity {

	private TextView textViewLeft, textViewRight;
	/**
	 * Holds the chosen range in milliseconds and the file name; onRetainNonConfigurationInstance
	 * hands it back, so a configuration change keeps the selection.
	 */
	private VideoPlayerState videoPlayerState = new VideoPlayerState();
	String startTime = "00", endTime;
	String outPutPath;
	/**
	 * ispause is set in onPause and cleared once onPrepared resumes playback; iscreate is set when
	 * cropping starts. While either is true, StateObserver leaves the video paused at the range
	 * end instead of looping.
	 */
	boolean ispause = false, iscreate = false;
	VideoView videoView;
	private StateObserver videoStateObserver;
	VideoSliceSeekBar videoSliceSeekBar;
	String path;
	View videoControlBtn;
	String outputfile;
	CropImageView cropView;
	ProgressDialog progress;
	/**
	 * Corners of the crop in stored-frame pixels, filled by CompressTask; only leftTopX and
	 * leftTopY reach the ffmpeg command.
	 */
	int leftTopX, leftTopY, rightTopX, rightTopY;
	int leftBottomX, leftBottomY, rightBottomX, rightBottomY;
	/**
	 * Crop window edges in displayed-frame video pixels, written by setRealPosition on the UI
	 * thread before CompressTask reads them.
	 */
	int tempTop, tempBottom, tempLeft, tempRight;

	/**
	 * Screen width, original video size and rotation
	 */
	int screenWidth, oVWidth, oVHeight, rotationDegree;

	@Override
	public void onStart() {
		super.onStart();
		// Reports screen start and stop to the analytics tracker so each visit counts as an
		// activity session.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoStateObserver = new StateObserver();
		path = getIntent().getStringExtra("videofilename");
		setContentView(R.layout.media_test_video_insta);

		RelativeLayout rlcontainer = findViewById(R.id.rl_container);
		// The container is made square, screenWidth on each side, so a crop view whose longer side
		// is screenWidth fits inside it.
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) rlcontainer
				.getLayoutParams();

		screenWidth = Utils.getScreenWidth();

		lparams.width = screenWidth;
		lparams.height = screenWidth;

		rlcontainer.setLayoutParams(lparams);

		cropView = findViewById(R.id.cropperView);
		// After a configuration change this returns the state object retained by
		// onRetainNonConfigurationInstance, keeping the selected range; on a fresh start only the
		// file name is set.
		Object lastState = getLastNonConfigurationInstance();
		if (lastState != null) {
			videoPlayerState = (VideoPlayerState) lastState;
		} else {
			videoPlayerState.setFilename(path);
		}
		// FindByID must run first, because the listeners set in initVideoView use the seek bar and
		// the two time labels it looks up.
		FindByID();
		initVideoView();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		return videoPlayerState;
	}

	/*
	 * Initilizing the all the views
	 */
	private void FindByID() {
		ImageButton btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_create = findViewById(R.id.btn_createvideo);
		// onclickCreate is a field initialised when the activity object is built, so it is already
		// set here even though it is declared further down.
		btn_create.setOnClickListener(onclickCreate);
		textViewLeft = findViewById(R.id.left_pointer);
		textViewRight = findViewById(R.id.right_pointer);

		videoSliceSeekBar = findViewById(R.id.seek_bar);

	}
	/*
	 * video creating tigger here user want create the video this method was
	 * get called
	 */
	View.OnClickListener onclickCreate = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag is set before pausing so that StateObserver, on its next poll, finds the
			// stopped video and leaves it paused instead of seeking back and restarting it.
			iscreate = true;

			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
			}
			// setRealPosition reads the crop view size and the crop edges, so it runs here on the
			// UI thread; the background task only reads the temp fields it leaves behind.
			setRealPosition();
			new CompressTask().execute();
		}
	};

	/**
	 * Polls playback every 50 ms on the main thread to move the seek bar's play marker and to loop
	 * the selected range: when the video stops or passes the right thumb, it seeks back to the
	 * left thumb and starts again.
	 */
	private class StateObserver extends Handler {
		private boolean alreadyStarted = false;
		private Runnable observerWork = new Runnable() {
			public void run() {
				startVideoProgressObserving();
			}
		};

		private void startVideoProgressObserving() {
			// alreadyStarted drops extra start calls while a poll message is still queued;
			// handleMessage clears it before deciding whether to queue the next one.
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		public void handleMessage(Message msg) {
			alreadyStarted = false;

			videoSliceSeekBar.videoPlayingProgress(videoView
					.getCurrentPosition());

			if (!videoView.isPlaying()
					|| videoView.getCurrentPosition() >= videoSliceSeekBar
							.getRightProgress()) {
				// Paused or cropping: playback stays stopped and no further poll is queued, so the
				// loop ends here.
				if (ispause || iscreate) {
					if (videoView != null && videoView.isPlaying()) {
						videoView.pause();
					}

				} else {
					// Otherwise the range is restored from videoPlayerState and replayed from the
					// left thumb; the restart call queues a new poll because alreadyStarted was
					// cleared at the top.
					videoSliceSeekBar.setLeftProgress(videoPlayerState
							.getStart());
					videoSliceSeekBar.setRightProgress(videoPlayerState
							.getStop());
					videoView.seekTo(videoSliceSeekBar.getLeftProgress());
					videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
							.getLeftProgress());
					videoStateObserver.startVideoProgressObserving();
					videoView.start();
				}

			} else {
				postDelayed(observerWork, 50);
			}
		}
	}

	/*
	 * Initialization video view
	 */
	private void initVideoView() {

		videoView = findViewById(R.id.videoview);
		videoView.setVideoPath(path);
		endTime = getTimeForTrackFormat(videoView.getDuration(), true);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		// Width and height as stored in the file, before any rotation.
		oVWidth = (Integer.valueOf( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
		oVHeight = ( Integer.valueOf( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));

		 // The rotation key exists only from API 17, so older devices take 0 and treat the clip as
		 // unrotated.
		 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
		 rotationDegree=( Integer.valueOf( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
		 }else
			 rotationDegree=0;
		try {
			retriever.release();
		} catch (Exception e) {
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cropView
				.getLayoutParams();

		// Sizes the crop view to the displayed frame scaled so its longer side equals screenWidth.
		// For 90 or 270 the stored width is the displayed height. Example: stored 1920x1080 turned
		// 90 on a 1080-pixel screen gives height 1080 and width 1080/(1920/1080) = 607.
		if (rotationDegree == 90 || rotationDegree == 270) {
			if (oVWidth >= oVHeight) {
				if (oVWidth >= screenWidth) {
					lp.height = screenWidth;
					lp.width = (int) (screenWidth / ((float) oVWidth / (float) oVHeight));
				} else {
					lp.width = (int) (((float) oVHeight) * ((float) screenWidth / (float) oVWidth));
					lp.height = screenWidth;
				}
			} else {
				if (oVHeight >= screenWidth) {
					lp.width = screenWidth;
					lp.height = (int) (screenWidth / ((float) oVHeight / (float) oVWidth));
				} else {
					lp.width = screenWidth;
					lp.height = (int) (((float) oVWidth) * ((float) screenWidth / (float) oVHeight));
				}
			}
		} else {

			// Unrotated: 1920x1080 gives 1080x607; a smaller 640x480 is scaled up to 1080 wide and
			// 480*(1080/640) = 810 high.
			if (oVWidth >= oVHeight) {
				if (oVWidth >= screenWidth) {
					lp.width = screenWidth;
					lp.height = (int) (screenWidth / ((float) oVWidth / (float) oVHeight));
				} else {
					lp.width = screenWidth;
					lp.height = (int) (((float) oVHeight) * ((float) screenWidth / (float) oVWidth));
				}
			} else {
				if (oVHeight >= screenWidth) {
					lp.width = (int) (screenWidth / ((float) oVHeight / (float) oVWidth));
					lp.height = screenWidth;
				} else {
					lp.width = (int) (((float) oVWidth) * ((float) screenWidth / (float) oVHeight));
					lp.height = screenWidth;
				}
			}
		}
		cropView.setLayoutParams(lp);
		// A blank bitmap of the same size gives the cropper an image to lay its window over, so
		// the window's coordinates share the crop view's pixel space; the fixed 10:10 ratio keeps
		// that window square.
		Bitmap bitmap = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
		cropView.setImageBitmap(bitmap);
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(10, 10);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A first preparation starts fresh; after onPause the else branch resumes the
				// saved range instead.
				if (!ispause) {

					mp.start();
					videoStateObserver.startVideoProgressObserving();
					videoSliceSeekBar
							.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
								@Override
								public void SeekBarValueChanged(int leftThumb,
										int rightThumb) {
									// Each thumb move seeks to the left thumb, refreshes both
									// labels and stores the range in milliseconds in
									// videoPlayerState, which CompressTask later reads.
									videoView
											.seekTo(videoSliceSeekBar
													.getLeftProgress());
									textViewLeft
											.setText(getTimeForTrackFormat(
													leftThumb, true));
									textViewRight.setText(getTimeForTrackFormat(
													rightThumb, true));
									startTime = getTimeForTrackFormat(
													leftThumb, true);
									videoPlayerState.setStart(leftThumb);
									endTime = getTimeForTrackFormat(
													rightThumb, true);
									videoPlayerState.setStop(rightThumb);

								}
							});

					int duration = mp.getDuration();
					endTime = getTimeForTrackFormat(duration, true);
					// Clips of at most 15 s select the whole clip; longer ones start with the
					// first 15 s selected while the bar still spans the full length, e.g. 0 to 15
					// s of a 40 s bar.
					if (duration <= 15000) {
						videoSliceSeekBar.setMaxValue(duration);
						videoSliceSeekBar.setLeftProgress(0);
						videoSliceSeekBar.setRightProgress(duration);
						videoSliceSeekBar.setProgressMinDiff(0);
						videoSliceSeekBar.setDuration(duration);
						videoPlayerState.setStop(duration);
					} else {
						videoSliceSeekBar.setMaxValue(mp.getDuration());
						videoSliceSeekBar.setLeftProgress(0);
						videoSliceSeekBar.setRightProgress(15000);
						videoSliceSeekBar.setRightProgress(15000 + 1);
						videoSliceSeekBar.setProgressMinDiff(0);
						videoSliceSeekBar.setDuration(15000);
					}

				} else {
					// Returning from onPause: put back the saved thumbs, seek to the left one,
					// restart playback and polling, then clear ispause so later preparations start
					// fresh.
					videoSliceSeekBar.setLeftProgress(videoPlayerState
							.getStart());
					videoSliceSeekBar.setRightProgress(videoPlayerState
							.getStop());
					videoView
							.seekTo(videoSliceSeekBar.getLeftProgress());
					videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
							.getLeftProgress());
					videoStateObserver.startVideoProgressObserving();
					videoView.start();
					ispause = false;
				}

			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// When the file plays to its end, the selected range replays from its left thumb.
			public void onCompletion(MediaPlayer mp) {
				videoSliceSeekBar.setLeftProgress(videoPlayerState
						.getStart());
				videoSliceSeekBar.setRightProgress(videoPlayerState
						.getStop());
				videoView.seekTo(videoSliceSeekBar
						.getLeftProgress());
				videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
						.getLeftProgress());
				videoStateObserver.startVideoProgressObserving();
				videoView.start();
			}
		});

	}
	/**
	 * Minutes are not wrapped into hours: 75,000 ms gives "01:15" and 3,700,000 ms gives "61:40".
	 */
	public static String formatTimeUnit(long millis) throws ParseException {
		String hms = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),

				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));

		return hms;
	}
	/*
	 * Time convertor to minutes and seconds
	 */
	public static String getTimeForTrackFormat(int timeInMills,
			boolean display2Digits) {
		// Seconds are truncated: 75,500 ms gives min 1 and sec 15, so "01:15" with display2Digits
		// or "1:15" without; seconds always get two digits. Each result is also logged.
		int min = timeInMills / 60000;
		int sec = (timeInMills - min * 60 * 1000) / 1000;
		String minStr = (display2Digits && min < 10) ? "0" : "";
		minStr = minStr + min;

		String secStr = (sec < 10) ? "0" + sec : sec + "";

		String result = minStr + ":" + secStr;
		Log.e("", "Display Result" + result);
		return result;
	}
	/*
	 * method to trim and crop the video using ffmpeg commands
	 */
	void make(String start_time, String duration, String source,
			String dest_path, String width, String height, String x, String y) {

		// The first -ss/-t pair seeks in the input before decoding. The crop filter then takes a
		// width x height window at offset x,y. The second -ss 0/-t limits the output to the same
		// length. -noautorotate keeps the stored frame, on whose axes CompressTask puts x and y for
		// a turned clip; its rotation goes on to the output.
		String[] cmdline = { "ffmpeg", "-y", "-ss", start_time, "-t",duration, "-noautorotate",
				"-i", source, "-strict", "experimental", "-vf", "crop=w=" + width+ ":h=" + height + ":x=" + x + ":y=" + y,"-r", "15", "-ab", "128k", "-vcodec","mpeg4","-acodec","copy",
				"-b:v", "2500k", "-sample_fmt", "s16", "-ss", "0", "-t",duration,
				dest_path };

		// make is called from CompressTask.doInBackground, so this ffmpeg run happens off the UI
		// thread.
		VideoCropperCmd.videoCrop(cmdline);

	}
	/*
	 * Send notification when video created
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(String videopath) {
		// The pending intent reopens MyVideoView on the new file; FLAG_CANCEL_CURRENT drops an
		// earlier matching pending intent so the extras name the newest output, and the fixed id 1
		// makes each new notification replace the last.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(VideoCutterInstaActivity.this,
				MyVideoView.class);
		intent.putExtra("VideoPath", videopath);
		intent.putExtra("position", 0);
		intent.putExtra("isfrommain", "0");

		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setContentTitle("Video Cropper");
		mBuilder.setContentText("Video is cropped");
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentIntent(pendingNotificationIntent);
		notificationManager.notify(MY_NOTIFICATION_ID, mBuilder.build());
	}
	private static final int MY_NOTIFICATION_ID = 1;
	private NotificationManager notificationManager;

	private class CompressTask extends AsyncTask<Void, Void, Void> {
		String inputFileName;
		private String outputformat;

		public CompressTask() {
			// The constructor runs on the UI thread where the task is created, so the dialog shows
			// before cropping begins; it cannot be cancelled, and onPostExecute dismisses it.
			progress = new ProgressDialog(VideoCutterInstaActivity.this,R.style.AppDialogTheme);
			progress.setMessage("Please Wait");
			progress.setCancelable(false);
			progress.show();

		}
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... urls) {


				int widthWin,heightWin;
			
			// For a 90-degree clip the display's vertical edges lie along the stored x axis and
			// its horizontal edges along the stored y axis, so top and bottom become x, left and
			// right become y, and y is mirrored. Example: stored 1920x1080 with display edges left
			// 100, right 600, top 200, bottom 700 gives x 200, width 500, height 500, y 1080 -
			// (100 + 500) = 480.
			if(rotationDegree==90){
				leftTopX=tempTop;
		        leftTopY=tempLeft;
		        rightTopX=tempTop;
		        rightTopY=tempRight;
		        leftBottomX=tempBottom;
		        leftBottomY=tempLeft;
		        rightBottomX=tempBottom;
		        rightBottomY=tempRight;
		        int sidesWidth; 
		        int sidesHeight;
		        
		        sidesWidth=leftBottomX-leftTopX;
		        sidesHeight=rightTopY-leftTopY;
		        
		        widthWin=sidesWidth;
		        heightWin=sidesHeight;
		        
		        leftTopY=oVHeight-(leftTopY+sidesHeight);
	            
	            }else if(rotationDegree==270){
	            	
	            	// For 270 the axes swap the same way but x is mirrored instead: with the same
	            	// edges, x = 1920 - (200 + 500) = 1220 and y stays 100.
	            	leftTopX=tempTop;
			        leftTopY=tempLeft;
			        rightTopX=tempTop;
			        rightTopY=tempRight;
			        leftBottomX=tempBottom;
			        leftBottomY=tempLeft;
			        rightBottomX=tempBottom;
			        rightBottomY=tempRight;
			        int sidesWidth; 
			        int sidesHeight;
			        
			        sidesWidth=leftBottomX-leftTopX;
			        sidesHeight=rightTopY-leftTopY;
			        
			        widthWin=sidesWidth;
			        heightWin=sidesHeight;
			        
			        leftTopX=oVWidth-(leftTopX+widthWin);
	            
	            }else{

				// Unrotated: display edges are already stored-frame coordinates, so width is right
				// minus left and height is bottom minus top.
				leftTopX = tempLeft;
				leftTopY = tempTop;
				rightTopX = tempRight;
				rightTopY = tempTop;
				leftBottomX = tempLeft;
				leftBottomY = tempBottom;
				rightBottomX = tempRight;
				rightBottomY = tempBottom;
				widthWin = rightTopX - leftTopX;
				heightWin = leftBottomY - leftTopY;
	            }
				inputFileName = path;
				String outPutPath;
				// When the path contains .3gp, .flv, .mov or .wmv, its lowercase form is replaced
				// by .mp4 before FileUtils.getTargetFileName builds the target name; other paths
				// go in unchanged. This local outPutPath hides the field of the same name.
				if (inputFileName.contains(".3gp")
						|| inputFileName.contains(".3GP")) {
					outPutPath = FileUtils.getTargetFileName(inputFileName
							.replace(".3gp", ".mp4"));
				} else if (inputFileName.contains(".flv")
						|| inputFileName.contains(".FLv")) {
					outPutPath = FileUtils.getTargetFileName(inputFileName
							.replace(".flv", ".mp4"));
				} else if (inputFileName.contains(".mov")
						|| inputFileName.contains(".MOV")) {
					outPutPath = FileUtils.getTargetFileName(inputFileName
							.replace(".mov", ".mp4"));
				} else if (inputFileName.contains(".wmv")
						|| inputFileName.contains(".WMV")) {
					outPutPath = FileUtils.getTargetFileName(inputFileName
							.replace(".wmv", ".mp4"));
				} else {
					outPutPath = FileUtils.getTargetFileName(inputFileName);
				}

				// outputfile is a field, so onPostExecute checks the same path.
				outputfile = FileUtils.getTargetFileName(outPutPath);
				// Whole seconds with the remainder dropped: a start at 12,750 ms becomes "12".
				String start = String.valueOf(videoPlayerState.getStart() / 1000);
				String duration = String.valueOf(videoPlayerState.getDuration() / 1000);
			try {
				make(start, duration, inputFileName, outputfile,
						"" + (widthWin), "" + (heightWin), ""
								+ leftTopX, "" + leftTopY);

			} catch (Exception exception) {
				// On an exception the partial output is deleted and the screen closed, but only
				// when that file exists.
				File f = new File(outputfile);
				if (f.exists()) {
					f.delete();
					finish();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// The text after the last dot, e.g. "mp4", goes to scanFile in the MIME-type slot.
			outputformat = outputfile.substring(outputfile.lastIndexOf(".") + 1);
			File savedFile = new File(outputfile);
			// A crop that failed left no output (the catch above deletes it): this screen closes
			// instead of opening the player on a missing file.
			if (!savedFile.exists()) {
				finish();
				return;
			}
			// Both the scanner call and the broadcast ask the media store to index the new file so
			// gallery apps can list it.
			MediaScannerConnection.scanFile(VideoCutterInstaActivity.this,
					new String[] { savedFile.getAbsolutePath() },
					new String[] { outputformat }, null);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(savedFile)));
			Intent intent = new Intent(VideoCutterInstaActivity.this,
					MyVideoView.class);
			intent.putExtra("VideoPath", savedFile.getAbsolutePath());
			intent.putExtra("position", 0);
			intent.putExtra("isfrommain", "0");
			sendNotification(savedFile.getAbsolutePath());

			// The player opens in a new task that clears activities above it; System.exit(0) then
			// ends the whole process right after the start request, so the notification is posted
			// first.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			System.exit(0);
		}
	}
	
	/**
	 * Maps crop edges from crop view pixels to displayed-frame video pixels by the ratio of video
	 * size to view size; for 90 or 270 the displayed width is oVHeight. Example: unrotated
	 * 1920x1080 in a 1080x607 view, Edge.LEFT at 270 gives 270*1920/1080 = 480.
	 */
	private void setRealPosition() {
		if (rotationDegree == 90 || rotationDegree == 270) {
			float videowidth = oVHeight;
			float videoheight = oVWidth;
			float videoviewwidth = cropView.getWidth();
			float videoviewheight = cropView.getHeight();
			tempLeft = (int) ((Edge.LEFT.getCoordinate() * videowidth) / videoviewwidth);
			tempRight = (int) ((Edge.RIGHT.getCoordinate() * videowidth) / videoviewwidth);
			tempTop = (int) ((Edge.TOP.getCoordinate() * videoheight) / videoviewheight);
			tempBottom = (int) ((Edge.BOTTOM.getCoordinate() * videoheight) / videoviewheight);
		} else {
			float videowidth = oVWidth;
			float videoheight = oVHeight;
			float videoviewwidth = cropView.getWidth();
			float videoviewheight = cropView.getHeight();
			tempLeft = (int) ((Edge.LEFT.getCoordinate() * videowidth) / videoviewwidth);
			tempRight = (int) ((Edge.RIGHT.getCoordinate() * videowidth) / videoviewwidth);
			tempTop = (int) ((Edge.TOP.getCoordinate() * videoheight) / videoviewheight);
			tempBottom = (int) ((Edge.BOTTOM.getCoordinate() * videoheight) / videoviewheight);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Set before pausing so StateObserver stops looping and the next onPrepared takes the
		// resume branch; the position is saved only while the video is playing.
		ispause = true;
		if (videoView != null && videoView.isPlaying()) {
			videoPlayerState.setCurrentTime(videoView.getCurrentPosition());
			videoView.pause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
