/*
 * Runs the main screen: a bottom tab bar swaps fragments inside one frame, and its center slot
 * opens an arc menu for posting photos or video. A tab click goes through onTabBarClick, which
 * either calls changeFragement for tabs 0, 1, 3 and 4 or calls showMyMenu for the center slot 2.
 * Fragments are created on first visit, cached in a map, and later shown or hidden rather than
 * replaced. A broadcast receiver registered in onCreate and unregistered in onDestroy refreshes
 * the red badge from Constants.notiNum.
 */
package com.torvero.oneshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.capricorn.ArcLayout;
import com.capricorn.ArcMenu;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.DimenUtils;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.MessageNotiNum;
import com.torvero.oneshow.config.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主Activity
 * 
 */
public class TabMainActivity extends BaseActivity{

	/**
	 * Holds each created fragment by tab position, so revisiting a tab shows the same instance
	 * instead of adding a new one.
	 */
	private Map<Integer, Fragment> fragments = new LinkedHashMap<Integer, Fragment>();
	/**
	 * The fragment now on screen; the next transaction hides it.
	 */
	private Fragment lastFrament;
	private View lastSelectTabItem;

	private Handler handler;
	private TextView tvRedCount;
	
	private ImageView ivTabCenterIcon;
	private ImageView ivTabCenterShadow;
	private View viewCover;
	private ArcMenu arcMenu;
	
	/**
	 * Starts at -1 so the first changeFragement(0) call is not skipped by the equality check.
	 */
	private int currentPosition=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main_activity);
		// Screen width and height are stored in shared Constants for other code to read.
		int[] ss=DimenUtils.getScreenSize(this);
		Constants.SCREEN_WIDTH=ss[0];
		Constants.SCREEN_HEIGHT=ss[1];
		tvRedCount=(TextView)findViewById(R.id.tvRedCount);
		initViews();
		
		// This registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("notify_num_change");
		registerReceiver(receiver, filter);
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}
	private void initViews() {
		handler=new Handler();
		initTabBar();
		changeFragement(0);
	}

	private void changeFragement(int position) {
		// A repeated click on the current tab does nothing.
		if(position==currentPosition){
			return;
		}
		Fragment f = fragments.get(position);
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		currentPosition=position;
		
		// On first visit the fragment is built from its position: 0 home, 1 find, 3 messages, 4
		// the cached user's own profile. Position 2 has no case because onTabBarClick sends it to
		// the menu instead.
		if (f == null) {
			switch (position) {
			case 0:
				f=new B1_HomeFragment();
				break;
			case 1:
				f=new C1_FindFragment();
				break;
			case 3:
				f=new E1_MessagesFragment();
				break;
			case 4:
				f=F1_UserFragment.newInstance(serverDao.getCacheUserInfo().uid,null,true);
				break;
			}
			fragments.put(position, f);
			ft.add(R.id.frameLayout, f);
		} else {
			ft.show(f);
		}
		// Hiding instead of removing keeps earlier tabs alive with their state.
		if (lastFrament != null) {
			ft.hide(lastFrament);
		}
		lastFrament = f;
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initTabBar() {
		ivTabCenterIcon=(ImageView)findViewById(R.id.ivTabCenterIcon);
		ivTabCenterShadow=(ImageView)findViewById(R.id.ivTabCenterShadow);
		ViewGroup layoutTabBar = (ViewGroup) findViewById(R.id.layoutTabBar);
		int childCount = layoutTabBar.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = layoutTabBar.getChildAt(i);
			// Each child's tag is its index, which doubles as the fragment position; index 2 is
			// the center button.
			childAt.setTag(i);
			if (i == 0) {
				lastSelectTabItem = childAt;
				lastSelectTabItem.setSelected(true);
			}
			childAt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					int lasttag = (Integer) lastSelectTabItem.getTag();
					// The center button never takes the selected state, so the highlight stays on
					// the last real tab.
					if (tag != lasttag&&tag != 2) {
						lastSelectTabItem.setSelected(false);
						lastSelectTabItem = v;
						lastSelectTabItem.setSelected(true);
					}
					onTabBarClick(v, tag);
				}
			});
		}
		arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
		ArcLayout.MIN_RADIUS=(int) getResources().getDimension(R.dimen.menu_min_radius);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) arcMenu.getLayoutParams();
		// Pushes the menu down by the radius plus the extra margin, e.g. a radius of 100 px and a
		// margin of 20 px give a bottomMargin of -120.
		lp.bottomMargin=-ArcLayout.MIN_RADIUS-(int) getResources().getDimension(R.dimen.menu_margin_bottom);
		initArcMenu(arcMenu, ITEM_DRAWABLES);
		viewCover=findViewById(R.id.viewCover);
		// Tapping the dimmed cover closes the menu through the same toggle.
		viewCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyMenu();
			}
		});
	}
	
	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);

			// Captured as final so each listener knows which item it belongs to.
			final int index = i;
			menu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An item click flips the cover and center icon at once, without the rotate
					// animation, then launches the chosen screen.
					if(viewCover.getVisibility()==View.VISIBLE){
						viewCover.setVisibility(View.GONE);
						ivTabCenterIcon.setImageResource(R.drawable.ic_tab_center_close);
						ivTabCenterShadow.setVisibility(View.GONE);
					}else{
						viewCover.setVisibility(View.VISIBLE);
						ivTabCenterIcon.setImageResource(R.drawable.ic_tab_center_open);
						ivTabCenterShadow.setVisibility(View.VISIBLE);
					}
					onMyMenuClick(index);
				}
			});
		}
	}

	/**
	 * The order matches the positions in onMyMenuClick: 0 photo album, 1 camera, 2 video recorder.
	 */
	private static final int[] ITEM_DRAWABLES = { R.drawable.ic_menu_photo,R.drawable.ic_menu_camera, 
		R.drawable.ic_menu_video};

	private void getNotifyNum() {
		serverDao.getNotifyNum(new RequestCallBack<MessageNotiNum>() {
			@Override
			public void start() {
			}
			@Override
			public void finish(NetResponse<MessageNotiNum> result) {
			}
		});
	}
	
	private void onMyMenuClick(int position) {
		switch (position) {
		case 0:
			// Positions 0 and 1 open the same add-feed screen and differ only in pick_photo_type,
			// 2 or 1.
			Intent i0=new Intent(context, D2_AddFeedInfoActivity.class);
			i0.putExtra("pick_photo_type", 2);//2-本地相册;
			startActivity(i0);
			break;
		case 1:
			Intent i1=new Intent(context, D2_AddFeedInfoActivity.class);
			i1.putExtra("pick_photo_type", 1);
			startActivity(i1);
			break;
		case 2:
			Intent i2=new Intent(context, MediaRecorderActivity.class);
			startActivity(i2);
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("notify_num_change".equals(action)){
				// The badge shows the total when it is positive, so 42 shows "42" and 1000 shows
				// "..."; a null or zero count hides it.
				if(Constants.notiNum!=null&&Constants.notiNum.getTotal()>0){
					tvRedCount.setVisibility(View.VISIBLE);
					if(Constants.notiNum.getTotal()>999){
						tvRedCount.setText("...");
					}else{
						tvRedCount.setText(Constants.notiNum.getTotal()+"");
					}
				}else{
					tvRedCount.setVisibility(View.GONE);
				}
				
			}
		}
	};

	private void onTabBarClick(View v,int position) {
		if(position==2){
			showMyMenu();
		}else{
			changeFragement(position);
			// Switching tabs also closes the menu if it was open.
			if(this.viewCover.getVisibility()==View.VISIBLE){
				showMyMenu();
			}
		}
	}
	
	private void showMyMenu() {
		if(viewCover.getVisibility()==View.VISIBLE){
			viewCover.setVisibility(View.GONE);
			rotateCenterIcon(false);
		}else{
			viewCover.setVisibility(View.VISIBLE);
			rotateCenterIcon(true);
		}
		// The same delayed arcMenu.showMenu call runs on both branches, 100 ms after the cover
		// changes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				arcMenu.showMenu();
			}
		}, 100);
	}
	
	private void rotateCenterIcon(final boolean open) {
		// Spins the icon one full turn about its center over 500 ms.
		RotateAnimation animation=new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTabCenterIcon.clearAnimation();
				// The icon image and shadow change only when the spin ends, so the old state shows
				// while it turns.
				if(open){
					ivTabCenterIcon.setImageResource(R.drawable.ic_tab_center_open);
					ivTabCenterShadow.setVisibility(View.VISIBLE);
				}else{
					ivTabCenterIcon.setImageResource(R.drawable.ic_tab_center_close);
					ivTabCenterShadow.setVisibility(View.GONE);
				}
			}
		});
		ivTabCenterIcon.startAnimation(animation);
	}
	
	@Override
	protected void onResume() {
		// Guard so the post below never runs on a null handler.
		if(handler==null){
			handler=new Handler();
		}
		// Each resume requests the notification count again after a one-second delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNotifyNum();
			}
		}, 1000);
		super.onResume();
	}
	
}
