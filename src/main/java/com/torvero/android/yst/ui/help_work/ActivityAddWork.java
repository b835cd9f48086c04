package com.torvero.android.yst.ui.help_work;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.UrlConst;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言(提交工单)：没有在线客服时打开。填写标题、内容、联系电话后提交到服务器，
 * 客服回复后在工单回复里查看。
 */
public class ActivityAddWork extends BaseActivity {

	private EditText yst_ed_title;
	private EditText yst_ed_content;
	private EditText yst_ed_tell;
	private RoundProgressDialog mRoundProgressDialog;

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
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("viIden", Const.vilden);
			maps.put("comId", Const.comId);
			maps.put("guestId", getUserNo());
			maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
			maps.put("title", title);
			maps.put("content", content);
			maps.put("tell", tell);
			postData(maps, UrlConst.ADD_WORKS);
		}
	}
}
