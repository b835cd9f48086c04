package com.torvero.android.yst.libs.image_tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.ImageFileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ScreenUtils;

import java.io.File;

/**
 * 大图浏览：extra "ImageData"，左右滑动切换，点击图片关闭。
 * 本地已有的文件直接显示，否则按网络地址下载。
 */
public class ActivityImageView extends Activity implements View.OnClickListener {

	public static final String CONST_IMAGE_DATA = "ImageData";

	private ImageData mImageData;
	private TextView yst_txt_index;
	private ImageDownladUtils downloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_image_view"));

		mImageData = (ImageData) getIntent().getSerializableExtra(CONST_IMAGE_DATA);
		if (mImageData == null || mImageData.size() == 0) {
			Lg.error("ImageData is empty!");
			finish();
			return;
		}

		downloader = new ImageDownladUtils(this);
		downloader.mDefImgId = ResUtils.getDrawableId(this, "yst_def_img");
		downloader.setImageSize(ScreenUtils.getInstance(this).getWidth());

		yst_txt_index = (TextView) findViewById(getId("yst_txt_index"));
		ViewPager viewPager = (ViewPager) findViewById(getId("yst_viewpager"));
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = mImageData.getIndex();
		if (index < 0 || index >= mImageData.size()) {
			index = 0;
		}
		viewPager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		if (yst_txt_index != null) {
			yst_txt_index.setText((position + 1) + "/" + mImageData.size());
		}
	}

	private void loadImage(ImageView view, int position) {
		String localFile = mImageData.getLocalFile(position);
		if (localFile != null && new File(localFile).exists()) {
			Bitmap bitmap = ImageFileUtils.getBitmap(localFile);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return;
			}
		}
		downloader.loadAndShowImage(mImageData.getUrl(position), view);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		if (downloader != null) {
			downloader.freeBmp();
		}
		super.onDestroy();
	}

	private int getId(String name) {
		return ResUtils.getId(this, name);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageData.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(ActivityImageView.this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setOnClickListener(ActivityImageView.this);
			loadImage(view, position);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
