package com.torvero.android.yst.ui.help_faq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.dao.Faq_CountYesNoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.XmlUtils;

/**
 * 常见问题的答案：extras id(问题id)、title、content。
 * 底部问“有没有帮助”，选择提交到服务器计数并按问题保存，再次打开显示已选的结果。
 */
public class ActivityFaqDtlChild extends BaseActivity {

	private String mID;
	private View yst_layout_foot1;
	private View yst_layout_foot2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_faq_dtl_child"));
		mID = getIntent().getStringExtra("id");
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		((TextView) findViewById(getId("txt_title"))).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(getId("txt_content"))).setText(getIntent().getStringExtra("content"));

		findViewById(getId("yst_btn_footer_service")).setOnClickListener(this);
		findViewById(getId("yst_btn_yes")).setOnClickListener(this);
		findViewById(getId("yst_btn_no")).setOnClickListener(this);

		yst_layout_foot1 = findViewById(getId("yst_layout_foot1"));
		yst_layout_foot2 = findViewById(getId("yst_layout_foot2"));

		setStatus(XmlUtils.getFromXml(this, getStatusKey(), "0"));
	}

	private String getStatusKey() {
		return this.getClass().getSimpleName() + mID;
	}

	/** "0":还没选; "1":有帮助; "2":没帮助 */
	private void setStatus(String step) {
		if ("1".equals(step) || "2".equals(step)) {
			yst_layout_foot1.setVisibility(View.GONE);
			yst_layout_foot2.setVisibility(View.VISIBLE);
			TextView txt_info = (TextView) findViewById(getId("txt_info"));
			if ("1".equals(step)) {
				txt_info.setText("很高兴能帮到你。");
			} else {
				txt_info.setText("很抱歉这些对你没帮助。");
			}
		} else {
			yst_layout_foot1.setVisibility(View.VISIBLE);
			yst_layout_foot2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getId("yst_btn_footer_service")) {
			openServiceUser();
		} else if (v.getId() == getId("yst_btn_yes")) {
			setUserResult(true);
		} else if (v.getId() == getId("yst_btn_no")) {
			setUserResult(false);
		}
	}

	private void setUserResult(boolean yes) {
		debug("yes=" + yes);
		String step = yes ? "1" : "2";
		XmlUtils.saveToXml(this, getStatusKey(), step);
		setStatus(step);

		Faq_CountYesNoDao dao = new Faq_CountYesNoDao(this);
		dao.tableType = yes ? Faq_CountYesNoDao.CONST_YES : Faq_CountYesNoDao.CONST_NO;
		dao.qid = mID;
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				if (!isSuccess) {
					error("" + returnMsg);
				}
			}
		});
	}
}
