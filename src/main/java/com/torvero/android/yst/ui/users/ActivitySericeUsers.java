package com.torvero.android.yst.ui.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.chat.chatcs.MsgSend;
import com.torvero.android.yst.ui.users.adapter.ServiceUsersAdapter;
import com.torvero.android.yst.ui.utils.ListViewLoadMoreUtils;
import com.torvero.android.yst.ui.utils.NetCheck;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.UserInfoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.ArrayList;
import java.util.List;

public class ActivitySericeUsers extends Activity implements View.OnClickListener {

	///////////////////////////////直接使用////////////////////////
	UserInfoDao				dao_userinfo = new UserInfoDao(this);
	ServiceUsersDao			dao_servers = new ServiceUsersDao(this);
	RegServer				reg = new RegServer(this);
	NetCheck				netchk = new NetCheck(this,getNetCallback());
	MsgSend					msgSend = new MsgSend(this);
	
	ServiceUsersAdapter		mServiceUsersAdapter;
	List<ServiceUserBean>	mList = new ArrayList<ServiceUserBean>();
	ListViewEx				mListView;
	ListViewLoadMoreUtils	loadMore;
	
	
	ServiceUserBean			curBean = null;
	
	private RoundProgressDialog	mRoundProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_serviceusers"));

		// Without an initialised API the screen closes right away, before any views or listeners
		// are set up.
		if ( !YoukeApi.getInstance(this).hasInit()){
			showMsg(getResources().getString(ResUtils.getStringId(this,"yst_initappkey")));
			YoukeApi.getInstance(this).onAppStart();
			finish();
			return ;
		}

		initViews();
		initListView();
		regListener();

		if ( ! reg.hasReg()){
			checkReg();
		}else{
			
			if (! JustRunUtils.justHasRunMin(this,1)){
				loadData();
			}
			
		}
		
		MarketingListDao.storeOpTime(this);
		
	}

	

	@Override
	public void onDestroy() {
		// Frees the adapter's bitmaps before the activity is torn down. The adapter is null if
		// onCreate finished early.
		if (mServiceUsersAdapter != null){
			mServiceUsersAdapter.freeeBmp();
			ListenerManager.getInstance().removeListenerNetworkStatus();
			ListenerManager.getInstance().removeListenerMsgUpdate();
			ListenerManager.getInstance().removeListenerMsgChg();
			ListenerManager.getInstance().removeMessageListener();
		}
		super.onDestroy();
	}



	@Override
	public void onResume() {
		super.onResume();
		YoukeApi.getInstance(this).onResume();
	}



	@Override
	public void onPause() {
		YoukeApi.getInstance(this).onPause();
		super.onPause();
	}



	private void initViews() {
		
		((TextView)findViewById(getId("yst_comm_title"))).setText(getTitle());
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		
		findViewById(getId("yst_page_error")).setOnClickListener(this);
		
		netchk.init();
		
	}

	
	private int getId(String id){
		return ResUtils.getId(getApplicationContext(), id);
	}


	private void initListView() {
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		mList = getData();
		if (mList == null || mList.size() == 0) {
			showDailogLoading(this, getResources().getString(
					ResUtils.getStringId(this, "yst_waiting")));
		}
		ServiceUsersAdapter.ICallback_chat callback_ada = new ServiceUsersAdapter.ICallback_chat() {
			@Override
			public void exec(ServiceUsersAdapter.AdaWrap vAdaWrap, View view, ServiceUserBean info,
					int index) {
				onClickLisItemEvent(view, info, index);
			}
		};
		mServiceUsersAdapter = new ServiceUsersAdapter(this, mList, callback_ada);
		
		int cnt = dao_servers.getCnt();
		// Load-more is attached only when the cached count is 0 or above 10. Because of this,
		// loadMore can be null and every use below checks it first.
		if (cnt > 10 || cnt == 0) {
			loadMore = new ListViewLoadMoreUtils(this, mListView
					.getRefreshableView(), mServiceUsersAdapter,
					new ListViewLoadMoreUtils.IListViewLoadMoreCallback() {
						@Override
						public void onLoadMore() {
							// pageIndex is advanced before reading, so loadDataFromLocal fetches
							// the next page.
							ActivitySericeUsers.this.dao_servers.pageIndex ++;//页面下标
							ActivitySericeUsers.this.debug("加载更多..."+ActivitySericeUsers.this.dao_servers.pageIndex);
							loadDataFromLocal();
						}
					});
		}
		mListView.getRefreshableView().setAdapter(mServiceUsersAdapter);
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 sends the reload through the replace branch of
				// updateNewData.
				ActivitySericeUsers.this.dao_servers.pageIndex = 1;//页面下标
				loadData();
			}
		});
	}

	private List<ServiceUserBean> getData() {
		return dao_servers.getData(dao_servers.pageIndex);
	}

	
	protected void onClickLisItemEvent(View view, ServiceUserBean info, int index) {
		
		Intent intent = new Intent(this, ActivityChat.class);
		intent.putExtra("no", info.openfireId);
		intent.putExtra("name", info.name);
		intent.putExtra("img", info.userPhoto);
		intent.putExtra("tell", info.tell);
		intent.putExtra("online", info.online);
		startActivity(intent);
		
	}
	

	private NetCheck.INetCallback getNetCallback() {
		return new NetCheck.INetCallback() {
			@Override
			public void onNetError() { }
			@Override
			public void onLoginSucess() { }
		};
	}

	private void regListener() {
		ListenerManager.getInstance().removeListenerNetworkStatus();
		netchk.regListener();
		
		// Each listener type is removed before its add call, so a new instance of this screen
		// replaces the earlier callback.
		NotiListener.mViewNoti = true;//设置可用普通显示
		ListenerManager.getInstance().removeListenerMsgUpdate();
		ListenerManager.getInstance().addListenerMsgChg(new ListenerManager.IListener_Noti() {
			@Override
			public void notiChg(String... params) {
				// The message-change callback requires exactly three params: receiver, message and
				// count.
				if ( params.length == 3){
					String recUser = params[0];
					String msg = params[1];
					String msgNum = params[2];
					updateMsg(recUser,msg,msgNum);
				}else{
					error("error: params length must be: 3");
				}
			}
			
		});
		
		ListenerManager.getInstance().removeMessageListener();
		YoukeApi.getInstance(this).addMessageListener(new BaseApi.MessageListener() {
			@Override
			public void onSingleChatMsg(String sendUser, String msgId,String msgBody, String msgDate,String fullMsg) {
			
				// Protocol-only messages are dropped before any notification or list change.
				if ( isHideProtocol(sendUser,msgId,msgBody)){
					return ;
				}
				
				// A known sender is notified, added if missing, and then marked online, which
				// moves it to the top. An unknown sender is first loaded from the server.
				if ( dao_servers.exists(sendUser)){
					//----------------------------------------------------------------------存在:
					
					showNotoToUser(sendUser,msgBody);
					
					ServiceUserBean bean = dao_servers.getUserBean(sendUser);
					if (! existsBean(mList,bean)){
						mList.add(bean);
					}
					
					//上线:
					setOnlineUser(sendUser,true);
					
				}else{
					//----------------------------------------------------------------------下载这个客服:
					downUserAndNoti(sendUser,msgBody);
					
				}
				
			}

			@Override
			public void onGroupChatMsg(String sendUser, String sendGroupID,String msgId, String msgBody, String msgDate,String fullMsg) {
				
			}

			@Override
			public void onOtherMsg(String type, String sendUser, String msgId,
					String msgBody, String msgDate,String fullMsg) {
				
				debug(sendUser+">>发来消息:"+msgBody+",类型:"+type);
				// The online/offline bodies are checked before the sender, so even
				// "online_server_user" status messages toggle the state.
				if ( "[在线]".equals(msgBody)){
					
					setOnlineUser(sendUser,true);
					
				}else if ( "[离线]".equals(msgBody)){
					
					setOnlineUser(sendUser,false);
					
				}else if ("online_server_user".equals(sendUser)){
					
				}else if ( "normal".equals(type) || "error".equals(type) || "headline".equals(type)){
					
					debug(sendUser+" 发来其他类型消息:"+msgBody);
					
				}else if ((msgBody != null && msgBody.length() > 0) ){
					
					//广播消息:
					debug(sendUser+" 发来广播:"+msgBody);
					
				}else{
					debug("未知的其他消息:"+fullMsg);
					
				}
				
				
			}
			
			@Override
			public void onFailed(String msgId, String fullMsg) {
				
			}
		});
	}
	
	
	
	protected boolean isHideProtocol(String sendUser, String msgId, String msgBody) {
		
		return ChatProtocol.isHideProtocol(msgBody);
		
	}



	protected void downUserAndNoti(String sendUser, String msgBody) {
		
		debug("下载不存在的客服:"+sendUser);
		dao_userinfo.openfireId = sendUser;
		dao_userinfo.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean ok, Object obj) {
				// Nothing is notified or added when loading the user fails.
				if ( ok){
					dao_userinfo.insertToList(sendUser);
					
					showNotoToUser(sendUser,msgBody);

					ServiceUserBean bean = dao_servers.getNewUser(sendUser,msgBody);
					if ( ! existsBean(mList,bean)){
						mList.add(bean);
					}
					
					//上线:
					setOnlineUser(sendUser,true);
					
				}
			}
			
		});
		
	}

	protected void showNotoToUser(String sendUser, String msgBody) {
		NotiListener.showNotification(ActivitySericeUsers.this, sendUser, msgBody, true);
	}

	protected boolean existsBean(List<ServiceUserBean> mList,ServiceUserBean newBean) {
		
		for (ServiceUserBean bean : mList) {
			if ( bean.openfireId.equals(newBean.openfireId)){
				return true;
			}
		}
		return false;
		
	}



	protected synchronized void setOnlineUser(String sendUser, boolean online) {
		
		for (ServiceUserBean bean : mList) {
			if ( bean == null || bean.openfireId == null){
				continue;
			}
			if ( bean.openfireId.equals(sendUser)){
				
				if (online){
					bean.online = "1";
					
					dao_servers.updateOnline(sendUser,online);
					//移动到最顶:
					mList.remove(bean);
					mList.add(0, bean);
					
				}else{
					bean.online = "0";
					
					dao_servers.updateOnline(sendUser,online);
					//移动到离线用户的最前:
					mList.remove(bean);
					// The index is computed after the bean was removed, so the bean's own old
					// place does not shift the count.
					mList.add(getOffLineFirstIndex(),bean);
					
				}
				// Breaks right after moving the bean, so the for-each loop never advances its
				// iterator past a change to mList. Removing this break would make the next step
				// fail.
				break;
			}
		}
		
		notiChg();
		
	}

	/**
	 * Counts the online beans at the head of mList. This gives the slot just before the first
	 * offline bean. For online, online, offline it returns 2. If all three are online it returns
	 * 3, which is the list size and still a valid add index.
	 */
	private int getOffLineFirstIndex() {
		
		int res = 0;
		for (ServiceUserBean bean : mList) {
			res ++;
			if ( ! "1".equals(bean.online) ){
				res--;
				break;
			}
		}
		return res;
		
	}

	

	protected void updateMsg(String recUser, String msg, String num) {
		// Messages for "online_server_user" are ignored, the same as in onOtherMsg.
		if (recUser.equals("online_server_user")){
			return ;
		}
		
		curBean = null;
		for (ServiceUserBean bean : mList) {
			if ( bean.openfireId.equals(recUser)){
				curBean = bean;
				
				if ( msg != null && msg.length()>0){
					bean.lastMsg = msg;
				}
				// A count of "1" marks the sender online and adds one to msgCnt, so "4" becomes
				// "5". An unparsable count restarts at "0", and any other num clears it to "0".
				if ( "1".equals(num)){
					bean.online = "1";// 将最后一条信息有相关用户的--作为在线消息标识
					try {
						int cnt = Integer.valueOf(bean.msgCnt);
						bean.msgCnt = String.valueOf( (cnt+1) );
					} catch (Exception e) {
						bean.msgCnt = "0";//如果原来是错的,都从0开始计数
					}
				}else{
					bean.msgCnt = "0";
				}
				
				break;
			}
		}
		
		// Reordering and the adapter refresh run on the UI thread, because the list backs the
		// adapter.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// curBean is null when no bean matched this update.
				if ( curBean != null){
					//--位置排序:
					mList.remove(curBean);
					if ( "1".equals(curBean.online)){
						mList.add(0,curBean);
					}else{
						mList.add(getOffLineFirstIndex(),curBean);
					}
				}
				notiChg();
			}
		});
		
	}

	

	@Override
	public void onClick(View v) {
		if ( v.getId() == getId("yst_btn_back")){
			finish();
		}else if ( v.getId() == getId("yst_page_error")){
			netchk.connectAgain();
		}
	}
	
	//从本地获取数据:
	protected void loadDataFromLocal() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loadMore != null ) loadMore.onEndCurent();

				List<ServiceUserBean> newDataList = dao_servers.getData(dao_servers.pageIndex);//可能为null
				if ( newDataList != null && newDataList.size()>0 ){
					addToList(mList,newDataList);
					if (dao_servers.pMax == dao_servers.pageIndex && loadMore != null){
						loadMore.onEndAll();
					}
					notiChg();
				}else{
					if ( loadMore != null) loadMore.onEndAll();
					notiChg();
				}
				
			}
		};

		new Thread() {
			public void run() {
				try {
					// Waits one second before reading the next page from the local store on the UI
					// thread. msg.what is not read.
					sleep(1000);
					handler.sendMessage(handler.obtainMessage(0, null));
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			};
		}.start();
		
	}


	private void loadData() {

		dao_servers.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean ok, Object obj) {
				// Only hides the dialog once registered. If registration fails, the checkReg
				// handler hides it instead.
				if (reg.hasReg()) ActivitySericeUsers.this.hideDailogLoading();
				
				if (loadMore != null ) loadMore.onEndCurent();
				if(mListView != null) mListView.onRefreshComplete() ;

				updateNewData(ok);
				
				if ( ! ok ){
					error(obj+"");
					System.out.println(obj+"");
				}
			}
		});
		
		
	}

	
	protected void updateNewData(boolean ok) {
		
		// Page 1 replaces mList only when the load succeeded and returned a non-empty page that
		// differs from the current list. An empty or failed reload keeps what is shown.
		if ( dao_servers.pageIndex == 1){
			//----------------------- 第一页:刷新
			if ( ok){
				List<ServiceUserBean> newDataList = dao_servers.getData(dao_servers.pageIndex);//可能为null
				
				if ( newDataList != null && newDataList.size()>0 && hasChg(newDataList,mList)){
					mList.clear();
					mList.addAll(newDataList);
					
					if (dao_servers.pMax == dao_servers.pageIndex && loadMore != null){
						loadMore.onEndAll();
					}
					notiChg();
				}
			}
			
		}else{
			//----------------------- 第二页:加载更多
			List<ServiceUserBean> newDataList = dao_servers.getData(dao_servers.pageIndex);//可能为null
			if ( newDataList != null && newDataList.size()>0 ){
				addToList(mList,newDataList);
				
				if (dao_servers.pMax == dao_servers.pageIndex && loadMore != null){
					loadMore.onEndAll();
				}
				notiChg();
			}else{
				if ( loadMore != null) loadMore.onEndAll();
				notiChg();
			}
		}
	}

	/**
	 * Skips beans whose openfireId is already in mList, and keeps the existing bean in that case.
	 */
	private void addToList(List<ServiceUserBean> mList, List<ServiceUserBean> newDataList) {
		
		for (ServiceUserBean bean1 : newDataList) {
			boolean exists = false;
			for (ServiceUserBean bean2 : mList) {
				if ( bean1.openfireId.equals(bean2.openfireId)){
					exists = true;
					break;
				}
			}
			if ( ! exists){
				mList.add(bean1);
			}
		}
		
	}

	private void notiChg() {
		mServiceUsersAdapter.notifyDataSetChanged();
	}


	/**
	 * Beans are matched by opID and only openfireId, name and userPhoto are compared. Online
	 * state, last message and counts never count as a change, so a page-one reload does not
	 * replace the list for those alone.
	 */
	private boolean hasChg(List<ServiceUserBean> list1, List<ServiceUserBean> list2) {
		
		if ( list1 == null || list2 == null || list1.size() != list2.size() ) return true;
		
		for (ServiceUserBean bean1 : list1) {
			for (ServiceUserBean bean2 : list2) {
				if ( bean1.opID.equals(bean2.opID)){
					if ( bean1.openfireId.equals(bean2.openfireId) 
							&& bean1.name.equals(bean2.name) 
							&& bean1.userPhoto.equals(bean2.userPhoto)
							){
						continue;
					}
					error("有变化:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto+
							"      :"+bean2.name+","+bean2.userPhoto);
					return true;//有变化:return
				}
			}
		}
		
		// Second pass: every opID in list1 must also appear in list2. The sizes are already equal
		// here, so this catches an item that was swapped for a new one.
		for (ServiceUserBean bean1 : list1) {
			boolean exists = false;
			for (ServiceUserBean bean2 : list2) {
				if ( bean1.opID.equals(bean2.opID)){
					exists = true;
					break;
				}
			}
			if ( ! exists){
				error("不存在:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto);
				return true;
			}
		}
		//--------------------------- 没有变化
		return false;
		
	}
	

	
	private void checkReg() {
		
		final ActivitySericeUsers users = this;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!reg.hasReg()) {
					ActivitySericeUsers.this.hideDailogLoading();
					showMsg(getResources().getString(ResUtils.getStringId(users, "yst_regfailed")));
					ActivitySericeUsers.this.finish();
				}else{
					loadData();
				}
			}
		};

		new Thread() {
			public void run() {
				try {
					// Polls registration once per second for at most 30 seconds, stopping early
					// once it succeeds.
					for (int i = 0; i < 30; i++) {
						sleep(1000);
						if (reg.hasReg()) {
							break;
						}
					}
					handler.sendMessage(handler.obtainMessage(0, null));
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			};
		}.start();
	}

	
	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return ! isEmpty(msg);
	}



	public void showDailogLoading(Context context, String msg) {
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(context, msg, true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing())
			mRoundProgressDialog.show();
	}



	public void hideDailogLoading() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing())
			mRoundProgressDialog.cancel();
	}
	

	protected void showMsg(String string) {
		ToastUtils.show(this, string);
	}

	// 调试
	protected void debug(String msg){
		Lg.debug(msg);
	}
	
	// 错误
	protected void error(String msg){
		Lg.error(msg);
	}
	
	// 错误
	protected void error(Exception e){
		Lg.error(e);
	}
	

}
