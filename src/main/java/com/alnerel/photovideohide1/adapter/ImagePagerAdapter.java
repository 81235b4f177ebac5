/*
 * Builds the pages of a swipeable full-screen viewer from a list of file paths. instantiateItem
 * inflates a page and checks the file extension. Image files load into a zoomable TouchImageView;
 * anything else loads into a plain preview image with a video indicator. The page is added to the
 * container and the view itself is returned as the page key, which isViewFromObject and
 * destroyItem rely on. A single tap on an image flips one controlsVisible flag shared by all pages
 * and reports it to the optional PagerListener. Tapping a video preview reports onImageClick with
 * the page position.
 */
package com.alnerel.photovideohide1.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.views.TouchImageView;
import com.alnerel.photovideohide1.imageloader.ImageLoader;
import com.hidegallery.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context = null;

	private PagerListener listener;
	private ArrayList<String> paths = null;
	/**
	 * Shared by every page, so each tap on any page toggles from whatever state the previous tap
	 * left. It starts false, so the first tap reports true.
	 */
	private boolean controlsVisible = false;

	public ImagePagerAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return this.paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the inflated page view itself as the key object.
		return view == object;
	}

	public void setListener(PagerListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent; the container attaches it with addView below.
		View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_image_pager_view, null);

		TouchImageView fullScreenImageView = itemView.findViewById(R.id.fullScreenImageView);
		final ImageView videoIndicatorView = itemView.findViewById(R.id.videoIndicator);
		final ImageView videoImageView = itemView.findViewById(R.id.videoImageView);

		fullScreenImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// Runs only for confirmed single taps, not for taps that turn out to be double
					// taps. Returning false leaves the event unconsumed.
					if (!controlsVisible) {
						controlsVisible = true;
						if (listener != null) {
							listener.onControlsToggled(true);
						}
					} else {
						controlsVisible = false;
						if (listener != null) {
							listener.onControlsToggled(false);
						}
					}

					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Double taps are not acted on here; both double-tap callbacks return false.
					return false;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}
		});

		String path = paths.get(position);
		// Text after the last dot. With no dot, lastIndexOf gives -1 and substring(0) yields the
		// whole path, which matches no image extension and so takes the video branch.
		String fileExtension = path.substring(path.lastIndexOf('.') + 1);
		// Case is ignored, so IMG.JPG counts as an image. Every other extension, including unknown
		// ones, is treated as video.
		if(fileExtension.equalsIgnoreCase("jpg")
				|| fileExtension.equalsIgnoreCase("png")
				|| fileExtension.equalsIgnoreCase("bmp")
				|| fileExtension.equalsIgnoreCase("gif")
				|| fileExtension.equalsIgnoreCase("webp")
				|| fileExtension.equalsIgnoreCase("jpeg")) {
			ImageLoader.with(context).load("file://" + path).placeholder(R.drawable.background_drawable).centerCrop().into(fullScreenImageView);
			fullScreenImageView.setVisibility(View.VISIBLE);
			videoIndicatorView.setVisibility(View.GONE);
			videoImageView.setVisibility(View.GONE);

		}else {
			ImageLoader.with(context).load("file://" + path).placeholder(R.drawable.background_drawable).centerCrop().into(videoImageView);
			fullScreenImageView.setVisibility(View.GONE);
			videoImageView.setVisibility(View.VISIBLE);
			videoIndicatorView.setVisibility(View.VISIBLE);
		}


		// Set on every page, but on image pages videoImageView is GONE and so receives no clicks.
		videoImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
		
		// The page must be attached before it is returned; destroyItem later removes this same
		// view.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface PagerListener {

		void onControlsToggled(boolean visible);

		void onImageClick(int position, View v);

	}
}
