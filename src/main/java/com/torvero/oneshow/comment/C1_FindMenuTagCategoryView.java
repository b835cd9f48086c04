/*
 * Shows the tag categories of one tagType in a list and passes a tapped category to the select
 * listener, then to the close listener. Categories load when setTagType is called, or on attach
 * when tagType is above 0 and nothing has loaded yet. Each successful load puts a type-0 entry
 * first and, when isShopShow is set, a type -1 entry second before handing the list to the
 * adapter.
 */
package com.torvero.oneshow.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.TagCategoryAdapter;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.dao.OnCloseListener;
import com.torvero.oneshow.dao.ServerDao;

import java.util.List;

public class C1_FindMenuTagCategoryView extends LinearLayout {
    private List<TagCategory> content;
    public int tagType;
    private ListView listView;
    private TagCategoryAdapter adapter;

    public C1_FindMenuTagCategoryView(Context context) {
        super(context);
    }

    public C1_FindMenuTagCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public C1_FindMenuTagCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // content stays null until a load succeeds, so each later attach retries the load.
        if (content == null && tagType > 0) {
            loadData();
        }
    }

    /**
     * Read only when a response arrives, so setIsShopShow must be called before that point to add
     * the type -1 entry.
     */
    private boolean isShopShow;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private ServerDao serverDao;

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        adapter = new TagCategoryAdapter(getContext());
        listView.setAdapter(adapter);
        // serverDao is created only here, so loadData and setTagType need the view to be inflated
        // first.
        serverDao = new ServerDao(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagCategory item = (TagCategory) parent.getItemAtPosition(position);
                if (item != null) {
                    // Entries with a negative type do not move the selection highlight.
                    if (item.type>=0) {
                        adapter.setSelectPos(position);
                    }
                    // The select listener runs before the close listener.
                    if (onSelectLister != null) {
                        onSelectLister.select(item);
                    }
                    if (onCloseListener != null) {
                        onCloseListener.colse();
                    }
                }

            }
        });
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
        // Reloads on every call, even when the type has not changed.
        loadData();
    }

    public void setIsShopShow(boolean isShopShow) {
        this.isShopShow = isShopShow;
    }

    public void loadData() {
        serverDao.getTagCategoryList(tagType, new RequestCallBack<List<TagCategory>>() {
            @Override
            public void start() {
            }

            @Override
            public void finish(NetResponse<List<TagCategory>> result) {
                // Failed or null responses leave content and the adapter unchanged.
                if (result.netMsg.success) {
                    if (result.content != null) {
                        content = result.content;
                        // Example: the server returns [A, B] and isShopShow is set, so the list
                        // becomes [全部 (0), 收藏 (-1), A, B].
                        content.add(0, new TagCategory("全部", 0));
                        if (isShopShow) {
                            content.add(1,new TagCategory("收藏", -1));
                        }
                        // result.content is the same list object as content, so the adapter
                        // receives the inserted entries.
                        adapter.setData(result.content);

                    }
                }
            }
        });
    }

    OnCategorySelectListener onSelectLister;

    public void setOnCategorySelectListener(OnCategorySelectListener l) {
        onSelectLister = l;
    }
    OnCloseListener onCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public interface OnCategorySelectListener {
        public void select(TagCategory item);
    }
}
