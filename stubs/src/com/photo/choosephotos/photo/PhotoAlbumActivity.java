// Stand-in for the photo picker screen (com.photo.choosephotos.photo.PhotoAlbumActivity): no registry serves it.
// Shows the device's photos (MediaStore, newest first) in a grid; the user ticks up to
// MAX_COUNT - hasCount of them and confirms. The result extra "result_files" is an ArrayList<Item>.
// It must be declared in the manifest.
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends Activity {

	/** How many photos the calling screen already holds; set by the caller before starting. */
	public static int hasCount;

	/** The most photos a post or product can hold. */
	public static final int MAX_COUNT = 10;

	public static final String RESULT_FILES = "result_files";

	private final List<String> photos = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxSelect;
	private Button btnDone;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxSelect = Math.max(0, MAX_COUNT - hasCount);
		loadPhotos();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("相册");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setPadding(dp(12), 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		btnDone = new Button(this);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		bar.addView(btnDone);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

		if (photos.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有照片");
			empty.setGravity(Gravity.CENTER);
			root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			GridView grid = new GridView(this);
			grid.setNumColumns(3);
			grid.setHorizontalSpacing(dp(2));
			grid.setVerticalSpacing(dp(2));
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			adapter = new PhotoAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					toggle(photos.get(position));
				}
			});
			root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		setContentView(root);
		updateDoneButton();
	}

	/** Paths of the device's images, newest first; only files that exist. */
	private void loadPhotos() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						photos.add(path);
					}
				}
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "无法读取相册", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxSelect) {
			Toast.makeText(this, "最多只能选择" + maxSelect + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateDoneButton();
	}

	private void updateDoneButton() {
		btnDone.setText("完成(" + selected.size() + "/" + maxSelect + ")");
		btnDone.setEnabled(!selected.isEmpty());
	}

	private void finishWithSelection() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (String path : selected) {
			items.add(new Item(path));
		}
		Intent data = new Intent();
		data.putParcelableArrayListExtra(RESULT_FILES, items);
		setResult(RESULT_OK, data);
		finish();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(PhotoAlbumActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(110)));
				ImageView image = new ImageView(PhotoAlbumActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				CheckBox check = new CheckBox(PhotoAlbumActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
			String path = photos.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			CheckBox check = (CheckBox) cell.getChildAt(1);
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), image);
			check.setChecked(selected.contains(path));
			return cell;
		}
	}
}
