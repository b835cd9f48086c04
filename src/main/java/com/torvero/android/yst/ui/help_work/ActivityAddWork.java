package com.torvero.android.yst.ui.help_work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.dao.Faq_work_replyDao;
import com.torvero.yst.dao.UrlConst;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言(提交工单)：没有在线客服时打开。填写标题、内容、联系电话后提交到服务器，
 * 下面列出我的留言(有新回复的显示条数)，点开看客服的回复。
 */
public class ActivityAddWork extends BaseActivity {

	private EditText yst_ed_title;
	private EditText yst_ed_content;
	private EditText yst_ed_tell;
	private RoundProgressDialog mRoundProgressDialog;
	private ViewGroup yst_layout_works;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_add_work"));
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		yst_ed_title = (EditText) findViewById(getId("yst_ed_title"));
		yst_ed_content = (EditText) findViewById(getId("yst_ed_content"));
		yst_ed_tell = (EditText) findViewById(getId("yst_ed_tell"));
		// 商品页保存过的联系电话
		String tell = XmlUtils.getFromXml(this, "user_callNumber", "");
		if (!isEmpty(tell)) {
			yst_ed_tell.setText(tell);
		}
		findViewById(getId("yst_btn_submit")).setOnClickListener(this);
		yst_layout_works = (ViewGroup) findViewById(getId("yst_layout_works"));
	}

	@Override
	public void onResume() {
		super.onResume();
		loadWorks();
	}

	/** 我的留言, 再取新回复(未读条数) */
	private void loadWorks() {
		final WorksListDao dao = new WorksListDao(this);
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				if (!isSuccess) {
					error("" + returnMsg);
					return;
				}
				Faq_work_replyDao.getInstance(ActivityAddWork.this).loadData(new Yst_BaseDao.IDaoCallback() {
					@Override
					public void exec(boolean isSuccess, Object returnMsg) {
						showWorks(dao.works);
					}
				});
			}
		});
	}

	private void showWorks(List<HashMap<String, String>> works) {
		if (isFinishing()) {
			return;
		}
		Faq_work_replyDao dao_reply = Faq_work_replyDao.getInstance(this);
		yst_layout_works.removeAllViews();
		findViewById(getId("yst_txt_works")).setVisibility(works.size() == 0 ? View.GONE : View.VISIBLE);
		for (final HashMap<String, String> work : works) {
			View row = getLayoutInflater().inflate(ResUtils.getLayoutId(this, "yst_activity_work_list_item"), yst_layout_works,
					false);
			((TextView) row.findViewById(getId("txt_title"))).setText(work.get("title"));
			((TextView) row.findViewById(getId("txt_date"))).setText(work.get("date"));
			int num = dao_reply.getNoReadCount(work.get("id"));
			TextView txt_num = (TextView) row.findViewById(getId("txt_num"));
			txt_num.setText("" + num);
			txt_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityAddWork.this, ActivityWorkListChild.class);
					intent.putExtra("pid", work.get("id"));
					intent.putExtra("title", work.get("title"));
					intent.putExtra("content", work.get("content"));
					intent.putExtra("date", work.get("date"));
					startActivity(intent);
				}
			});
			yst_layout_works.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getId("yst_btn_submit")) {
			submit();
		}
	}

	private void submit() {
		final AddWorkDao dao = new AddWorkDao(this);
		dao.title = yst_ed_title.getText().toString().trim();
		dao.content = yst_ed_content.getText().toString().trim();
		dao.tell = yst_ed_tell.getText().toString().trim();
		if (isEmpty(dao.title)) {
			showMsg("请输入标题");
			return;
		}
		if (isEmpty(dao.content)) {
			showMsg("请输入留言内容");
			return;
		}
		showDailogLoading("正在提交...");
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				hideDailogLoading();
				if (isSuccess) {
					showMsg("提交成功,客服会尽快回复你");
					finish();
				} else {
					showMsg("提交失败:" + returnMsg);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		hideDailogLoading();
		super.onDestroy();
	}

	protected void showDailogLoading(String msg) {
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(this, msg, true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}
	}

	protected void hideDailogLoading() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.cancel();
		}
	}

	/**
	 * 提交工单到 UrlConst.ADD_WORKS
	 */
	static class AddWorkDao extends Yst_BaseDao {
		String title;
		String content;
		String tell;

		AddWorkDao(Context context) {
			super(context, null, null);
		}

		@Override
		public void exec() throws Exception {
			Map<String, String> maps = guestParams();
			maps.put("title", title);
			maps.put("content", content);
			maps.put("tell", tell);
			postData(maps, UrlConst.ADD_WORKS);
		}
	}

	/**
	 * 我的留言 UrlConst.GET_WORKS_LIST, data: {"list":[{"id","title","content","tell","date"},...]}
	 */
	static class WorksListDao extends Yst_BaseDao {
		List<HashMap<String, String>> works = new ArrayList<HashMap<String, String>>();

		WorksListDao(Context context) {
			super(context, null, null);
		}

		@Override
		public void exec() throws Exception {
			checkLogin();
			postData(guestParams(), UrlConst.GET_WORKS_LIST);
		}

		@Override
		protected void analyseData(String data) throws Exception {
			JSONArray list = new JSONObject(data).optJSONArray("list");
			List<HashMap<String, String>> res = new ArrayList<HashMap<String, String>>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				HashMap<String, String> work = new HashMap<String, String>();
				for (String key : new String[] { "id", "title", "content", "date" }) {
					work.put(key, getJsonValue(item, key));
				}
				res.add(work);
			}
			works = res;
		}
	}
}
