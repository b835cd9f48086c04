/*
 * Shows one help-desk work order: the header text comes from intent extras, the reply thread is
 * loaded from Faq_work_replyDao by the "pid" extra, and a footer lets the user rate the answer or
 * post a reply. The rating state ("0" none, "1" yes, "2" no) is stored through XmlUtils under the
 * class's simple name plus mID. initViews reads it back and applies it with setStatus. The yes and
 * no buttons save the state and send a Faq_CountYesNoDao request. A reply is posted with
 * AddReplyDao; the thread is then reloaded into the same mList, and the adapter is notified.
 */
package com.torvero.android.yst.ui.help_work;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.android.yst.ui.help_work.adapter.WorkListChildAdapter;
import com.torvero.yst.dao.Faq_CountYesNoDao;
import com.torvero.yst.dao.Faq_work_replyDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.WorkReplyBean;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityWorkListChild extends BaseActivity {
	
	/**
	 * Shared singleton DAO. It fills the list at start, marks replies read, and reloads the thread
	 * after a reply is posted.
	 */
	private Faq_work_replyDao dao_title;
	WorkListChildAdapter mWorkListChildAdapter;
	ListViewEx mListView;
	/**
	 * The adapter keeps a reference to this list, so addReply clears and refills it in place
	 * instead of assigning a new list.
	 */
	List<WorkReplyBean> mList = new ArrayList<WorkReplyBean>();
	private String mID;
	private View yst_layout_foot1;
	private View yst_layout_foot2; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_work_list_child"));
		
		dao_title = Faq_work_replyDao.getInstance(this);
		// Must be set before initViews, because the status key and setRead depend on it. A missing
		// extra gives null, so the key ends in the text "null".
		mID = getIntent().getStringExtra("pid");
		Faq_work_replyDao.getInstance(this).setRead(mID);
		initViews();
		initListView();
		
		
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		TextView yst_top_info = (TextView) findViewById(getId("yst_top_info"));
		if(yst_top_info != null)
			yst_top_info.setVisibility(View.INVISIBLE);
		
		TextView  txt_title = (TextView) findViewById(getId("txt_title"));
		TextView txt_content = (TextView) findViewById(getId("txt_content"));
		TextView txt_date = (TextView) findViewById(getId("txt_date"));
		
		txt_title.setText(getIntent().getStringExtra("title"));
		txt_content.setText(getIntent().getStringExtra("content"));
		txt_date.setText(getIntent().getStringExtra("date"));
		
		findViewById(getId("yst_btn_footer_service")).setOnClickListener(this);
		
		findViewById(getId("yst_btn_yes")).setOnClickListener(this);
		findViewById(getId("yst_btn_reply")).setOnClickListener(this);
		findViewById(getId("yst_btn_no")).setOnClickListener(this);
		
		yst_layout_foot1 = findViewById(getId("yst_layout_foot1"));
		yst_layout_foot2 = findViewById(getId("yst_layout_foot2"));
		
		// For pid "15" the key is "ActivityWorkListChild15". The default "0" shows the rating
		// footer when nothing has been stored yet.
		String step = XmlUtils.getFromXml(this, this.getClass().getSimpleName()+mID, "0");
		setStatus(step); 
	}
	
	/**
	 * "0" or empty shows foot1. "1" and "2" show foot2 and set the info text; "1" also hides the
	 * service button. Any other value leaves the views as they are.
	 */
	private void setStatus(String step)
	{
		if("0".equals(step) || isEmpty(step))
		{
			yst_layout_foot1.setVisibility(View.VISIBLE);
			yst_layout_foot2.setVisibility(View.GONE);
		}
		else if("1".equals(step))
		{
			yst_layout_foot2.setVisibility(View.VISIBLE);
			yst_layout_foot1.setVisibility(View.GONE);
			findViewById(getId("yst_btn_footer_service")).setVisibility(View.GONE);
			
			TextView txt_info = (TextView) findViewById(getId("txt_info"));
			txt_info.setText("很高兴能帮到你。");
		}
		else if("2".equals(step))
		{
			yst_layout_foot2.setVisibility(View.VISIBLE);
			yst_layout_foot1.setVisibility(View.GONE);
			TextView txt_info = (TextView) findViewById(getId("txt_info"));
			txt_info.setText("很抱歉这些对你没帮助。");
		}
		
		
	}
	
	private void initListView()
	{
		
		mListView = (ListViewEx) findViewById(getId("yst_listView"));

		// Replaces the initial empty list with the DAO's list, which then becomes the adapter's
		// backing list.
		mList = dao_title.getData(mID);
		
		mWorkListChildAdapter = new WorkListChildAdapter(this, mList);
		mListView.getRefreshableView().setAdapter(mWorkListChildAdapter);
		
	} 
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Ids are resolved by name through getId, so each branch compares against a freshly
		// looked-up resource id.
		if(v.getId() == getId("yst_btn_footer_service"))
		{
			openServiceUser();
			// Opens the customer-service screen and then closes this one.
			this.finish();
		}
		else if(v.getId() == getId("yst_btn_yes") )
		{
			setUserResult(true); 
		}
		else if (v.getId() == getId("yst_btn_no") )
		{
			setUserResult(false);
			yst_layout_foot2.setVisibility(View.VISIBLE);
			yst_layout_foot1.setVisibility(View.GONE);
		}
		else if (v.getId() == getId("yst_btn_reply") )
		{
			addReply();
		}
			
	}
	
	/**
	 * 回复工单, 成功后取新回复刷新列表
	 */
	private void addReply()
	{
		final EditText yst_ed_reply = (EditText) findViewById(getId("yst_ed_reply"));
		Faq_work_replyDao.AddReplyDao dao = new Faq_work_replyDao.AddReplyDao(this);
		dao.pid = mID;
		dao.content = yst_ed_reply.getText().toString().trim();
		// Content is trimmed first, so input of only spaces is rejected with a prompt and nothing
		// is sent.
		if(isEmpty(dao.content))
		{
			showMsg("请输入回复内容");
			return;
		}
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			
			@Override
			public void exec(boolean isSuccess, Object obj) {
				if(!isSuccess)
				{
					showMsg("回复失败:" + obj);
					return;
				}
				// Cleared only after a successful post, so a failed post keeps the typed text.
				yst_ed_reply.setText("");
				// The inner callback ignores isSuccess and always rebuilds the list from
				// getData(mID).
				dao_title.loadData(new Yst_BaseDao.IDaoCallback() {
					
					@Override
					public void exec(boolean isSuccess, Object obj) {
						// Marks the newly fetched replies as read before they are displayed.
						dao_title.setRead(mID);
						mList.clear();
						mList.addAll(dao_title.getData(mID));
						mWorkListChildAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/**
	 * [0:还没操作;1:满意;2:不满意]
	 * @param yes
	 */
	private void setUserResult(boolean yes)
	{
		// The state is saved and shown before the request is sent, and the callback is empty. The
		// footer therefore changes whatever the server result is.
		debug("yes="+yes);
		Faq_CountYesNoDao dao = new Faq_CountYesNoDao(this);
		
		 
		if(yes)
			dao.tableType = Faq_CountYesNoDao.CONST_YES;
		else
			dao.tableType = Faq_CountYesNoDao.CONST_NO;
		
		dao.qid = mID;
		
		if(yes)
			saveStatus("1");
		else
			saveStatus("2");
		
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			
			@Override
			public void exec(boolean isSuccess, Object obj) { 
				
			}
		});
		
	}
	
	protected void saveStatus(String value)
	{
		// Persists the state first and then applies it, so reopening the same work order shows the
		// same footer.
		XmlUtils.saveToXml(this, this.getClass().getSimpleName()+mID , value);
		setStatus(value);
		
	}

}
