/*
 * Shows a full-screen swipeable guide built entirely in code. A ViewPager uses the inner adapter,
 * which creates one RelativeLayout per entry of images, each showing that drawable as a
 * background, and removes the page again when it is paged out. Only the last page reacts to taps.
 * A tap stores the installed version code through LocalDao, opens A1_LauncherRegActivity and
 * finishes this screen, so back does not return to the guide.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.heiyue.util.DeviceUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.LocalDao;

public class A1_LauncherGuiderActivity extends Activity {

	/**
	 * Page order. Whichever drawable is last becomes the tappable exit page, so appending an image
	 * moves the exit along with it.
	 */
	private int[] images = new int[]{R.drawable.launcher_bg,R.drawable.guide1,R.drawable.guide2,R.drawable.guide3,R.drawable.guide4,R.drawable.guide5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = new ViewPager(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(params);
		
		setContentView(viewPager);
		viewPager.setAdapter(new Adapter());
	}
	
	class Adapter extends PagerAdapter{

		public Adapter() {
		}
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			RelativeLayout rootView = new RelativeLayout(container.getContext());
			// position runs from 0 to images.length-1 because getCount returns images.length.
			int res = images[position];
			
			ImageView photoView = new ImageView(container.getContext());
			photoView.setBackgroundResource(res);
			rootView.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			
			// With six images, only position 5 gets the click listener.
			if(position == images.length-1){// 最后一页点击进入
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GoToMainActivity();
					}
				});
			}
			// The page is added to the container here. The same view is returned as the key that
			// isViewFromObject compares and destroyItem removes.
			container.addView(rootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}}
	
	void GoToMainActivity(){
		PackageInfo mPackageInfo = DeviceUtil.getMPackageInfo(getApplicationContext());
		
		LocalDao localDao = new LocalDao(this);
		localDao.saveCurrentVersions(mPackageInfo.versionCode);
	
		startActivity(new Intent(this,A1_LauncherRegActivity.class));
		// finish takes the guide off the back stack once the next screen is started.
		finish();
	}
}
