/*
 * Home feed view that shows a banner, a suggested user and a paged picture wall in a
 * pull-to-refresh sticky list. After inflation it fills the banner and wall from locally cached
 * JSON. Later startLoad, pull-down, a city or menu choice and two broadcasts request fresh data
 * through ServerDao, all but startLoad resetting page to 1 first. The shared fields page, stype,
 * ulong and ulat feed every getData call, and each response either replaces or appends adapter
 * data. The receiver is registered on attach and released on detach.
 */
package com.torvero.oneshow.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.bean.Banner;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.BannerView;
import com.heiyue.util.LogOut;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B_PictureWallAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.BannerHome;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheKeys;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.OnCityChoosListener;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.V2_FollowFeedActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.MStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class B1_HomeView0 extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>, OnLoadData,
		OnCityChoosListener, A1_NearMenu.OnChooseListener {

	public static String TAG = "B1_HomeView0";
	private MStickyListHeadersListView listView;
	private B_PictureWallAdapter wallAdapter;
	private ServerDao serverDao;
	private Handler handler;
	/**
	 * Filter sent with feed requests: null means no filter (menu type 0), otherwise the decimal
	 * text of the chosen type, e.g. 3 becomes "3".
	 */
	private String stype;

	public B1_HomeView0(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public B1_HomeView0(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public B1_HomeView0(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views from XML exist only after inflation, so lookups happen here; the
		// constructors do nothing else.
		initViews();
	}

	private BannerView bannerView;

	private void initViews() {
		listView = (MStickyListHeadersListView) findViewById(R.id.listview_refresh);
		// Starts with pull-down only; getData switches to BOTH once a full page arrives.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headView = inflater.inflate(R.layout.b1_home_view_0_head, null);
		bannerView = (BannerView) headView.findViewById(R.id.bannerView);
		bannerView.setOnItemClickListener(new BannerView.OnBannerItemClick() {
			@Override
			public void onItemClick(Banner banner, int pos) {
				// The cast holds as long as the banner view is fed BannerHome items, as getBanners
				// and getCacheBanner do.
				BannerHome banner2 = (BannerHome) banner;
				IntentDao.openBanner(getContext(), banner2);
			}
		});
		listView.getRefreshableView().addHeaderView(headView);
		// 推荐
		layoutIntrest = headView.findViewById(R.id.layoutIntrest);
		tvNameSuggest = (TextView) headView.findViewById(R.id.tvName);
		tvLevelSuggest = (TextView) headView.findViewById(R.id.tvLevel);
		tvMessageSuggest = (TextView) headView.findViewById(R.id.tvMessage);
		btnFollowSuggest = (ImageView) headView.findViewById(R.id.btnFollow);
		ivIconHeaderSuggest = (ImageView) headView.findViewById(R.id.ivIconHeader);
		tvIntrestPerson = headView.findViewById(R.id.tvIntrestPerson);
		tvIntrestPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Drawable drawable;
				TextView tv = (TextView) view;
				// Hiding the suggestion panel shows the up arrow, showing it shows the down arrow.
				if (layoutIntrest.getVisibility() == View.VISIBLE) {
					layoutIntrest.setVisibility(View.GONE);
					drawable = getContext().getResources().getDrawable(
							R.drawable.ic_arrow_up_gray);
				} else {
					layoutIntrest.setVisibility(View.VISIBLE);
					drawable = getContext().getResources().getDrawable(
							R.drawable.ic_arrow_down_gray);
				}
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
						null);
			}
		});

		// serverDao must exist before testPictureWall, which reads the stored location through it.
		serverDao = new ServerDao(getContext());
		footView = inflater.inflate(R.layout.include_empty_data, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footView);
		testPictureWall(listView.getRefreshableView());
		getCacheBanner();
		// startLoad also posts to this handler, so it needs initViews to have run first.
		handler = new Handler();
		// Cached feeds load 200 ms later, after this method has returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCacheData();
			}
		}, 200);
	}

	private View footView;

	private void testPictureWall(StickyListHeadersListView listView) {
		wallAdapter = new B_PictureWallAdapter(getContext());
		listView.setAdapter(wallAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Calls hidenAll on every scroll callback.
				wallAdapter.hidenAll();
			}
		});
		// Starting coordinates come from the stored user location; chooseCity can replace them
		// later.
		Localtion location = serverDao.getUserLocation();
		ulong = location.longitude;
		ulat = location.latitude;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions reload from the first page, replacing the wall.
			if ("action_send_feed_success".equals(action)) {
				page = 1;
				getData();
			} else if ("comment_success".equals(action)) {
				page = 1;
				getData();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_send_feed_success");
		filter.addAction("comment_success");
		// Each attach registers once and each detach unregisters once; unregistering a receiver
		// that is not registered would throw.
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	public String ulong;
	public String ulat;
	/**
	 * Next page to request; reset to 1 for fresh loads and incremented only after a full page of
	 * ten.
	 */
	public int page = 1;

	/**
	 * 获取数据
	 */
	private void getData() {
		UserInfo userInfo = serverDao.getCacheUserInfo();
		// Without a cached user no request is made.
		if (userInfo == null) {
			return;
		}
		serverDao.getNearFeedList(userInfo.uid, page, ulong, ulat, stype,
				new RequestCallBack<List<Feed>>() {
					@Override
					public void start() {
						// The progress dialog appears only for an empty wall, so refreshing over
						// existing items shows just the pull indicator.
						int count = wallAdapter.getCount();
						if (count == 0) {
							Context context = getContext();
							if (context instanceof BaseActivity) {
								BaseActivity activity = (BaseActivity) context;
								activity.showProgressDialog();
							}
						}
					}

					@Override
					public void finish(NetResponse<List<Feed>> result) {
						Context context = getContext();
						if (context instanceof BaseActivity) {
							BaseActivity activity = (BaseActivity) context;
							activity.cancelProgressDialog();
						}
						listView.onRefreshComplete();
						List<Feed> feeds = result.content;
						// Page 1 replaces the data and shows the empty footer only when nothing
						// came back; later pages append.
						if (page == 1) {
							wallAdapter.setData(feeds);
							if (wallAdapter.getCount() <= 0) {
								footView.setVisibility(View.VISIBLE);
							} else {
								footView.setVisibility(View.GONE);
							}
						} else {
							wallAdapter.addData(feeds);
						}
						// 判断是否继续上拉加载。
						if (feeds != null && feeds.size() == 10) {
							page++;
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Pull-down refreshes all three sections and restarts paging.
		page = 1;
		getBanners();
		getSuggestUser();
		getData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Pull-up uses page as already advanced by the last full response.
		getData();
	}

	public boolean hasLoadData;

	@Override
	public void startLoad() {
		// Runs once per view; startLoad comes after initViews, and 600 ms is longer than the 200
		// ms cache delay, so cached feeds show first and the page-1 network result then replaces
		// them.
		if (!hasLoadData) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getBanners();
					getSuggestUser();
					getData();
				}
			}, 600);
			// Set at once rather than when the request ends, so repeated calls during the delay
			// schedule nothing more.
			hasLoadData = true;
		}
	}

	private TextView tvLevelSuggest;
	private TextView tvMessageSuggest;
	private ImageView btnFollowSuggest;
	private ImageView ivIconHeaderSuggest;
	private TextView tvNameSuggest;
	private View layoutIntrest;
	private View tvIntrestPerson;

	private void getSuggestUser() {
		serverDao.getSuggestUser(new RequestCallBack<UserInfo>() {
			@Override
			public void start() {
			}
			@Override
			public void finish(NetResponse<UserInfo> result) {
				// On failure the current suggestion stays; a successful null content hides the
				// panel.
				if (result.netMsg.success) {
					setSuggestUser(result.content);
				}
			}
		});
	}

	private void setSuggestUser(final UserInfo userInfo) {
		if (userInfo == null) {
			tvIntrestPerson.setVisibility(View.GONE);
			layoutIntrest.setVisibility(View.GONE);
		} else {
			// A non-null user reopens the panel even if it had been collapsed.
			tvIntrestPerson.setVisibility(View.VISIBLE);
			layoutIntrest.setVisibility(View.VISIBLE);
			tvNameSuggest.setText(userInfo.uname);
			ImageLoader.getInstance().displayImage(userInfo.avatar_small,
					ivIconHeaderSuggest, CacheManager.getUserHeaderDisplay());
			ivIconHeaderSuggest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentDao.openUserCenter(getContext(), userInfo.uid,
							userInfo.uname);
				}
			});
			tvMessageSuggest.setText(userInfo.acct);
			// 等级
			if (userInfo.grade != null) {
				tvLevelSuggest.setText(userInfo.grade.grade);
			} else {
				tvLevelSuggest.setText("");
			}
			// Captured now so the follow click targets the user shown when the listener was set.
			final String uid = userInfo.uid;
			btnFollowSuggest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serverDao.doFollow(uid, new RequestCallBack<String>() {
						@Override
						public void start() {
							Context context = getContext();
							if (context instanceof BaseActivity) {
								BaseActivity activity = (BaseActivity) context;
								activity.showProgressDialog();
							}
						}
						@Override
						public void finish(NetResponse<String> result) {
							Context context = getContext();
							if (context instanceof BaseActivity) {
								BaseActivity activity = (BaseActivity) context;
								activity.cancelProgressDialog();
							}
							if (result.netMsg.success) {
								// After a successful follow a new suggestion is fetched in place
								// of the followed user.
								getSuggestUser();
							}
						}
					});
				}
			});
		}
	}

	public void getBanners() {
		serverDao.getBanners(new RequestCallBack<List<BannerHome>>() {
			@Override
			public void start() {
				;
			}

			@Override
			public void finish(NetResponse<List<BannerHome>> result) {
				// Content is passed straight through whether or not the request succeeded.
				bannerView.setData(result.content);
			}
		});
	}

	private void getCacheBanner() {
		String cache = serverDao.getCacheString(ServerDao.SP_HOME_BANNER,
				ServerDao.SP_HOME_BANNER);
		// Any parse failure is swallowed and the banner keeps whatever it had.
		try {
			Gson gson = new Gson();
			@SuppressWarnings("serial")
			List<BannerHome> listBanner = gson.fromJson(cache,
					new TypeToken<List<BannerHome>>() {
					}.getType());
			bannerView.setData(listBanner);
		} catch (Exception e) {
			;
		}
	}

	public void getCacheData() {
		LocalDao localDao = new LocalDao(getContext());
		String content = localDao.getString(CacheKeys.SP_KEY_HOME_DATA,
				CacheKeys.KEY_HOME_DATA_NEAR, null);
		try {
			// If any element throws, the whole cached list is dropped, since setData runs only
			// after the loop.
			if (content != null) {
				JSONArray jsonArray = new JSONArray(content);
				if (jsonArray != null) {
					List<Feed> items = new ArrayList<Feed>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Feed feed = Feed.FromJson(jsonArray.getJSONObject(i));
						items.add(feed);
					}
					wallAdapter.setData(items);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	// 选择城市
	@Override
	public void chooseCity(Localtion location) {
		// A null location is ignored; otherwise the wall reloads from page 1 around the new
		// coordinates.
		if (location != null) {
			ulong = location.longitude;
			ulat = location.latitude;
			page = 1;
			getData();
		}
	}

	@Override
	public void choose(int type) {
		LogOut.d(TAG, "choose:type=" + type);
		// Type -1 opens the follow feed without touching stype or page; 0 clears the filter; any
		// other value, e.g. 2, sets stype to "2" and reloads page 1.
		switch (type) {
		case -1:
			V2_FollowFeedActivity.startActivity(getContext());
			break;
		case 0:
			stype = null;
			page = 1;
			getData();
			break;
		default:
			stype = type + "";
			page = 1;
			getData();
			break;
		}
	}
}
