/*
 * Supplies grid cells for a list of media folders (buckets): each cell shows a square thumbnail
 * half the screen width wide and the folder name followed by a count of its images or videos.
 * getView reuses recycled cells through a holder stored in the view tag. It picks the count query
 * from the item's isImage flag and hands the thumbnail path to ImageLoader. Counts come from
 * MediaStore queries on the external content provider, matched by bucket display name, and run
 * again each time a cell is bound.
 */
package com.alnerel.photovideohide1.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerel.photovideohide1.imageloader.ImageLoader;
import com.alnerel.photovideohide1.model.BucketItem;
import com.hidegallery.R;

import java.util.ArrayList;

public class BucketAdapter extends ArrayAdapter {

	/**
	 * Same list passed to the ArrayAdapter superclass; getCount, getBucket and getView read it
	 * directly by position.
	 */
	private ArrayList<BucketItem> buckets;
	private LayoutInflater inflater;
	private Context context;

	public BucketAdapter(Context context, ArrayList<BucketItem> buckets) {
		super(context, 0, buckets);
		this.buckets = buckets;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.buckets.size();
	}

	@Override
	public Object getItem(int location) {
		return getBucket(location);
	}


	public BucketItem getBucket(int location) {
		return this.buckets.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		BucketViewHolder holder;
		// Only a fresh cell is inflated and sized; a recycled cell keeps its holder and thumbnail
		// size from the first pass.
		if (convertView == null) {
			int displayWidth = context.getResources().getDisplayMetrics().widthPixels;

			// inflate the layout
			rowView = inflater.inflate(R.layout.item_grid_bucket_media_chooser, parent, false);

			// well set up the ViewHolder
			holder = new BucketViewHolder();
			holder.thumbnail = rowView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
			holder.nameView = rowView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);

			// The cast assumes the thumbnail's parent is a FrameLayout. Width and height both get
			// half the display width, so on a 1080-pixel-wide screen each thumbnail is 540 by 540.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.thumbnail.getLayoutParams();
			params.width = displayWidth / 2;
			params.height = displayWidth / 2;
            holder.thumbnail.setLayoutParams(params);
			// store the holder with the view.
			rowView.setTag(holder);

		} else {

			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (BucketViewHolder) rowView.getTag();
		}

		// The label is the name plus a count, for example "Camera (12)". isImage decides whether
		// images or videos are counted, so each bucket item stands for one media type.
		if(buckets.get(position).isImage){
			holder.nameView.setText(buckets.get(position).bucketName + " (" + countImages(buckets.get(position).bucketName) + ")");
		}else {
			holder.nameView.setText(buckets.get(position).bucketName + " (" + countVideos(buckets.get(position).bucketName) + ")");
        }

		ImageLoader.with(context).load("file://" + buckets.get(position).thumbnailPath).placeholder(R.drawable.background_drawable).centerCrop().into(holder.thumbnail);

		return rowView;
	}

	/**
	 * Caches the two child views of a cell so that binding skips findViewById.
	 */
	private class BucketViewHolder {
		TextView nameView;
		ImageView thumbnail;
	}

	/**
	 * Counts rows in the external images table whose bucket display name equals bucketName. Only
	 * the row count is used, so the chosen columns and the sort order do not change the result. A
	 * null cursor or any exception leaves the count at 0.
	 */
	private int countImages(String bucketName) {
		int count = 0;
		try {
			String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
			String columns[] = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID };
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					selection, new String[] { bucketName },
					MediaStore.Images.Media.DATE_TAKEN + " DESC");

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}


	/**
	 * Same as countImages, but against the external video table and its columns.
	 */
	private int countVideos(String bucketName) {
		int count = 0;
		try {
			String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?";
			String columns[] = new String[] { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media._ID };
			Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					selection, new String[] { bucketName },
					MediaStore.Video.Media.DATE_TAKEN + " DESC");

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
