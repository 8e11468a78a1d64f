/*
 * Supplies list rows for video file paths, each row showing a rounded thumbnail loaded by Glide
 * and the file name as its title. The hosting context must be a MyVideo activity: the constructor
 * casts it to read a pixel width, and clicks cast it again to call callVideo with the row
 * position. Each click passes a one-second debounce, then a static MyVideo.isfirst flag alternates
 * clicks between an interstitial-ad path and opening the video directly. The ad path shares static
 * state with ResizeHelper, MySplash and MyApplication, and its dismissal, failure and fallback
 * branches end by calling callVideo.
 */
package video.extra.createvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import video.crop.create.Help;
import video.crop.create.MyApplication;
import video.crop.create.MySplash;
import video.crop.create.MyVideo;
import video.crop.create.R;
import video.crop.create.ResizeHelper;

public class selectVideoAdapter extends BaseAdapter {
    /**
     * Paths of the video files, one per row; both the title and the thumbnail of a row come from
     * the entry at its position.
     */
    ArrayList<String> videoList;
    int layoutResourceId;
    LayoutInflater infalter;
    int width;

    private final Context mContext;
    private LayoutInflater inflater;
    /**
     * Time of the last accepted click, shared by every row of this adapter, so a tap on any row
     * blocks taps on all rows for a second.
     */
    private long mLastClickTime = 0;

    public selectVideoAdapter(Context c, ArrayList<String> videoList) {
        super();
        this.videoList = new ArrayList<>();
        this.mContext = c;
        this.infalter = LayoutInflater.from(this.mContext);
        // Keeps the caller's list itself rather than a copy, so removeItem changes the caller's
        // list too.
        this.videoList = videoList;

        // Pixel width for 172 dp from MyVideo.dpToPx; this cast throws ClassCastException if the
        // context is not a MyVideo.
        this.width = ((MyVideo) c).dpToPx(172);

    }


    public int getCount() {
        return this.videoList.size();
    }

    public Object getItem(int position) {
        return this.videoList.get(position);
    }


    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down after removeItem and do not stay with
        // an item.
        return position;
    }

    /**
     * The position must be within 0 to size minus 1 or ArrayList.remove throws; the refresh
     * rebinds visible rows, which moves the extra last-row margin.
     */
    public void removeItem(int position) {
        this.videoList.remove(position);
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;
        // A row is inflated only when there is no view to recycle; its lookups are cached in a
        // ViewHolder tag so recycled rows skip findViewById for them.
        if (convertView == null) {
            rowView = this.infalter.inflate(R.layout.row_myvideolist, null);
            viewHolder = new ViewHolder();
            viewHolder.ivVideoThumb = rowView.findViewById(R.id.ivVideoThumb);
            viewHolder.tvVideoName = rowView.findViewById(R.id.tvVideoTitle);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinearLayout mainLay = rowView.findViewById(R.id.mainLay);
        ImageView video_icon = rowView.findViewById(R.id.video_icon);

        // Sizes and margins are reapplied on every bind because a recycled row may still carry
        // values set for another position.
        Help.setSize(mainLay, 476, 528, false);


        // Only the final row passes 30 as the last margin argument, and the else branch resets it
        // to 0 so a reused last-row view drops it. With 5 paths, position 4 gets (0, 30, 0, 30)
        // and positions 0 to 3 get (0, 30, 0, 0).
        if (position == videoList.size() - 1) {
            Help.setMargin(mainLay, 0, 30, 0, 30, false);
        } else {
            Help.setMargin(mainLay, 0, 30, 0, 0, false);
        }

        Help.setSize(video_icon, 130, 130, false);

        Help.setSize(viewHolder.ivVideoThumb, 466, 420, false);
        Help.setMargin(viewHolder.ivVideoThumb, 0, 5, 0, 0, false);

        viewHolder.tvVideoName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "arial.ttf"));

        viewHolder.ivVideoThumb.setCornerRadius(Help.w(25));
        ImageLoader.getInstance();
        // Glide loads from the path string asynchronously; calling into() on a recycled view
        // replaces any request still pending for its earlier position.
        Glide.with(mContext).load(videoList.get(position)).into(viewHolder.ivVideoThumb);
        // A new listener is set on each bind and captures this bind's position, replacing the
        // listener from the view's earlier use.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The time is recorded only for clicks that pass the check, so the window runs
                // from the last accepted click.
                mLastClickTime = SystemClock.elapsedRealtime();
                // The static flag flips on every accepted click: when set it is cleared and the ad
                // path runs, when clear it is set and the video opens at once.
                if (MyVideo.isfirst) {
                    MyVideo.isfirst = false;
                    try {
                        // A preloaded interstitial held in ResizeHelper is used unless the ad unit
                        // string in MySplash equals "11" ignoring case.
                        if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_mycreationr.equalsIgnoreCase("11")) {

                            // needToShow is raised before showing and cleared in both the
                            // dismissed and failed callbacks.
                            MyApplication.needToShow = true;
                            ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.needToShow = false;
                                    // A replacement interstitial is requested before the video
                                    // opens, so a later ad click may find a preloaded ad.
                                    ResizeHelper.loadInterstitial(mContext);
                                    ((MyVideo) mContext).callVideo(position);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.needToShow = false;
                                    ResizeHelper.loadInterstitial(mContext);
                                    ((MyVideo) mContext).callVideo(position);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // The static field is cleared once the ad is on screen so the
                                    // same ad cannot be shown again; the next one comes from
                                    // loadInterstitial.
                                    ResizeHelper.interstitialAd = null;
                                }
                            });
                            ResizeHelper.interstitialAd.show((Activity) mContext);


                        } else if (!MySplash.fullscreen_admob_mycreationr.equalsIgnoreCase("11")) {

                            ProgressDialog pd = new ProgressDialog(mContext);
                            pd.setCancelable(false);
                            pd.setMessage("Showing Ads...");
                            pd.show();

                            InterstitialAd.load(
                                    mContext,
                                    MySplash.fullscreen_admob_mycreationr,
                                    ConsentSDK.getAdRequest(mContext),
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.needToShow = false;

                                                    ResizeHelper.loadInterstitial(mContext);

                                                    ((MyVideo) mContext).callVideo(position);
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.needToShow = false;

                                                    ResizeHelper.loadInterstitial(mContext);

                                                    ((MyVideo) mContext).callVideo(position);

                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {

                                                }
                                            });

                                            // needToShow is raised only once the ad has loaded,
                                            // just before show, as on the preloaded path.
                                            MyApplication.needToShow = true;
                                            interstitialAd.show((Activity) mContext);

                                            // The dialog closes after show is called; isShowing
                                            // avoids dismissing a dialog that is already gone.
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            // On a load failure the video still opens: the dialog
                                            // closes, a preload is requested and callVideo runs.
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }

                                            ResizeHelper.loadInterstitial(mContext);
                                            ((MyVideo) mContext).callVideo(position);
                                        }
                                    });

                        } else {


                            // With the unit string equal to "11" no ad is shown here; a preload is
                            // still requested and the video opens.
                            ResizeHelper.loadInterstitial(mContext);
                            ((MyVideo) mContext).callVideo(position);
                        }
                    } catch (Exception e) {

                        // Any exception while setting up or showing an ad falls back to the same
                        // preload-and-open step, so the click still opens the video.
                        ResizeHelper.loadInterstitial(mContext);
                        ((MyVideo) mContext).callVideo(position);
                    }

                } else {
                    MyVideo.isfirst = true;
                    ((MyVideo) mContext).callVideo(position);
                }
            }
        });
        // The title is the last path segment with its extension, for example clip.mp4 for
        // /a/b/clip.mp4.
        viewHolder.tvVideoName.setText(new File(videoList.get(position)).getName());
        return rowView;
    }

    /**
     * Holds the thumbnail and title views found at inflation; it is stored as the row's tag and
     * read back when the row is recycled.
     */
    private class ViewHolder {
        RoundedImageView ivVideoThumb;
        TextView tvVideoName;
        RelativeLayout rl_main;

    }
}
