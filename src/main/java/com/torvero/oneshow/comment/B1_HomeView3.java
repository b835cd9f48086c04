/*
 * Lists shop shows in a paged pull-to-refresh list, filtered by a location and a category. Loading
 * does not start on inflation; the owner triggers it through startLoad. chooseCity and the
 * category menu's select callback restart from page 1 with the new filter. Every path goes through
 * getData, which sends the current page, coordinates and stype, and tags each request with a
 * sequence number so that only the latest response is applied.
 */
package com.torvero.oneshow.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.WXS_ShopShowListAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.ShopShow;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.dao.OnCityChoosListener;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.V2_CollectionActivity;

import java.util.List;

public class B1_HomeView3 extends LinearLayout implements OnLoadData, OnCityChoosListener, PullToRefreshBase.OnRefreshListener2<ListView>, C1_FindMenuTagCategoryView.OnCategorySelectListener {
    public static String TAG = "B1_HomeView3";
    private PullToRefreshListView listView;
    private ServerDao serverDao;
    public boolean hasLoadData;
    /**
     * A null value means no category filter; select sets it.
     */
    private String stype;
    private WXS_ShopShowListAdapter adapter;
    /**
     * Null until chooseCity supplies a location, so earlier requests send null coordinates.
     */
    private String ulat;
    private String ulong;
    private View footView;
    private int page = 1;
    /**
     * Incremented by each getData call and captured by that call's callback.
     */
    private int requestSeq;

    public B1_HomeView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public B1_HomeView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public B1_HomeView3(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Unlike the other home views, this one does not call startLoad here.
        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setHeaderDividersEnabled(true);
        footView = LayoutInflater.from(getContext()).inflate(R.layout.include_empty_data, null);
        listView.getRefreshableView().addFooterView(footView);
        adapter = new WXS_ShopShowListAdapter(getContext());
        listView.setAdapter(adapter);
        serverDao = new ServerDao(getContext());
    }

    @Override
    public void startLoad() {
        if (!hasLoadData) {
            getData();
            // Set right after the request starts, so repeated startLoad calls do not reload.
            hasLoadData = true;
        }
    }

    private void getData() {
        final int seq = ++requestSeq;
        serverDao.getHomeShopShow(page, ulong, ulat, stype, new RequestCallBack<List<ShopShow>>() {
            @Override
            public void start() {
                // The progress dialog appears only while the list is empty.
                int count = adapter.getCount();
                if (count == 0) {
                    Context context = getContext();
                    if (context instanceof BaseActivity) {
                        BaseActivity a = (BaseActivity) context;
                        a.showProgressDialog();
                    }
                }
            }

            @Override
            public void finish(NetResponse<List<ShopShow>> result) {
                // A superseded response returns before doing anything, including stopping the
                // indicator and closing the dialog, and the latest response does those steps. For
                // example, chooseCity sends seq 1 and select quickly sends seq 2; only seq 2's
                // response is applied.
                if (seq != requestSeq) {
                    return;
                }
                listView.onRefreshComplete();
                Context context = getContext();
                if (context instanceof BaseActivity) {
                    BaseActivity a = (BaseActivity) context;
                    a.cancelProgressDialog();
                }
                List<ShopShow> content = result.content;
                if (page == 1) {
                    adapter.setData(content);
                    if (adapter.getCount() <= 0) {
                        footView.setVisibility(View.VISIBLE);
                    } else {
                        footView.setVisibility(View.GONE);
                    }
                } else {
                    adapter.addData(content);
                }
                // a full page of 10 means more may follow
                if (content != null && content.size() == 10) {
                    // Example: page 1 returns 10 shows, so page becomes 2 and pull-up is enabled.
                    // A later page of 6 is appended, and pull-up is turned off.
                    page++;
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData();
    }

    @Override
    public void chooseCity(Localtion localtion) {
        // A null location is ignored; otherwise both coordinates are replaced and the list reloads
        // from page 1.
        if (localtion != null) {
            ulong = localtion.longitude;
            ulat = localtion.latitude;
            page = 1;
            getData();
        }
    }

    @Override
    public void select(TagCategory item) {
        LogOut.d(TAG, "select:item=" + item);
        // item must not be null because its type is read directly. Type 0 clears the filter and
        // type 3 filters by categoryId, and both reload page 1. Type -1 opens the collection
        // screen without a reload, and any other type does nothing.
        switch (item.type) {
            case 0:
                stype = null;
                page = 1;
                getData();
                break;
            case 3:
                stype = item.categoryId;
                page = 1;
                getData();
                break;
            case -1:
                V2_CollectionActivity.startActivity(getContext());
                break;
        }
    }
}
