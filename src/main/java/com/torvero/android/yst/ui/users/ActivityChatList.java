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
import com.torvero.android.yst.ui.users.adapter.ChatUserListAdapter;
import com.torvero.android.yst.ui.utils.NetCheck;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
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

/**
 * 聊天列表
 * 
 */

public class ActivityChatList extends Activity implements View.OnClickListener {
	
	private RoundProgressDialog mRoundProgressDialog;
	private ChatUserListDao mChatUserListDao = new ChatUserListDao(this);
	private RegServer reg = new RegServer(this);
	private NetCheck netchk = new NetCheck(this, getNetCallback());
	ListViewEx mListView;
	List<ChatUserListBean> mList = new ArrayList<ChatUserListBean>();
	ChatUserListAdapter mServiceChatListAdapter;
	ChatUserListBean curBean = null;//接收到消息的更新所用的对象
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_serviceusers"));

		if (!YoukeApi.getInstance(this).hasInit()) {
			YoukeApi.getInstance(this).onAppStart();
		}
		initViews();
		initListView();
		regListener();
		if (!reg.hasReg()) {
			checkReg();
		}else{
			if (!JustRunUtils.justHasRunMin(this, 1)) {
				loadData(); 
			}
		}
		MarketingListDao.storeOpTime(this);
	}

	/**清理缓存*/
	@Override
	public void onDestroy() {
		if (mServiceChatListAdapter != null) {
			mServiceChatListAdapter.freeeBmp();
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
		((TextView) findViewById(getId("yst_comm_title"))).setText(getTitle());
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		findViewById(getId("yst_page_error")).setOnClickListener(this);
		netchk.init();
	}

	private int getId(String id) {
		return ResUtils.getId(getApplicationContext(), id);
	}
	
	private void initListView()
	{
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		mList = getData();
		
		//注册监听
		ChatUserListAdapter.ICallback_chat callback_ada = new ChatUserListAdapter.ICallback_chat() {
			@Override
			public void exec(ChatUserListAdapter.AdaWrap vAdaWrap, View view, ChatUserListBean info, int index) {
				onClickLisItemEvent(view, info, index);
			}
		};

		mServiceChatListAdapter = new ChatUserListAdapter(this, mList, callback_ada);
		mListView.getRefreshableView().setAdapter(mServiceChatListAdapter);
		
		
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mChatUserListDao.pageIndex = 1;//必须重置,把新的放最上面
				loadData();
			}
		});
	}

	/**获取数据通过Dao*/
	private List<ChatUserListBean> getData() {
		return mChatUserListDao.getData(mChatUserListDao.pageIndex);
	}

	/**点击条目执行*/
	//执行 Activity 切换 
	protected void onClickLisItemEvent(View view, ChatUserListBean info, int index) {

		//跳转
		Intent intent = new Intent(this, ActivityChat.class);
		intent.putExtra("no", info.openfireId);
		intent.putExtra("name", info.name);
		intent.putExtra("img", info.userPhoto);
		intent.putExtra("tell", info.tell);
		intent.putExtra("online", info.online);
		intent.putExtra("1", "1");
		startActivity(intent);
	}
	
	private NetCheck.INetCallback getNetCallback() {
		return new NetCheck.INetCallback() {
			
			@Override
			public void onNetError() {
				
			}
			
			@Override
			public void onLoginSucess() {
				
			}
		};
	}

	/**监听*/
	private void regListener() {
		
		//网络状态的监听
		ListenerManager.getInstance().removeListenerNetworkStatus();
		netchk.regListener();
		
		//notification的监听
		NotiListener.mViewNoti = true;
		
		//更新对应对象的最后一条消息
		ListenerManager.getInstance().removeListenerMsgUpdate();
		ListenerManager.getInstance().addListenerMsgChg(new ListenerManager.IListener_Noti() {
			@Override
			public void notiChg(String... params) {
				if (params.length==3) {
					String recUser = params[0];
					String msg = params[1];
					String msgNum = params[2];
					updateMsg(recUser,msg,msgNum);
				}else {
					error("error: params length must be: 3");
				}
			}
		});


		//聊天消息对应的监听
		ListenerManager.getInstance().removeMessageListener();
		YoukeApi.getInstance(this).addMessageListener(new BaseApi.MessageListener() {
			
			@Override
			public void onSingleChatMsg(String sendUser,String msgId, String msgBody,String msgDate, String fullMsg) {
				//判断隐藏协议
				if(isHideProtocol(sendUser,msgId,msgBody))return;
				
				//存在,则显示的通知中加入新的用户
				if (mChatUserListDao.exists(sendUser)) {
					//通知
					showNotoToUser(sendUser,msgBody);
					// 显示到聊天列表 
					ChatUserListBean bean = mChatUserListDao.getUserBean(sendUser); 
					//通过不存在就添加
					if(!existsBean(mList, bean)){
						mList.add(bean);
					}
					//设置该用户及对应在线
					setOnlineUser(sendUser, true);//始终为真
					
				}else {
					downUserAndNoti(sendUser,msgBody);
				}
			}

			@Override
			public void onGroupChatMsg(String sendUser, String sendGroupID,String msgId, String msgBody, String msgDate, String fullMsg) {

			}

			@Override
			public void onFailed(String msgId, String fullMsg) {

			}

			@Override
			public void onOtherMsg(String type, String sendUser, String msgId,String msgBody, String msgDate, String fullMsg) {

				debug(sendUser+">>发来消息:"+msgBody+",类型:"+type);
				if("[在线]".equals(msgBody)){
					setOnlineUser(sendUser, true);
				}else if("[离线]".equals(msgBody)){
					setOnlineUser(sendUser, false);
				}else if("online_server_user".equals(sendUser)){
					
				}else if("normal".equals(type) || "error".equals(type)|| "headline".equals(type)){
					debug(sendUser+" 发来其他类型消息:"+msgBody);
				}else{
					if(msgBody!=null && msgBody.length()>0){
						debug(sendUser+" 发来广播:"+msgBody);
					}else{
						debug("未知的其他消息:"+fullMsg);
					}
				}
			}
		});
	}
	
	protected boolean isHideProtocol(String sendUser, String msgId, String msgBody) {
		return ChatProtocol.isHideProtocol(msgBody);
	}

	/**客服不存在时记录错误*/
	protected void downUserAndNoti(String sendUser,String msgBody) {
		
		error("下载不存在的客服:"+sendUser);
	}

	/**显示消息*/
	protected void showNotoToUser(String sendUser,String msgBody) {
		NotiListener.showNotification(this, sendUser, msgBody,true);
	}

	protected boolean existsBean(List<ChatUserListBean> mList,ChatUserListBean newBean) {
		for (ChatUserListBean bean : mList) {
			if (bean.openfireId.equals(newBean.openfireId)) {
				return true;
			}
		}
		return false;
	}

	/**设置对应用户的在线状态*/
	synchronized
	protected void setOnlineUser(String sendUser, boolean online) {
		
		for (ChatUserListBean bean : mList) {
			if(bean == null || bean.openfireId == null)
				continue;
			
			if (bean.openfireId.equals(sendUser)) {
				if (online) {
					bean.online = "1";
					mChatUserListDao.updateOnline(sendUser, true);//修改本地数据库标志为1
					mList.remove(bean);//移除当前
					mList.add(0, bean);//移动到首位去
				} else {
					bean.online = "0";
					mChatUserListDao.updateOnline(sendUser, false);//修改本地数据库标志为0
					mList.remove(bean);//移除当前
					mList.add(getOffLineFirstIndex(), bean);//移动到离线第一条的位置去
				}
				break;
			}
		}
		notiChg();
	}
	
	/**获取离线条目中的第一列的序号*/
	private int getOffLineFirstIndex() {
		int res = 0;
		for (ChatUserListBean bean : mList) {
			res++;
			if(!"1".equals(bean.online)){
				res--;
				break;
			}
		}
		return res;
	}

	/**更新某个用户的最后一条消息*/
	protected void updateMsg(String recUser,String msg,String num) {
		if(recUser.equals("online_server_user"))return;
		
		for (ChatUserListBean bean : mList) {
			if(bean.openfireId.equals(recUser)){
				curBean = bean;
				if(msg!=null && msg.length()>0){
					bean.lastMsg = msg;
				}
				//num为1时累加未读数量,否则置为0处理
				if("1".equals(num)){
					//修改在线标志
					bean.online = "1";
					//显示数量
					try {
						int cnt = Integer.valueOf(bean.msgCnt);
						bean.msgCnt = String.valueOf(cnt + 1);
					} catch (Exception e) {
						bean.msgCnt = "0";
					}
				}else{
					bean.msgCnt = "0";
				}
				break;
			}
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(curBean!=null){
					//更新该条用户
					mList.remove(curBean);//移除
					if("1".equals(curBean.online)){
						mList.add(0, curBean);//插到在线队列前去
					}else{
						//添加到第一条离线用户前去
						mList.add(getOffLineFirstIndex(), curBean);//移动到离线第一条的位置去
					}
				}
				notiChg();//刷新显示
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getId("yst_btn_back")){
			finish();
		}else if(v.getId() == getId("yst_page_error")){
			netchk.connectAgain();
		}
	}
	
	/**加载第一页数据*/
	private void loadData(){
		mChatUserListDao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean ok, Object obj) {
				if(reg.hasReg())
					hideDailogLoading();
				
				if(mListView!=null){
					mListView.onRefreshComplete();
				}
				
				updateNewData(ok);
				if(!ok)
				{
					error(""+obj);
					System.out.println(""+obj);
				}
			}
		});
	}
	/**更新前面n页的数据*/
	protected void updateNewData(boolean ok) {
		if(mChatUserListDao.pageIndex==1){
			if(ok){
				List<ChatUserListBean> newDataList = mChatUserListDao.getData(mChatUserListDao.pageIndex);
				if(newDataList!=null &&newDataList.size()>0){
					if(hasChg(newDataList,mList)){
						mList.clear();
						mList.addAll(newDataList);
						notiChg();
					}
				}

			}
		
		}else{//分页--上拉加载更多
			List<ChatUserListBean> newDataList = mChatUserListDao.getData(mChatUserListDao.pageIndex);
			if(newDataList!=null &&newDataList.size()>0){
				addToList(mList,newDataList);
				notiChg();
			}else{
				notiChg();
				//不添加--最大页,不可继续获取
			}
		}
	}
	

	private void addToList(List<ChatUserListBean> mList,
			List<ChatUserListBean> newDataList) {
		boolean exists = false;
		for (ChatUserListBean bean1: newDataList) {
			exists = false;
			for (ChatUserListBean bean2: mList) {
				if(bean1.openfireId.equals(bean2.openfireId)){
					exists = true;break;
				}
			}
			
			if(!exists){
				mList.add(bean1);
			}
		}
	}

	private void notiChg() {
		mServiceChatListAdapter.notifyDataSetChanged();
	}


	/**返回true:标识有变化,返回false标识无变化*/
	private boolean hasChg(List<ChatUserListBean> list1,List<ChatUserListBean> list2)
	{
		if(list1==null || list2==null || list1.size()!=list2.size())
			return true;
		
		//1.同一opID的条目是否有变化
		for (ChatUserListBean bean1 : list1) {
			for (ChatUserListBean bean2 : list2) {
				if(bean1.opID.equals(bean2.opID)){
					if(!bean1.openfireId.equals(bean2.openfireId) 
							|| !bean1.name.equals(bean2.name)
							|| !bean1.userPhoto.equals(bean2.userPhoto)){
						error("有变化:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto
								+"      :"+bean2.name+","+bean2.userPhoto);
						return true;
					}
				}
			}
		}

		//2.是否有不存在的条目
		boolean exists = false;
		for (ChatUserListBean bean1 : list1) {
			exists = false;
			for (ChatUserListBean bean2 : list2) {
				if(bean1.opID.equals(bean2.opID)){
					exists = true;
					break;
				}
			}
			if(!exists){
				error("不存在:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto);
				return true;
			}
		}
		return false;
	}
	
	/**验证注册*/
	private void checkReg() {
		final ActivityChatList list = this;
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!reg.hasReg()){
					hideDailogLoading();
					showMsg(getResources().getString(ResUtils.getStringId(list, "yst_regfailed")));
				}else {
					loadData();
				}
			}
		};
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// 验证是否注册 最多验证30s
					int cnt = 0;
					while (cnt++ < 30) {
						Thread.sleep(1000);
						if (reg.hasReg()) {
							break;
						}
					}
					handler.sendMessage(handler.obtainMessage(0, null));
					
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		};

		thread.start();
	}
//------------------------------------------------界面工具---------------------------------------//	
	protected boolean isEmpty(String mobile) {
		return StringUtils.isEmpty(mobile);
	}
	protected boolean isNotEmpty(String mobile) {
		return !isEmpty(mobile);
	}

	/**显示遮罩*/
	public void showDailogLoading(Context context, String msg)
	{
		if(mRoundProgressDialog == null)
			mRoundProgressDialog = RoundProgressDialog.getInstance(context, msg, true, null);
		else{
			mRoundProgressDialog.setMessage(msg);
		}
		if(!mRoundProgressDialog.isShowing()){
			mRoundProgressDialog.show();
		}
	}
	/**隐藏遮罩*/
	public void hideDailogLoading()
	{
		if(mRoundProgressDialog != null && mRoundProgressDialog.isShowing()){
			mRoundProgressDialog.cancel();
		}
	}
	protected void showMsg(String string) {
		ToastUtils.show(this, string);
	}
	protected void debug(String msg){
		Lg.debug(msg);
	}
	protected void error(String msg){
		Lg.error(msg);
	}
	protected void error(Exception e){
		Lg.error(e);
	}
}
