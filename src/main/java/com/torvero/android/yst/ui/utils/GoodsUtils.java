/*
 * Tracks product-page visits and routes the user to a customer-service screen. visitGoods logs the
 * visit, stores product and user fields in XML preferences and keeps the product id in the static
 * mGoodId; leaveGoods later uses that id to end the visit and maybe show a tip, then clears it, so
 * visitGoods must run first. showChatActivity loads the service users, opens a chat, tips,
 * add-work or user-list screen, and also calls leaveGoods and posts connection and track data.
 * showLoading and hideLoading share one static progress dialog.
 */
package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.help_work.ActivityAddWork;
import com.torvero.android.yst.ui.users.ActivitySericeUsers;
import com.torvero.android.yst.ui.users.ActivityTipsUser;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.dao.goods.GlobalGoodsRuleDao;
import com.torvero.yst.dao.goods.GoodsInfoDao;
import com.torvero.yst.dao.goods.GoodsRuleDao;
import com.torvero.yst.dao.goods.NewConDao;
import com.torvero.yst.dao.goods.beans.GlobalGoodsRule;
import com.torvero.yst.dao.goods.beans.GoodsInfo;
import com.torvero.yst.dao.goods.beans.GoodsRule;
import com.torvero.yst.dao.goods.beans.NewConBean;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.LogPost;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.List;
import java.util.Map;

public class GoodsUtils {
	/**
	 * Created on the first showLoading and set back to null by hideLoading, so the next
	 * showLoading builds a new dialog with the context it is given.
	 */
	private static RoundProgressDialog mRoundProgressDialog;
	/**
	 * Id of the product being viewed: set by visitGoods, cleared by leaveGoods; the delayed tips
	 * check it, so a tip queued on entry is dropped if leaveGoods ran within that second.
	 */
	private static String mGoodId;
	
	/**
	 * Writes the same user keys as visitGoods, except user_image.
	 */
	public static void saveMyInfo(Context context, String userName, String callNumber,String email,String qq, String text){
		XmlUtils.saveToXml(context, "user_userName", userName);
		XmlUtils.saveToXml(context, "user_callNumber", callNumber);
		XmlUtils.saveToXml(context, "user_email", email);
		XmlUtils.saveToXml(context, "user_qq", qq);
		XmlUtils.saveToXml(context, "user_text", text);
	}
	
	/**
	 * context is cast to Activity for the screenshot, so it must be an Activity. Tips are shown
	 * 1000 ms later on a Handler made on the calling thread, which therefore needs a Looper.
	 */
	public static void visitGoods(final Context context, final String goodsId, final String goodsTitle, final String goodsPrice, final String goodsImg, final String userName, final String userPhoto, final String callNumber,final String email, final String qq, final String text){
		mGoodId = goodsId;
		// 模块还没启动时先启动(数据库、注册、登录、定时服务)
		if (BaseApi.instance == null) YoukeApi.getInstance(context).onAppStart();
		// 添加商品访问记录
		GoodsInfoDao.getInstance(context).insert(goodsId, goodsTitle, goodsPrice, goodsImg);
		// 保存商品信息
		XmlUtils.saveToXml(context, "GOODS_ID", goodsId);
		XmlUtils.saveToXml(context, "GOODS_TITLE", goodsTitle);// 当前商品
		XmlUtils.saveToXml(context, "GOODS_PRICE", goodsPrice);
		XmlUtils.saveToXml(context, "GOODS_IMG", goodsImg);
		XmlUtils.saveToXml(context, "user_userName", userName);
		XmlUtils.saveToXml(context, "user_image", userPhoto);
		XmlUtils.saveToXml(context, "user_callNumber", callNumber);
		XmlUtils.saveToXml(context, "user_email", email);
		XmlUtils.saveToXml(context, "user_qq", qq);
		XmlUtils.saveToXml(context, "user_text", text);
		// A product with its own rule never uses the global rule on entry, even when
		// getShowTipsBean returns null for it.
		if (GoodsRuleDao.getInstance(context).exists(goodsId)) {
			final GoodsRule bean = GoodsRuleDao.getInstance(context).getShowTipsBean(goodsId, true);
			if (bean != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mGoodId!=null){
							ShotScreenUtil.shotScreenToBmp((Activity) context);// 截屏
							YoukeApi.getInstance(context).showGoodsTips(bean.text, bean.img);
						}
					}
				}, 1000);
			}
		} else {
			GoodsInfo goodsInfo = GoodsInfoDao.getInstance(context).getData(goodsId);
			if (goodsInfo != null) {
				// The visit record's diffSecond and sumTimes are what the global rule is checked
				// against.
				int time = goodsInfo.diffSecond;
				int num = goodsInfo.sumTimes;
				final GlobalGoodsRule bean = GlobalGoodsRuleDao.getInstance(context).getShowTipsBean(goodsInfo, time, num, true);
				if (bean != null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mGoodId!=null){
								ShotScreenUtil.shotScreenToBmp((Activity) context);// 截屏
								YoukeApi.getInstance(context).showGoodsTips(bean.text, bean.img);
							}
						}
					}, 1000);
				}
			}

		}
	}
	
	/**
	 * Unlike visitGoods, the global rule is tried whenever the product rule returns null, and the
	 * tip is shown at once with no delay. The rules are asked with false here and with true on
	 * entry.
	 */
	public static void leaveGoods(final Context context){
		if(mGoodId==null){
			Lg.error("mGoodId is null!!!!!!!!!!!");
		}else{
			final String goodsId = mGoodId;
			
			GoodsInfoDao.getInstance(context).onEndGoods(goodsId);
			
			GoodsRule bean = GoodsRuleDao.getInstance(context).getShowTipsBean(goodsId, false);
			if (bean != null) {
				ShotScreenUtil.shotScreenToBmp((Activity) context);// 截屏
				YoukeApi.getInstance(context).showGoodsTips(bean.text, bean.img);
			} else {
				GoodsInfo goodsInfo = GoodsInfoDao.getInstance(context).getData(goodsId);
				if (goodsInfo == null)
					return;
				int time = goodsInfo.diffSecond;
				int num = goodsInfo.sumTimes;
				final GlobalGoodsRule global_bean = GlobalGoodsRuleDao.getInstance(context).getShowTipsBean(goodsInfo, time, num, false);
				if (global_bean != null) {
					ShotScreenUtil.shotScreenToBmp((Activity) context);// 截屏
					YoukeApi.getInstance(context).showGoodsTips(global_bean.text, global_bean.img);
				}
			}
			// Clearing the id also cancels any tip that visitGoods queued but has not shown yet.
			mGoodId = null;
		}
	}
	
	/**
	 * 访问列表提交
	 * @param context
	 */
	public static void postConnInfo(final Context context, NewConBean param){
		// A new NewConDao is made for each call; showChatActivity passes null as param. On success
		// or failure, the dao's maps are then sent through LogPost.
		final NewConDao dao = new NewConDao(context);
		dao.paramBean =  param;
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean result, Object errMsg) {
				if(result){
					Lg.debug("post sucess");
				}else{
					Lg.error("" + errMsg);
				}
				LogPost.postMsg(context, "newCon", "action=newCon&"
						+ getMapStr(dao.maps));
			}
		});
	}
	
	/**
	 * Joins the entries as comma-separated key=value pairs and skips null keys, with labels and
	 * units added for known keys. For example, viSum "3" and goodsViTime "12" give
	 * "viSum程序访问总次数=3次,goodsViTime商品访问时长=12秒", in the map's own iteration order. viTime also gets
	 * a leading space on its key.
	 */
	public static String getMapStr(Map<String, String> maps ){
		StringBuilder sb = new StringBuilder("");
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			if(entry.getKey()!=null){
				String key = entry.getKey().toString();
				String value = entry.getValue();
				
				// Only a 10-character inTime is parsed as a long and gets its formatted date after
				// ">>"; a non-numeric value throws NumberFormatException.
				if ("inTime".equals(key)&&value.length()==10) {
					value = value+">>"+DateUtils.formatDateTime(DateUtils.convertLongToDate(Long.parseLong(value)));
				}
				
				if("viTime".equals(key)){
					key = " "+key+"程序访问时长";
					value = value + "秒";
				}
				if("viSum".equals(key)){
					key = key+"程序访问总次数";
					value = value + "次";
				}
				
				
				if("goodsViTime".equals(key)){
					key = key+"商品访问时长";
					value = value + "秒";
				}
				if("goodsViSumTime".equals(key)){
					key = key+"商品访问总时长";
					value = value + "秒";
				}
				if("goodsViSum".equals(key)){
					key = key+"商品访问总次数";
					value = value + "次";
				}
				
				
				sb.append(","+key+"="+value);
			}				
		}
		String res = sb.toString();
		// Each pair starts with a comma, so the first character is cut off; an empty map gives "".
		if(res==null||res.length()<=1){
			res = "";
		}else{
			res = res.substring(1);
		}
		return res;
	}
	
	

	
	/**
	 * True as soon as one user's online field is exactly "1"; an empty list gives false.
	 */
	protected static boolean existsOnlineUsers(List<ServiceUserBean> list){
		boolean res = false;
		for (ServiceUserBean bean : list) {
			if("1".equals(bean.online)){
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Besides null and "", the text "null" in any case counts as empty.
	 */
	protected static boolean isEmpty(String str){
		return (str==null||"".equals(str)||"null".equalsIgnoreCase(str));
	}
	

	/**
	 * 显示菊花动画
	 * @param context
	 * @param msg
	 */
	public static void showLoading(Context context, String msg) {
		if (mRoundProgressDialog == null)
			mRoundProgressDialog = RoundProgressDialog.getInstance(context, msg, true, null);
		else
			mRoundProgressDialog.setMessage(msg);
		if (!mRoundProgressDialog.isShowing())
			mRoundProgressDialog.show();
	}

	public static void hideLoading() {
		// A dialog that exists but is not showing is kept for reuse.
		if(mRoundProgressDialog!=null&&mRoundProgressDialog.isShowing()){
			mRoundProgressDialog.cancel();	
			mRoundProgressDialog = null;
		}
	}


	
	/**
	 * beforeShow runs before loading starts, and afterShow when the load returns. leaveGoods, the
	 * delayed postConnInfo and the track post start right after the load is queued, without
	 * waiting for its result.
	 */
	public static void showChatActivity(final Context context, final ChatActivityListener listener){
		
		if (BaseApi.instance == null) YoukeApi.getInstance(context).onAppStart();
		if(listener!=null){
			listener.beforeShow();
		}
		showLoading(context, "");
		final ServiceUsersDao dao_servers = new ServiceUsersDao(context);
		dao_servers.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean result, Object errMsg) {
				if(listener!=null){
					listener.afterShow();
				}
				hideLoading();
				if(!result){
					Lg.debug(errMsg + "");
					
					// On failure, an offline device only gets a toast; with a network up, the user
					// is told no one is online and sent to ActivityAddWork.
					boolean isOpen = NetUtils.getInstance(context).isNetworkConnected();
					if(!isOpen){
						ToastUtils.show(context, context.getResources().getString(ResUtils.getStringId(context, "yst_netclose")));
					}else{
						ToastUtils.show(context, context.getResources().getString(ResUtils.getStringId(context, "yst_noonlineusers")));
						context.startActivity(new Intent(context, ActivityAddWork.class));
					}
					

				}else {
					List<ServiceUserBean> list = dao_servers.getData(0);
					if (list.size() == 0) {
						Lg.debug(errMsg + "");
						ToastUtils.show(context, context.getResources().getString(ResUtils.getStringId(context, "yst_noonlineusers")));
						context.startActivity(new Intent(context, ActivityAddWork.class));
						return;
					}

					// If nobody is online, ActivityAddWork opens with no toast.
					if (!GoodsUtils.existsOnlineUsers(list)) {
						context.startActivity(new Intent(context, ActivityAddWork.class));
						return;
					}
					if (dao_servers.mResultType == ServiceUsersDao.ResultType.CHAT) {
						ServiceUserBean info = list.get(0);
						Lg.debug("打开聊天界面..." + info);
						Intent intent = new Intent(context, ActivityChat.class);
						intent.putExtra("no", info.openfireId);
						intent.putExtra("name", info.name);
						intent.putExtra("img", info.userPhoto);
						intent.putExtra("tell", info.tell);
						intent.putExtra("online", "1");
						context.startActivity(intent);
						
						if(listener!=null){
							listener.afterShow();
						}
						hideLoading();
					} else if (dao_servers.mResultType == ServiceUsersDao.ResultType.TIPS) {
						// Uses the first two users. If one has an empty openfireId, it is replaced
						// by the other, so ids "a" and "" become "a" and "a"; if both are empty, a
						// toast is shown and nothing opens.
						ServiceUserBean info = list.get(0);
						// 只有一个客服时两处都用同一个
						ServiceUserBean info2 = list.size() >= 2 ? list.get(1) : info;
						if(!isEmpty(info.openfireId)||!isEmpty(info2.openfireId)){
							if(!isEmpty(info.openfireId)&&isEmpty(info2.openfireId)){
								info2 = info;
							}else if(isEmpty(info.openfireId)&&!isEmpty(info2.openfireId)){
								info = info2;
							}
						}else{
							ToastUtils.show(context, "接口返回的资料有问题，id为空");
							return;
						}

						Intent intent = null;
						boolean status = false;
						// The tips screen needs at least two users and justHasRunMin to return
						// true for the 24*60 = 1440-minute "tips_diff_hour" window; otherwise the
						// chat screen opens with the same extras.
						if (list.size() >= 2) {
							status = JustRunUtils.justHasRunMin(context, "tips_diff_hour", 24 * 60);
						}
						if (status) {
							Lg.debug("打开tips界面...");
							intent = new Intent(context, ActivityTipsUser.class);
						} else {
							Lg.debug("tips>>>24小时后再次返回，打开chat界面...");
							intent = new Intent(context, ActivityChat.class);
						}
						intent.putExtra("no", info.openfireId);
						intent.putExtra("name", info.name);
						intent.putExtra("img", info.userPhoto);
						intent.putExtra("tell", info.tell);

						intent.putExtra("no2", info2.openfireId);
						intent.putExtra("name2", info2.name);
						intent.putExtra("img2", info2.userPhoto);
						intent.putExtra("tell2", info2.tell);

						intent.putExtra("online", "1");
						context.startActivity(intent);
					} else {
						// Any other result type opens the full service-user list.
						context.startActivity(new Intent(context, ActivitySericeUsers.class));
					}
				}

			}
		});
		
		GoodsUtils.leaveGoods(context);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GoodsUtils.postConnInfo(context, null);
			}
		}, 1000);
		
		// The track info is posted 2000 ms later, only when justHasRunMin for "goods_track_post"
		// with 60 returns false.
		if(!JustRunUtils.justHasRunMin(context, "goods_track_post", 60)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LogPost.postTrackInfo(context);
				}
			}, 2000);
		}
		
	}
	
	/**
	 * Lets the caller react around the service-user load, for example to lock its UI.
	 */
	public interface ChatActivityListener{
		public void beforeShow();
		
		public void afterShow();
	}
}
