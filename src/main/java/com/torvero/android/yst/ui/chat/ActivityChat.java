/*
 * Runs a chat screen with one peer, either a customer-service account or another user, whose
 * account, name and photo come from Intent extras or the local user tables. Stored history is
 * loaded page by page from ChatMsgListDao into mList, which ChatAdapter shows; sent and received
 * messages are appended to the same list and tracked by msgId. Text and location go out through
 * MsgSend, while images, video and audio are uploaded by ImagePhotoChat and AudioSoundChat, whose
 * callbacks add, update and rename the list rows. Incoming messages, presence changes and delivery
 * receipts arrive through a MessageListener registered in regListener and removed in onDestroy.
 * After each send, an 8-second check marks stalled rows as failed or reconnects XMPP and resends
 * text.
 */
package com.torvero.android.yst.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.android.yst.ui.chat.chatcs.AudioSoundChat;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.android.yst.ui.chat.chatcs.ImagePhotoChat;
import com.torvero.android.yst.ui.chat.chatcs.ImagePhotoUpload;
import com.torvero.android.yst.ui.chat.chatcs.MsgSend;
import com.torvero.android.yst.ui.help_faq.ActivityFaqDtlChild;
import com.torvero.android.yst.ui.users.ActivityUserInfo;
import com.torvero.android.yst.ui.utils.NetCheck;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.FaqListDao;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.Faq_TitleDao;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.DialogUtils;
import com.torvero.yst.utils.FileDownloadUtils;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.KeyBoaardUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.SysUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.ChatProtocol;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppSendMsg;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click and touch listener for most of its own views; every view id is resolved by name
 * through ResUtils at run time, so onClick compares ids rather than using generated constants.
 */
public class ActivityChat extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	//会话用户
	public static final String CONST_NO = "no";//用户账号
	public static final String CONST_NAME = "name"; //用户名称
	public static final String CONST_IMG = "img"; //用户头像
	public static final String CONST_STATUS = "online"; //用户状态",1=在线,0=离线
	public static final String CONST_TOUID = "touid"; //用户UID
	public static final String CONST_sendUserId = "sendUserId"; //用户
	public static final String CONST_TELL = "tell"; //用户号码
	/**
	 * Used both as an extra key and as its value: onCreate treats the chat as peer-to-peer only
	 * when the extra named "1" holds "1", and showUserInfo passes "1" under "isServiceUsers" for
	 * service chats.
	 */
	public static final String CONST_IS_CHATUSERLIST = "1";
	
	
	/**
	 * Each value picks which of the four bottom panels setStatus shows: the send bar, the image
	 * and photo panel, the audio panel and the emoji panel; NET_ERR hides all four.
	 */
	private enum BarStatus {
		NET_ERR,SEND_STATUS,IMG_PHO_STATUS,EMOJI,AUDIO;
	}
	
	/**
	 * Last value passed to setStatus(BarStatus); the touch and click handlers read it to toggle a
	 * panel closed on a second tap.
	 */
	private BarStatus mStatus;
		
	/**
	 * mFromUID is the local user's UID from Chat_BindDao and is only used to build mSubject for
	 * peer-to-peer chats.
	 */
	private String mToChatUserName,mFromUID;
	
	/**
	 * Recomputed in onCreate; it decides the call button, the subject, the goods row, the hello
	 * and refreshInfo messages, the typing preview and the FAQ suggestions.
	 */
	private boolean mIsServiceUsers = true;
	private String mToChatUserImg;
	private String mToChatUserTell;
	private String mToChatUserNo;
	private String mToUID;
	/**
	 * Passed with every outgoing message; it stays empty for service chats.
	 */
	private String mSubject = "";
	
	private RadioGroup radioGroup; //Button group
	private ViewPager viewPager; //页卡内容

	ListViewEx mListView;
	private EditText yst_ed_msg;
	private View yst_layout_send,yst_layout_audio;
	private View yst_btn_send,yst_chatnew_btn_more;
	private View yst_layout_foot_emoj;
	private View yst_layout_imgpho_all;
	/**
	 * Created lazily by sendTempTxt and then reused; sendFirstMsg builds its own short-lived
	 * instance instead.
	 */
	XmppChatListener chat;
	/**
	 * Built during field initialization with this activity, before onCreate runs, as are the DAOs
	 * and netchk below.
	 */
	private MsgSend msgSend = new MsgSend(this);
	
	private AudioSoundChat soundPlay;
	
	private ImagePhotoChat mImgPho = null;
	
	private ChatMsgListDao dao_chat = new ChatMsgListDao(this);
	
	ChatAdapter mChatAdapter;

	/**
	 * The list ChatAdapter shows, shared by reference: older pages are inserted at index 0, new
	 * rows are appended, and delivery state (isDoing, sendOK, doPercent) is changed in place by
	 * matching msgId, then shown via notifyDataSetChanged.
	 */
	List<ChatMsgBean> mList;

	/**
	 * Filled by the worker thread in addNewData and read by its handler once the worker posts.
	 */
	List<ChatMsgBean> mList_new;

	private ServiceUsersDao dao_servers = new ServiceUsersDao(this);
	private ChatUserListDao dao_chatuserlist = new ChatUserListDao(this);
	
	/**
	 * getNetCallback is called here during field initialization, so the callback exists before
	 * init and regListener are called.
	 */
	private NetCheck netchk = new NetCheck(this, getNetCallback());
	private BaseApi.MessageListener msgListener;

	/**
	 * Set true by every upload progress callback and false when an upload finishes; while true,
	 * neither the back key nor the back button closes the screen.
	 */
	private boolean mIsUploadFile = false;
	/**
	 * Next history page to fetch; initListView loads page 1 and leaves it at 2, and each
	 * pull-to-refresh takes the next one.
	 */
	int mPageIndex = 1;
	/**
	 * Becomes true once a page comes back empty; afterwards a pull gesture only completes the
	 * refresh without querying.
	 */
	private boolean isEndRefresh = false;

	/**
	 * Set true by each send and cleared by any matching receipt in updateBackMsg; the delayed
	 * check in sendAndWaitBack reconnects only while it is still true.
	 */
	protected boolean mNeedRefresh  = false;

	/**
	 * Number of delayed checks still pending; sendAndWaitBack adds one per send and each check
	 * removes one when it runs.
	 */
	int mRefreshMsgCount  = 0;

	private Faq_TitleDao dao_title;

	private Faq_DtlDao mFaq_DtlDao;
	private View yst_page_faq;
	private TextView txt_faq_content_1;
	private View line_faq_content_1;
	private TextView txt_faq_content_2;
	private View line_faq_content_2;
	private TextView txt_faq_content_3;
	private View line_faq_content_3;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is found by resource name, so the same class works with whatever layout of
		// that name the app packages.
		int activity_chat = ResUtils.getLayoutId(this,"yst_activity_chat_new");
		setContentView(activity_chat);		
		
		mToChatUserNo = getIntent().getStringExtra(CONST_NO);
		mToChatUserName = getIntent().getStringExtra(CONST_NAME);
		mToChatUserImg = getIntent().getStringExtra(CONST_IMG);
		mToChatUserTell = getIntent().getStringExtra(CONST_TELL);
		
		mToUID = getIntent().getStringExtra(CONST_TOUID);
		mFromUID = Chat_BindDao.getMyUID(this);
		
		// Example: with extra "1" set to "1", mIsServiceUsers is false and mSubject becomes
		// MD5(comId+ownUID) + "_" + MD5(comId+peerUID), so both sides derive the same pair order
		// from their own view only if the UIDs match.
		mIsServiceUsers = !CONST_IS_CHATUSERLIST.equals(getIntent().getStringExtra(CONST_IS_CHATUSERLIST));
		if(mIsServiceUsers){
			debug("客服系统聊天");
			mSubject = "";
		}else{
			debug("点对点用户聊天");
			mSubject = Md5Util.getMD5Str(""+Const.comId+mFromUID)+"_"+Md5Util.getMD5Str(""+Const.comId+mToUID);
		}
		
		// Falls back to the sendUserId extra when no account came in under "no"; if that is empty
		// too, the screen shows a toast and finishes before any view is set up.
		if(mToChatUserNo==null || mToChatUserNo.length()==0){
			mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);
			if (mToChatUserNo == null || mToChatUserNo.length() == 0) {
				showMsg("没定义发送用户值:"+CONST_sendUserId);
				this.finish();
				return;
			}else{
				mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);
				initSendUserInfo(mToChatUserNo);
			}
		}
		// Looks the peer up locally when no name was passed; if no record exists the name stays
		// empty.
		if(isEmpty(mToChatUserName)){
			initSendUserInfo(mToChatUserNo);
		}
		setTitle(mToChatUserName);
		debug("____"+mToChatUserNo+","+mToChatUserName+","+mToChatUserImg);
		if(mToChatUserNo.equals(Const.sta_userNo)){
			//不能和自己聊天
			showMsg("不可以和自己聊天！");
			this.finish();
		}
		// Marks this peer as the open chat. It is cleared in onPause and onDestroy, and set again
		// in onResume.
		NotiListener.mChatNotiID = mToChatUserNo;
		// Order matters here: initViews finds the panels that setStatus changes, and initListView
		// creates mList and mChatAdapter that addSendMsg_Goods appends to. Any exception in this
		// block is logged and shown as a toast while setup continues.
		try {
			initViews();
			initViewPager() ;
			
			initOnlineStatus(getIntent().getStringExtra(CONST_STATUS));
			
			setStatus(BarStatus.SEND_STATUS);
			initListView();
			
			//add goods info
			if(mIsServiceUsers){
				addSendMsg_Goods();
			}
		} catch (Exception e) {
			Lg.error(e);
			showMsg("资源文件缺失!"+e);
		}
		// Attached after initViews so the edit box exists; setEditListener ignores a null box.
		setEditListener(yst_ed_msg);
		regListener();
		NotiListener.clearNotification(this);
		// Wires the emoji and delete buttons of the emoji panel inside the activity layout; the
		// pager pages are wired separately in getView.
		initImageClick(findViewById(getId("include_chat_event1")));
		// Created after the views; onActivityResult checks it for null before forwarding camera
		// and gallery results.
		mImgPho = new ImagePhotoChat(this, getImagePhotoChat());
		
		//touch close
		if(mListView!=null){
			// Tapping the message list collapses any open panel back to the send bar, hides the
			// keyboard and the FAQ list; returning false lets the list still scroll and handle
			// item events.
			mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mStatus!=BarStatus.NET_ERR && mStatus!=BarStatus.SEND_STATUS){
						setStatus(BarStatus.SEND_STATUS);
					}
					
					if(isShowKeyBoard()){
						hideKeyBoard();
					}
					hideFaq();
					return false;
				}
			});
		}
		MarketingListDao.storeOpTime(this);
		
		//清理新消息标记
		dao_servers.clearMsgNum(mToChatUserNo);
		// Unread counts are cleared in both tables, service users and chat-user list, because the
		// peer may be stored in either one.
		dao_chatuserlist.clearMsgNum(mToChatUserNo);
		
		
		//主动发送个消息到服务器，告诉服务器用户已经进入聊天
		if(mIsServiceUsers )
		{
			// The hello and refreshInfo messages are sent in separate try blocks so a failure of
			// the first does not skip the second; neither is sent when XMPP is not logged in.
			try {
				sendFirstMsg("{\"type\":\"hello\"}");
			} catch (Exception e) {
				Lg.error(e);
			}
			
			//刷新店铺相关信息
			try {
				sendFirstMsg("{\"type\":\"refreshInfo\"}");
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        
        // Forwards lifecycle to the shared API instance, paired with the onPause call below.
        YoukeApi.getInstance(this).onResume();
        NotiListener.mChatNotiID = mToChatUserNo;
    }
	
	@Override
	public void onPause() {
        // Clearing mChatNotiID while paused lets notifications for this peer show again until
        // onResume sets it back.
        YoukeApi.getInstance(this).onPause();
        NotiListener.mChatNotiID = null;
        super.onPause(); 
    }

	/**
	 * Builds a new XmppChatListener for each call and uses the current time in milliseconds as the
	 * message id; it does nothing when not logged in.
	 */
	public void sendFirstMsg(String msg) throws Exception {
		if (XmppLogin.getInstance(this).hasLogin()) {
			XmppChatListener chat = new XmppChatListener(this, this.mToChatUserNo,null);
			chat.sendMsg(msg, "" + System.currentTimeMillis(),this.mSubject);
		}
	}

	
	/**
	 * Service chats try the service-user table first and fall back to the chat-user list;
	 * peer-to-peer chats go straight to the chat-user list. From onCreate the adapter does not
	 * exist yet, so the photo reaches it through the ChatAdapter constructor instead.
	 */
	private void initSendUserInfo(String mToChatUserId) {
		//先检测是不是客服用户，不是再检测是不是用户聊天列表

		if(mIsServiceUsers){
			ServiceUserBean bean = dao_servers.getUserBean(mToChatUserId);
			if(bean!=null){
				mToChatUserName = bean.name;
				mToChatUserImg = bean.userPhoto;
				mToChatUserTell =  bean.tell;
				
				if(mChatAdapter!=null){
					mChatAdapter.setUserImg(mToChatUserImg);
				}
				// initOnlineStatus later sets this title view to mToChatUserName again.
				TextView yst_comm_title =  (TextView) this.findViewById(this.getId("yst_comm_title"));
				if(yst_comm_title!=null){
					yst_comm_title.setText(getTitle());
				}
				return;
			}else{
				initChatUserBean(mToChatUserId);
			}
		}else{
			initChatUserBean(mToChatUserId);
		}
	}

	/**
	 * When no record exists, the name, photo and phone fields keep their previous values.
	 */
	private void initChatUserBean(String mToChatUserId) {
		ChatUserListBean bean2 = dao_chatuserlist.getUserBean(mToChatUserId);
		if(bean2!=null){
			mToChatUserName = bean2.name;
			mToChatUserImg = bean2.userPhoto;
			mToChatUserTell = bean2.tell;		
			
			if(mChatAdapter!=null){
				mChatAdapter.setUserImg(mToChatUserImg);
			}
			TextView yst_comm_title =  (TextView) this.findViewById(this.getId("yst_comm_title"));
			if(yst_comm_title!=null){
				yst_comm_title.setText(getTitle());
			}
		}
	}
	
	@Override	
	public void onDestroy() {
		// Clearing unread counts again here covers messages that arrived while the screen was
		// open; removing msgListener and unregistering netchk undo what regListener registered.
		super.onDestroy();
		if(mChatAdapter!=null){
			mChatAdapter.freeeBmp();
		}
		
		//清理新消息标记
		dao_servers.clearMsgNum(mToChatUserNo);
		dao_chatuserlist.clearMsgNum(mToChatUserNo);
		// Emptied after the counts are cleared, so the unread updates above still use the real
		// account.
		mToChatUserNo = "";
		NotiListener.mChatNotiID = null;
		netchk.unregListener();
		ListenerManager.getInstance().removeMessageListener(msgListener);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	debug("横屏模式");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	debug("竖屏模式");
        }
	}

   
   	/**
   	 * Any status other than "1", including null, shows offline. It is called with the start-up
   	 * extra, with "0" on network errors, and from presence messages, and it also resets the title
   	 * text.
   	 */
   	private void initOnlineStatus(String stat) {
		TextView yst_comm_title = (TextView) findViewById(getId("yst_comm_title"));
		yst_comm_title.setText(mToChatUserName);

		TextView yst_chat_status = (TextView) this.findViewById(getId("yst_chat_status"));
		if ("1".equals(stat)) {
			yst_chat_status.setText("在线");
			yst_chat_status.setBackgroundResource(ResUtils.getDrawableId(this,"yst_online_bg_on"));
		} else {
			yst_chat_status.setText("离线");
			yst_chat_status.setBackgroundResource(ResUtils.getDrawableId(this,"yst_online_bg_off"));
		}

	}
	/**
	 * Walks a view tree recursively: the four numbered delete buttons and every ImageView get this
	 * activity as click listener, a LinearLayout gets it only if it carries a tag, and an untagged
	 * LinearLayout is searched through its children. Other view types are left alone. The tag is
	 * the emoji key read by onClick.
	 */
	private void initImageClick(View v) {
		if (v == null) {
			return;
		}
		if (v.getId() == getId("yst_keyboard_del_01") || 
				v.getId() == getId("yst_keyboard_del_02") ||
				v.getId() == getId("yst_keyboard_del_03") ||
				v.getId() == getId("yst_keyboard_del_04")
				) {
			v.setOnClickListener(this);
			return;
		}
		if (v instanceof ImageView) {
			v.setOnClickListener(this);
		} else if (v instanceof LinearLayout) {
			if (v != null && v.getTag() != null) {
				v.setOnClickListener(this);
			} else {
				LinearLayout layout = (android.widget.LinearLayout) v;
				for (int i = 0; i < layout.getChildCount(); i++) {
					initImageClick(layout.getChildAt(i));
				}
			}
		}
	}
		
	
	/**
	 * Unlike the title and back button, the send-bar views below are not null-checked, so a
	 * missing id throws and is caught by the try block in onCreate.
	 */
	private void initViews() {
		TextView yst_comm_title = (TextView) this.findViewById(this.getId("yst_comm_title"));
		if(yst_comm_title!=null){
			yst_comm_title.setText(getTitle());
		}else{
			showMsg("yst_comm_title资源丢失!");
		}
		
		//返回
		View yst_btn_back = this.findViewById(this.getId("yst_btn_back"));
		if(yst_btn_back!=null){
			yst_btn_back.setOnClickListener(this);
		}
		
		//设置
		View yst_btn_setting = this.findViewById(this.getId("yst_btn_setting"));
		if(yst_btn_setting!=null){
			yst_btn_setting.setOnClickListener(this);
		}
		
		//打电话
		View yst_btn_tel = findViewById(this.getId("yst_btn_tel"));
		View yst_iv_tel = findViewById(this.getId("yst_iv_tel"));
		if(yst_btn_tel!=null && yst_iv_tel !=null){
			yst_btn_tel.setOnClickListener(this);
			if(!mIsServiceUsers){
				yst_btn_tel.setVisibility(View.GONE);
				yst_iv_tel.setVisibility(View.GONE);
			}else{
				yst_btn_tel.setVisibility(View.VISIBLE);
				yst_iv_tel.setVisibility(View.VISIBLE);
			}
		}
		
		View yst_page_error = this.findViewById(this.getId("yst_page_error"));
		if(yst_page_error!=null){
			yst_page_error.setOnClickListener(this);
		}
		//初始化工具类
		this.netchk.init();
		
		// Stored views are the panels that setStatus shows and hides.
		yst_layout_send = this.findViewById(this.getId("yst_layout_send"));
		//声音
		this.findViewById(this.getId("yk_btn_sound")).setOnClickListener(this);
		//发表
		yst_btn_send = this.findViewById(this.getId("yst_btn_send"));
		yst_btn_send.setOnClickListener(this);
		// The send button starts hidden and the more button shown; TextWatcher_Enum swaps them
		// once the box holds text.
		yst_btn_send.setVisibility(View.GONE);
		//照片
		yst_chatnew_btn_more = this.findViewById(this.getId("yst_chatnew_btn_more"));
		yst_chatnew_btn_more.setOnClickListener(this);
		yst_chatnew_btn_more.setVisibility(View.VISIBLE);
		
		//表情		
		this.findViewById(this.getId("yk_btn_imgbq")).setOnClickListener(this);
		
		yst_ed_msg = (EditText)this.findViewById(this.getId("yst_ed_msg"));
		yst_ed_msg.setOnClickListener(this);
		yst_ed_msg.setOnTouchListener(this);
		
		yst_layout_imgpho_all = this.findViewById(this.getId("yst_layout_imgpho_all"));
		
		this.findViewById(this.getId("yst_layout_img")).setOnClickListener(this);
		this.findViewById(this.getId("yst_layout_pho")).setOnClickListener(this);
		this.findViewById(this.getId("yst_layout_pos")).setOnClickListener(this);
		this.findViewById(this.getId("yst_layout_sound")).setOnClickListener(this);
		
		//audio 
		this.yst_layout_audio = this.findViewById(this.getId("yst_layout_audio"));
		this.findViewById(this.getId("yk_btn_more_audio")).setOnClickListener(this);
		this.findViewById(this.getId("yk_btn_key_audio")).setOnClickListener(this);
		
		soundPlay = new AudioSoundChat(this,getAudioSoundCallback());
		
		//faq
		this.yst_page_faq = this.findViewById(this.getId("yst_page_faq"));
		this.txt_faq_content_1 = (TextView) this.findViewById(this.getId("txt_faq_content_1"));
		this.txt_faq_content_2 = (TextView) this.findViewById(this.getId("txt_faq_content_2"));
		this.txt_faq_content_3 = (TextView) this.findViewById(this.getId("txt_faq_content_3"));
		
		this.line_faq_content_1 = this.findViewById(this.getId("line_faq_content_1"));
		this.line_faq_content_2 = this.findViewById(this.getId("line_faq_content_2"));
		this.line_faq_content_3 = this.findViewById(this.getId("line_faq_content_3"));
		
		this.txt_faq_content_1.setOnClickListener(this);
		this.txt_faq_content_2.setOnClickListener(this);
		this.txt_faq_content_3.setOnClickListener(this);
		
		// The FAQ panel starts hidden; initFaqData only checks and loads the local FAQ titles.
		this.hideFaq();
		this.initFaqData();
		//emoj head
		yst_layout_foot_emoj = this.findViewById(getId("yst_layout_foot_emoj"));
	}
	
	
	/**
	 * Page 1 is read synchronously on this thread; later pages come from addNewData on a worker
	 * thread.
	 */
	private void initListView() {
		
		mListView = (ListViewEx) findViewById(getId("yst_listView"));

		mList = this.dao_chat.getData(this.mToChatUserNo,mPageIndex++);
		
		ChatAdapter.ICallback_chat callback_ada = new ChatAdapter.ICallback_chat() {

			@Override
			public void exec(ChatAdapter.AdaWrap vAdaWrap, View view, ChatMsgBean info,int index) {
				onClickLisItemEvent(view,info,index);
			}

			@Override
			public void showSettingInfo() {
				showUserInfo();
			}

		};
		// The adapter holds mList itself, so later changes to mList appear after
		// notifyDataSetChanged without rebuilding the adapter.
		mChatAdapter = new ChatAdapter(this, mList,callback_ada,mToChatUserImg);

		mListView.getRefreshableView().setAdapter(mChatAdapter);

		mListView.setPullLabel("下拉即可加载更多.");
		mListView.setReleaseLabel("松开即可加载更多.");
		mListView.setRefreshingLabel("加载中,请稍后...");
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After the last page, the pull is finished at once so the list does not stay in
				// the loading state.
				if(isEndRefresh ){
					mListView.onRefreshComplete();
					
				}else{
					addNewData();
				}
			}
		});
		
		// Item clicks and long clicks only log; the long-click handler returns false so the
		// context menu registered below can still open.
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                System.out.println(">>>>>setOnItemClickListener/pos="+pos+",arg3="+arg3);
            }

        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                System.out.println(">>>>>setOnItemLongClickListener/pos="+pos+",arg3="+arg3);
                return false;
            }

        });
		//添加ListView的上下文菜单
		registerForContextMenu(mListView.getRefreshableView());	
		// Scrolls to the newest message once the first page is shown.
		gotoBottom();
	}
	
	/**
	 * A worker thread reads the next page, waits one second and posts to a handler created on the
	 * calling thread, which updates the list there. Each call advances mPageIndex by one, so
	 * repeated pulls walk back through history.
	 */
	protected void addNewData() {
		final Handler vhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// 显示获取的新数据
					if (mList_new.size() == 0) {
						isEndRefresh  = true;
						mListView.onRefreshComplete();	
						mListView.setPullLabel("已经没更多数据了");
						mListView.setReleaseLabel("已经没更多数据了");
						mListView.setRefreshingLabel("已经没更多数据了");
					} else {
						// Transcript mode is switched off before prepending so the list does not
						// jump to the bottom.
						mListView.getRefreshableView().setTranscriptMode(
								ListView.TRANSCRIPT_MODE_DISABLED);
						mList.addAll(0, mList_new);
						mChatAdapter.notifyDataSetChanged();
						// Keeps the view near where the reader was: with 10 older rows inserted,
						// selection goes to index 9, the last inserted row; with a single row no
						// selection is set.
						int pos = mList_new.size();
						if (pos > 1) {
							mListView.getRefreshableView().setSelection(pos - 1);
						}
					}
				} finally {					
					// Runs in both branches, so the pull header always closes after the handler
					// runs.
					mListView.onRefreshComplete();					
				}
			}
		};
		new Thread() {
			public void run() {
				// 加载更多数据
				mList_new = dao_chat.getData(mToChatUserNo,
						mPageIndex++);
				try {
					// Only delays the result; an interruption is printed and the result is still
					// posted.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				vhandler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	/**
	 * Handles the resend button in a message row. A failed image or video (sendOK 0) is uploaded
	 * again from the local copy of its file; a failed audio first adds a new row via onBeforeSend
	 * and then uploads; anything else is resent as text with a new id, which also appends a new
	 * row.
	 */
	protected void onClickLisItemEvent(View view, ChatMsgBean info, int pos) {
		if(view.getId() == getId("yst_btn_send")){
			//重发消息
			String msg = info.message;
			if(ChatProtocol.isImgFile(msg) && info.sendOK==0){
				String url = ChatProtocol.getImgFile(msg);
				String fileName = FileUtils.getLocalFileName(this,url);
				File file = new File(fileName);
				mImgPho.uploadFileToServer(file);
			}else if(ChatProtocol.isAudioFile(msg) && info.sendOK==0){
				String url = ChatProtocol.getAudioFile(msg);
				String fileName = FileUtils.getLocalFileName(this,url);
				File file = new File(fileName);
				getAudioSoundCallback().onBeforeSend(msg, file, info.soundTime);
				soundPlay.doSendImageWithThread(file.getName(), file, msg, info.soundTime);
			}else if(ChatProtocol.isVideoFile(msg) && info.sendOK==0){
				String url = ChatProtocol.getVideoFile(msg);
				String fileName = FileUtils.getLocalFileName(this,url);
				File file = new File(fileName);
				mImgPho.uploadFileToServer(file);
			}else{
				sendMsg(""+System.currentTimeMillis(), msg,true);	
			}
		}
	}
	//---------------------
	private void setStatus(BarStatus barStatus) {
		// Each branch sets all four panels, so only the chosen combination stays visible: EMOJI,
		// for example, shows the send bar and the emoji panel. Every branch except SEND_STATUS
		// hides the keyboard, every one except NET_ERR scrolls to the bottom, and all close the
		// FAQ list.
		mStatus = barStatus;
		if(barStatus==BarStatus.NET_ERR){
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			this.yst_layout_audio.setVisibility(View.GONE);
			this.yst_layout_foot_emoj.setVisibility(View.GONE);
		}else if(barStatus== BarStatus.SEND_STATUS){
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			this.yst_layout_audio.setVisibility(View.GONE);
			this.yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();
		}else if(barStatus== BarStatus.IMG_PHO_STATUS ){
			hideKeyBoard();
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.VISIBLE);
			this.yst_layout_audio.setVisibility(View.GONE);
			this.yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();
		}else if(barStatus== BarStatus.EMOJI ){
			hideKeyBoard();
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			this.yst_layout_audio.setVisibility(View.GONE);
			this.yst_layout_foot_emoj.setVisibility(View.VISIBLE);			
			gotoBottom();			
		}else{
			// AUDIO lands here: the audio panel replaces the send bar.
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			this.yst_layout_audio.setVisibility(View.VISIBLE);
			this.yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();
		}
		hideFaq();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a panel is closed or an upload is in progress, super is not called, so the key
		// leaves the activity open.
		boolean flag = false;
		debug("  keyCode="+keyCode);
		if (keyCode == event.KEYCODE_BACK) {
			debug("  form/back!");
			// Back first closes the image panel, then the emoji panel, and only then leaves the
			// screen.
			if(yst_layout_imgpho_all.getVisibility() == View.VISIBLE){
				yst_layout_imgpho_all.setVisibility(View.GONE);
			}else if(yst_layout_foot_emoj.getVisibility() == View.VISIBLE){
				yst_layout_foot_emoj.setVisibility(View.GONE);
			}else{
				if(mIsUploadFile!=true){//当上传文件时，禁止退出页面
					flag = super.onKeyDown(keyCode, event);
				}
			}
			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touching the edit box returns to the plain send bar whenever the keyboard is up or
		// another panel is open; returning false lets the box still take focus and place the
		// cursor.
		if(v.getId()==getId("yst_ed_msg")){
			if(isShowKeyBoard()){
				setStatus(BarStatus.SEND_STATUS);
			}else{
				if(mStatus==BarStatus.IMG_PHO_STATUS || 
						mStatus==BarStatus.EMOJI || 
						mStatus==BarStatus.AUDIO 	){
					setStatus(BarStatus.SEND_STATUS);
				}
			}
		}
			
		return false;
	}
	
	//---------------------------
	@Override
	public void onClick(View v) {
		// The FAQ branch must come first because loadFaqList puts tags on those three views, and
		// the next branch treats any tagged view as an emoji button; a later branch whose view
		// carries a tag would never be reached.
		if(v.getId()==getId("txt_faq_content_1")
				|| v.getId()==getId("txt_faq_content_2")
				|| v.getId()==getId("txt_faq_content_3")
				){
			showFaqDtl(""+v.getTag());
		}else if(v != null && v.getTag() != null){
			debug(v.getTag().toString());
			// Example: tag "emoji_1" appends "[哈哈]" to the text.
			String stxt = "["+getChiEmoji(v.getTag().toString())+"]";
			yst_ed_msg.append(stxt);			
			// The whole text is replaced by FaceImageUtils' rendering so bracketed names show as
			// images; the cursor is then moved to the end, since setText resets it.
			yst_ed_msg.setText(FaceImageUtils.getImageFromSDCARD(this, yst_ed_msg.getText().toString()));
			int ind= yst_ed_msg.getText().toString().length();
			yst_ed_msg.setSelection(ind);
		}else if(v.getId() == getId("yst_btn_back")){
			if(isShowKeyBoard()){
				hideKeyBoard();
			}
			if(!mIsUploadFile){
				this.finish();
			}
		}else if(v.getId() == getId("yst_btn_setting")){
			this.showUserInfo();
		}else if(v.getId() == getId("yst_btn_tel")){
			click_call();
		}else if(v.getId() == getId("yst_page_error")){
			netchk.connectAgain();
		}else if(v.getId() == getId("yk_btn_sound")){
			setStatus(BarStatus.AUDIO);
		}else if(v.getId() == getId("yst_btn_send")){
			click_send(v);
		}else if(v.getId() == getId("yst_chatnew_btn_more")){
			// A second tap on the more button closes the panel and brings the keyboard back; the
			// emoji button below works the same way.
			if(mStatus==BarStatus.IMG_PHO_STATUS){
				setStatus(BarStatus.SEND_STATUS);
				showKeyBoard();
			}else{
				setStatus(BarStatus.IMG_PHO_STATUS);
			}
		}else if(v.getId() == getId("yk_btn_imgbq")){
			if(mStatus==BarStatus.EMOJI){
				setStatus(BarStatus.SEND_STATUS);
				showKeyBoard();
			}else{
				setStatus(BarStatus.EMOJI);
			}
		}else if(v.getId()==getId("yst_ed_msg")){
			if(isShowKeyBoard()){
				setStatus(BarStatus.SEND_STATUS);
			}else{
				if(mStatus==BarStatus.IMG_PHO_STATUS || 
						mStatus==BarStatus.EMOJI || 
						mStatus==BarStatus.AUDIO 	){
					setStatus(BarStatus.SEND_STATUS);
				}
			}
		}else if(v.getId() == getId("yst_layout_img")){
			click_sel_img(v);
		}else if(v.getId() == getId("yst_layout_pho")){
			click_take_pho(v);
		}else if(v.getId() == getId("yst_layout_pos")){
			click_send_pos(v);
		}else if(v.getId() == getId("yst_layout_sound")){
			click_video(v);
		}else if(v.getId() == getId("yk_btn_more_audio")){
			// From the audio panel, the more button opens the image panel and the keyboard button
			// returns to the send bar.
			this.setStatus(BarStatus.IMG_PHO_STATUS);
		}else if(v.getId() == getId("yk_btn_key_audio")){
			this.setStatus(BarStatus.SEND_STATUS);
		}else if(v.getId() == getId("yst_keyboard_del")
				|| v.getId() == getId("yst_keyboard_del_01")
				|| v.getId() == getId("yst_keyboard_del_02")
				|| v.getId() == getId("yst_keyboard_del_03")
				|| v.getId() == getId("yst_keyboard_del_04")
				){
			// Deletes the last character or whole bracketed emoji before the cursor, as
			// clearLastInput describes.
			doDeleteInput();
		}
	}
	
	/**
	 * Only tags starting with "emoji_" and numbered 1 to 133 are replaced by a display name;
	 * everything else comes back unchanged. Example: "emoji_45" gives "OK", "emoji_200" and
	 * "emoji_x" give back the tag itself, the latter because a parse failure leaves index at 0.
	 */
	private String getChiEmoji(String string) {
		String res = string;
		if(string.startsWith("emoji_")){
			int index = 0;
			try {
				index = Integer.valueOf(string.substring("emoji_".length()));
			} catch (Exception e) {
				Lg.error(e);
			}
			switch (index) {
			case 1: string = "哈哈";break;
			case 2: string = "微笑";break;
			case 3: string = "开心";break;
			case 4: string = "嘻嘻";break;
			case 5: string = "眨眼";break;
			case 6: string = "色";break;
			case 7: string = "飞吻";break;
			case 8: string = "亲亲";break;
			case 9: string = "调皮";break;
			case 10: string = "吐舌";break;
			case 11: string = "尴尬";break;
			case 12: string = "嘿嘿";break;
			case 13: string = "思考";break;
			case 14: string = "害羞";break;
			case 15: string = "生气";break;
			case 16: string = "愁";break;
			case 17: string = "纠结";break;
			case 18: string = "伤心";break;
			case 19: string = "笑哭";break;
			case 20: string = "流泪";break;
			case 21: string = "感冒";break;
			case 22: string = "尴尬汗";break;
			case 23: string = "恶寒";break;
			case 24: string = "汗";break;
			case 25: string = "惊";break;
			case 26: string = "惊呆";break;
			case 27: string = "生气了";break;
			case 28: string = "怒";break;
			case 29: string = "抓狂";break;
			case 30: string = "好吃";break;
			case 31: string = "病了";break;
			case 32: string = "XXD";break;
			case 33: string = "恶魔";break;
			case 34: string = "奸笑";break;
			case 35: string = "宝宝";break;
			case 36: string = "女人";break;
			case 37: string = "天使";break;
			case 38: string = "外星人";break;
			case 39: string = "便便";break;
			case 40: string = "星星";break;
			case 41: string = "睡觉";break;
			case 42: string = "嘴唇";break;
			case 43: string = "强";break;
			case 44: string = "弱";break;
			case 45: string = "OK";break;
			case 46: string = "耶";break;
			case 47: string = "拜托";break;
			case 48: string = "鼓掌";break;
			case 49: string = "肌肉";break;
			case 50: string = "跳舞";break;
			case 51: string = "夫妇";break;
			case 52: string = "女士帽";break;
			case 53: string = "高跟鞋";break;
			case 54: string = "长靴";break;
			case 55: string = "衬衫";break;
			case 56: string = "裙子";break;
			case 57: string = "比基尼";break;
			case 58: string = "手提包";break;
			case 59: string = "丝带";break;
			case 60: string = "雨伞";break;
			case 61: string = "口红";break;
			case 62: string = "心";break;
			case 63: string = "心碎";break;
			case 64: string = "戒指";break;
			case 65: string = "钻石";break;
			case 66: string = "脚印";break;
			case 67: string = "猪";break;
			case 68: string = "章鱼";break;
			case 69: string = "鲸鱼";break;
			case 70: string = "樱花";break;
			case 71: string = "郁金香";break;
			case 72: string = "好运";break;
			case 73: string = "玫瑰";break;
			case 74: string = "向日葵";break;
			case 75: string = "叶子";break;
			case 76: string = "棕榈树";break;
			case 77: string = "月亮";break;
			case 78: string = "太阳";break;
			case 79: string = "云";break;
			case 80: string = "闪电";break;
			case 81: string = "下雨";break;
			case 82: string = "龙卷风";break;
			case 83: string = "南瓜";break;
			case 84: string = "幽灵";break;
			case 85: string = "圣诞老人";break;
			case 86: string = "礼物";break;
			case 87: string = "派对";break;
			case 88: string = "气球";break;
			case 89: string = "相机";break;
			case 90: string = "手机";break;
			case 91: string = "铃铛";break;
			case 92: string = "钥匙";break;
			case 93: string = "灯泡";break;
			case 94: string = "洗澡";break;
			case 95: string = "吃药";break;
			case 96: string = "打针";break;
			case 97: string = "钱";break;
			case 98: string = "书本";break;
			case 99: string = "调色板";break;
			case 100: string = "麦克风";break;
			case 101: string = "音乐";break;
			case 102: string = "麻将";break;
			case 103: string = "足球";break;
			case 104: string = "滑雪";break;
			case 105: string = "游泳";break;
			case 106: string = "咖啡";break;
			case 107: string = "奶瓶";break;
			case 108: string = "干杯";break;
			case 109: string = "刀叉";break;
			case 110: string = "汉堡";break;
			case 111: string = "煎蛋";break;
			case 112: string = "生日";break;
			case 113: string = "巧克力";break;
			case 114: string = "棒棒糖";break;
			case 115: string = "苹果";break;
			case 116: string = "西瓜";break;
			case 117: string = "草莓";break;
			case 118: string = "医院";break;
			case 119: string = "爱情旅馆";break;
			case 120: string = "火箭";break;
			case 121: string = "飞机";break;
			case 122: string = "高铁";break;
			case 123: string = "公共汽车";break;
			case 124: string = "汽车";break;
			case 125: string = "警车";break;
			case 126: string = "救护车";break;
			case 127: string = "自行车";break;
			case 128: string = "婴儿";break;
			case 129: string = "十八禁";break;
			case 130: string = "红叉";break;
			case 131: string = "红圈";break;
			case 132: string = "三点钟";break;
			case 133: string = "中国国旗";break;


			// Numbers outside the table restore the original tag.
			default:
				string = res;
				break;
			}
		}
		return string;
	}

	/**
	 * Looks the id up by name on every call; onClick may do this many times for one click.
	 */
	private int getId(String string2) {
		return ResUtils.getId(getApplicationContext(), string2);
	}

	//用户设置
	private void showUserInfo() {
		// Passes the peer's current details; the "isServiceUsers" extra is "1" for service chats
		// and "0" otherwise.
		Intent intent = new Intent(this,ActivityUserInfo.class);
		intent.putExtra("no", mToChatUserNo);
		intent.putExtra("name", mToChatUserName);
		intent.putExtra("userPhoto", mToChatUserImg);
		intent.putExtra("tell", mToChatUserTell);
		
		if(mIsServiceUsers){
			intent.putExtra("isServiceUsers", CONST_IS_CHATUSERLIST);
		}else{
			intent.putExtra("isServiceUsers", "0");
		}
		
		startActivity(intent);
		return;
	}

	//打电话
	private void click_call() {
		// Dials the phone number loaded from the intent or the local user tables.
		SysUtils.call(this, mToChatUserTell);
	}
	
	/**
	 * Shared by every delete button id listed in onClick.
	 */
	private void doDeleteInput(){
		clearLastInput();
	}

	/**
	 * Deletes before the cursor. When the two characters just before the cursor end with "]",
	 * everything from the last "[" before the cursor up to the cursor goes.
	 * Example: "ab[哈哈]" with the cursor at 6 becomes "ab". Otherwise one character goes.
	 */
	protected void clearLastInput() {
		if(yst_ed_msg.getText().toString().length()!=0){
			if(yst_ed_msg.getText().toString().length()==1){
				yst_ed_msg.setText("");
			}else{
				int index = yst_ed_msg.getSelectionStart();
				if(index<2){
					yst_ed_msg.setText("");
				}else{
					Editable editable=yst_ed_msg.getText();
					String str = yst_ed_msg.getText().toString().substring(index-2, index);
					String str_pre = yst_ed_msg.getText().toString().substring(0, index);
					if(isEmoji(str)){
						int start = str_pre.lastIndexOf("[");
						if(start==-1){
							start = 0;
						}
						editable.delete(start,index);//删除整个表情
					}else{
						editable.delete(index-1,index);//删除一个字符
					}
				}
			}
		}
		
	}

	/**
	 * Only the last of the two characters is checked, so "a]" also counts as the end of an emoji.
	 */
	private boolean isEmoji(String str) {
		return str.endsWith("]");
	}


	/**
	 * The three media pickers start activities through mImgPho, whose results come back via
	 * onActivityResult.
	 */
	private void click_video(View v) {
		mImgPho.takeVideo();
	}

	private void click_sel_img(View v) {
		mImgPho.selectImage();
	}

	private void click_take_pho(View v) {
		mImgPho.takePhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded; cancelled ones are ignored, and an exception from
		// mImgPho is logged and shown as a camera error toast.
		if(resultCode==RESULT_OK && mImgPho!=null){
			try {
				mImgPho.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				Lg.error(e);
				showMsg("哎呀,相机出现异常了,需要重新启动你的手机才行!");
			}
		}
	}

	/**
	 * Sends the current location as a message; without a registered location listener it only
	 * shows a toast.
	 */
	private void click_send_pos(View v) {
		//发送地理信息。
		if(YoukeApi.instance.getListenerLocal()==null){
			showMsg("获取位置失败,请定义好api定位方法[setListenerLocal]。");
		}else{
			// The loading dialog is hidden in onSucess before the position is sent.
			dailog.showDailogLoading("正在获取您的位置,请稍后...");
			BaseApi.instance.getListenerLocal().onExec(new BaseApi.LocalListener() {
				@Override
				public void onSucess(double lat, double lng, String addr) {
					dailog.hideDailogLoading();
					debug(addr);
					// Only latitude and longitude are sent; the address is only logged.
					sendPos(""+lat,""+lng);
				}

				@Override
				public void onExec(BaseApi.LocalListener localListener) {
				}
			});
		}
	}


	/**
	 * 发送位置。
	 * @param lat
	 * @param lng
	 */
	protected void sendPos(String lat, String lng) {
		//这个地方处理格式
		sendMsg(""+System.currentTimeMillis(),String.format("{lat:%s,lng:%s}",lat,lng),true);
	}

	/**
	 * Empty text shows a toast and sends nothing.
	 */
	private void click_send(View v) {
		final String msg = yst_ed_msg.getText().toString();
		if(isNotEmpty(msg) ){
			sendMsg(""+System.currentTimeMillis(),msg,true);	
			// The box is cleared right after the send starts; onSucess clears it again only if it
			// still holds the sent text.
			yst_ed_msg.setText("");				
		}else{
			showMsg("请输入发送内容");
		}
	}

	/**
	 * Sends through MsgSend with the current millisecond time as id. onBeforeSend appends an
	 * in-progress row when addItem is true, onSucess and onFailed record the result in the
	 * database, and onFailed also appends a failed row. Uploads pass addItem false because their
	 * row already exists.
	 */
	private void sendMsg(final String msgId,final String msg, final boolean addItem) {
		if(isEmpty(mToChatUserNo)){
			showMsg("出现异常异常错误,发送对象丢失!");
		}else{
			msgSend.sendMsg(msgId,msg,mToChatUserNo,mSubject,new BaseApi.SendMessageListener() {
				
				@Override
				public void onSucess(String msgId, String toUser, String msgBody) {
					// Clears the box only when it still holds this message, so text typed
					// meanwhile is kept.
					if(msg.equals(yst_ed_msg.getText().toString())){
						yst_ed_msg.setText("");
					}
					dao_chat.insertSendMsg(Const.sta_userNo, mToChatUserNo, msg, msgId,true);
							
				}
				
				@Override
				public void onFailed(String errMsg) {
					dao_chat.insertSendMsg(Const.sta_userNo, mToChatUserNo, msg, msgId,false);
					
					// The failed row uses an empty id, so later receipts never match it.
					if(addItem){
						addSendMsg("",mToChatUserNo,msg, 0, 0,0,0);
					}
				}
				
				@Override
				public void onBeforeSend(String msgId, String toUser, String msgBody) {
					if(addItem){
						
						//是否是语音
						if(ChatProtocol.isAudioFile(msg) ){
							// Example: an audio message whose duration is "12" gets soundTime 12;
							// an empty or "0" duration stores 0.
							String soundTime = ChatProtocol.getAudioTimes(msg);
							if(soundTime!=null && soundTime.length()>0 && !"0".equals(soundTime)){
								addSendMsg(msgId, toUser, msgBody, 1, 0,Integer.valueOf(soundTime),1);
							}else{
								addSendMsg(msgId, toUser, msgBody, 1, 0,0,1);
							}
						}else{
							addSendMsg(msgId, toUser, msgBody, 1, 0,0,1);
						}
					}
					
				}
			});
			
			// The delivery check is scheduled whether or not the send callbacks have run yet.
			sendAndWaitBack();
		}
	}
	/**
	 * Created on first use by getHandler, so it posts to the thread that first called it.
	 */
	Handler mHandler;
	private Handler getHandler(){
		if(mHandler==null){
			mHandler = new Handler();
		}
		return mHandler;
	}
	
	//延迟发送后检测
	final int mMinWaitSecond = 8;
	/**
	 * Each send raises the pending count and sets mNeedRefresh. Example: one send with no receipt
	 * within 8 s finds mNeedRefresh true and count 1, so it reconnects and the count drops back to
	 * 0.
	 */
	protected void sendAndWaitBack() {
		mNeedRefresh = true;
		mRefreshMsgCount ++;
		
		getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A receipt that cleared mNeedRefresh in the meantime skips the reconnect.
				if(mNeedRefresh == true && mRefreshMsgCount>0){
					
					Lg.error("___________________重新连接服务器>>>>>");
					//可能失败
					reConnetServer();					
				}
				
				mRefreshMsgCount--;
				
				
				debug("发送标记 mRefreshMsgCount:"+mRefreshMsgCount);
			}
		}, mMinWaitSecond * 1000);
	}
	
	//重新连接服务器
	protected void reConnetServer() {
		
		// Without local network, rows in progress for more than one second are marked failed
		// instead of reconnecting.
		if (!NetUtils.getInstance(this).isNetworkConnected()) {
			Lg.error("reConnetServer:本地网络错误!");
			try {
				boolean flagForError = updateOverToFailed(1);
				if(flagForError){
					mChatAdapter.notifyDataSetChanged();
				}
			} catch (ParseException e) {
				error(e);
			}
			return ;
		}
		// A login already in progress is left to finish; this check does nothing further.
		if (XmppLogin.getInstance(this).isLogining()) {
			Lg.info( "reConnetServer:正在连接中。。。");
			return ;
		}
		
		// Only a logged-in session is dropped and logged in again; when neither logged in nor
		// logging in, nothing happens.
		if (XmppLogin.getInstance(this).hasLogin()) {
			Lg.info( "reConnetServer:断开连接");
			XmppLogin.getInstance(this).disconnect();
		
			Lg.info( "reConnetServer:自动登入中。。。。。。");
			XmppLogin.getInstance(this).autoLoginServer(new BaseApi.LoginListener() {
				
				@Override
				public void onSucess() {
					
					//重新发送失败的消息。
					debug("___________重新发送正在发送的消息_____________");
					// After a fresh login, pending and failed text rows are sent again with their
					// original ids so later receipts can still match them.
					reSendFailedMsg();
					
					mChatAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailed(int status, String errMsg) {
					try {
						boolean flagForError = updateOverToFailed(1);
						if(flagForError){
							mChatAdapter.notifyDataSetChanged();
						}
					} catch (ParseException e) {
						error(e);
					}
				}
			});
		}
		
	}
	
	//重新发送失败的消息
	protected void reSendFailedMsg() {
		// Rows still in progress (isDoing 1) or failed (sendOK 0) are resent.
		for(ChatMsgBean bean:mList){
			if(bean.isDoing==1 || bean.sendOK==0){//可能正在发送中，或是发送错误
				// Image and audio rows are skipped because their files would need uploading again;
				// other rows are resent as their stored message text.
				if(ChatProtocol.isImgFile(bean.message) || ChatProtocol.isAudioFile(bean.message)){
					Lg.info( "图片/语音不重发："+bean.message);
					continue;
				}
				debug(">>>>重新发："+bean.message+","+bean.msgId);
				// No send listener is passed, so the row's state changes only when a receipt
				// arrives.
				XmppSendMsg.getInstance(this).sendMsg(bean.msgId,bean.recUser,bean.message,this.mSubject,null);
			}else{
				//不重发
			}
		}
	}
	
	/**
	 * Matches the first row with this id, marks it done in memory and in the database, and clears
	 * mNeedRefresh so the pending check skips the reconnect; sendOK is left as it was.
	 */
	protected boolean updateBackMsg(String msgId) {
		if(mList!=null){
			for(ChatMsgBean bean:mList){
				if(msgId.equals(bean.msgId)){
					//更新数据库消息，isDoing=0
					updateSucessMsgToDb(bean.msgId);
					
					bean.isDoing = 0;
					mNeedRefresh = false;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks rows still in progress as failed once they are older than waiSec seconds, returning
	 * true if any row changed so callers refresh the adapter.
	 */
	protected boolean updateOverToFailed(int waiSec) throws ParseException {
		boolean res = false;
		for(ChatMsgBean bean:mList){
			if(bean.isDoing==1){
				String sendMsgDate = bean.modifyDate;
				// Example: with waiSec 1 at 12:00:10 the cutoff is 12:00:09, so a row modified at
				// 12:00:05 is marked failed.
				String beforeSec = DateUtils.formatDateTime(DateUtils.addSecond(new Date(),waiSec*-1));
				// Rows whose date is missing or has 11 characters or fewer are skipped; a date
				// that does not parse throws ParseException to the caller.
				if(sendMsgDate!=null && sendMsgDate.length()>11 && 
						DateUtils.parseDateTime(sendMsgDate)
						.getTime()<DateUtils.parseDateTime(beforeSec).getTime()){
					bean.sendOK = 0;
					bean.isDoing = 0;
					bean.doPercent = 0;
					res = true;
					
					error( ""+bean.msgId+","+bean.message+"消息没收到回执，强制标记失败!");
					
					updateFailedToDb(bean.msgId);
				}
			}
		}
		return res;
	}

	/**
	 * Database updates for failed and delivered rows go through dao_chat.
	 */
	protected void updateFailedToDb(String msgId) {
		dao_chat.updateErrorMsg(msgId);
	}

	protected void updateSucessMsgToDb(String msgId) {
		dao_chat.updateSucessMsgToDb(msgId);
	}
	
	/**
	 * Loading dialog used by the location request and showDailog.
	 */
	final DialogUtils dailog = new DialogUtils(this);
			
	/**
	 * A null box is ignored, so a layout without it simply gets no watcher.
	 */
	private void setEditListener(EditText edt) {
		if(edt!=null){
			edt.addTextChangedListener(new TextWatcher_Enum());
		}
	}
	/**
	 * Swaps the send and more buttons as the text empties or fills, and in service chats sends a
	 * typing preview and refreshes the FAQ suggestions.
	 */
	class TextWatcher_Enum implements TextWatcher {

		/**
         * 编辑框的内容发生改变之前的回调方法
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        
        /**
         * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入 我们可以在这里实时地 通过搜索匹配用户的输入
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // An empty box resets the buttons and hides the FAQ list.
            if(s==null || s.length() == 0){
            	if(!isInputBusing ){
            		// setText("") fires this watcher again; the flag stops that nested call from
            		// repeating the reset.
            		isInputBusing = true;
            		yst_ed_msg.setText("");
            		isInputBusing = false;
            		yst_btn_send.setVisibility(View.GONE);
            		yst_chatnew_btn_more.setVisibility(View.VISIBLE);
            		if(mIsServiceUsers){
            			hideFaq();
            		}
            	}
            }else{
            	// The text is read from the box rather than from s.
            	if(yst_ed_msg.getText()!=null){
            		String txt = yst_ed_msg.getText().toString();
            		if(isEmpty(txt)){
            			yst_btn_send.setVisibility(View.GONE);
                		yst_chatnew_btn_more.setVisibility(View.VISIBLE);
                		hideFaq();
            		}else{
            			yst_btn_send.setVisibility(View.VISIBLE);
                		yst_chatnew_btn_more.setVisibility(View.GONE);
                		// Typing preview and FAQ search only run in service chats; errors from
                		// either are logged and do not affect typing.
                		if(mIsServiceUsers){
                			try {
    							sendTempTxt(txt);
    							loadFaqList(txt);
    						} catch (Exception e) {
    							Lg.error(e);
    						}
                		}
            		}
            	}
            }
        }
        
        
        
        /**
         * Guard flag for the nested callback described above.
         */
        boolean isInputBusing  = false;
        @Override
        public void afterTextChanged(Editable s) {
        }
    
	}
	
	//输入内容变化时，发送一条临时消息。
	String _lastSendTxt = "";
	/**
	 * Sends the current text wrapped in angle brackets with an id of "_tmp_" plus the time; text
	 * equal to the last preview is not sent again. onOtherMsg ignores ids starting with "_", so
	 * these never count as receipts.
	 */
	public void sendTempTxt(String msg) throws Exception {

		if (XmppLogin.getInstance(this).hasLogin()) {
			if(chat==null){
				chat = new XmppChatListener(this, this.mToChatUserNo,null);
			}
			if (!msg.equals(_lastSendTxt)) {
				chat.sendMsg("<" + msg + ">", "_tmp_"+System.currentTimeMillis(),this.mSubject);
				if(!msg.equals(_lastSendTxt)){
					_lastSendTxt = msg;
				}
			}
		}
	}
	
	/**
	 * Only network errors are handled: the peer is shown as offline.
	 */
	private NetCheck.INetCallback getNetCallback() {
		return new NetCheck.INetCallback() {

			@Override
			public void onNetError() {
				initOnlineStatus("0");
			}
			@Override
			public void onLoginSucess() {
			}

		};
	}
	
	/**
	 * Registers network monitoring and the message listener; both are removed in onDestroy.
	 */
	private void regListener() {
		//注册网络监听
		netchk.regListener();
		
		// The listener is stored in msgListener inside the call so onDestroy can remove the same
		// instance.
		YoukeApi.getInstance(this).addMessageListener(msgListener = new BaseApi.MessageListener(){

			@Override
			public void onSingleChatMsg(String sendUser, String msgId,
					String msgBody,String msgDate,String fullMsg) {
				// Only messages from the current peer are shown; protocol messages are dropped,
				// and unread counts are cleared because the message is read on screen.
				if(sendUser.equals(mToChatUserNo)){
					if(isHideProtocol(msgBody,sendUser,msgId)){
						return;
					}
					
					debug(""+sendUser+" 发来消息:"+msgBody);
					//接收成功
					addRecMsg(sendUser, msgId, msgBody,msgDate);
					
					dao_servers.clearMsgNum(mToChatUserNo);
					dao_chatuserlist.clearMsgNum(mToChatUserNo);
				}
			}

			@Override
			public void onGroupChatMsg(String sendUser,String sendGroupID, String msgId,
					String msgBody,String msgDate,String fullMsg) {
				// Group messages are only logged; nothing is added to the list.
				if(sendUser.equals(mToChatUserNo)){
					//接收成功
					debug(""+sendGroupID+" 群发来消息:"+msgBody);
				}
				
			}

			@Override
			public void onFailed(String msgId, String fullMsg) {
				debug("错误消息:"+fullMsg);
			}

			@Override
			public void onOtherMsg(String type, String sendUser, String msgId,String msgBody,String msgDate,String fullMsg) {
				//其它消息
				if("[在线]".equals(msgBody)){
					//在线
					if(mToChatUserNo.equals(sendUser)){
						// Presence bodies for the current peer set the online label; presence for
						// other users is ignored.
						initOnlineStatus("1");
					}
				}else if("[离线]".equals(msgBody)){
					//离线
					if(mToChatUserNo.equals(sendUser)){
						initOnlineStatus("0");
					}
				}else{
					debug(""+sendUser+" [onOtherMsg]发来其他类型消息:"
							+"type="+type+","+msgId+","+msgBody);
					
					//如果是真实成功消息，则更新为 消息成功标志
					
					if(isNotEmpty(msgId) && ( isNotEmpty(msgBody))){
						// Any other message with a non-empty id and body is taken as a receipt for
						// one of our sends, except ids starting with "_" used by typing previews;
						// an unknown id is only logged.
						if(!msgId.startsWith("_")){
							boolean res = updateBackMsg(msgId);
							
							if(res){
								mChatAdapter.notifyDataSetChanged();
							}else{
								error( "消息id不存在呢:"+msgId);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Delegates to ChatProtocol; extra parameters are unused here.
	 */
	protected boolean isHideProtocol(String msgBody,String sendUser,String msgId) {
		if(ChatProtocol.isHideProtocol(msgBody)){
			return true;
		}
		return false;
	}
	
	//下载图片
	protected void downLoadImgAndSendMsg(final String urlFile,final String msg,
			final String sendUser,final String msgId,final String msgBody,final String msgDate) {
		
		// The file is cached under a local name derived from the URL; an existing copy adds the
		// row at once without downloading.
		final String saveToFile = FileUtils.getLocalFileName(this,urlFile);
		File f = new File(saveToFile);
		if(f.exists()){
			addRecMsg(sendUser, msgId, msgBody, msgDate);
		}else{
			
			// Created on this thread so addRecMsg runs there when the worker posts.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg_what) {
					if(msg_what.what==0){
						addRecMsg(sendUser, msgId, msgBody, msgDate);
					}
				}
			};
			
			// The download runs blocking on a worker thread; an exception thrown before a callback
			// leaves the row unadded.
			new Thread(){
			    public void run() {
					try {
						FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile, new FileDownloadUtils.ICallbackDownload() {
							@Override
							public void sucess(String msg) {					
								// Success and both failure callbacks post what 0, so the row is
								// added even when the download fails.
								handler.sendMessage(handler.obtainMessage(0, msg));
							}
							@Override
							public void failed_noFindFile(String msg) {
								Lg.error(msg);
								handler.sendMessage(handler.obtainMessage(0, msg));
							}
							@Override
							public void failed(String msg) {
								Lg.error(msg);
								handler.sendMessage(handler.obtainMessage(0, msg));
								
							}
							@Override
							public void dowloading(String msg, int percent) {
								
							}
							@Override
							public void connecting(String msgId) {
								
							}
						});
					} catch (Exception e) {				
						Lg.error(e);
					}
			    };
			  }.start();
			
		}
	}
	
	
	//图片发送结果的回调函数
	private ImagePhotoUpload.ICallbackChat getImagePhotoChat() {
		// Connects image and video uploads to the list. onBeforeSend adds a row keyed by the
		// file's absolute path, progress updates that row, and onAfterSend sends the message,
		// renames the file and finally swaps the path key for a time-based id.
		return new ImagePhotoUpload.ICallbackChat() {
			@Override
			public void onAfterSend(String msg,String imageFile,File f_imageFile,boolean res ){
				// A new id is used for the text message that follows the upload.
				mIsUploadFile = false;
				String msgId = ""+System.currentTimeMillis();
				
				// The row already exists, so the message is sent with addItem false; a failed
				// upload sends nothing.
				if (res) sendMsg(msgId, msg,false);
				// Rename and status update look the row up by file path, so both must run before
				// updateMsgId replaces that path.
				chgFileToNewFile(msg,f_imageFile);
				updateUploadStatus(f_imageFile.getAbsolutePath(),res);
				
				//更新msgid
				updateMsgId(f_imageFile.getAbsolutePath(),msgId);
				// One refresh shows all changes made above.
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onBeforeSend(String msg, String imageFile,
					File f_imageFile) {
				// Row shown as uploading (sendOK 1, isUploading 1) with type 1, image.
				addSendMsg(f_imageFile.getAbsolutePath(), mToChatUserNo, msg, 1, 1,0,1);
			}

			@Override
			public void onUploadProcess(String imageFile,
					File f_imageFile, int percent) {
				// Every progress callback marks an upload in progress, which blocks leaving the
				// screen.
				mIsUploadFile = true;
				debug("上传进度:"+percent);
				updateUploadPercent(f_imageFile.getAbsolutePath(),percent);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}
	
	
	/**
	 * Replaces the id of the first row whose id equals msgId; later duplicates are left alone.
	 */
	protected void updateMsgId(String msgId, String msgId2) {
		for(ChatMsgBean info:mList){
			if(info.msgId.equals(msgId)){
				info.msgId = msgId2;
				break;
			}
		}
	}

	/**
	 * Renames the uploaded local file to the server's file name so the local copy matches the sent
	 * message; a message without a usable name is only logged.
	 */
	protected void chgFileToNewFile(String msg,File file) {
		String fileName = getNewFileName(msg);
		
		if(fileName==null){
			error("getNewFileName is null!");
		}else{
			debug("修改之前的老文件为新发送的文件：new file name:"+fileName);
			// Example: /d/abc.mp4 with server name "q.mp4" becomes /d/q.mp4.
			String localPath = file.getParentFile().getPath();
			String newLocalFile = localPath + File.separator +fileName;
			debug("修改之前的老文件为新发送的文件：newLocalFile:"+newLocalFile);
			file.renameTo(new File(newLocalFile));
			
			//video
			if(newLocalFile.endsWith(".mp4")){
				//video img
				String videoImgOldFile = file.getAbsolutePath().replace(".mp4", ".jpg");
				// A video's preview image beside it, /d/abc.jpg, is renamed to /d/q.jpg when it
				// exists.
				if(new File(videoImgOldFile).exists()){
					String videoImgNewFile = newLocalFile.replace(".mp4", ".jpg");
					new File(videoImgOldFile).renameTo(new File(videoImgNewFile));
				}
			}
			// The row is still keyed by the old path, and its message text has that path replaced
			// with the new one.
			updateListBeanMsgId(file.getAbsolutePath(),newLocalFile);
		}
	}
	
	/**
	 * Changes only the message text of the first row whose id equals msgId, despite the method
	 * name.
	 */
	private void updateListBeanMsgId(String msgId, String newLocalFile) {
		for(ChatMsgBean info:mList){
			if(info.msgId.equals(msgId)){
				info.message = info.message.replace(msgId, newLocalFile);
				break;
			}
		}		
	}
	//========

	protected String getNewFileName(String msg) {
		// Reads the "image" object, or "video" when no image is present, then its "fileName"
		// value, and returns the part after the last "/".
		try {
			JSONObject json = new JSONObject(msg);
			Object tmp = json.opt("image");
			Object tmp2 = json.opt("video");
			// When both keys are present, "image" wins.
			if(tmp==null && tmp2!=null){
				tmp = tmp2;
			}
			if(tmp!=null){
				JSONObject jsonObject = new JSONObject(""+tmp);
				Object res = jsonObject.opt("fileName");  
				if(res!=null){
					String url = ""+res;
					// Example: "a/b/c.jpg" gives "c.jpg"; "c.jpg" and "/c.jpg" give null because
					// the first "/" must be after index 0.
					if(url.indexOf("/")>0){
						return url.substring(url.lastIndexOf("/")+1);
					}
				}
			}
		} catch (JSONException e) {
			Lg.error(e);
		}			
		return null;
	}
	/**
	 * Same flow as the image callback, keyed by the audio file's path; rows are type 2 with the
	 * recording length as soundTime.
	 */
	private AudioSoundChat.ICallbackAudio getAudioSoundCallback() {
		return new AudioSoundChat.ICallbackAudio() {
			@Override
			public void onAfterSend(String msg,File f_imageFile,final int playTimes,boolean res ){
				mIsUploadFile = false;
				debug("上传后,发送消息 :"+msg+","+res);
				String msgId = ""+System.currentTimeMillis();
				// As with images, a failed upload sends no message but still updates the row.
				if (res) sendMsg(msgId,msg,false);
				chgFileToNewFile(msg,f_imageFile);
				updateUploadStatus(f_imageFile.getAbsolutePath(),res);
				//更新msgid
				updateMsgId(f_imageFile.getAbsolutePath(),msgId);
				mChatAdapter.notifyDataSetChanged();
			}
			@Override
			public void onBeforeSend(String msg, File f_imageFile,int playTimes) {
				debug("上传前显示消息:"+msg);
				// playTimes becomes the row's duration so the bubble can show it before the upload
				// ends.
				addSendMsg(f_imageFile.getAbsolutePath(), mToChatUserNo, msg, 1, 2,playTimes,1);
			}
			@Override
			public void onUploadProcess(String imageFile,File f_imageFile, int percent) {
				mIsUploadFile = true;
				debug("上传进度:"+percent);
				updateUploadPercent(f_imageFile.getAbsolutePath(),percent);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Only rows still in progress change. At 100 the row is done and counts as sent only if the
	 * network is up at that moment; otherwise the percent is stored for display.
	 */
	protected void updateUploadPercent(String msgId, int percent) {
		for(ChatMsgBean info:mList){
			if(info.msgId.equals(msgId)){
				if(info.isDoing==1 ){
					if(percent==100){
						info.isDoing = 0;
						if(NetUtils.getInstance(this).isNetworkConnected()){
							info.sendOK = 1;
						}else{
							info.sendOK = 0;
						}
					}else{
						info.doPercent = percent;
					}
				}
				break;
			}
		}
	}

	/**
	 * Ends the upload state of the first row with this id and records success or failure in
	 * sendOK.
	 */
	protected void updateUploadStatus(String msgId, boolean sendOk) {
		if(!sendOk){
			for(ChatMsgBean info:mList){
				if(info.msgId.equals(msgId)){
					info.isDoing = 0;
					info.sendOK = 0;
					break;
				}
			}
		}else{
			//处理消息。
			for(ChatMsgBean info:mList){
				if(info.msgId.equals(msgId)){
					info.isDoing = 0;
					info.sendOK = 1;
					break;
				}
			}
		}
	}

	/**
	 * Appends a received message. The type code is 1 image, 2 audio, 3 map position, 4 video and 0
	 * for anything else, checked in that order; for audio and video the duration text must be a
	 * whole number or Integer.valueOf throws.
	 */
	protected void addRecMsg(String sendUser, String msgId, String msgBody,String msgDate) {
		int isImgSound = 0;
		int soundTime = 0;
		if(ChatProtocol.isImgFile(msgBody)){
			isImgSound = 1;
		}else if(ChatProtocol.isAudioFile(msgBody)){
			isImgSound = 2;
			String audioTimes = ChatProtocol.getAudioTimes(msgBody);
			if(audioTimes!=null && audioTimes.length()>0){
				soundTime = Integer.valueOf(audioTimes);
			}
		}else if(ChatProtocol.isMapPos(msgBody)){
			isImgSound = 3;
		}else if(ChatProtocol.isVideoFile(msgBody)){
			isImgSound = 4;
			String videoTimes = ChatProtocol.getVideoTimes(msgBody);
			if(videoTimes!=null && videoTimes.length()>0){
				soundTime = Integer.valueOf(videoTimes);
			}
		}
		// Messages without a date are stamped with the local time.
		if(isEmpty(msgDate)){
			msgDate = DateUtils.formatDateTime(new Date());
		}
		//获得发送第一条时间，与最新一条时间的差
		int diffTime = dao_chat.getDiffTime(sendUser,Const.sta_userNo);
		
		// sumTime adds up the gaps between messages and resets when a gap exceeds 60 or the sum
		// exceeds 300. Example: last 250 plus gap 40 gives 290; a gap of 70 gives 0; last 280 plus
		// 30 gives 310, reset to 0.
		int last_sumTime = dao_chat.getLastSumTime(sendUser,Const.sta_userNo);
		int sumTime = last_sumTime + diffTime;
		if(diffTime>60){
			sumTime = 0;
		}
		if(sumTime>300){
			sumTime = 0;
		}
		
		// Received image, audio and video rows start with sendOK 0, the rest with 1.
		int sendOk = 1;
		if(ChatProtocol.isImgFile(msgBody)){
			sendOk = 0;
		}else if(ChatProtocol.isAudioFile(msgBody)){
			sendOk = 0;
		}else if(ChatProtocol.isVideoFile(msgBody)){
			sendOk = 0;
		}
		int isGoods = 0;
		
		// Every received row gets 99999 as local id and direction 2; sent rows use direction 1.
		ChatMsgBean bean = new ChatMsgBean(99999,msgId,sendUser, Const.sta_userNo, msgBody, 2, sendOk ,diffTime,isImgSound,soundTime,msgDate,0,sumTime,isGoods);
		mList.add(bean);
		mChatAdapter.notifyDataSetChanged();
		
		gotoBottom();
	}

	/**
	 * Static, so local ids for sent rows keep counting up across every instance of this activity.
	 */
	static int mNewRec = 10000;
	/**
	 * Appends a sent row with the caller's status, type and duration; no row is added while XMPP
	 * is logged out.
	 */
	protected void addSendMsg(String id,String toUser, String msgBody, int sendOK,int isImgSound ,int soundTime,int isUploading) {
		if(XmppLogin.getInstance(this).hasLogin()){
			String msgDate = DateUtils.formatDateTime(new Date());
			int diffTime = dao_chat.getDiffTime(Const.sta_userNo,toUser );
			
			int last_sumTime = dao_chat.getLastSumTime(Const.sta_userNo,toUser);
			int sumTime = last_sumTime + diffTime;
			if(diffTime>60){
				sumTime = 0;
			}
			if(sumTime>300){
				sumTime = 0;
			}
			
			int isGoods = 0;
			
			debug("  add new id:"+mNewRec);
			
			// Uses the same sumTime rule as addRecMsg, computed for the opposite direction.
			ChatMsgBean bean = new ChatMsgBean(mNewRec++,id,Const.sta_userNo, toUser, msgBody, 1, sendOK,diffTime,isImgSound,soundTime,msgDate,isUploading,sumTime,isGoods);
			
			mList.add(bean);
			mChatAdapter.notifyDataSetChanged();
			
			gotoBottom();
		}
	}
	
	/**
	 * Adds a goods row (isGoods 1) at the bottom when logged in and the stored GOODS_TITLE is not
	 * empty.
	 */
	protected void addSendMsg_Goods() {
		
		if(XmppLogin.getInstance(this).hasLogin()){
			
			
			// Reads the title from the app's stored XML settings; an empty value skips the row.
			String goodsTitle = XmlUtils.getFromXml(this,"GOODS_TITLE","");
			if(isEmpty(goodsTitle)){
				debug("no goods info");
				return ;
			}
			
			String goodsInfo = "xxxxxxxxxxx";
			int isGoods = 1;
			String toUser = mToChatUserNo;
			String id =  ""+System.currentTimeMillis();
			int sendOK = 1;
			int isImgSound = 0;
			int soundTime = 0;
			int isUploading = 0;
			
			
			
			String msgDate = DateUtils.formatDateTime(new Date());
			int diffTime = dao_chat.getDiffTime(Const.sta_userNo,toUser );
			
			int last_sumTime = dao_chat.getLastSumTime(Const.sta_userNo,toUser);
			int sumTime = last_sumTime + diffTime;
			if(diffTime>60){
				sumTime = 0;
			}
			if(sumTime>300){
				sumTime = 0;
			}
			
			
			debug("  add new id:"+mNewRec);
			
			ChatMsgBean bean = new ChatMsgBean(mNewRec++,id,Const.sta_userNo, toUser, goodsInfo, 1, sendOK,diffTime,isImgSound,soundTime,msgDate,isUploading,sumTime,isGoods);
			
			mList.add(bean);
			mChatAdapter.notifyDataSetChanged();
			
			gotoBottom();
		}
	}
	
	/**
	 * Forces the list to the last row, then turns transcript mode off after 600 ms so addNewData's
	 * prepends do not pull the view down again.
	 */
	public void gotoBottom() {
		if(mListView!=null ){
			mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			// With an empty list the selection is -1.
			int pos = mChatAdapter.getCount() -1;
			mListView.getRefreshableView().setSelection(pos);
			mChatAdapter.notifyDataSetChanged();
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}, 600);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mListView.getRefreshableView().getItemAtPosition(info.position);
		
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		mListView.getRefreshableView().getItemAtPosition(menuInfo.position);
		return true;
	}


	//========表情模块
	
	/**
	 * 为view填充数据并添加点击响应
	 */
	private void initViewPager() {
		// A layout without the emoji radio group or pager skips the emoji pages entirely after
		// logging.
		radioGroup = (RadioGroup) findViewById(getId("radiogroup_emoji_circle"));
		if (radioGroup == null) {
			error("radioGroup is not design!");
			return;
		}
		// Radio ids tab_bar_lab1 to tab_bar_lab4 select pages 0 to 3 and dot indices 1 to 4;
		// mLastIndex avoids redrawing the dots for the same choice.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = 1;
				if (checkedId == getId("tab_bar_lab1")) {
					index = 1;
					viewPager.setCurrentItem(0);
				} else if (checkedId == getId("tab_bar_lab2")) {
					index = 2;
					viewPager.setCurrentItem(1);
				} else if (checkedId == getId("tab_bar_lab3")) {
					index = 3;
					viewPager.setCurrentItem(2);
				} else if (checkedId == getId("tab_bar_lab4")) {
					index = 4;
					viewPager.setCurrentItem(3);
				}
				if(index != mLastIndex){
					setStatus(index);	
					mLastIndex = index;
				}
			}
		});
		// 载入View
		viewPager = (ViewPager) findViewById(ResUtils.getId(this, "yst_viewpager"));
		// The radio listener above uses viewPager, which is only assigned here.
		if (viewPager == null) {
			error("viewPager is not design!");
			return;
		}
		// 为容器添加view
		viewPager.setAdapter(new ActPagerAdapter(getActCls()));
		// Page swipes check the matching radio button, which fires the radio listener and moves
		// the dots, keeping both in step.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				boolean en = true;
				if (index != 2) {
					en = true;
				} else {
					en = false;
				}
				if (!en) {
					System.out
							.println("user control it cannot moving!");
				}
				// 获得当前的页
				if (index == 0) {
					radioGroup
							.check(getId("tab_bar_lab1"));
				} else if (index == 1) {
					radioGroup
							.check(getId("tab_bar_lab2"));
				} else if (index == 2) {
					radioGroup
							.check(getId("tab_bar_lab3"));
				}else if (index == 3) {
					radioGroup
							.check(getId("tab_bar_lab4"));
				}
			}

		});
		// Checked last so the listener already finds viewPager set; it starts on page 0 with the
		// first dot lit.
		radioGroup.check(ResUtils.getId(this, "tab_bar_lab1"));	
	}
	
	/**
	 * Starts at -1 so the first selection always draws the dots.
	 */
	private int mLastIndex = -1;
	/**
	 * Distinct from setStatus(BarStatus): it only draws the page dots, and an index outside 1 to 4
	 * leaves all four dimmed.
	 */
	protected void setStatus(int index) {
		debug("index="+index);
		RadioButton rb1 = (RadioButton)this.findViewById(getId("tab_bar_lab1"));
		RadioButton rb2 = (RadioButton)this.findViewById(getId("tab_bar_lab2"));
		RadioButton rb3 = (RadioButton)this.findViewById(getId("tab_bar_lab3"));
		RadioButton rb4 = (RadioButton)this.findViewById(getId("tab_bar_lab4"));
		
		// All dots are reset first so only the chosen one keeps the highlighted drawable.
		rb1.setBackgroundResource(ResUtils.getDrawableId(this,"yst_dot_gray2"));
		rb2.setBackgroundResource(ResUtils.getDrawableId(this,"yst_dot_gray2"));
		rb3.setBackgroundResource(ResUtils.getDrawableId(this,"yst_dot_gray2"));
		rb4.setBackgroundResource(ResUtils.getDrawableId(this,"yst_dot_gray2"));
		
		if(index==1){
			rb1.setBackgroundResource(ResUtils.getDrawableId(this,"yst_dot_gray1"));
		}else if(index==2){
			rb2.setBackgroundResource( ResUtils.getDrawableId(this,"yst_dot_gray1"));
		}else if(index==3){
			rb3.setBackgroundResource( ResUtils.getDrawableId(this,"yst_dot_gray1"));
		}else if(index==4){
			rb4.setBackgroundResource( ResUtils.getDrawableId(this,"yst_dot_gray1"));
		}
	}

	/**
	 * 实现自定义PagerAdapter
	 */
	class ActPagerAdapter extends PagerAdapter {
		/**
		 * Fixed set of pre-inflated pages; each page object is the view itself.
		 */
		List<View> list = new ArrayList<View>();
		public ActPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Works because instantiateItem returns the page view as its key object.
			return v == obj;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Adds the same pre-built view each time the pager needs the page, and destroyItem removes
		 * it again.
		 */
		@Override
		public Object instantiateItem(View v, int index) {
			ViewPager pViewPager = ((ViewPager) v);
			pViewPager.addView(list.get(index));
			return list.get(index);
		}
	}

	/**
	 * Four emoji pages, in the same order as the four radio buttons.
	 */
	private ArrayList<View> getActCls() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item1"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item2"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item3"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item4"));
		return list;
	}
	
	/**
	 * Inflates a page without a parent and wires the emoji buttons inside its include_chat_event1
	 * group.
	 */
	private View getView(String layoutID){
		int res_layout1 = ResUtils.getLayoutId(this,layoutID);
		View actLayout1 = getLayoutInflater().inflate(res_layout1, null);
		if(actLayout1!=null){
			View v = actLayout1.findViewById(getId("include_chat_event1"));
			initImageClick(v);
		}
		return actLayout1;
	}
	
	//========表情模块
	//---------------------------
	
	private void initFaqData() {
		// DAOs are created on first use and then kept.
		if(dao_title==null){
			dao_title = new Faq_TitleDao(this);
		}
		if(mFaq_DtlDao==null){
			mFaq_DtlDao = new Faq_DtlDao(this);
		}
		
		//检测本地是否存在。
		if(this.mIsServiceUsers){
			// Service chats with no local FAQ titles start a reload, with no callback.
			int cnt = this.dao_title.findList().size();
			if(cnt==0){
				//重新载入查询
				new FaqListDao(this).loadData(null);
			}
		}
	}
	
	/**
	 * Shows up to three FAQ titles matching the typed text. Example: five matches fill all three
	 * slots, one match shows only the first slot, none hides the panel.
	 */
	private void loadFaqList(String text) {
		if(this.yst_page_faq!=null){
			// All slots are hidden first so results from earlier text do not remain.
			txt_faq_content_1.setVisibility(View.GONE);
			line_faq_content_1.setVisibility(View.GONE);
			txt_faq_content_2.setVisibility(View.GONE);
			line_faq_content_2.setVisibility(View.GONE);
			txt_faq_content_3.setVisibility(View.GONE);
			line_faq_content_3.setVisibility(View.GONE);
			
			if(mFaq_DtlDao==null){
				mFaq_DtlDao = new Faq_DtlDao(this);
			}
			// searchTitle's list is assumed non-null here.
			List<FaqDtlBean> list = mFaq_DtlDao.searchTitle(text);
			if(list.size()>0){
				this.showFaq();
			}else{
				this.hideFaq();
			}
			// Slot counter from 1 to 3; the loop stops after the third slot.
			int cnt = 1;
			for(FaqDtlBean bean:list){
				if(cnt==1){
					txt_faq_content_1.setText(bean.title);
					txt_faq_content_1.setTag(bean.title);
					// Alpha 180 of 255 makes the slot background partly transparent; the tag holds
					// the title that onClick passes to showFaqDtl.
					txt_faq_content_1.getBackground().setAlpha(180);
					txt_faq_content_1.setVisibility(View.VISIBLE);
					line_faq_content_1.setVisibility(View.VISIBLE);
				}else if(cnt==2){
					txt_faq_content_2.setText(bean.title);
					txt_faq_content_2.setTag(bean.title);
					txt_faq_content_2.getBackground().setAlpha(180);
					txt_faq_content_2.setVisibility(View.VISIBLE);
					line_faq_content_2.setVisibility(View.VISIBLE);
				}else if(cnt==3){
					txt_faq_content_3.setText(bean.title);
					txt_faq_content_3.setTag(bean.title);
					txt_faq_content_3.getBackground().setAlpha(180);
					txt_faq_content_3.setVisibility(View.VISIBLE);
					line_faq_content_3.setVisibility(View.VISIBLE);
				}
				if(cnt==3){
					break;
				}else{
					cnt ++;
				}
			}
		}
	}

	/**
	 * Both methods do nothing when the layout has no FAQ panel.
	 */
	private void hideFaq() {
		if(this.yst_page_faq!=null){
			yst_page_faq.setVisibility(View.GONE);
		}
	}
	private void showFaq() {
		if(this.yst_page_faq!=null){
			yst_page_faq.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Searches again by the clicked title and opens the first match; no match opens nothing.
	 */
	private void showFaqDtl(String txt) {
		//弹出详情
		List<FaqDtlBean> list = mFaq_DtlDao.searchTitle(txt);
		if(list.size()>0){
			FaqDtlBean info = list.get(0);
			Intent intent = new Intent(this,ActivityFaqDtlChild.class);
			intent.putExtra("id", info.id);
			intent.putExtra("title", info.title);
			intent.putExtra("content", info.content);
			
			startActivity(intent);
		}
	}
//=============base

	protected boolean isShowKeyBoard() {
		return KeyBoaardUtils.isShowKeyBoard(this);
	}

	protected void hideKeyBoard() {
		KeyBoaardUtils.hideKeyBoard(this);
	}
	
	protected void showKeyBoard() {
		KeyBoaardUtils.showKeyBoard(this);
	}
	
	protected boolean isEmpty(String msg) {
		// Empty-string rules come from StringUtils.isEmpty.
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return !isEmpty(msg);
	}
	protected void showDailog(String msg) {
		this.dailog.showDailogLoading(msg);
	}
	protected void hideDailog() {
		this.dailog.hideDailogLoading();
	}

	protected void showMsg(String string) {
		// Long toast, used for all user-facing errors on this screen.
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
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
}
