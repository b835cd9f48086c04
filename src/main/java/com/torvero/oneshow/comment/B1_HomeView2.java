/*
 * Shows collected tag feeds in a paged pull-to-refresh list, with a horizontal strip of suggested
 * tags as the list header. startLoad issues both requests once. Pull-down resets page to 1 and
 * reloads both, while pull-up fetches only the next page of the collected list. In getData a full
 * page of 10 advances the page and enables pull-up, and anything shorter leaves only pull-down.
 * There is no sequence check on responses, so each one is applied as it arrives.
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
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.TagCollectAdapter;
import com.torvero.oneshow.adapter.TagTextAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class B1_HomeView2 extends LinearLayout implements OnLoadData, PullToRefreshBase.OnRefreshListener2<ListView> {
    public static String TAG = "B1_HomeView2";
    private PullToRefreshListView listView;
    private TagTextAdapter tagTextAdapter;
    private TagCollectAdapter tagCollectAdapter;
    private ServerDao serverDao;
    public boolean hasLoadData;
    private int page = 1;

    public B1_HomeView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public B1_HomeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public B1_HomeView2(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Loading starts right after the views exist, so the owner does not need to call startLoad
        // for the first load.
        startLoad();
    }


    private View footView;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
        listView.setOnRefreshListener(this);
        // Inflated without a parent and used as the list header; it holds the horizontal
        // suggested-tag list.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.b1_home_view_2_head, null);
        HListView horizontalListView = (HListView) headView.findViewById(R.id.listview_h);
        tagTextAdapter = new TagTextAdapter(getContext());
        horizontalListView.setAdapter(tagTextAdapter);
        // The header and the footer below are both added before setAdapter, which older ListView
        // versions require.
        listView.getRefreshableView().addHeaderView(headView);

        tagCollectAdapter = new TagCollectAdapter(getContext());

        // Removes the dividers between rows but keeps the one after the header.
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setHeaderDividersEnabled(true);
        // Empty-state footer; it is shown only when a first-page response leaves the collected
        // list empty.
        footView = LayoutInflater.from(getContext()).inflate(R.layout.include_empty_data, null);
        listView.getRefreshableView().addFooterView(footView);
        listView.setAdapter(tagCollectAdapter);
        serverDao = new ServerDao(getContext());
    }

    private View headView;

    @Override
    public void startLoad() {
        // The flag is set as soon as the requests are sent, whatever they return, so later
        // startLoad calls do nothing and only pull-down reloads.
        if (!hasLoadData) {
            getData();
            getSuggestTags();
            hasLoadData = true;
        }
    }

    private void getData() {
        serverDao.getCollectFeedTags(page, new RequestCallBack<List<TagFeedCover>>() {
            @Override
            public void start() {
                // The progress dialog appears only while the collected list is empty.
                int count = tagCollectAdapter.getCount();
                if (count == 0) {
                    Context context = getContext();
                    if (context instanceof BaseActivity) {
                        BaseActivity a = (BaseActivity) context;
                        a.showProgressDialog();
                    }
                }
            }

            @Override
            public void finish(NetResponse<List<TagFeedCover>> result) {
                listView.onRefreshComplete();
                Context context = getContext();
                if (context instanceof BaseActivity) {
                    BaseActivity a = (BaseActivity) context;
                    a.cancelProgressDialog();
                }
                List<TagFeedCover> content = result.content;
                // Page 1 replaces the data and sets the empty footer; later pages are appended.
                if (page == 1) {
                    tagCollectAdapter.setData(content);
                    if (tagCollectAdapter.getCount() <= 0) {
                        footView.setVisibility(View.VISIBLE);
                    } else {
                        footView.setVisibility(View.GONE);
                    }
                } else {
                    tagCollectAdapter.addData(content);
                }
                // a full page of 10 means more may follow
                if (content != null && content.size() == 10) {
                    // Example: page 1 returns 10 tags, so page becomes 2 and pull-up is enabled.
                    // Page 2 returns 3, which are appended; page stays 2 and pull-up is turned
                    // off.
                    page++;
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void getSuggestTags() {
        // Suggested tags have no paging and no dialog; each response replaces the whole strip.
        serverDao.getTagsYouLike(new RequestCallBack<List<Tag>>() {
            @Override
            public void start() {
            }

            @Override
            public void finish(NetResponse<List<Tag>> result) {
                tagTextAdapter.setData(result.content);
                tagTextAdapter.getCount();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is reset before both requests so the collected-list response replaces the data.
        page = 1;
        getSuggestTags();
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up continues only the collected list and leaves the suggested tags as they are.
        getData();
    }
}
