/*
 * Shows a searchable list of tags of one type, either picking one to return to the caller or
 * opening that tag's detail page. Every edit of the search box resets to page 1 and fetches again,
 * and in choose mode it also offers to create a new tag from the typed text. Results are paged in
 * pages of 10 through pull-to-refresh, and getData advances page only after a full page arrives. A
 * caller may put a ready list in the static tagList, which hides search, turns off refresh and
 * only opens details.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.InputTools;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.TagTextSelectAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.dao.IntentDao;

import java.util.List;

public class D2_TagListActivity extends BaseNormalBackActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final String SELECT_RESULT = "select_tag";
    /**
     * Tag type sent with the request, defaulting to 1; it also sets the prefix of the add label,
     * "#" for 1 and "&" otherwise.
     */
    public static final String TYPE = "type";
    public static final String IS_CHOOSE = "is_choose";

    private PullToRefreshListView refreshListView;
    private View rootView;
    private TagTextSelectAdapter tagAdapter;
    private int page = 1;
    private int type;

    private boolean isChoose;
    private TextView tvAddTag;

    /**
     * Hand-off from the caller, read once in initData and cleared in onDestroy, so it applies to a
     * single launch only.
     */
    public static List<Tag> tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_tag_list_activity);
        initData();
    }

    protected void initData() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setBackgroundColor(getResources().getColor(R.color.white));
        refreshListView.getRefreshableView().setDividerHeight(0);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Tag item = (Tag) parent.getItemAtPosition(position);
                if (item != null) {
                    if (isChoose) {
                        Intent data = new Intent();
                        data.putExtra(SELECT_RESULT, item);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        IntentDao.openTagDetail(context, item.topic_id, item.type, item.topic_name);
                    }

                }
            }
        });
        rootView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
        // The footer is the empty-state view; getData shows it only when the first page is empty.
        refreshListView.getRefreshableView().addFooterView(rootView);

        tagAdapter = new TagTextSelectAdapter(context);
        refreshListView.getRefreshableView().setAdapter(tagAdapter);

        type = getIntent().getIntExtra(TYPE, 1);
        isChoose = getIntent().getBooleanExtra(IS_CHOOSE, true);

        EditText etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke starts a new first-page request, so results follow the text as
                // it is typed.
                searchKey = s.toString();
                page = 1;
                // The add option is only offered in choose mode, because it returns a new tag to
                // the caller.
                if (isChoose) {
                    if (!TextUtils.isEmpty(searchKey)) {
                        // tvAddTag is assigned below, but this runs only on a later edit, after
                        // initData has finished.
                        tvAddTag.setVisibility(View.VISIBLE);
                        tvAddTag.setText("添加标签 " + (type == 1 ? "#" : "&") + searchKey);
                    } else {
                        tvAddTag.setVisibility(View.GONE);
                    }
                }
                getData();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 修改回车键功能
                boolean isSearch = false;
                String name = v.getText().toString();
                // 判断是否是“SEARCH”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchKey)) {
                    InputTools.HideKeyboard(v);
                    searchKey = name;
                    isSearch = true;
                    page = 1;
                    getData();
                }
                return isSearch;
            }
        });

        tvAddTag = (TextView) findViewById(R.id.tvAddTag);
        tvAddTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The new tag has only a name and type and no topic_id; it is returned without any
                // server call.
                Tag tag = new Tag();
                tag.topic_name = searchKey;
                tag.type = type;
                data.putExtra(SELECT_RESULT, tag);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // A preset list replaces the search. Otherwise the first fetch runs with searchKey still
        // null.
        if (tagList != null) {
            findViewById(R.id.layoutSearch).setVisibility(View.GONE);
            isChoose = false;
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            tagAdapter.setData(tagList);
            tvTitle.setText("更多");
        } else {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        tagList = null;
        super.onDestroy();
    }

    private void getData() {
        // The page is captured when the request is sent, so a reply is handled as the page it
        // asked for, even if page was reset to 1 in the meantime.
        final int requestPage = page;
        serverDao.getTagList(type, requestPage, searchKey, new RequestCallBack<List<Tag>>() {

            @Override
            public void start() {
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<List<Tag>> responseInfo) {
                cancelProgressDialog();
                refreshListView.onRefreshComplete();
                List<Tag> list = responseInfo.content;

                // Page 1 replaces the list and updates the empty footer; any later page appends.
                if (requestPage == 1) {
                    tagAdapter.setData(list);
                    if (tagAdapter.getCount() == 0) {
                        rootView.setVisibility(View.VISIBLE);
                    } else {
                        rootView.setVisibility(View.GONE);
                    }
                } else {
                    tagAdapter.addData(list);
                }

                // A full page of 10 enables pull-up and moves page on; fewer results stop paging,
                // and page stays where it was.
                if (list != null && list.size() == 10) {
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    page = requestPage + 1;
                } else {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private String searchKey;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the page set by the last full response; pull-down resets it to 1.
        getData();
    }
}
