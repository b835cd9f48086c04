/*
 * Shows the category list for one type and returns the tapped entry to its caller. The refresh
 * base class supplies refreshListView and calls the setup hooks. initData reads the type, sets the
 * click listener and fetches the list with serverDao.getVTypeList, whose callback stops the
 * refresh indicator and loads the adapter. A tap puts the VType under RESULT with RESULT_OK and
 * closes the screen.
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
import com.torvero.oneshow.adapter.VCategoryAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.VType;

import java.util.List;

/**
 * 请求添加V类型
 */
public class G3_RequestVTypeActivity extends BaseNormalBackRefreshActivity {

    public static final String TYPE = "type";

    public static final int TYPE_DAREN = 1;
    public static final int TYPE_YIREN = 2;

    public static final String RESULT = "result";

    private VCategoryAdapter vCategoryAdapter;

    private int type;

    /**
     * No header view and no footer view are supplied.
     */
    @Override
    protected View setHeadView() {
        return null;
    }

    @Override
    protected View setFootView() {
        return null;
    }

    @Override
    protected BaseAdapter setAdapter() {
        vCategoryAdapter = new VCategoryAdapter(context);
        return vCategoryAdapter;
    }

    @Override
    protected void initData() {
        // Without a TYPE extra, the list for TYPE_DAREN is loaded.
        type = getIntent().getIntExtra(TYPE, TYPE_DAREN);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VType vType = (VType) parent.getItemAtPosition(position);
                if (vType != null) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT, vType);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        getData();
    }

    private void getData() {
        serverDao.getVTypeList(type, new RequestCallBack<List<VType>>() {
            @Override
            public void start() {
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<List<VType>> result) {
                // The refresh indicator and the dialog are cleared whatever the outcome, and the
                // adapter receives result.content as it is.
                refreshListView.onRefreshComplete();
                cancelProgressDialog();
                vCategoryAdapter.setData(result.content);
            }
        });
    }

    /**
     * Pull-down reruns initData, which re-reads the type, re-attaches the listener and fetches the
     * list again; pull-up does nothing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

}
