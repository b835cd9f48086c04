/*
 * Shows one user's profile page: header details, counts, a follow button, and a pull-to-refresh
 * grid that switches between the user's feed covers in 3 columns and tag covers in 4. onAttach
 * reads the arguments set by newInstance before onCreateView runs, so bindViews can compare the
 * viewed uid with the cached login user. bindViews wires the views, starts the first load through
 * getNetData, and registers a receiver that reloads the selected tab. getNetData picks getUserInfo
 * or getUserTags by tab, and each keeps its own page counter and saved refresh mode. Tag requests
 * depend on userInfo, which only a user-center response with content fills.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView.ScrollViewListener;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ImageTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.F3_UserTagCoverAdapter;
import com.torvero.oneshow.adapter.FeedCoverAdapter;
import com.torvero.oneshow.base.BaseFragment;
import com.torvero.oneshow.bean.FeedCover;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.UserCenter;
import com.torvero.oneshow.bean.UserData;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.bean.UserPlace;
import com.torvero.oneshow.bean.UserTagCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;

import java.io.Serializable;
import java.util.List;

/**
 * Implements OnClickListener so one onClick handles the action bar buttons, count layouts and
 * profile actions, choosing by view id.
 */
public class F1_UserFragment extends BaseFragment implements OnClickListener{
	/**
	 * Pixel height over which the action bar background fades in as the page scrolls; read from
	 * resources in bindViews.
	 */
	private int actionBarHeight;
	private ImageView action_bar_left_btn;
	private TextView action_bar_title;
	private ImageView action_bar_right_btn;
	private View action_bar_bg_img;
	private PullToRefreshScrollView scrollView;
	private ImageView btnBarcode;
	private View btnShop;
	private TextView tvUserTag;
	private TextView tvWxNo;
	private TextView tvLv;
	private TextView tvGender;
	private TextView tvLocation;
	private View layoutTop;
	private TextView tvFeedCount,tvFollowCount,tvFansCount;
	private TextView tvDesc;
	private TextView tvAddFrends;
	private TextView tvFollow;
	private TextView tvChart;
	private TextView tvEditUserInfo;
	private TextView tvLocations;
	private GridView gridView;
	private ImageView ivHeader;
	private ImageView ivIconV;
	private TextView tvAt;
	/**
	 * Cached logged-in user read in onAttach; bindViews calls equals on its uid, so it must be
	 * non-null before the view is built.
	 */
	UserInfo loginUser;
	
	/**
	 * True when the page is shown as a main tab; the back button is then made invisible.
	 */
	private boolean isTab;
	/**
	 * Set after the first successful tag response, so later switches to the tags tab do not fetch
	 * again.
	 */
	private boolean hasLoadTags;
	
	/**
	 * Stores uid, uname and isTab under the keys onAttach reads back; uname is sent with uid in
	 * the user-center request.
	 */
	public static F1_UserFragment newInstance(String uid,String uname,boolean isTab){
		F1_UserFragment fragment = new F1_UserFragment();
		Bundle bundle = new Bundle(); 
		bundle.putString("uid", uid);
		bundle.putBoolean("isTab", isTab);
		bundle.putString("uname", uname);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	
	/***个人空间*/
	private F3_UserTagCoverAdapter tagCoverAdapter;
	private FeedCoverAdapter feedCoverAdapter;	
	/**
	 * Filled by each user-center response and null until the first one; the click actions that
	 * need the viewed user check it first.
	 */
	private UserInfo userInfo;
	private UserData userData;
	private String uid;
	
	/**
	 * Registered in bindViews for the feed-posted and profile-changed actions. It resets the feed
	 * page to 1 and then reloads whichever tab is selected, so with the tags tab showing it
	 * fetches the current tag page instead.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			feedCoverPage = 1;
			getNetData();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f1_user_fragment, null);
		// bindViews also fires the first request and registers the receiver, so each view creation
		// does both.
		bindViews(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so these fields are set when bindViews reads isTab
		// and compares uid.
		uid = getArguments().getString("uid");
		isTab = getArguments().getBoolean("isTab");
		uname = getArguments().getString("uname");
		loginUser = serverDao.getCacheUserInfo();
	}
	private String uname;
	/**
	 * Entry point for both pull directions, the receiver and the first load; each request reads
	 * its own page counter, which pull-down resets to 1.
	 */
	private void getNetData(){
		if(isFeedSelected){
			getUserInfo();
		}else{
			getUserTags();
		}
	}
	/***获取个人信息和图片流*/
	private void getUserInfo() {
		// Requests the profile, stats, shops and one page of feed covers for feedCoverPage. The
		// refresh indicator and progress dialog are closed on every response, before content is
		// checked.
		serverDao.getUserCenter(uid, uname, feedCoverPage, new RequestCallBack<UserCenter>() {
			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<UserCenter> result) {
				scrollView.onRefreshComplete();
				context.cancelProgressDialog();
				// A response with null content leaves the views and refresh mode as they were.
				if(result.content!=null){
					userInfo = result.content.userInfo;
					userData = result.content.userData;
					// Once the fragment is gone (its user page closed), nothing is bound and only
					// pull-from-start stays enabled.
					if(isAdded()){
						bindUserData(userInfo, userData);
						// Kept final for the click listener: one shop opens its place directly,
						// while two or more open a list activity with the whole list passed as a
						// Serializable extra.
						final List<Shop> shops = result.content.shop;
						if(shops!=null&&shops.size()>0){
							btnShop.setVisibility(View.VISIBLE);
							btnShop.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(shops.size()==1){
										Shop shop = shops.get(0);
										IntentDao.openPlace(context, null, null, shop.shopid);
									}else{
										Intent intent = new Intent(context,G5_ShopListActivity.class);
										intent.putExtra("child_shops", (Serializable)shops);
										context.startActivity(intent);
									}
								}
							});
						}else{
							btnShop.setVisibility(View.GONE);
						}
						
						
						List<FeedCover> feed = result.content.feed;
						// Page 1 replaces the grid contents and scrolls back to the top; any later
						// page is appended.
						if(feedCoverPage==1){//刷新图片流 
							feedCoverAdapter.setData(feed);
							//强制滚动到顶部
							ScrollView sv = scrollView.getRefreshableView();
							sv.smoothScrollTo(0, 0);
						}else{
							feedCoverAdapter.addData(feed);//加载更多
						}
						
						// A page of exactly 10 advances the counter and keeps pull-up enabled; a
						// shorter or null page keeps the counter and allows only pull-down. For
						// example, page 2 returning 7 items stays on page 2 with PULL_FROM_START.
						// The mode is saved so a tab switch can restore it.
						feedCoverMode = Mode.BOTH;
						if(feed!=null&&feed.size()==10){
							feedCoverPage++;
						}else{
							feedCoverMode = Mode.PULL_FROM_START;
						}
						
						scrollView.setMode(feedCoverMode);
					}else{
						scrollView.setMode(Mode.PULL_FROM_START);
					}
				}

			}
		});
	}
	
	/**
	 * Unregisters the receiver that bindViews registered on the same activity.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/***绑定用户信息**/
	private void bindUserData(UserInfo userInfo,UserData userData) {
		//个人信息
		if(userInfo!=null){
			// The tag adapter gets the viewed user's uid on every bind.
			if(tagCoverAdapter!=null){
				tagCoverAdapter.setTouId(userInfo.uid);
			}
			// The small avatar fills the header image; once it loads, a blurred copy with radius
			// 10 becomes the top layout's background. The isDetached check and the empty catch
			// skip that background step when it cannot be applied.
			ImageLoader.getInstance().displayImage(userInfo.avatar_small, ivHeader, CacheManager.getUserHeaderDisplay(),new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage!=null){
						 //模糊头像
				        Bitmap bm = ImageTool.fastblur(getActivity(), loadedImage, 10);
				        if(!isDetached()){
				        	try {
				        		layoutTop.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
							} catch (Exception e) {
							}
				        }
				        
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			
			action_bar_title.setText(userInfo.uname);
			
			// vip is compared as the string "1"; only then do the tag text and the verification
			// icon show.
			if("1".equals(userInfo.vip)){
				tvUserTag.setVisibility(View.VISIBLE);
				tvUserTag.setText(userInfo.pert);
				ivIconV.setVisibility(View.VISIBLE);
			}else{
				tvUserTag.setVisibility(View.GONE);
				ivIconV.setVisibility(View.GONE);
			}
			tvLocation.setText(userInfo.location);
			tvWxNo.setText(getString(R.string.onshow_no)+"："+userInfo.u_num);
			if(userInfo.grade!=null){
				tvLv.setText(userInfo.grade.grade);
			}
			// Only sex values 1 and 2 set text and icon; any other value leaves the gender view
			// unchanged.
			switch(userInfo.sex){
				case 1://boy
					tvGender.setText(getString(R.string.gender_male));
					tvGender.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.user_center_gender_male), null, null,null);
					break;
				case 2://girl
					tvGender.setText(getString(R.string.gender_female));
					tvGender.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.user_center_gender_female), null, null,null);
					break;
			}	
			
			// An empty or null intro keeps whatever tvDesc already shows.
			if(!TextUtils.isEmpty(userInfo.intro)){
				tvDesc.setText(userInfo.intro);
			}
			setFollowStatus();
		}
		//统计信息
		if(userData!=null){
			// Counts are turned into text by concatenation with an empty string.
			tvFeedCount.setText(userData.feed_count+"");
			tvFollowCount.setText(userData.following_count+"");
			tvFansCount.setText(userData.follower_count+"");
		}
		
		// The scroll view becomes visible only here, once data has been bound.
		scrollView.setVisibility(View.VISIBLE);
	}

	/**绑定控件点击事件**/
	private void bindViews(View v) {
		// Read first because the scroll listener below divides by it.
		actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
		action_bar_left_btn =(ImageView) v.findViewById(R.id.action_bar_left_btn);
		if(isTab){
			action_bar_left_btn.setVisibility(View.INVISIBLE);
		}else{
			action_bar_left_btn.setVisibility(View.VISIBLE);
		}
		action_bar_bg_img = v.findViewById(R.id.action_bar_bg_img);
		scrollView = (PullToRefreshScrollView) v.findViewById(R.id.srcollView);
		scrollView.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Alpha grows linearly with the scroll offset until it reaches the action bar
				// height. With a height of 96 px, y = 48 gives 0.5 and any y from 96 up gives 1.
				// Events with no vertical change are ignored.
				int diff = oldy-y;
				if(diff!=0){
					float alpha = y>=actionBarHeight?1:(float)y/(float)actionBarHeight;
					action_bar_bg_img.setAlpha(alpha);
				}
			}
		});
		action_bar_title = (TextView) v.findViewById(R.id.action_bar_title);
		action_bar_right_btn =(ImageView) v.findViewById(R.id.action_bar_right_btn);
		
		btnBarcode = (ImageView) v.findViewById(R.id.btnBarcode);
		btnShop = v.findViewById(R.id.btnShop);
		tvUserTag= (TextView) v.findViewById(R.id.tvUserTag);
		tvWxNo = (TextView) v.findViewById(R.id.tvWxNo);
		tvLv = (TextView) v.findViewById(R.id.tvLv);
		tvGender = (TextView) v.findViewById(R.id.tvGender);
		tvLocation = (TextView) v.findViewById(R.id.tvLocation);
		
		layoutTop = v.findViewById(R.id.layoutTop);
		tvFeedCount = (TextView) v.findViewById(R.id.tvFeedCount);
		tvFollowCount = (TextView) v.findViewById(R.id.tvFollowCount);
		tvFansCount = (TextView) v.findViewById(R.id.tvFansCount);
		v.findViewById(R.id.layoutFollowCount).setOnClickListener(this);
		v.findViewById(R.id.layoutFansCount).setOnClickListener(this);
		
		tvAddFrends = (TextView) v.findViewById(R.id.tvAddFrends);
		tvAddFrends.setOnClickListener(this);
		
		tvFollow = (TextView) v.findViewById(R.id.tvFollow);
		tvFollow.setOnClickListener(this);
		
		tvChart = (TextView) v.findViewById(R.id.tvChart);
		tvChart.setOnClickListener(this);
		
		tvEditUserInfo = (TextView) v.findViewById(R.id.tvEditUserInfo);
		tvEditUserInfo.setOnClickListener(this);
		
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		tvLocations=(TextView) v.findViewById(R.id.tvLocations);
		
		gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setNumColumns(3);
		
		ivHeader = (ImageView) v.findViewById(R.id.ivIconHeader);
		ivIconV = (ImageView) v.findViewById(R.id.ivIconV);
		tvAt = (TextView) v.findViewById(R.id.tvAt);
		
		
		action_bar_left_btn.setOnClickListener(this);
		action_bar_right_btn.setOnClickListener(this);
		btnBarcode.setOnClickListener(this);
		tvAddFrends.setOnClickListener(this);
		tvEditUserInfo.setOnClickListener(this);
		tvLocations.setOnClickListener(this);
		tvAt.setOnClickListener(this);
		action_bar_left_btn.setOnClickListener(this);
		
		// Viewing another user hides settings, add-friend and edit-info and shows follow and chat;
		// on one's own page the layout's visibility stays as inflated.
		if(!loginUser.uid.equals(uid)){
			action_bar_right_btn.setVisibility(View.INVISIBLE);
			tvFollow.setVisibility(View.VISIBLE);
			tvChart.setVisibility(View.VISIBLE);
			tvAddFrends.setVisibility(View.GONE);
			tvEditUserInfo.setVisibility(View.GONE);
		}
		
		
		//初始化图片尺寸
		feedCoverAdapter = new FeedCoverAdapter(getActivity());
		// Three feed columns share the screen width minus two dp_5 gaps. With a 720 px screen and
		// a 10 px gap, each item is (720 - 20) / 3 = 233 px after truncation.
		int itemSize = (int)((Constants.SCREEN_WIDTH -(2*getActivity().getResources().getDimension(R.dimen.dp_5)))/3);
		feedCoverAdapter.setImgSize(itemSize, itemSize);
				
		tagCoverAdapter = new F3_UserTagCoverAdapter(context);
		int tagItemSize = (int)((Constants.SCREEN_WIDTH -(3*getActivity().getResources().getDimension(R.dimen.dp_5)))/4);
		
		gridView.setAdapter(feedCoverAdapter);
		
		
		// Pull-down resets the selected tab's page to 1; pull-up reuses the counter already
		// advanced by the last full response.
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(isFeedSelected){
					feedCoverPage = 1;
				}else{
					userTagPage = 1;
				}
				getNetData();
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getNetData();
			}
		});
		
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		// Switching tabs swaps the adapter and column count and restores that tab's saved refresh
		// mode if it has one. The tags tab fetches only until hasLoadTags is set.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.radioBtnFeeds:
						if(feedCoverMode!=null){
							scrollView.setMode(feedCoverMode);
						}						
						gridView.setNumColumns(3);
						gridView.setAdapter(feedCoverAdapter);
						isFeedSelected = true;
						break;
					case R.id.radioBtnTags:	
						if(userTagMode!=null){
							scrollView.setMode(userTagMode);
						}
						isFeedSelected = false;
						gridView.setNumColumns(4);
						gridView.setAdapter(tagCoverAdapter);
						if(!hasLoadTags){
							getUserTags();
						}						
						break;
				}
			}
		});
		
		// The feeds tab is marked selected before the first load so getNetData requests the user
		// center.
		isFeedSelected = true;
		getNetData();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_send_feed_success");//发表图说成功
		filter.addAction("action_user_info_change");//更改个人信息
		getActivity().registerReceiver(receiver,filter );
	}
	
	BaseAdapter adapter;
	/**
	 * Saved refresh mode per tab, null until that tab's first response with content; the tab
	 * switch applies only a non-null mode.
	 */
	private PullToRefreshBase.Mode feedCoverMode;
	private PullToRefreshBase.Mode userTagMode;
	private boolean isFeedSelected;
	/**
	 * Next page to request for each tab, starting at 1.
	 */
	private int userTagPage = 1;
	private int feedCoverPage = 1;
	//标记加载
	private void getUserTags(){
		// Tags are requested only after the user center has loaded once. Before that, the call
		// only completes the refresh indicator.
		if(userInfo==null){
			scrollView.onRefreshComplete();
		}else{
			// Uses the uid from the server's userInfo rather than the argument uid.
			serverDao.getUserTags(userInfo.uid, userTagPage, new RequestCallBack<List<UserTagCover>>() {

				@Override
				public void start() {
				}

				@Override
				public void finish(NetResponse<List<UserTagCover>> result) {
					scrollView.onRefreshComplete();
					// Only a successful response updates the adapter and mode; a failure just ends
					// the refresh.
					if(result.netMsg.success){
						List<UserTagCover> content = result.content;
						hasLoadTags = true;
						if(userTagPage==1){
							tagCoverAdapter.setData(content);
							//强制滚动到顶部
							ScrollView sv = scrollView.getRefreshableView();
							sv.smoothScrollTo(0, 0);
						}else{
							tagCoverAdapter.addData(content);
						}
						
						userTagMode = Mode.BOTH;
						
						// Same paging rule as the feed: exactly 10 items advance userTagPage and
						// keep pull-up enabled, while fewer allow only pull-down.
						if(content!=null&&content.size()==10){
							userTagPage++;
						}else{
							userTagMode = Mode.PULL_FROM_START;
						}
						
						scrollView.setMode(userTagMode);
					}
					
				}
			});
		}
	}
	
	/**关注/添加好友状态**/
	private void setFollowStatus(){
		// isfollow values 1 and 3 count as followed; any other value shows the follow action.
		if(userInfo!=null){
			if(userInfo.isfollow==1 ||userInfo.isfollow==3){//已关注 
			   tvFollow.setText("已关注");
			   tvFollow.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_user_center_add_ok),null,null,null);
		   }else{
			   tvFollow.setText("关注");
			   tvFollow.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_user_center_add),null,null,null);
		   }
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.action_bar_left_btn://返回键
				getActivity().finish();
				break;
			case R.id.action_bar_right_btn://右上角设置
			// The settings button and edit-info share this case and open the same settings screen.
			case R.id.tvEditUserInfo: //编辑账号资料
				Intent intent = new Intent(getActivity(),G1_SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.tvAddFrends://添加好友
				Intent intent2 = new Intent(getActivity(),E4_AddFrendsActivity.class);
				startActivity(intent2);
				break;
			case R.id.btnBarcode:
				if(userInfo!=null){
					Intent intent3 = new Intent(getActivity(),F2_UserBarcodeActivity.class);
					// Passes the whole userInfo object as the extra.
					intent3.putExtra("user_info", userInfo);
					startActivity(intent3);
				}
				
				break;
			case R.id.layoutFollowCount:
				if(userInfo!=null){
					// Lists the users this user follows; the next case lists the fans.
					IntentDao.openFollowOrFansList(getActivity(), userInfo.uid, B8_PraiseUsersActivity.REQUEST_TYPE_FOLLOW);
				}
				
				break;
			case R.id.layoutFansCount:
				if(userInfo!=null){
					IntentDao.openFollowOrFansList(getActivity(), userInfo.uid, B8_PraiseUsersActivity.REQUEST_TYPE_FANS);
				}
				
				break;
			case R.id.tvFollow:
				if(userInfo!=null){
					// Followed users get an unfollow request and others a follow request. On
					// success isfollow is set locally to 2 or 1 and the button is redrawn, with no
					// profile reload.
					if(userInfo.isfollow==1 ||userInfo.isfollow==3){//取消关注
						serverDao.unFollow(userInfo.uid, new RequestCallBack<String>() {
							
							@Override
							public void start() {
								context.showProgressDialog();
							}
							
							@Override
							public void finish(NetResponse<String> result) {
								// The dialog closes and the state changes only while the fragment
								// is not detached.
								if(!isDetached()){
									context.cancelProgressDialog();
									if(result.netMsg.success){
										userInfo.isfollow = 2;
										setFollowStatus();
									}
								}
							}
						});
						
					}else{
						serverDao.doFollow(userInfo.uid, new RequestCallBack<String>() {
							
							@Override
							public void start() {
								context.showProgressDialog();
								
							}
							
							@Override
							public void finish(NetResponse<String> result) {
								if(!isDetached()){
									context.cancelProgressDialog();
									if(result.netMsg.success){
										userInfo.isfollow = 1;
										setFollowStatus();
									}
								}
							}
						});
					}
				}
				
				break;
			case R.id.tvChart://聊天
				if(userInfo!=null){
					IntentDao.openChart(context, userInfo.uid,userInfo.uname,userInfo.avatar_small);
				}
				
				break;
			case R.id.tvLocations:
				if(userInfo!=null){
					// Places are fetched on demand. A non-empty list opens the map with the list
					// and the user name; an empty or null list shows a toast.
					serverDao.getUserPlaces(userInfo.uid, new RequestCallBack<List<UserPlace>>() {
						
						@Override
						public void start() {
							context.showProgressDialog();
							
						}
						
						@Override
						public void finish(NetResponse<List<UserPlace>> result) {
							// Closed before the isAdded check, so the dialog closes even when the
							// fragment has been removed.
							context.cancelProgressDialog();
							if(!isAdded()){
								return;
							}
							if(result.content!=null&&result.content.size()>0){
								Intent intent = new Intent(context,F3_UserPlaceMapActivity.class);
								intent.putExtra("places_arr", (Serializable)result.content);
								intent.putExtra("title", userInfo.uname);
								startActivity(intent);
								
							}else{
								context.showToast("暂无用户地点数据！");
							}
							
						}
					});
									
				}
				
				
				break;
			case R.id.tvAt:
				if(userInfo!=null){
					Intent intent4 = new Intent(getActivity(),F3_UserAtActivity.class);
					// Only the user name is passed to the mentions screen.
					intent4.putExtra("user_name", userInfo.uname);
					startActivity(intent4);
				}
				
				break;
		}
		
	}

	
}
