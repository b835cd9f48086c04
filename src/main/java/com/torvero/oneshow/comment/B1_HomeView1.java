/*
 * Shows the signed-in user's followed feed as a paged picture wall inside a pull-to-refresh
 * sticky-header list, and loads the first page as soon as the layout is inflated. Every load path
 * (pull down, pull up, startLoad and the two broadcasts) goes through getData, which shares the
 * page counter and the request sequence number. Pull-down and the broadcasts reset page to 1
 * first, so their response replaces the list. Pull-up keeps the page that the last full response
 * advanced to, so its response is appended. getCacheData can fill the wall from locally stored
 * feed JSON without a network call.
 */
package com.torvero.oneshow.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B_PictureWallAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheKeys;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.MStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own refresh listener and as the OnLoadData target, so an owner can trigger the first
 * load through startLoad.
 */
public class B1_HomeView1 extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>, OnLoadData {
    public static String TAG = "B1_HomeView1";
    public String ulong, ulat;
    private MStickyListHeadersListView listView;
    private View footView;
    public boolean hasLoadData;
    private B_PictureWallAdapter wallAdapter;
    private ServerDao serverDao;

    /**
     * Next page to request, starting at 1; it advances only after a full page of 10 arrives.
     */
    public int page = 1;

    /**
     * Counts feed requests so that only the response to the latest one updates the list.
     */
    private int requestSeq;


    public B1_HomeView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public B1_HomeView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public B1_HomeView1(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run before startLoad because getData uses the list, adapter and serverDao
        // it creates.
        initViews();
        startLoad();
    }

    private void initViews() {
        listView = (MStickyListHeadersListView) findViewById(R.id.listview_refresh);
        // Empty-state footer; getData shows it only when a first-page response leaves the adapter
        // empty.
        footView = LayoutInflater.from(getContext()).inflate(R.layout.include_empty_data, null);
        // Added before testPictureWall sets the adapter, since older ListView versions accept
        // footers only before setAdapter.
        listView.getRefreshableView().addFooterView(footView);
        // Pull-up stays off until getData sees a full page and switches to BOTH.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        serverDao = new ServerDao(getContext());

        testPictureWall(listView.getRefreshableView());


    }

    private void testPictureWall(StickyListHeadersListView listView) {
        wallAdapter = new B_PictureWallAdapter(getContext());
        listView.setAdapter(wallAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // hidenAll runs on every scroll callback, not only when the scroll state changes.
                wallAdapter.hidenAll();
            }
        });
        // The location is read once at setup, and ulong and ulat keep those values afterwards.
        Localtion userLocation = serverDao.getUserLocation();
        ulong = userLocation.longitude;
        ulat = userLocation.latitude;
    }

    /**
     * Without a cached user no request is made, so the progress dialog does not appear and only
     * the refresh completion runs.
     */
    private void getData() {
        UserInfo cacheUserInfo = serverDao.getCacheUserInfo();
        serverDao.getUserLocation();
        if (cacheUserInfo != null) {
            // Taken before the request starts and captured by the callback. For example, a
            // pull-down sends seq 3 and a broadcast then sends seq 4. When 3's response arrives it
            // only stops the indicator and the dialog.
            final int seq = ++requestSeq;
            serverDao.getFollowFeedList(cacheUserInfo.uid, page, new RequestCallBack<List<Feed>>() {
                @Override
                public void start() {
                    // The dialog appears only for an empty list, so refreshes and later pages rely
                    // on the pull indicator alone.
                    int count = wallAdapter.getCount();
                    if (count == 0) {
                        Context context = getContext();
                        if (context instanceof BaseActivity) {
                            BaseActivity a = (BaseActivity) context;
                            a.showProgressDialog();
                        }

                    }
                }

                @Override
                public void finish(NetResponse<List<Feed>> result) {
                    // Runs before the sequence check, so even a superseded response stops the
                    // indicator and closes the dialog.
                    listView.onRefreshComplete();
                    Context context = getContext();
                    if (context instanceof BaseActivity) {
                        BaseActivity a = (BaseActivity) context;
                        a.cancelProgressDialog();
                    }
                    // A newer request has been made; its response decides the list.
                    if (seq != requestSeq) {
                        return;
                    }
                    List<Feed> content = result.content;
                    // On page 1 the response replaces the data and sets the footer; on later pages
                    // it is appended without touching the footer.
                    if (page == 1) {
                        wallAdapter.setData(content);
                        if (wallAdapter.getCount() <= 0) {
                            footView.setVisibility(View.VISIBLE);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                    } else {
                        wallAdapter.addData(content);
                    }

                    // a full page of 10 means more may follow
                    if (content != null && content.size() == 10) {
                        // Example: page 1 returns 10 items, so page becomes 2 and pull-up is
                        // enabled. Page 2 then returns 4 items, which are appended; page stays 2
                        // and pull-up is turned off. A null list also fails the size test.
                        page++;
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }
            });
        } else {
            // With no cached user only the pull indicator is stopped, and the list keeps its
            // content.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
        // Reset before the request so that its response replaces the list instead of being
        // appended.
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
        // Requests the page the last full response advanced to; it is not incremented here.
        getData();
    }

    @Override
    public void startLoad() {
        // The flag is set right after the request starts, not when it finishes, so a second call
        // during loading does not reload. It stays clear while no cached user lets a request start.
        if (!hasLoadData) {
            getData();
            hasLoadData = serverDao.getCacheUserInfo() != null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens while attached; both actions lead to the same first-page reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_send_feed_success");
        intentFilter.addAction("comment_success");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each detach removes the registration made on the matching attach, so reattaching the
        // view does not register the receiver twice.
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * Created with the view, before any attach, so onAttachedToWindow always has a receiver to
     * register.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_send_feed_success".equals(action)) {
                page = 1;
                getData();
            } else if ("comment_success".equals(action)) {
                page = 1;
                getData();
            }
        }
    };

    /**
     * Reads the stored friends-feed string, parses each array element into a Feed and replaces the
     * adapter data in one setData call. Nothing changes when no value is stored. If any element
     * throws while parsing, the exception is caught before setData, so the list keeps its previous
     * content.
     */
    public void getCacheData() {
        LocalDao localDao = new LocalDao(getContext());
        String string = localDao.getString(CacheKeys.SP_KEY_HOME_DATA, CacheKeys.KEY_HOME_DATA_FRIENDS, null);
        try {
            if (string != null) {
                JSONArray arr = new JSONArray(string);
                if (arr != null) {
                    List<Feed> items = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        items.add(Feed.FromJson(arr.getJSONObject(i)));
                    }
                    wallAdapter.setData(items);
                }
            }

        } catch (Exception e) {

        }
    }
}
