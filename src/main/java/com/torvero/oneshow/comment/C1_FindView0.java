/*
 * Shows one paged, pull-to-refresh list for the discover page, with its kind fixed at construction
 * by type: users, places, brands or talks. The type picks the adapter in initAdapter and the
 * request in getData. Every request shares page, the filter fields and a callback that replaces
 * the rows on page 1 and appends later pages. Filter panels, the city chooser and search write
 * into the fields here and restart from page 1, while startLoad triggers the first fetch lazily.
 */
package com.torvero.oneshow.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.TagFeedCoverAdapter;
import com.torvero.oneshow.adapter.UserFeedCoverAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.bean.UserFeedCover;
import com.torvero.oneshow.dao.OnCityChoosListener;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;

import java.util.List;

/**
 * 发现页按类型显示的列表：用户、地点、品牌、话题
 */
public class C1_FindView0 extends FrameLayout implements OnLoadData, PullToRefreshBase.OnRefreshListener2<ListView> ,C1_FindMenuTagCategoryView.OnCategorySelectListener,C1_FindMenuUserFilterView.OnChooseListener,OnCityChoosListener{
	public String TAG = getClass().getName();
	public static final int TYPE_USER = 0;//用户类型
	public static final int TYPE_PLACE = 1;//地点类型
	public static final int TYPE_BRAND = 2;//品牌类型 
	public static final int TYPE_TALK = 3;//话题类型
	private BaseAdapter adapter ; 
	private PullToRefreshListView listView ;
	private ServerDao serverDao;
	/**
	 * Filter values sent with each request. They are set by select, choose, onSearch and
	 * chooseCity and kept until replaced.
	 */
	public String categoryId;
	public String typeTime;
	public String sale;
	public String sex;
	public String age_min;
	public String key;
	public String age_max;
	public String xlong;
	public String xlat;
	/**
	 * Becomes true after the first startLoad, so later calls don't fetch the first page again.
	 */
	public boolean hasLoadData;
	public void onSelectChang()
	{
		page = 1;
		getData();
	}
	public void onSearch(String key)
	{
		this.key = key;
		page = 1;
		getData();
	}
	/**
	 * 当前界面 应该显示的数据类型
	 */
	private int type;

	public C1_FindView0(Context context) {
		this(context, 0);
	}

	private View rootView;
	/**
	 * The list is inflated without a parent and added as the only child. The empty-data layout
	 * goes in as a footer, so it scrolls with the rows and can be shown or hidden in onLoadFinish.
	 */
	public C1_FindView0(Context context, int type) {
		super(context);
		serverDao = new ServerDao(context);
		this.type = type ;
		LayoutInflater inflater = LayoutInflater.from(context);
		listView = (PullToRefreshListView) inflater.inflate(R.layout.include_listview_refresh,null);
		listView.setOnRefreshListener(this);
		rootView = inflater.inflate(R.layout.include_empty_data, null);
		addView(listView);
		listView.getRefreshableView().addFooterView(rootView);
		initAdapter();
	}
	private void initAdapter()
	{
		// TYPE_PLACE falls through into the brand and talk case, so all three get a
		// TagFeedCoverAdapter. An unknown type leaves adapter null.
		switch (type) {
		case TYPE_USER:
			adapter = new UserFeedCoverAdapter(this.getContext());	
			break;
		case TYPE_PLACE:
			adapter = new TagFeedCoverAdapter(this.getContext());
		case TYPE_BRAND:
		case TYPE_TALK:
			adapter = new TagFeedCoverAdapter(this.getContext());
			break;
		default:
			break;
		}
		listView.setAdapter(adapter);
	}
	/**
	 * Next page to request. It is reset to 1 by every refresh or filter change and advanced only
	 * after a full page arrives.
	 */
	private int page = 1;
	private void getData()
	{
		switch (type) {
		case TYPE_USER:
			getUserFeedCovers();
			break;
		case TYPE_PLACE:
			getPlaceFeedCovers();
			break;
		case TYPE_BRAND:
		case TYPE_TALK:
			getTagFeedCovers();
		default:
			break;
		}

	}
	private void getUserFeedCovers()
	{
			serverDao.findUserFeedCovers(page, sex, age_min, age_max, typeTime, sale, xlong, xlat, key, new RequestCallBack<List<UserFeedCover>>() {
				@Override
				public void start() {
					onLoadStart();
				}

				@Override
				public void finish(NetResponse<List<UserFeedCover>> result) {
					listView.onRefreshComplete();
					List<UserFeedCover> content = result.content;
					UserFeedCoverAdapter mAdapter = (UserFeedCoverAdapter) adapter;
					// Page 1 replaces the rows and later pages append. A page of exactly 10 means
					// more may follow, so pull-up is enabled and page moves on: 10 rows on page 1
					// make the next pull-up ask for page 2, while 7 rows or a null list leave only
					// pull-down.
					if (page == 1) {
						mAdapter.setData(content);
					} else {
						mAdapter.addData(content);
					}
					if (content != null && content.size() == 10) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						page++;
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					onLoadFinish();
				}
			});


	}
	private void getTagFeedCovers()
	{
		// The list kind is sent as type minus one, so TYPE_BRAND sends "1" and TYPE_TALK sends
		// "2". Places use the fixed "3" in getPlaceFeedCovers.
		serverDao.findTagFeedCovers(page,type-1+"",xlong,xlat,categoryId,key,new RequestCallBack<List<TagFeedCover>>() {
			@Override
			public void start() {
				onLoadStart();
			}

			@Override
			public void finish(NetResponse<List<TagFeedCover>> result) {
				listView.onRefreshComplete();
				List<TagFeedCover> content = result.content;
				TagFeedCoverAdapter mAdapter = (TagFeedCoverAdapter) adapter;
				if (page == 1) {
					mAdapter.setData(content);
				} else {
					mAdapter.addData(content);
				}
				if (content != null && content.size() == 10) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				onLoadFinish();
			}
		});
	}
	private void getPlaceFeedCovers()
	{
		serverDao.findTagFeedCovers(page,"3",xlong,xlat,categoryId,key,new RequestCallBack<List<TagFeedCover>>() {
			@Override
			public void start() {
				onLoadStart();
			}

			@Override
			public void finish(NetResponse<List<TagFeedCover>> result) {
				listView.onRefreshComplete();
				List<TagFeedCover> content = result.content;
				TagFeedCoverAdapter mAdapter = (TagFeedCoverAdapter) adapter;
				if (page == 1) {
					mAdapter.setData(content);
				} else {
					mAdapter.addData(content);
				}
				if (content != null && content.size() == 10) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				onLoadFinish();
				
			}
		});

	}

	@Override
	public void startLoad() {
		// The first call fetches once. Whenever a search key is still set, it is dropped and the
		// list reloads from page 1, so coming back to this view undoes an earlier onSearch. On a
		// first call with a key set, both fetches run.
		if(!hasLoadData)
		{
			getData();
			hasLoadData = true;
		}
		if(this.key!=null)
		{
			key =null;
			page = 1;
			this.getData();
		}
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last full page, so this fetches the next one.
		getData();
	}

	private void onLoadStart() {
		Context context = getContext();
		if(context instanceof BaseActivity)
		{
			BaseActivity  activity = (BaseActivity) context;
			// The blocking dialog shows only while the list is empty, so refreshes and pull-ups of
			// a filled list load without it.
			if(adapter.getCount()==0)
				activity.showProgressDialog();
		}
	}
	private void onLoadFinish(){
		Context context = getContext();
		if(context instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity) context;
			activity.cancelProgressDialog();
		}
		if (adapter.getCount() == 0) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void select(TagCategory item) {
		if(item!=null)
		{
			this.categoryId = item.categoryId;
			LogOut.d(TAG, item.name);
		}
		else
		{
			this.categoryId = null;
		}
		
		page = 1;
		getData();
	}

	@Override
	public void choose(String sale, String gender, String timeType,
			String ageMin, String ageMax) {

		this.sale = sale;
		this.sex = gender;
		this.typeTime = timeType;
		this.age_min = ageMin;
		this.age_max = ageMax ;
		page = 1;
		// Requests the user list directly rather than going through getData, using the new filters
		// from page 1.
		getUserFeedCovers();
	}
	@Override
	public void chooseCity(Localtion localtion) {
		// A null location is ignored, and the previous coordinates stay.
		if(localtion!=null)
		{
			this.xlong =localtion.longitude;
			this.xlat =localtion.latitude;
			page = 1 ;
			getData();
		}
	}

}
