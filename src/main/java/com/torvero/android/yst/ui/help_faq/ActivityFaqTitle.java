package com.torvero.android.yst.ui.help_faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.dao.FaqListDao;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.Faq_TitleDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常见问题：按分类列出问题标题(分类一行，下面是它的问题)，点问题打开答案。
 * 本地没有数据时从服务器载入，下拉重新载入。
 */
public class ActivityFaqTitle extends BaseActivity {

	private Faq_TitleDao dao_title;
	private Faq_DtlDao dao_dtl;
	private ListViewEx mListView;
	private TextView yst_txt_empty;
	private List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private FaqAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_faq_title"));
		dao_title = new Faq_TitleDao(this);
		dao_dtl = new Faq_DtlDao(this);
		initViews();
		initListView();
		if (mList.size() == 0) {
			loadData();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		yst_txt_empty = (TextView) findViewById(getId("yst_txt_empty"));
		findViewById(getId("yst_btn_footer_service")).setOnClickListener(this);
	}

	private void initListView() {
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		mAdapter = new FaqAdapter(this);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof HashMap) {
					showDtl((HashMap<String, String>) item);
				}
			}
		});
		refreshList();
	}

	/** 从服务器重新载入 */
	private void loadData() {
		new FaqListDao(this).loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				mListView.onRefreshComplete();
				if (!isSuccess) {
					error("" + returnMsg);
				}
				refreshList();
			}
		});
	}

	/** 分类行(没有qid)后面跟着它的问题行 */
	private void refreshList() {
		mList.clear();
		List<HashMap<String, String>> titles = dao_title.findList();
		List<HashMap<String, String>> dtls = dao_dtl.findList();
		for (HashMap<String, String> title : titles) {
			String tid = title.get("tid");
			mList.add(title);
			for (HashMap<String, String> dtl : dtls) {
				if (tid != null && tid.equals(dtl.get("tid"))) {
					mList.add(dtl);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		yst_txt_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void showDtl(HashMap<String, String> dtl) {
		Intent intent = new Intent(this, ActivityFaqDtlChild.class);
		intent.putExtra("id", dtl.get("qid"));
		intent.putExtra("title", dtl.get("title"));
		intent.putExtra("content", dtl.get("content"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getId("yst_btn_footer_service")) {
			openServiceUser();
		}
	}

	private static boolean isGroup(HashMap<String, String> item) {
		return !item.containsKey("qid");
	}

	class FaqAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		FaqAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isGroup(getItem(position)) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isGroup(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> item = getItem(position);
			boolean group = isGroup(item);
			if (convertView == null) {
				String layout = group ? "yst_activity_faq_title_group" : "yst_activity_faq_title_item";
				convertView = mInflater.inflate(ResUtils.getLayoutId(ActivityFaqTitle.this, layout), null);
			}
			TextView txt_title = (TextView) convertView.findViewById(getId("txt_title"));
			txt_title.setText(item.get("title"));
			return convertView;
		}
	}
}
