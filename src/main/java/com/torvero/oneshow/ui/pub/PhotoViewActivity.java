/*
 * Shows a swipeable full-screen gallery of images passed in the starting intent, with a page
 * counter and a button that saves the visible image with a watermark. The intent supplies the
 * image array, the page to open on and a head flag. onCreate reads them, builds the pager adapter,
 * and wires up the page-change counter and the save button, which share the images array and the
 * pager. Each page is a zoomable view filled by the shared image loader, and a tap on any page
 * closes the activity.
 */
package com.torvero.oneshow.ui.pub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.encrypt.MD5;
import com.heiyue.photoview.PhotoView;
import com.heiyue.photoview.PhotoViewAttacher;
import com.heiyue.util.ImageTool;
import com.heiyue.util.LogOut;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.config.CacheManager;

import java.io.File;

public class PhotoViewActivity extends BaseActivity {

	/**
	 * Intent extra keys: callers put the string array under IMAGE_URLS_ARR, the start index under
	 * IMAGE_POSITION and the boolean under IMAGE_TYPE_HEAD.
	 */
	public static final String IMAGE_POSITION = "img_position";
	public static final String IMAGE_URLS_ARR = "img_urls";
	private int currentPos;
	private String[] images;
	private boolean isTypeHead;
	public final static String IMAGE_TYPE_HEAD="img_type_head";
	private TextView tvCount;
	private ViewPager viewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		tvCount = (TextView) findViewById(R.id.tvCount);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		images = getIntent().getStringArrayExtra(IMAGE_URLS_ARR);
		currentPos = getIntent().getIntExtra(IMAGE_POSITION, 0);
		isTypeHead=getIntent().getBooleanExtra(IMAGE_TYPE_HEAD, false);
		// With no images the method stops here, so the adapter, the counter and the save button
		// listener are never set up and the screen stays empty.
		if (images == null || images.length<=0) {
			return;
		}
		Adapter adapter = new Adapter();
		viewPager.setAdapter(adapter);
		// Index 0 is already the pager's default, so only other in-range positions are applied; an
		// out-of-range extra opens on the first page.
		if (currentPos > 0 && currentPos < images.length) {
			viewPager.setCurrentItem(currentPos);
		}
		// The counter is 1-based and appears only when there is more than one image; for example,
		// currentPos 2 with 5 images shows "3 / 5".
		if (images.length > 1) {
			tvCount.setText((currentPos + 1) + " / " + images.length);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (images.length > 1) {
					tvCount.setText((position + 1) + " / " + images.length);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		findViewById(R.id.btnDown).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The save action works on whichever page is visible when the button is tapped,
				// and loads that URL again through the image loader rather than taking the bitmap
				// from the page view.
				int pos = viewPager.getCurrentItem();
				final String url = images[pos];
				ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// The file name is the MD5 of the URL bytes, so saving the same image
						// again writes to the same path.
						try {
							//保存文件信息
							String pathSave=CacheManager.getQrcodeDir(context)+MD5.a(url.getBytes())+".jpg";
							//创建水印
							BitmapFactory.Options options = new BitmapFactory.Options();
							Bitmap bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.logo_mark, options);
							// The mark sits 30 pixels from the left and 30 pixels above the bottom
							// edge; for a 1000-pixel-high image and a 100-pixel-high mark, y is
							// 1000 - 100 - 30 = 870.
							Bitmap bmpSv=ImageTool.createBitmapForWatermark(loadedImage,bmp,30,loadedImage.getHeight()-bmp.getHeight()-30);
							ImageTool.savePNG_After(bmpSv, pathSave);
							//刷新相册
							ImageTool.scanPhotos(pathSave, context);
							
							// Both bitmaps are recycled only after saving and scanning, because
							// both are still read until then.
							showToast(R.string.save_garry_success);
							bmpSv.recycle();
							bmp.recycle();
						} catch (Exception e) {
							// A failure while decoding, watermarking, saving or scanning ends up
							// here, so the user sees a failure toast and the app does not crash.
							showToast("保存失败");
							LogOut.e("保存图片", e.toString());
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		});
	}

	class Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes straight from the shared images array, so there is one page per
			// URL.
			return images.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String url = images[position];
			PhotoView view = new PhotoView(container.getContext());
			// A width and height of -1 mean MATCH_PARENT, so each page fills the pager.
			container.addView(view, -1, -1);
			// Only strings containing "http:" or "https:" are loaded as remote URLs; anything else
			// is treated as a local file path and turned into a file URI.
			if(url.contains("http:") || url.contains("https:")){
				if(isTypeHead){
					ImageLoader.getInstance().displayImage(url,view,CacheManager.getDefaultDisplay());
				}else{
					ImageLoader.getInstance().displayImage(url,view,CacheManager.getDefaultDisplay());
				}
			}else{
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), view,CacheManager.getLocalDisplayerOptions());
			}
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					// A single tap on any page closes the viewer and returns to the caller.
					finish();
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added; the page object is that view itself,
			// which is also what isViewFromObject compares.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
