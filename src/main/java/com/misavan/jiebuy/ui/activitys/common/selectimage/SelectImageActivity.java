/*
 * Queries MediaStore for image file paths once in onCreate, before the layout is built, so the
 * title can tell whether the album is empty. The paths fill a list that the grid adapter reads by
 * position, and the click listener returns the path at the tapped position. The layout is a title
 * above a three-column grid that takes the remaining height.
 */
package com.misavan.jiebuy.ui.activitys.common.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Album picker: shows the device's images (MediaStore, newest first) in a grid. Tapping one
 * finishes with RESULT_OK and its file path in the extra "imageFilePath"; back cancels.
 */
public class SelectImageActivity extends Activity {

	private final List<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		loadImagePaths();

		// 4dp in pixels: density 3 gives 12. The title uses three times this above and below.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText(imagePaths.isEmpty() ? "相册中没有图片" : "选择图片");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding * 3, padding, padding * 3);
		root.addView(title);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing(padding);
		grid.setVerticalSpacing(padding);
		grid.setPadding(padding, padding, padding, padding);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("imageFilePath", imagePaths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Height 0 with weight 1 lets the grid fill what the title leaves.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void loadImagePaths() {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, so the path is column 0 below. Sorting by
			// DATE_MODIFIED descending puts the newest first.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// query may return null, which the loop treats as no rows.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so every grid cell has a path to return.
				if (path != null) {
					imagePaths.add(path);
				}
			}
		} catch (SecurityException e) {
			// No permission to read the album: the grid stays empty.
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when reading throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are the ImageViews created below, so the cast holds for this
			// adapter's views.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(SelectImageActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cell height is a third of the grid width once the grid is measured, giving
				// near-square cells (1080 wide gives 360). Before layout the width is 0 and the
				// cell wraps its content. The size is set only on creation, so recycled cells keep
				// their first height.
				int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : AbsListView.LayoutParams.WRAP_CONTENT;
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			}
			ImageLoaderHelper.displayImage("file://" + imagePaths.get(position), image);
			return image;
		}
	}
}
