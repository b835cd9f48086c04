/*
 * Shows one chat contact's profile (photo, name, job, phone, QQ, email and note) and lets the user
 * call the number, save it to the phone's contacts or copy a field to the clipboard. onCreate
 * renders at once, from the local user-info table when the "isServiceUsers" extra is "1", or else
 * from the chat user list. It then asks dao_serviceInfo to load data for the same id and, on
 * success, renders again from the local table. initViewInfo is the single place that fills the
 * views, and it stores mName and mTell, which the call and save actions later read.
 */
package com.torvero.android.yst.ui.users;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.UserInfoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.SysUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.contacts.ContactItem;
import com.torvero.yst.utils.contacts.ContactUtils;

import java.util.HashMap;
import java.util.List;

public class ActivityUserInfo extends Activity implements View.OnClickListener {
	
	/**
	 * Both DAOs are built during field initialization, so they get the activity instance before
	 * onCreate runs.
	 */
	UserInfoDao dao_serviceInfo = new UserInfoDao(this);
	ChatUserListDao dao_chatuser = new ChatUserListDao(this);
	/**
	 * Contact id from the "no" extra; it keys the chat-user lookup, the local table query and the
	 * background load.
	 */
	String no;
	String mIsServiceUsers;
	/**
	 * Values from the most recent initViewInfo call; the call button and saveToPhone read them
	 * rather than the views.
	 */
	String mName,mTell;
	/** 加载框 */
	RoundProgressDialog mRoundProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_user_info"));
		no = this.getIntent().getStringExtra("no");
		//客服从本地用户信息表获取，非客服从聊天用户列表获取
		mIsServiceUsers = this.getIntent().getStringExtra("isServiceUsers");
		if("1".equals(mIsServiceUsers)){
			initViews();
		}else{
			initViews_dot2dot();
		}
		// openfireId must be set before loadData so the load targets this contact. The callback
		// hides any waiting dialog that initViews opened when no local row existed, then
		// re-renders from the table on success.
		dao_serviceInfo.openfireId = no;
		dao_serviceInfo.loadData(new Yst_BaseDao.IDaoCallback(){
			public void exec(boolean isOK,Object obj){
				hideDailogLoading();
				if(isOK){
					initViews();
				} else {
					// On failure the error is only logged, so whatever was rendered first stays on
					// screen.
					error(""+obj);
					System.out.println(""+obj);
				}
			}
		});
		
	}
	
	/**
	 * 点对点直接进入
	 */
	private void initViews_dot2dot() {
		((TextView)this.findViewById(getId("yst_comm_title"))).setText(this.getTitle());
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		findViewById(getId("yst_btn_call")).setOnClickListener(this);
		findViewById(getId("yst_txt_saveto")).setOnClickListener(this);
		findViewById(getId("yst_txt_name")).setOnClickListener(this);
		findViewById(getId("yst_txt_tell")).setOnClickListener(this);
		findViewById(getId("yst_txt_qq")).setOnClickListener(this);
		findViewById(getId("yst_txt_email")).setOnClickListener(this);
		findViewById(getId("yst_txt_note")).setOnClickListener(this);
		
		// A missing chat-list entry falls back to initViews, which tries the local table and then
		// the intent extras.
		ChatUserListBean bean = dao_chatuser.getUserBean(no);
		if(bean!=null){
			initViewInfo(bean.name,
					bean.userPhoto,
					bean.tell, 
					bean.position, 
					bean.qq, 
					bean.email, 
					bean.otherText);
		} else {
			initViews();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		YoukeApi.getInstance(this).onResume();
	}
	
	@Override
	public void onPause(){
		YoukeApi.getInstance(this).onPause();
		super.onPause();
	}
	
	private void initViews() {
		((TextView)this.findViewById(getId("yst_comm_title"))).setText(this.getTitle());
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		findViewById(getId("yst_btn_call")).setOnClickListener(this);
		findViewById(getId("yst_txt_saveto")).setOnClickListener(this);
		findViewById(getId("yst_txt_name")).setOnClickListener(this);
		findViewById(getId("yst_txt_tell")).setOnClickListener(this);
		findViewById(getId("yst_txt_qq")).setOnClickListener(this);
		findViewById(getId("yst_txt_email")).setOnClickListener(this);
		findViewById(getId("yst_txt_note")).setOnClickListener(this);
		
		//单引号转义，防止SQL注入
		List<HashMap<String, String>> list = dao_serviceInfo.findListSqlWhere("myUID='" + String.valueOf(Const.sta_userNo).replace("'", "''")
				+ "' and openfireId='"+ String.valueOf(no).replace("'", "''")+"' ");
		// The query matches rows for the signed-in user (Const.sta_userNo) and this contact, with
		// single quotes doubled so a value like a'b becomes 'a''b' inside the SQL literal. No row
		// means the remote load is still pending, so a waiting dialog is shown and the intent
		// extras fill the screen meanwhile.
		if(list.size()==0){
			showDailogLoading(this.getResources().getString(ResUtils.getStringId(ActivityUserInfo.this, "yst_waiting")));
			
			String name = getIntent().getStringExtra("name");
			String userPhoto = getIntent().getStringExtra("userPhoto");
			String tell = getIntent().getStringExtra("tell");
			String position = getIntent().getStringExtra("position");
			String qq = getIntent().getStringExtra("qq");
			String email = getIntent().getStringExtra("email");
			String otherText = getIntent().getStringExtra("otherText");
			initViewInfo(name, userPhoto,tell, position, qq, email, otherText);
		} else {
			// Every matching row is rendered in turn, so with duplicates the last row wins, both
			// on screen and in mName/mTell.
			for (HashMap<String, String> maps : list) {
				String name = dao_serviceInfo.db.getFieldValue(maps, "name");
				String userPhoto = dao_serviceInfo.db.getFieldValue(maps, "userPhoto");
				String tell = dao_serviceInfo.db.getFieldValue(maps, "tell");
				String position = dao_serviceInfo.db.getFieldValue(maps, "position");
				String qq = dao_serviceInfo.db.getFieldValue(maps, "qq");
				String email = dao_serviceInfo.db.getFieldValue(maps, "email");
				String otherText = dao_serviceInfo.db.getFieldValue(maps, "otherText");
				initViewInfo(name, userPhoto,tell, position,qq, email,otherText);
			}
		}
		
	}
	private int getId(String id){
		return ResUtils.getId(this, id);
	}
	
	/**
	 * convert turns null or empty values into "", so a missing phone shows just the label, e.g.
	 * "电话: ".
	 */
	private void initViewInfo(String name, String userPhoto,String tell, String position,
			String qq, String email, String otherText) {
		mTell = tell;
		mName = name;
		ImageView yst_img_user = (ImageView) findViewById(getId("yst_img_user"));
		TextView yst_txt_name = (TextView) findViewById(getId("yst_txt_name"));
		TextView yst_txt_job = (TextView) findViewById(getId("yst_txt_job"));
		TextView yst_txt_tell = (TextView) findViewById(getId("yst_txt_tell"));
		TextView yst_txt_qq = (TextView) findViewById(getId("yst_txt_qq"));
		TextView yst_txt_email = (TextView) findViewById(getId("yst_txt_email"));
		TextView yst_txt_note = (TextView) findViewById(getId("yst_txt_note"));
		loadUserImg(yst_img_user,userPhoto);
		
		yst_txt_name.setText(""+convert(name));
		yst_txt_job.setText(""+convert(position));
		yst_txt_tell.setText("电话: "+convert(tell));
		yst_txt_qq.setText("QQ:    "+convert(qq));
		yst_txt_email.setText("邮箱: "+convert(email));
		yst_txt_note.setText("备注: "+convert(otherText));
	}
	
	ImageDownladUtils downUserImg;
	/**
	 * The downloader is created on first use and reused, giving 150-size circular images with the
	 * default user drawable as fallback.
	 */
	private void loadUserImg(ImageView img, String imageFile) {
		if(downUserImg==null){
			downUserImg = new ImageDownladUtils(this);
			downUserImg.mDefImgId = ResUtils.getDrawableId(this, "yst_def_userimg");
			downUserImg.setImageSize(150);
			downUserImg.setImageCircle(true);
		}
		downUserImg.loadAndShowImage(imageFile,img);
	}
	
	/**
	 * Expects loadUserImg to have run first, since that is where downUserImg is created.
	 */
	public void freeeUserImg(){
		downUserImg.freeBmp();
	}
	
	private String convert(String value){
		return isEmpty(value)?"":value;
	}
	
	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return !isEmpty(msg);
	}

	/**
	 * Keeps one dialog instance: the first call creates it and later calls only swap the message,
	 * then it is shown if not already visible.
	 */
	protected void showDailogLoading(String msg) {
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(this, msg,
					true, null);
			
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog exists or it is already hidden, so the load callback can call it
	 * unconditionally.
	 */
	protected void hideDailogLoading() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.cancel();
		}
	}
	
	protected void showMsg(String string) {
		ToastUtils.show(this, string);
	}
	
	protected void debug(String msg) {
		Lg.debug(msg);
	}
	
	protected void error(String msg) {
		Lg.error(msg);
	}
	
	protected void error(Exception e) {
		Lg.error(e);
	}
	
	@Override
	public void onClick(View v) {
		// View ids are resolved by name through ResUtils on every click and compared with the
		// clicked view's id.
		if(v.getId()==getId("yst_btn_back")){
			finish();
		} else if(v.getId()==getId("yst_btn_call")){//调用打电话界面
			SysUtils.call(this, mTell);
		} else if(v.getId()==getId("yst_txt_saveto")){//保存到手机
			saveToPhoneThread();
		} //点击复制到剪切板
		else if(v.getId()==getId("yst_txt_name")||
				v.getId()==getId("yst_txt_tell")||
				v.getId()==getId("yst_txt_qq")||
				v.getId()==getId("yst_txt_email")||
				v.getId()==getId("yst_txt_note")){
			// The copied text is the full label text as displayed, prefix included, e.g. "电话:
			// 123".
			if(v instanceof TextView){
				String txt = ((TextView)v).getText().toString();
				if(doCopy(this, txt)){
					ToastUtils.show(this, "已经将选择内容复制到系统剪贴板了!");
				}
			}
		}
		
	}
	
	/**
	 * Returns true only if the clipboard write finished without an exception; it uses the older
	 * android.text.ClipboardManager.
	 */
	public boolean doCopy(Context context,String text) {
		boolean isDid = false;
	    try {
	        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboard.setText(text);
	        isDid = true;
	    } catch (Exception e) {
	    	Lg.error(e.toString());
		}
		return isDid;
	}

	/**
	 * The Handler is created on the calling UI thread, so handleMessage runs there while the
	 * contacts write runs on a worker thread. A what of 0 means success, and 1 means any
	 * exception, which is reported as the number already being saved.
	 */
	private void saveToPhoneThread(){
		showDailogLoading(this.getResources().getString(ResUtils.getStringId(ActivityUserInfo.this, "yst_waiting")));
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				hideDailogLoading();
				if(msg.what==0){
					showMsg("保存成功!");
				}else {
					showMsg("已经保存过该号码!");
				}
			}
		};
		new Thread(){
			public void run(){
				try {
					saveToPhone();
					handler.sendMessage(handler.obtainMessage(0, null));
				}catch(Exception e){
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, null));
				}
			}
		}.start();
	}
	
	/**
	 * Any existing contact with the same name is deleted before adding, so repeated saves replace
	 * the entry instead of adding another.
	 */
	private void saveToPhone(){
		ContactUtils cont = new ContactUtils(this);
		ContactItem item = new ContactItem(this, mName, mTell);
		cont.delete(mName);
		cont.add(item);
	}
	
	
	
}
