/*
 * Adapts the shared static list Utils.videoList to grid rows showing a thumbnail and a title, and
 * reads the list afresh on every call. Any change to that list must be followed by notifying the
 * adapter. Each row click casts the context to MyVideo and calls callVideo with the row position,
 * so the adapter works only when it is created with a MyVideo activity.
 */
package video.crop.create.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import video.crop.create.R;
import video.crop.create.Utils;

public class VideoGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private final Context mContext;

	public VideoGridAdapter(Context c) {
		mContext = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ---returns the number of videos---
	public int getCount() {
		return Utils.videoList.size();
	}

	public Object getItem(int position) {
		return Utils.videoList.get(position);
	}

	// ---returns the ID of an item---
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs do not stay fixed when the list changes.
		return position;
	}

	// ---returns the row view for a video---
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled row views are reused together with their cached ViewHolder, so findViewById
		// runs once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_myvideolist, null);
			holder = new ViewHolder();
			holder.ivVideoThumb = convertView
					.findViewById(R.id.ivVideoThumb);
			holder.tvVideoName = convertView
					.findViewById(R.id.tvVideoTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Ion loads the thumbnail path asynchronously into the image view; a recycled view
		// receives the new request for its new position.
		Ion.with(holder.ivVideoThumb).load(
				Utils.videoList.get(position).thvideoPath);
		holder.tvVideoName.setText(Utils.videoList.get(position).videoName);

		// The click listener is replaced on each bind, so a recycled row reports its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyVideo) mContext).callVideo(position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's two child views on the row through setTag.
	 */
	private class ViewHolder {
		ImageView ivVideoThumb;
		public TextView tvVideoName;
	}
}
