/*
 * Shows a zoomable photo loaded from a URL, with a progress bar in its place until the image
 * arrives. The constructor builds both children through initViews and leaves the photo hidden. A
 * caller sets the URL with setImageUrl and then calls loadImage. loadImage hides the photo and
 * shows the bar. When the URL is the literal text "null" it decodes a bundled placeholder at once;
 * otherwise it hands the URL to ImageLoaderHelper and swaps the bar for the photo in the
 * completion callback.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

/**
 * 带进度条的图片查看器
 */
public class ProgressImageView extends RelativeLayout {

	private String imageUrl;
	protected PhotoView imageView;
	protected Context context;
	protected ProgressBar progressBar;

	public ProgressImageView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	protected void initViews() {
		// The PhotoView fills the layout and starts GONE, so only the progress bar shows until
		// loadImage has a bitmap.
		imageView = new PhotoView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		addView(imageView);
		imageView.setVisibility(View.GONE);
		// 定义ProgressBar
		View progressBarView = LayoutInflater.from(context).inflate(R.layout.custom_progressbar_black, null);
		// The bar is taken from the inflated layout and added directly to this layout, so the
		// layout params set below replace any it had there.
		progressBar = (ProgressBar) progressBarView.findViewById(R.id.custom_progressBar);
		progressBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pull_pro_anim));
		LayoutParams progressBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar spans the full width, centred vertically, with 30 px side margins in raw pixels,
		// not dp.
		progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBarParams.setMargins(30, 0, 30, 0);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		addView(progressBar);
	}

	public void loadImage() {
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Compares against the four-letter string "null", not a null reference; a null URL goes to
		// the loader branch.
		if (("null").equals(getImageUrl())) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
			imageView.setVisibility(View.VISIBLE);
			// Clears the animation started in initViews before hiding the bar, so it does not keep
			// running on a hidden view.
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
			imageView.setImageBitmap(b);
		} else {
			ImageLoaderHelper.loadImage(getImageUrl(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only a non-null bitmap swaps the views; on any other outcome the bar stays
					// visible, since no other listener method is overridden.
					if (loadedImage != null) {
						imageView.setVisibility(View.VISIBLE);
						progressBar.clearAnimation();
						progressBar.setVisibility(View.GONE);
						imageView.setImageBitmap(loadedImage);
					}
				}
			});
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public PhotoView getImageView() {
		return imageView;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
