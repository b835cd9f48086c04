/*
 * Lists users to @-mention, either picking one to return to the caller or opening that user's
 * profile. A caller may put a ready list in the static userList before starting it; that list is
 * then shown as-is, refresh is turned off, and taps open profiles. Otherwise the friends of the
 * cached current user are fetched, with the footer view shown as an empty-state marker. The base
 * refresh activity supplies the list, title and progress dialog, and this class fills in the hooks
 * for footer, adapter and data.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.UserHeadNameAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.IntentDao;

import java.util.List;

public class D2_SearchAtUserActivity extends BaseNormalBackRefreshActivity {
    public static final String SELECT_RESULT = "select_tag";
    public static final String IS_CHOOSE = "is_choose";
    public static final String TITLE = "title";
    /**
     * Hand-off from the caller, read once in initData and cleared in onDestroy, so it applies to a
     * single launch only.
     */
    public static List<UserInfo> userList;

    private View rootView;
    private UserHeadNameAdapter userAdapter;
    private int page = 1;
    private int type;

    private boolean isChoose;

    private String title;

    @Override
    protected View setHeadView() {

        return null;
    }

    @Override
    protected View setFootView() {
        // The footer is the empty-state view; getData shows it only when the first page is empty.
        rootView = getLayoutInflater().inflate(R.layout.include_empty_data, null);

        return rootView;
    }

    @Override
    protected BaseAdapter setAdapter() {
        userAdapter = new UserHeadNameAdapter(context);
        return userAdapter;
    }

    @Override
    protected void initData() {

        refreshListView.setBackgroundColor(getResources().getColor(R.color.white));
        setDividerHeight(0);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                UserInfo item = (UserInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    if (isChoose) {
                        Intent data = new Intent();
                        data.putExtra(SELECT_RESULT, item);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        IntentDao.openUserCenter(context, item.uid, null);
                    }

                }
            }
        });
        // By default a tap returns the user as SELECT_RESULT; passing false makes taps open the
        // profile instead.
        isChoose = getIntent().getBooleanExtra(IS_CHOOSE, true);

        title = getIntent().getStringExtra(TITLE);
        if (title != null) {
            tvTitle.setText(title);
        }
        // A preset list overrides both the choose flag and any title extra.
        if (userList != null) {
            isChoose = false;
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            userAdapter.setData(userList);
            tvTitle.setText("更多@用户");
        } else {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        userList = null;
        super.onDestroy();
    }

    private void getData() {
        // Always asks for the friends of the cached current user; the page field is not passed to
        // the request.
        serverDao.getFriends(serverDao.getCacheUserInfo().uid, new RequestCallBack<List<UserInfo>>() {

            @Override
            public void start() {
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<List<UserInfo>> responseInfo) {
                cancelProgressDialog();
                refreshListView.onRefreshComplete();
                List<UserInfo> list = responseInfo.content;

                // Page 1 replaces the list and updates the empty footer; any other page appends.
                if (page == 1) {
                    userAdapter.setData(list);
                    if (userAdapter.getCount() == 0) {
                        rootView.setVisibility(View.VISIBLE);
                    } else {
                        rootView.setVisibility(View.GONE);
                    }
                } else {
                    userAdapter.addData(list);
                }

                // Exactly 10 results enable pull-up for more; fewer means the end was reached, so
                // only pull-down stays active.
                if (list != null && list.size() == 10) {
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
}
