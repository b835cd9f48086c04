/*
 * Wraps each server endpoint the app calls in one method. It also keeps the logged-in user, the
 * last location and several response copies in local key-value storage through LocalDao. A typical
 * method builds RequestParams, often filling uid from getCacheUserInfo and coordinates from
 * getUserLocation, then hands a path and an anonymous MyResponse to the shared NetHttpClient with
 * get or post. That subclass's getContent turns the response object into the callback's value
 * type, and parse errors are logged and become null. Login, registration and own-profile calls
 * store the user JSON through saveLoginUserInfo, which also refreshes ChatUser.userInfo, so
 * methods that read the cached uid need a login first. getMessageNews and getNotifyNum share a
 * seconds timestamp in the user store, and loading message lists triggers a fresh count.
 */
package com.torvero.oneshow.dao;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heiyue.bean.PhoneContact;
import com.heiyue.net.NetHttpClient;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.loopj.android.http.RequestParams;
import com.torvero.chat.impl.dao.ChatUser;
import com.torvero.chat.impl.tools.JPushRegTools;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.AddVBean;
import com.torvero.oneshow.bean.BannerHome;
import com.torvero.oneshow.bean.ChatBean;
import com.torvero.oneshow.bean.City;
import com.torvero.oneshow.bean.CityBeanJson;
import com.torvero.oneshow.bean.Comment;
import com.torvero.oneshow.bean.FastShoppingInfo;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.FeedCover;
import com.torvero.oneshow.bean.Good;
import com.torvero.oneshow.bean.JsonSetting;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.MessageAboutYouBean;
import com.torvero.oneshow.bean.MessageCareBean;
import com.torvero.oneshow.bean.MessageNews;
import com.torvero.oneshow.bean.MessageNotiNum;
import com.torvero.oneshow.bean.Order;
import com.torvero.oneshow.bean.OrderDetail;
import com.torvero.oneshow.bean.Product;
import com.torvero.oneshow.bean.ProductDetail;
import com.torvero.oneshow.bean.RedPacket;
import com.torvero.oneshow.bean.ShangouOrder;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.ShopBank;
import com.torvero.oneshow.bean.ShopInfo;
import com.torvero.oneshow.bean.ShopMoney;
import com.torvero.oneshow.bean.ShopShow;
import com.torvero.oneshow.bean.ShopZone;
import com.torvero.oneshow.bean.Sticker;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.bean.TagDetail;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.bean.UserAt;
import com.torvero.oneshow.bean.UserCenter;
import com.torvero.oneshow.bean.UserFeedCover;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.bean.UserPlace;
import com.torvero.oneshow.bean.UserTagCover;
import com.torvero.oneshow.bean.VType;
import com.torvero.oneshow.bean.VideoRes;
import com.torvero.oneshow.config.CacheKeys;
import com.torvero.oneshow.config.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerDao {
	/**
	 * Key, inside the store named by SP_CACHE_USER, that holds the raw login-user JSON parsed by
	 * getCacheUserInfo; the same store also holds the "getMessageNews" time key used by
	 * getMessageNews and getNotifyNum.
	 */
	public static final String CACHE_USER = "user_info";
	public static final String SP_CACHE_USER = "sp_cache_userinfo";
	public static final String CACHE_LAST_NOTIFY_TIME = "last_notify_time";
	public static final String CACHE_USER_LOCAL_LAT = "user_local_lat";
	public static final String CACHE_USER_LOCAL_LON = "user_local_lon";
	/**
	 * Shared HTTP client: every request in this class goes through this one instance, so all of
	 * them use the base address given in the constructor.
	 */
	NetHttpClient client;
	private Context context;
	/**
	 * Key-value storage addressed by store name and key; the third argument of getString is the
	 * default for an absent key, and every read in this class passes null there.
	 */
	private LocalDao localDao;
	
	/**
	 * Used as both store name and key for the hot-city JSON that the no-argument getCitys saves
	 * before parsing.
	 */
	public static final String SP_CACHE_CITYS = "sp_hot_citys";
	public ServerDao(Context context){
		// The context is kept for every MyResponse created below and for the broadcast sent in
		// getNotifyNum; client and storage are built once here and reused by all calls.
		this.context = context;
		client = new NetHttpClient(context, "https://api.service.example/");
		localDao = new LocalDao(context);
	}
	
	/**
	 * Returns the stored time, or when none is stored the current time in whole seconds, taken as
	 * the first ten digits of the millisecond clock, so 1234567890123 ms becomes "1234567890". Any
	 * exception is logged and gives null instead of a time.
	 */
	public String getLastNotifyUpdateTime(){
		try {
			String time = localDao.getString(SP_CACHE_USER, CACHE_LAST_NOTIFY_TIME, null);
			if(time == null){
				time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			}
			return time;
		} catch (Exception e) {
			LogOut.d("getLastNotifyUpdateTime", e.toString());
		}
		return null;
	}
	
	/**获取缓存的登录信息*/
	public UserInfo getCacheUserInfo(){
		// Parses the cached JSON on every call and publishes the result to ChatUser.userInfo,
		// keeping the chat side in step with this value. With nothing cached, Gson receives a null
		// string and returns null, which also clears ChatUser.userInfo; malformed JSON throws
		// before that assignment, so it is logged, null is returned and ChatUser.userInfo keeps
		// its previous value.
		UserInfo loginUserInfo = null;
		String userInfoJson = localDao.getString(SP_CACHE_USER, CACHE_USER, null);
		try {
			loginUserInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
			ChatUser.userInfo = loginUserInfo;
		} catch (Exception e) {
			LogOut.d("getCacheUserInfo", e.toString());
		}
		return loginUserInfo;
	}
	
	/**
	 * Removes the stored JSON and clears the chat module's copy together, so neither survives a
	 * logout; any later method that reads getCacheUserInfo().uid needs a new login first.
	 */
	public void clearLoginUserInfo(){
		localDao.remove(SP_CACHE_USER, CACHE_USER);
		ChatUser.userInfo = null;
	}
	
	/**
	 * Stores the raw JSON first and then re-reads it through getCacheUserInfo, which is the step
	 * that pushes the new user into ChatUser.userInfo; the login and registration callbacks rely
	 * on this pairing.
	 */
	public void saveLoginUserInfo(String json){
		localDao.saveString(SP_CACHE_USER, CACHE_USER, json);
		getCacheUserInfo();
	}
	
	/**
	 * 获取用户位置*/
	public Localtion getUserLocation(){
		// Starts from an empty Localtion so the caller gets an object when no location was saved
		// or the saved JSON fails to parse; only a value stored under store "sp_loaction", key
		// "location" replaces it.
		Localtion localtion = new Localtion();
		try {
			String cacheJson = localDao.getString("sp_loaction", "location", null);
			if(cacheJson != null){
				localtion = new Gson().fromJson(cacheJson, Localtion.class);
			}
		} catch (Exception e) {
			LogOut.e("getUserLocation", e.toString());
		}
		return localtion;
	}
	/**
	 * 保存到用户位置*/
	public void saveUserLocation(Localtion location){
		try {
			// Serializes the whole Localtion with Gson under the same store and key that
			// getUserLocation reads, overwriting any earlier location; a failure is only logged.
			localDao.saveString("sp_loaction", "location", new Gson().toJson(location));
		} catch (Exception e) {
			LogOut.e("saveUserLocation", e.toString());
		}
	}
	/**
	 * 用户登录*/
	public void login(String phone,String password,RequestCallBack<UserInfo> callBack){
		// Posted with the extra MyResponse arguments true and false, which only login and
		// loginOther pass; every other endpoint uses the two-argument constructor.
		String url = "/index.php?app=mobile&mod=Passport&act=doLogin";
		RequestParams params = new RequestParams();
		params.put("mbnumber", phone);
		params.put("password", password);
		
		client.post(url, params, new MyResponse<UserInfo>(context,callBack, true,false) {

			@Override
			public UserInfo getContent(Object result) {
				// The order is parse, register the uid for push, then persist. If parsing or push
				// registration throws, the catch returns null before saveLoginUserInfo runs, so a
				// half-finished login is not written to the cache.
				UserInfo loginUserInfo = null;
				try {
					loginUserInfo = new Gson().fromJson(result.toString(), UserInfo.class);
					JPushRegTools.getInstance(context).regPush(loginUserInfo.uid, null);
					/**保存登录信息*/
					saveLoginUserInfo(result.toString());
				} catch (Exception e) {
					LogOut.e("login--", e.toString());
					loginUserInfo = null;
				}
				return loginUserInfo;
			}
		});
	}
	
	/**
	 * 第三方登录*/
	public void loginOther(String token,String type,RequestCallBack<UserInfo> callBack){
		// Third-party login sends the external token as api_key and the provider type as
		// api_key_id; a successful response goes through the same parse, push-register and save
		// sequence as login.
		String url = "/index.php?app=mobile&mod=Passport&act=otherloginer";
		RequestParams params = new RequestParams();
		params.put("api_key",token );
		params.put("api_key_id", type);

		client.post(url, params, new MyResponse<UserInfo>(context,callBack, true,false) {
			@Override
			public UserInfo getContent(Object result) {
				UserInfo loginUserInfo = null;
				try {
					loginUserInfo = new Gson().fromJson(result.toString(), UserInfo.class);
					JPushRegTools.getInstance(context).regPush(loginUserInfo.uid, null);
					saveLoginUserInfo(result.toString());
				} catch (Exception e) {
					LogOut.e("loginOther--", e.toString());
					loginUserInfo = null;
				}
				return loginUserInfo;
			}
		});
	}
	
	/**
	 * 发送短信验证码
	 * 获取验证码（1--注册，2--找回密码）*/
	public void sendSms(String phone,int type,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=User&act=sendMSGer";
		
		// Type 2 switches to the password-recovery endpoint; type 1 and any other value keep the
		// registration endpoint. Only the phone number is sent, and getContent returns null, so no
		// payload is taken from the response.
		if(type == 2){
			url = "/index.php?app=mobile&mod=Passport&act=doFindPasswordBySMSer";
		}
		
		RequestParams params = new RequestParams();
		params.put("mbnumber", phone);
		
		client.post(url, params, new MyResponse<String>(context,callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 根据手机注册*/
	public void regByPhone(String phone,String smsCode,String password,RequestCallBack<UserInfo> callBack){
		// Registration sends the code as exnum and the password as pass; a successful response is
		// handled like a login, so the new account becomes the cached user and is registered for
		// push.
		String url = "/index.php?app=mobile&mod=User&act=reger1";
		RequestParams params = new RequestParams();
		params.put("mbnumber", phone);
		params.put("pass", password);
		params.put("exnum", smsCode);

		client.post(url, params, new MyResponse<UserInfo>(context,callBack) {
			@Override
			public UserInfo getContent(Object result) {
				UserInfo loginUserInfo = null;
				try {
					loginUserInfo = new Gson().fromJson(result.toString(), UserInfo.class);
					JPushRegTools.getInstance(context).regPush(loginUserInfo.uid, null);
					saveLoginUserInfo(result.toString());
				} catch (Exception e) {
					LogOut.e("regByPhone--", e.toString());
					loginUserInfo = null;
				}
				return loginUserInfo;
			}
		});
	}
	
	/**
	 * 忘记密码, 下一步 */
	public void forgetPasswordNext(String phone,String smsCode,RequestCallBack<String> callbBack){
		// First recovery step: sends only phone and code; the new password follows in
		// setNewPassword with the same phone and code.
		String url = "/index.php?app=mobile&mod=Passport&act=findPassworder";
		RequestParams params = new RequestParams();
		params.put("mbnumber", phone);
		params.put("exnum", smsCode);
		client.post(url, params, new MyResponse<String>(context,callbBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}

	/**
	 * 设置新密码 */
	public void setNewPassword(String phone,String smsCode,String newPassword,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Passport&act=findPassworderd";
		RequestParams params = new RequestParams();
		params.put("mbnumber", phone);
		params.put("exnum", smsCode);
		// The same new password is sent twice, under newpass and npass.
		params.put("newpass", newPassword);
		params.put("npass", newPassword);

		client.post(url, params, new MyResponse<String>(context,callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 注册, 补充信息 */
	public void addUserInfoForReg(String uid,String userName,int gender,String icon,RequestCallBack<UserInfo> callBack){
		// Completes a registration for the given uid. The +"" conversions turn a null icon or name
		// into the text "null" and the int gender into decimal text, so gender 1 goes out as "1".
		// The response is stored as the login user, as in login.
		String url = "/index.php?app=mobile&mod=User&act=reger2";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("api_icon", icon+"");
		params.put("uname", userName+"");
		params.put("sex",gender+"" );

		client.post(url, params, new MyResponse<UserInfo>(context,callBack) {
			@Override
			public UserInfo getContent(Object result) {
				UserInfo loginUserInfo = null;
				try {
					loginUserInfo = new Gson().fromJson(result.toString(), UserInfo.class);
					JPushRegTools.getInstance(context).regPush(loginUserInfo.uid, null);
					saveLoginUserInfo(result.toString());
				} catch (Exception e) {
					LogOut.e("addUserInfoForReg--", e.toString());
					loginUserInfo = null;
				}
				return loginUserInfo;
			}
		});
	}
	
	/**
	 * 操作点赞（喜欢）
	 * */
	public void addDigg(String feed_id,String feed_userid,String feed_img,RequestCallBack<String> callBack){
		// Reads uid from the cached login user, as do most methods below; without a cached login,
		// getCacheUserInfo returns null and the .uid read throws here before any request is made.
		String url = "/index.php?app=mobile&mod=Func&act=addDigg";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("feed_id", feed_id);
		params.put("feed_userid", feed_userid);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 取消点赞（不喜欢）
	 * */
	public void delDigg(String feed_id,String feed_userid,RequestCallBack<String> callBack){
		// Mirror of addDigg: the same uid, feed_id and feed_userid fields go to the delete
		// endpoint.
		String url = "/index.php?app=mobile&mod=Func&act=delDigg";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("feed_id", feed_id);
		params.put("feed_userid", feed_userid);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 获取首页附近数据*/
	public void getNearFeedList(String uid,int page,String ulong,String ulat,String stype,RequestCallBack<List<Feed>> callBack){
		// Explicit coordinates are used only when both are non-empty; if either is missing, both
		// come from the cached location, so one given value is never mixed with one cached value.
		// getUserLocation is read twice in that branch, once per coordinate.
		String url = "/index.php?app=mobile&mod=Index&act=index1";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("stype", stype);
		if(TextUtils.isEmpty(ulong) || TextUtils.isEmpty(ulat)){
			params.put("ulong", getUserLocation().longitude);
			params.put("ulat", getUserLocation().latitude);
		}else{
			params.put("ulong", ulong);
			params.put("ulat", ulat);
		}
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Feed>>(context, callBack) {
			@Override
			public List<Feed> getContent(Object result) {
				// Items are built one by one with Feed.FromJson instead of Gson. A missing "data"
				// array gives null, while an empty array gives an empty list; any element that
				// fails to convert aborts the loop and, through the catch, also gives null.
				try {
					List<Feed> mList = null;
					JSONObject objResult = (JSONObject) result;
					JSONArray arr = objResult.optJSONArray("data");
					if(arr != null){
						mList = new ArrayList<Feed>();
						for(int i=0;i<arr.length();i++){
							mList.add(Feed.FromJson(arr.getJSONObject(i)));
						}
						// Only page 1 is cached, and as the raw JSON array rather than the parsed
						// list, under the home-near key in CacheKeys; later pages leave that copy
						// untouched.
						if(page == 1){//第一页缓存到sp
							localDao.saveString(CacheKeys.SP_KEY_HOME_DATA, CacheKeys.KEY_HOME_DATA_NEAR, arr.toString());
						}
						return mList;
					}
				} catch (Exception e) {
					LogOut.e("getNearFeedList", e.toString());
				}
				return null;
			}
		});
	}
	
	/**
	 * 获取首页关注数据*/
	public void getFollowFeedList(String uid,int page,RequestCallBack<List<Feed>> callBack){
		// Unlike getNearFeedList, coordinates always come from the cached location and no page is
		// cached; the "data" parsing is otherwise the same.
		String url = "/index.php?app=mobile&mod=Index&act=following1";
		RequestParams params = new RequestParams();
		Localtion location = getUserLocation();
		params.put("uid", uid);
		params.put("ulong", location.longitude);
		params.put("ulat", location.latitude);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Feed>>(context, callBack) {
			@Override
			public List<Feed> getContent(Object result) {
				try {
					List<Feed> mList = null;
					JSONObject objResult = (JSONObject) result;
					JSONArray arr = objResult.optJSONArray("data");
					if(arr != null){
						mList = new ArrayList<Feed>();
						for(int i=0;i<arr.length();i++){
							mList.add(Feed.FromJson(arr.getJSONObject(i)));
						}
						
						return mList;
					}
				} catch (Exception e) {
					LogOut.e("getFollowFeedList", e.toString());
				}
				return null;
			}
		});
	}
	
	/**
	 * 发帖
	 * @param place
	 * 当前位置*/
	public void postFeed(String content,String picinfo,PoiItem place,String shopid,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=doPoster";
		RequestParams params = new RequestParams();
		Localtion location = getUserLocation();
		// The cached city name and coordinates are sent first; type is "3" here and "2" in
		// postVideoFeed.
		params.put("uid", getCacheUserInfo().uid);
		params.put("content", content);
		params.put("city_name", location.cityName);
		params.put("picinfo", picinfo);
		params.put("type", "3");
		params.put("flong", location.longitude);
		params.put("flat",location.latitude);
		// A chosen PoiItem adds its title as fplace_name and replaces flong and flat with its own
		// point, because a later put for the same key overwrites the earlier value; the
		// coordinates are sent as text through +"".
		if(place != null){
			params.put("fplace_name", place.getTitle());//填入第三方位置数据
			params.put("flong", place.getLatLonPoint().getLongitude()+"");
			params.put("flat",place.getLatLonPoint().getLatitude()+"");
		}
		// shopid is added only when non-empty, so an empty id is left out instead of being sent.
		if(!TextUtils.isEmpty(shopid)){
			params.put("shopid", shopid);
		}
		
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object obj) {
				// Returns the response object's text form, whatever its shape; a null response
				// makes toString throw, which is logged and gives null.
				String result = null;
				try {
					result = obj.toString();
				} catch (Exception e) {
					LogOut.e("postFeed", e.toString());
				}
				return result;
			}
		});
	}
	
	/**
	 * 发视频帖
	 * @param video_url 视频链接*/
	public void postVideoFeed(String content,String picinfo,PoiItem place,String shopid,String video_url,RequestCallBack<String> callBack){
		// Same request as postFeed plus video_url, with type "2"; the location override by a
		// PoiItem and the optional shopid work the same way.
		String url = "/index.php?app=mobile&mod=Index&act=doPostVideo";
		RequestParams params = new RequestParams();
		Localtion location = getUserLocation();
		params.put("uid", getCacheUserInfo().uid);
		params.put("content", content);
		params.put("city_name", location.cityName);
		params.put("picinfo", picinfo);
		params.put("video_url", video_url);
		params.put("type", "2");
		params.put("flong", location.longitude);
		params.put("flat",location.latitude);
		if(place != null){
			params.put("fplace_name", place.getTitle());//填入第三方位置数据
			params.put("flong", place.getLatLonPoint().getLongitude()+"");
			params.put("flat",place.getLatLonPoint().getLatitude()+"");
		}
		if(!TextUtils.isEmpty(shopid)){
			params.put("shopid", shopid);
		}
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object obj) {
				String result = null;
				try {
					result = obj.toString();
				} catch (Exception e) {
					LogOut.e("postVideoFeed", e.toString());
				}
				return result;
			}
		});
	}
	
	/**请求分页参数*/
	public static void setPage(int page,RequestParams params){
		// Every paged call asks for 10 items per page and sends the page number as given, so page
		// 3 produces item_count "10" and page "3". getUserFollowOrFansList sets pagesize and page
		// itself instead of calling this.
		params.put("item_count", 10+"");
		params.put("page", page+"");
	}
	
	/**
	 * 关注*/
	public void doFollow(String fid,RequestCallBack<String> callBack){
		// Follows fid on behalf of the cached user over GET; unFollow sends the same pair to the
		// reverse endpoint.
		String url = "/index.php?app=mobile&mod=Func&act=doFollow";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("fid", fid);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 取消关注*/
	public void unFollow(String fid,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=unFollow";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("fid", fid);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}

	/**
	 * 根据手机号码获取好友的数据
	 * */
	public void getPhoneContactFriends(String phones,RequestCallBack<List<PhoneContact>> callBack){
		// mobiles is sent exactly as the caller joined it, as one string, along with the cached
		// uid.
		String url = "index.php?app=mobile&mod=Func&act=syncUserMobile";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("mobiles", phones);
				
		client.post(url, params, new MyResponse<List<PhoneContact>>(context,callBack) {

			@Override
			public List<PhoneContact> getContent(Object result) {
				try {
					// The response itself must be a top-level JSON array here; each element goes
					// through PhoneContact.fromJson. An object, a malformed string or a failing
					// element is logged and gives null for the whole list.
					JSONArray jsonArray = new JSONArray(result.toString());
					List<PhoneContact> resultList = new ArrayList<PhoneContact>();
					for(int i=0;i<jsonArray.length();i++){
						PhoneContact mPhoneContact = PhoneContact.fromJson(jsonArray.getJSONObject(i));
						resultList.add(mPhoneContact);
					}
					return resultList;
				} catch (Exception e) {
					LogOut.e("getPhoneContactFriends", e.toString());
				}
				return null;
			}
		});
	}

	/**
	 * 显示用户信息页
	 * 此方法只查用户数据不保存到本地数据库，如果此次mid对应的数据是本人，需要将修改数据库
	 * @param mid 用户id
	 * @param uname 用户名
	 * */
	public void getUserCenter(String mid,String uname,int page,RequestCallBack<UserCenter> callBack){
		String url = "/index.php?app=mobile&mod=User&act=getUserInfoer";
		RequestParams params = new RequestParams();
		// The cached uid is always sent as the viewer; mid and uname are each added only when
		// non-empty, so the profile can be looked up by either one.
		params.put("uid", getCacheUserInfo().uid);
		if(!TextUtils.isEmpty(mid)){
			params.put("mid", mid);
		}
		if(!TextUtils.isEmpty(uname)){
			params.put("uname", uname);
		}
		setPage(page, params);
		
		client.get(url, params, new MyResponse<UserCenter>(context, callBack) {

			@Override
			public UserCenter getContent(Object result) {
				UserCenter mUserCenter = null;
				try {
					// The response is read twice: Gson builds the UserCenter, and the JSONObject
					// view supplies the raw "userInfo" object. When that user is the logged-in
					// one, the raw JSON replaces the cached login data, which also refreshes
					// ChatUser.userInfo; other users are never stored.
					JSONObject jsObj = (JSONObject) result;
					mUserCenter = new Gson().fromJson(result.toString(), UserCenter.class);
					/**判断如果是本人，需要将用户数据修改到本地数据库*/
					if(mUserCenter.userInfo != null){
						if(getCacheUserInfo().uid.equals(mUserCenter.userInfo.uid)){
							saveLoginUserInfo(jsObj.optJSONObject("userInfo").toString());
						}
					}
				} catch (Exception e) {
					LogOut.e("getUserCenter", e.toString());
					mUserCenter = null;
				}
				return mUserCenter;
			}
		});
	}
	
	/**
	 * 查看用户收藏的标签*/
	public void getCollectFeedTags(int page,RequestCallBack<List<TagFeedCover>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=feedTagscollect";
		RequestParams params = new RequestParams();
		// Paged list of the tags the cached user collected.
		params.put("uid", getCacheUserInfo().uid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<TagFeedCover>>(context, callBack) {

			@Override
			public List<TagFeedCover> getContent(Object result) {
				List<TagFeedCover> list = null;
				try {
					// The anonymous TypeToken subclass keeps the List<TagFeedCover> element type
					// for Gson. If "data" is absent, optJSONArray returns null and toString
					// throws; the catch turns that into a null list, and the other "data"-array
					// parsers in this class behave the same way.
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<TagFeedCover>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getCollectFeedTags", e.toString());
				}
				return list;
			}
		});
		
	}
	
	/**
	 * 首页　商家展示*/
	public void getHomeShopShow(int page,String ulong,String ulat,String stype,RequestCallBack<List<ShopShow>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=indexshoplist";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// Same coordinate rule as getNearFeedList: the passed pair only when both are non-empty,
		// otherwise the cached location, read once into a local here.
		if(TextUtils.isEmpty(ulong) || TextUtils.isEmpty(ulat)){
			Localtion localtion = getUserLocation() ;
			params.put("ulat", localtion.latitude);
			params.put("ulong", localtion.longitude);
		}else{
			params.put("ulat", ulat);
			params.put("ulong", ulong);
		}
		params.put("stype", stype);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<ShopShow>>(context, callBack) {

			@Override
			public List<ShopShow> getContent(Object result) {
				List<ShopShow> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<ShopShow>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShopShow", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 收藏标签或拍摄地*/
	public void collectTag(String cid,String stid,String type,String stname,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=isnotorcollect";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("cid", cid);
		params.put("type", type);
		params.put("stname", stname);
		// stid is optional and left out when empty; cid, type and stname are put unconditionally.
		if(!TextUtils.isEmpty(stid)){
			params.put("stid", stid);
		}
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 你可能喜欢的标签*/
	public void getTagsYouLike(RequestCallBack<List<Tag>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=collolike";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		
		client.get(url, params, new MyResponse<List<Tag>>(context, callBack) {

			@Override
			public List<Tag> getContent(Object result) {
				List<Tag> list = null;
				try {
					// The whole response, not a "data" field, is parsed as the tag list, so a
					// non-array response gives null.
					list = new Gson().fromJson(result.toString(), new TypeToken<List<Tag>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getTagsYouLike", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 *推荐关注的人
	 * */
	public void getSuggestUser(RequestCallBack<UserInfo> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=recommendf";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		
		client.get(url, params, new MyResponse<UserInfo>(context, callBack) {
			@Override
			public UserInfo getContent(Object result) {
				UserInfo userInfo = null;
				try {
					// The whole response is parsed as a single UserInfo, so this delivers one
					// suggested user, not a list.
					userInfo = new Gson().fromJson(result.toString(), UserInfo.class);
				} catch (Exception e) {
					LogOut.e("getSuggestUser", e.toString());
				}
				return userInfo;
			}
		});
	}
	
	/**
	 * Used as both store name and key for the banner JSON, so getCacheString(SP_HOME_BANNER,
	 * SP_HOME_BANNER) returns the last fetched banners.
	 */
	public static String SP_HOME_BANNER = "sp_home_banner";
	/**
	 * 获取banner列表*/
	public void getBanners(RequestCallBack<List<BannerHome>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=publicFocus";
		RequestParams params = new RequestParams();
		
		client.get(url, params, new MyResponse<List<BannerHome>>(context, callBack) {
			@Override
			public List<BannerHome> getContent(Object result) {
				List<BannerHome> list = null;
				try {
					// The raw text is saved before Gson runs, so a response that fails to parse
					// still replaces the cached copy.
					String jsonStr = result.toString();
					localDao.saveString(SP_HOME_BANNER, SP_HOME_BANNER, jsonStr);
					list = new Gson().fromJson(jsonStr, new TypeToken<List<BannerHome>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getBanners", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * Generic read of a stored string, null when the key is absent; the copies written by
	 * getBanners, the no-argument getCitys and getStickers can be read back through it.
	 */
	public String getCacheString(String spName,String key){
		return localDao.getString(spName, key, null);
	}
	
	/**
	 * 获取话题详情*/
	public void getTagDetail(String topicid,String tname,int page,int type,String touid,RequestCallBack<TagDetail> callBack){
		String url = "/index.php?app=mobile&mod=User&act=Feedtopic";
		RequestParams params = new RequestParams();
		Localtion location = getUserLocation();
		// Sends the cached uid and location plus touid; topicid and tname are each added only when
		// non-empty, so either can name the topic. type goes out as text, so 2 becomes "2".
		params.put("uid", getCacheUserInfo().uid);
		params.put("ulat", location.latitude);
		params.put("ulong", location.longitude);
		params.put("touid", touid);
		if(!TextUtils.isEmpty(topicid)){
			params.put("topicid", topicid);
		}	
		if(!TextUtils.isEmpty(tname)){
			params.put("tname", tname);
		}
		params.put("type", type+"");
		setPage(page, params);
		
		client.get(url, params, new MyResponse<TagDetail>(context, callBack) {
			@Override
			public TagDetail getContent(Object result) {
				TagDetail mTagDetail = null;
				try {
					// The whole response is parsed as one TagDetail; the feeds and paging it holds
					// come from the same response.
					mTagDetail = new Gson().fromJson(result.toString(), TagDetail.class);
				} catch (Exception e) {
					LogOut.e("getTagDetail", e.toString());
				}
				return mTagDetail;
			}
		});
	}
	
	/**
	 * 获取点赞用户列表*/
	public void getDiggUsers(String feed_id,int page,RequestCallBack<List<UserInfo>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=GetDiggUsers";
		RequestParams params = new RequestParams();
		// Paged likers of a feed; no viewer uid is sent.
		params.put("feed_id", feed_id);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {

			@Override
			public List<UserInfo> getContent(Object result) {
				List<UserInfo> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					// The list comes from the "diggusers" array, not "data"; a response without it
					// gives null.
					list = new Gson().fromJson(jsonObj.optJSONArray("diggusers").toString(), 
							new TypeToken<List<UserInfo>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getDiggUsers", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 标签列表
	 * @param type 标签类别（0-默认标签，1-各种搜索）
	 * @param search 搜索文本（为空默认第一次拉取）
	 * */
	public void getTagList(int type,int page,String search,RequestCallBack<List<Tag>> callBack){
		String url = "/index.php?app=mobile&mod=Apixx&act=feedtopicList";
		RequestParams params = new RequestParams();
		// Per the doc comment, type 0 lists default tags and 1 searches; search is put even when
		// empty, which the doc describes as the first pull.
		params.put("type", type+"");
		params.put("search", search);
		setPage(page, params);
		
		client.get(url, params,new MyResponse<List<Tag>>(context, callBack) {
			@Override
			public List<Tag> getContent(Object result) {
				List<Tag> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<Tag>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getTagList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取朋友列表
	 * */
	public void getFriends(String uid,RequestCallBack<List<UserInfo>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=friends";
		RequestParams params = new RequestParams();
		// Uses the uid argument instead of the cached user, so the friend list of any given user
		// can be requested.
		params.put("uid", uid);
		
		client.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {

			@Override
			public List<UserInfo> getContent(Object result) {
				List<UserInfo> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<UserInfo>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getFriends", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 添加好友, 搜索用户*/
	public void searchUsers(String uid,String key,RequestCallBack<List<UserInfo>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=doSearch";
		RequestParams params = new RequestParams();
		// The uid argument goes out under the key mid, not uid.
		params.put("mid", uid);
		params.put("key", key);
		
		client.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {
			@Override
			public List<UserInfo> getContent(Object result) {
				List<UserInfo> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<UserInfo>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("searchUsers", e.toString());
				}
				return list;
			}
			
		});
	}
	
	/**
	 * 获取作品基础信息*/
	public void getFeedInfo(String feed_id,RequestCallBack<Feed> callBack){
		String url = "/index.php?app=mobile&mod=User&act=FeedDetailer";
		RequestParams params = new RequestParams();
		// Sends the viewer's uid and cached coordinates along with the feed id.
		params.put("uid", getCacheUserInfo().uid);
		Localtion location = getUserLocation();
		params.put("ulong", location.longitude);
		params.put("ulat", location.latitude);
		params.put("feed_id", feed_id);
		
		client.get(url, params, new MyResponse<Feed>(context, callBack) {

			@Override
			public Feed getContent(Object result) {
				Feed mFeed = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					// The feed is taken from the "data" object and parsed with Gson, whereas the
					// feed lists use Feed.FromJson; a missing object gives null.
					mFeed = new Gson().fromJson(jsonObj.optJSONObject("data").toString(),Feed.class);
				} catch (Exception e) {
					LogOut.e("getFeedInfo", e.toString());
				}
				return mFeed;
			}
		});
	}
	
	/**
	 * 获取评论列表*/
	public void getCommentList(String feed_id,int page,RequestCallBack<List<Comment>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=shoupllist";
		RequestParams params = new RequestParams();
		// The request carries the viewer's uid and cached coordinates with the feed id and paging.
		params.put("uid", getCacheUserInfo().uid);
		Localtion location = getUserLocation();
		params.put("ulong", location.longitude);
		params.put("ulat", location.latitude);
		params.put("feed_id", feed_id);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Comment>>(context, callBack) {
			@Override
			public List<Comment> getContent(Object result) {
				List<Comment> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					// Comments are read from the "comments" array, not "data".
					list = new Gson().fromJson(jsonObj.optJSONArray("comments").toString(), 
							new TypeToken<List<Comment>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getCommentList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 添加评论*/
	public void addComment(String feed_id,String content, RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=addcomment";
		RequestParams params = new RequestParams();
		// The comment text is sent over GET, so it travels in the query string.
		params.put("uid", getCacheUserInfo().uid);
		params.put("feed_id", feed_id);
		params.put("content", content);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 删除作品*/
	public void deleteFeed(String feed_id,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=User&act=del_feed";
		RequestParams params = new RequestParams();
		// Deletes by feed id under the cached uid; getContent returns null, so no payload is read.
		params.put("uid", getCacheUserInfo().uid);
		params.put("feed_id", feed_id);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 删除评论
	 * @param cmid 评论ID
	 * @param feed_id 作品ID*/
	public void deleteComment(String cmid,String feed_id,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=del_comment";
		RequestParams params = new RequestParams();
		// Both the comment id and the id of its feed are sent, together with the cached uid.
		params.put("uid", getCacheUserInfo().uid);
		params.put("feed_id", feed_id);
		params.put("cmid", cmid);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	
	/**
	 * 所有作品封面列表
	 * @param sex 性别
	 * @param age_min age_max 年龄范围
	 * @param type 标签类别
	 * @param sale 排序 (1-热度，2-时间，3附近)
	 * */
	public void findUserFeedCovers(int page, String sex,String age_min,String age_max,
			String type,String sale,String xlong,String xlat,String key,RequestCallBack<List<UserFeedCover>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=conditiontake";
		RequestParams params = new RequestParams();
		// The viewer's cached coordinates go out as ulong and ulat, while xlong and xlat carry
		// whatever point the caller filters by; every filter is sent as given. Per the doc
		// comment, sale picks the ordering: 1 by heat, 2 by time, 3 nearby.
		params.put("uid", getCacheUserInfo().uid);
		Localtion location = getUserLocation();
		params.put("ulong", location.longitude);
		params.put("ulat", location.latitude);
		params.put("sex", sex);
		params.put("age_min", age_min);
		params.put("age_max", age_max);
		params.put("type", type);
		params.put("sale", sale);
		params.put("xlong", xlong);
		params.put("xlat", xlat);
		params.put("key", key);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<UserFeedCover>>(context, callBack) {

			@Override
			public List<UserFeedCover> getContent(Object result) {
				List<UserFeedCover> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<UserFeedCover>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("findUserFeedCovers", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 查找附近或热门标签
	 * @param xlong xlat 经纬度（筛选附近话题需要传）
	 * @param type 1,热门，2,附近
	 * @param key 搜索的关键字
	 * */
	public void findTagFeedCovers(int page,String type,String xlong,String xlat,String categoryId,
			String key,RequestCallBack<List<TagFeedCover>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=gettopics";
		RequestParams params = new RequestParams();
		// Same split between cached ulong/ulat and caller-chosen xlong/xlat as findUserFeedCovers;
		// the doc says type 1 is hot and 2 nearby, and that the x pair is needed only for nearby.
		params.put("uid", getCacheUserInfo().uid);
		Localtion location = getUserLocation();
		params.put("ulong", location.longitude);
		params.put("ulat", location.latitude);
		params.put("xlong", xlong);
		params.put("xlat", xlat);
		params.put("type", type);
		params.put("key", key);
		params.put("categoryId", categoryId);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<TagFeedCover>>(context, callBack) {

			@Override
			public List<TagFeedCover> getContent(Object result) {
				List<TagFeedCover> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<TagFeedCover>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("findTagFeedCovers", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取标签分类列表
	 * @param type 标签的种类，1,话题列表，2.搜索列表*/
	public void getTagCategoryList(int type,RequestCallBack<List<TagCategory>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=getcategoryId";
		RequestParams params = new RequestParams();
		// Unpaged; the whole response is parsed as the category list.
		params.put("type", type+"");
		
		client.get(url, params, new MyResponse<List<TagCategory>>(context, callBack) {

			@Override
			public List<TagCategory> getContent(Object obj) {
				List<TagCategory> list = null;
				try {
					list = new Gson().fromJson(obj.toString(), new TypeToken<List<TagCategory>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getTagCategoryList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 首页消息点击图标（最新消息）*/
	public void getMessageNews(int page,RequestCallBack<List<MessageNews>> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=getFollowList";
		RequestParams params = new RequestParams();
		// Always requests type "1" on the follow-list endpoint for the cached user.
		params.put("type", "1");
		params.put("uid", getCacheUserInfo().uid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<MessageNews>>(context, callBack) {

			@Override
			public List<MessageNews> getContent(Object result) {
				List<MessageNews> list = null;
				try {
					String jsonStr = ((JSONObject)result).optJSONArray("data").toString();
					// Removes every occurrence of the text ,"more":"" from the serialized array
					// before Gson sees it, so an element {"id":"1","more":""} becomes {"id":"1"}.
					// replaceAll reads the pattern as a regex, but none of its characters are
					// special, so it matches literally; a more field with any other value stays in
					// place.
					StringBuffer sb = new StringBuffer();
					 sb.append(",").append("\"").append("more")
					 .append("\"").append(":").append("\"").append("\"");
					jsonStr = jsonStr.replaceAll(sb.toString(), "");
					// The save below runs before Gson parsing, so the seconds time is updated even
					// when parsing then fails; getNotifyNum sends this stored value as its time
					// parameter.
					LogOut.d("getMessageNews", "jsonStr:"+jsonStr);
					/**保存获取列表的时间*/
					localDao.saveString(SP_CACHE_USER, "getMessageNews", String.valueOf(System.currentTimeMillis()).substring(0, 10));
					list = new Gson().fromJson(jsonStr, new TypeToken<List<MessageNews>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getMessageNews", e.toString());
				}
				return list;
			}
		});
	}

	/**
	 * 获取消息列表--中--关注
	 * @param uid 用户id**/
	public void getMessageCareList(String uid,int page,RequestCallBack<List<MessageCareBean>> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=digsser";
		RequestParams params = new RequestParams();
		// The request takes uid from the cached login user.
		params.put("uid", getCacheUserInfo().uid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<MessageCareBean>>(context, callBack) {

			@Override
			public List<MessageCareBean> getContent(Object result) {
				List<MessageCareBean> list = null;
				// getNotifyNum(null) starts before the list is parsed, so a count refresh goes out
				// even when this list fails to parse; with a null callback only its side effects,
				// the global count and the broadcast, matter.
				try {
					/**关注有新消息，需要更新消息数量*/
					getNotifyNum(null);
					String jsonStr = ((JSONObject)result).optJSONArray("data").toString();
					list = new Gson().fromJson(jsonStr, new TypeToken<List<MessageCareBean>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getMessageCareList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取消息列表--中--关于你的
	 * @param uid 用户id**/
	public void getMessageAboutYou(String uid,int page,RequestCallBack<List<MessageAboutYouBean>> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=WeDonti";
		RequestParams params = new RequestParams();
		// The request takes uid from the cached login user.
		params.put("uid", getCacheUserInfo().uid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<MessageAboutYouBean>>(context, callBack) {

			@Override
			public List<MessageAboutYouBean> getContent(Object result) {
				List<MessageAboutYouBean> list = null;
				// As in getMessageCareList, the count refresh is started before parsing, so it
				// happens whatever the parse result.
				try {
					/**有新消息，需要更新消息数量*/
					getNotifyNum(null);
					String jsonStr = ((JSONObject)result).optJSONArray("data").toString();
					list = new Gson().fromJson(jsonStr, new TypeToken<List<MessageAboutYouBean>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getMessageAboutYou", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * At好友*/
	public void getUserAtList(String uname,int page,RequestCallBack<List<UserAt>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=referuser";
		RequestParams params = new RequestParams();
		// Looks users up by name for mentions; no viewer uid is sent.
		params.put("uname", uname);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<UserAt>>(context, callBack) {

			@Override
			public List<UserAt> getContent(Object result) {
				List<UserAt> list = null;
				try {
					String jsonStr = ((JSONObject)result).optJSONArray("data").toString();
					list = new Gson().fromJson(jsonStr, new TypeToken<List<UserAt>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getUserAtList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 粉丝／关注用户列表
	 * @param type 1,Fans，2，following*/
	public void getUserFollowOrFansList(String uid,int page,int type,RequestCallBack<List<UserInfo>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=following";
		RequestParams params = new RequestParams();
		// Type 1 switches to the followers endpoint and adds gid "-3"; every other value, 2
		// included, keeps the following endpoint.
		if(type == 1){//粉丝
			url = "/index.php?app=mobile&mod=Index&act=followers";
			params.put("gid", "-3");
		}
		params.put("uid", uid);
		// Paging is sent as pagesize and page instead of through setPage, with the same size 10.
		params.put("pagesize", "10");
		params.put("page", page+"");
		
		client.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {
			@Override
			public List<UserInfo> getContent(Object result) {
				List<UserInfo> list = null;
				try {
					String jsonStr = ((JSONObject)result).optJSONArray("data").toString();
					list = new Gson().fromJson(jsonStr, new TypeToken<List<UserInfo>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getUserFollowOrFansList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取用户话题列表数据*/
	public void getUserTags(String uid,int page,RequestCallBack<List<UserTagCover>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=userLabel";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// Always sends type "1"; the whole response is parsed as the list.
		params.put("type", "1");
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<UserTagCover>>(context, callBack) {
			@Override
			public List<UserTagCover> getContent(Object result) {
				List<UserTagCover> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<UserTagCover>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getUserTags", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取城市列表
	 * @param pid 上级id，0为所有省*/
	public void getCitys(int pid,RequestCallBack<List<City>> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=getArea";
		RequestParams params = new RequestParams();
		// pid is sent only when positive, so 0 or a negative value sends none, which the doc says
		// lists all provinces; pid 12 goes out as "12".
		if(pid > 0){
			params.put("pid", pid+"");
		}
		client.get(url, params, new MyResponse<List<City>>(context, callBack) {
			@Override
			public List<City> getContent(Object result) {
				List<City> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<City>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getCitys", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 编辑资料*/
	public void modifyUserInfo(String uname,String avatar_small,String sex,String birthday,
			String province,String city,String area,String city_ids,
			String city_names,String intro,String hiden,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=doSaveProfile";
		RequestParams params = new RequestParams();
		// Sends the profile fields over GET under the cached uid. It does not touch the cached
		// login JSON; getUserCenter refreshes that when it fetches the logged-in user's own
		// profile.
		params.put("uid",getCacheUserInfo().uid );
		params.put("uname", uname);
		params.put("avatar_small", avatar_small);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		params.put("city_ids", city_ids);
		params.put("city_names",city_names );
		params.put("intro", intro);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 修改密码*/
	public void modifyPassword(String passwordOld,String passwordNew,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Passport&act=resetpass";
		RequestParams params = new RequestParams();
		// Posted with the new password under password and the old one under oldpass.
		params.put("uid", getCacheUserInfo().uid);
		params.put("password", passwordNew);
		params.put("oldpass", passwordOld);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 用户设置获取设置信息*/
	public void getUserSettingInfo(RequestCallBack<JsonSetting> callBack){
		String url = "/index.php?app=mobile&mod=User&act=usershezhu";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		
		client.get(url, params, new MyResponse<JsonSetting>(context, callBack) {

			@Override
			public JsonSetting getContent(Object result) {
				JsonSetting mJsonSetting = null;
				try {
					// The whole response is parsed into one JsonSetting.
					mJsonSetting = new Gson().fromJson(result.toString(), JsonSetting.class);
				} catch (Exception e) {
					LogOut.e("getUserSettingInfo", e.toString());
				}
				return mJsonSetting;
			}
		});
	}
	
	
	/**
	 * 获取最近去过的地点数据
	 * @param uid 用户id
	 * */
	public void getUserPlaces(String uid,RequestCallBack<List<UserPlace>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=userLabelplace";
		RequestParams params = new RequestParams();
		// Uses the uid argument, not the cached user; the whole response is parsed as the place
		// list.
		params.put("uid", uid);
		
		client.get(url, params, new MyResponse<List<UserPlace>>(context, callBack) {
			@Override
			public List<UserPlace> getContent(Object result) {
				List<UserPlace> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<UserPlace>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getUserPlaces", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 商家详情
	 * @param shopName 商家名称*/
	public void getShopInfo(String shopName,RequestCallBack<ShopInfo> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=shopzlxiu";
		RequestParams params = new RequestParams();
		// Looks the shop up by its name, not an id, for the cached user.
		params.put("uid", getCacheUserInfo().uid);
		params.put("shopname", shopName);

		client.get(url, params, new MyResponse<ShopInfo>(context, callBack) {
			@Override
			public ShopInfo getContent(Object result) {
				ShopInfo mShopInfo = null;
				try {
					mShopInfo = new Gson().fromJson(result.toString(), ShopInfo.class);
				} catch (Exception e) {
					LogOut.e("getShopInfo", e.toString());
				}
				return mShopInfo;
			}
		});
	}
	
	/**
	 * 商家信息注册*/
	public void regShop(ShopInfo shopInfo,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=claimstore";
		RequestParams params = new RequestParams();
		// Copies the ShopInfo fields one by one into form fields. stype is sent only when set, and
		// then as its categoryId, while mStnames goes out under the key stnames.
		params.put("uid", getCacheUserInfo().uid);
		params.put("stname", shopInfo.stname);
		if(shopInfo.stype != null){
			params.put("stype", shopInfo.stype.categoryId);
		}
		params.put("stpic", shopInfo.stpic);
		params.put("stcase", shopInfo.stcase);
		params.put("staddr", shopInfo.staddr);
		params.put("stphone", shopInfo.stphone);
		params.put("stam", shopInfo.stam);
		params.put("stpm", shopInfo.stpm);
		params.put("stnames", shopInfo.mStnames);
		params.put("stlong", shopInfo.stlong);
		params.put("stlat", shopInfo.stlat);
		params.put("lkname", shopInfo.lkname);
		params.put("pome", shopInfo.pome);
		params.put("lkpic", shopInfo.lkpic);
		params.put("sfzqpic", shopInfo.sfzqpic);
		params.put("sfzhpic", shopInfo.sfzhpic);
		params.put("lkstat", shopInfo.lkstat);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 发布V认证申请*/
	public void addVRequest(AddVBean addVBean,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=User&act=renzhenVip";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// did is sent only when an actor is chosen; type goes out as text through +"".
		if(addVBean.actor != null){
			params.put("did", addVBean.actor.did);
		}
		params.put("vrzp", addVBean.vrzp);
		params.put("vphone", addVBean.vphone);
		params.put("vliyou", addVBean.vliyou);
		params.put("vqq", addVBean.vqq);
		params.put("type", addVBean.type+"");
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 获取V认证类型列表
	 * @param type 1,星，2达人*/
	public void getVTypeList(int type,RequestCallBack<List<VType>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=Talentartist";
		RequestParams params = new RequestParams();
		// Per the doc comment, type 1 is star and 2 expert; the whole response is the list.
		params.put("type",type+"");
		
		client.get(url, params, new MyResponse<List<VType>>(context, callBack) {
			@Override
			public List<VType> getContent(Object result) {
				List<VType> mList = null;
				try {
					mList = new Gson().fromJson(result.toString(), new TypeToken<List<VType>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getVTypeList", e.toString());
				}
				return mList;
			}
		});
	}
	
	/**
	 * 获取V认证申请信息*/
	public void getVRequestInfo(RequestCallBack<AddVBean> callBack){
		String url = "/index.php?app=mobile&mod=User&act=applyVip";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		
		client.get(url, params, new MyResponse<AddVBean>(context, callBack) {
			@Override
			public AddVBean getContent(Object result) {
				AddVBean mAddVBean = null;
				try {
					mAddVBean = new Gson().fromJson(result.toString(), AddVBean.class);
				} catch (Exception e) {
					LogOut.e("getVRequestInfo", e.toString());
				}
				return mAddVBean;
			}
		});
	}
	
	/**
	 * 商家列表*/
	public void getShopList(String searchKey,int page,RequestCallBack<List<Shop>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=branch";
		RequestParams params = new RequestParams();
		// Same endpoint as getShopLinkList: this one sends a search key with paging, that one
		// sends a shop id without paging.
		params.put("search",searchKey);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Shop>>(context, callBack) {
		
			@Override
			public List<Shop> getContent(Object result) {
				List<Shop> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<Shop>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShopList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 商户列表（客服谈列表）*/
	public void getShopLinkList(String shopId,RequestCallBack<List<Shop>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=branch";
		RequestParams params = new RequestParams();
		params.put("shopid", shopId);
		
		client.get(url, params, new MyResponse<List<Shop>>(context, callBack) {

			@Override
			public List<Shop> getContent(Object result) {
				List<Shop> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<Shop>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShopLinkList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 发布优惠*/
	public void sendProduct(Product product,RequestCallBack<String> requestCallBack){
		String url = "/index.php?app=mobile&mod=Shop&act=addcoupons";
		RequestParams params = new RequestParams();
		// Posts the Product fields under the cached uid; dsleix and sjno are turned into text
		// through +"".
		params.put("uid", getCacheUserInfo().uid);
		params.put("dsid", product.dsid);
		params.put("dsname", product.dsname);
		params.put("dspic", product.dspic);
		params.put("dspicadd", product.dspicadd);
		params.put("content", product.content);
		params.put("dsleix", product.dsleix+"");
		params.put("dsyuan", product.dsyuan);
		params.put("dsmos", product.dsmos);
		params.put("shopid", product.shopid);
		params.put("sjno", product.sjno+"");
		params.put("state", product.state);
		
		client.post(url, params, new MyResponse<String>(context, requestCallBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	/**
	 * 优惠详情
	 * @param productId 优惠id*/
	public void getProductInfo(String productId,RequestCallBack<Product> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=addcouponssee";
		RequestParams params = new RequestParams();
		// The product id goes out as dsid; the whole response is parsed as one Product.
		params.put("dsid", productId);
		client.post(url, params, new MyResponse<Product>(context, callBack) {
			@Override
			public Product getContent(Object result) {
				Product product = null;
				try {
					product = new Gson().fromJson(result.toString(), Product.class);
				} catch (Exception e) {
					LogOut.e("getProductInfo", e.toString());
				}
				return product;
			}
		});
	}
	
	/**
	 * 获取商家优惠列表*/
	public void getShopProductList(String shopId,int page,RequestCallBack<List<Product>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=managed";
		RequestParams params = new RequestParams();
		// The shop id goes out as stid with paging; the list is read from "data".
		params.put("stid", shopId);
		setPage(page, params);
		
		client.post(url, params, new MyResponse<List<Product>>(context, callBack) {
			@Override
			public List<Product> getContent(Object result) {
				List<Product> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<Product>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShopProductList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 删除商家优惠*/
	public void deleteProduct(String shopId,String productId,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=shopdiscountdelect";
		RequestParams params = new RequestParams();
		// Sends shop id, product id and the cached uid.
		params.put("stid", shopId);
		params.put("dsid", productId);
		params.put("uid", getCacheUserInfo().uid);
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				String list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<Product>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("deleteProduct", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 优惠详情
	 * @param dsid 产品id
	 * */
	public void getProductDetail(String dsid,RequestCallBack<ProductDetail> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=chakancoupons";
		RequestParams params = new RequestParams();
		// Carries the cached coordinates, reading getUserLocation twice, once per coordinate.
		params.put("dsid", dsid);
		params.put("uid", getCacheUserInfo().uid);
		params.put("ulong", getUserLocation().longitude);
		params.put("ulat", getUserLocation().latitude);
		
		client.post(url, params, new MyResponse<ProductDetail>(context, callBack) {
			@Override
			public ProductDetail getContent(Object result) {
				ProductDetail mProductDetail = null;
				try {
					mProductDetail = new Gson().fromJson(result.toString(), ProductDetail.class);
				} catch (Exception e) {
					LogOut.e("getProductDetail", e.toString());
				}
				return mProductDetail;
			}
		});
	}
	
	
	/**
	 * 添加管理员
	 * @param uname2 管理员名称
	 * @param uname3 管理员密码
	 * @param stid 商家id
	 * */
	public void addShopAdmin(String uname2,String uname3,String stid,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=addshopadmin";
		RequestParams params = new RequestParams();
		// Per the doc comment, uname2 is the admin name and uname3 the password; both are posted
		// with the shop id and the cached uid.
		params.put("uname2", uname2);
		params.put("uname3", uname3);
		params.put("stid", stid);
		params.put("uid", getCacheUserInfo().uid);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	
	/**
	 * 管理员信息*/
	public void getShopAdminInfo(String stid,RequestCallBack<JSONObject> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=listshopadmin";
		RequestParams params = new RequestParams();
		params.put("stid", stid);
		
		client.post(url, params, new MyResponse<JSONObject>(context, callBack) {
			@Override
			public JSONObject getContent(Object result) {
				JSONObject  mShopAdmin = null;
				try {
					// Hands the response over unparsed; a result that is not a JSONObject fails
					// the cast, is logged and gives null.
					mShopAdmin = (JSONObject) result;
				} catch (Exception e) {
					LogOut.e("getShopAdminInfo", e.toString());
				}
				return mShopAdmin;
			}
		});
	}
	
	/**
	 * 账户余额*/
	public void getShopAcountMoney(String shopId,RequestCallBack<ShopMoney> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=zhanghu";
		RequestParams params = new RequestParams();
		// Sends the shop id and cached uid; the whole response is parsed as one ShopMoney.
		params.put("stid", shopId);
		params.put("uid", getCacheUserInfo().uid);
		
		client.post(url, params, new MyResponse<ShopMoney>(context, callBack) {

			@Override
			public ShopMoney getContent(Object result) {
				ShopMoney mShopMoney = null;
				try {
					mShopMoney = new Gson().fromJson(result.toString(), ShopMoney.class);
				} catch (Exception e) {
					LogOut.e("getShopAcountMoney", e.toString());
				}
				return mShopMoney;
			}
		});
	}
	
	/**
	 * 申请提现
	 * @param type 1，支付宝，2银行卡
	 * @param zhanghao 账号
	 * @param zhname 账户名
	 * @param tixian 金额
	 * */
	public void requestCheckOut(String shopId,int type,String zhanghao,String zhname,
			String tixian,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=tixian";
		RequestParams params = new RequestParams();
		// Per the doc comment, type 1 is Alipay and 2 bank card; the amount tixian is sent as the
		// caller's text, with no local check.
		params.put("stid", shopId);
		params.put("uid", getCacheUserInfo().uid);
		params.put("zhanghao", zhanghao);
		params.put("zhname", zhname);
		params.put("tixian", tixian);
		params.put("type", type+"");
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 支付宝／银行信息
	 * @param shopId 商家id*/
	public void getShopBankInfo(String shopId,RequestCallBack<ShopBank> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=tixiancach";
		RequestParams params = new RequestParams();
		// Only the shop id is sent; the whole response becomes one ShopBank.
		params.put("stid", shopId);
		
		client.post(url, params, new MyResponse<ShopBank>(context, callBack) {
			@Override
			public ShopBank getContent(Object result) {
				ShopBank mShopBandk = null;
				try {
					mShopBandk = new Gson().fromJson(result.toString(), ShopBank.class);
				} catch (Exception e) {
					LogOut.e("getShopBankInfo", e.toString());
				}
				return mShopBandk;
			}
		});
	}
	
	/**
	 * 商家统计
	 * @param type 1,按年。2月，3,日*/
	public void getShopTotal(String stid,String sttime,String zhtime,String type,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=Statistics";
		RequestParams params = new RequestParams();
		params.put("stid", stid);
		params.put("sttime", sttime);
		params.put("zhtime", zhtime);
		// The caller's type goes out under the key stype.
		params.put("stype", type);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				String json = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					// Returns only the "scope" field as text; optString yields an empty string
					// when it is missing, so getContent returns "" rather than null in that case.
					json = jsonObj.optString("scope");
				} catch (Exception e) {
					LogOut.e("getShopTotal", e.toString());
				}
				return json;
			}
		});
	}
	
	/**
	 * 产品点赞*/
	public void diggProduct(String productId,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=adddiggpl";
		RequestParams params = new RequestParams();
		// Posts uid and dsid to adddiggpl; commentProduct uses the same endpoint and adds the text
		// as pl.
		params.put("uid", getCacheUserInfo().uid);
		params.put("dsid", productId);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 评论
	 * @param productId 产品id*/
	public void commentProduct(String productId,String content,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=adddiggpl";
		RequestParams params = new RequestParams();
		// Same endpoint as diggProduct, with the comment text added under pl.
		params.put("uid", getCacheUserInfo().uid);
		params.put("dsid", productId);
		params.put("pl", content);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 取消点赞
	 * @param productId 产品id
	 * @param plid 点赞id*/
	public void unDiggtProduct(String productId,String plid,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=callofdiggpl";
		RequestParams params = new RequestParams();
		// Sends the like id plid with the product id and cached uid.
		params.put("uid", getCacheUserInfo().uid);
		params.put("dsid", productId);
		params.put("plid", plid);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 获取点赞用户列表*/
	public void getProductDiggUsers(String productId,int page,RequestCallBack<List<UserInfo>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=shopDigg";
		RequestParams params = new RequestParams();
		// Same "diggusers" parsing as getDiggUsers, keyed by product id.
		params.put("dsid", productId);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {
			@Override
			public List<UserInfo> getContent(Object result) {
				List<UserInfo> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("diggusers").toString(), 
							new TypeToken<List<UserInfo>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getProductDiggUsers", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取优惠评论列表*/
	public void getProductCommentList(String productId,int page,RequestCallBack<List<Comment>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=shopcmo";
		RequestParams params = new RequestParams();
		// Same "comments" parsing as getCommentList, keyed by product id.
		params.put("dsid", productId);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Comment>>(context, callBack) {
			@Override
			public List<Comment> getContent(Object result) {
				List<Comment> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("comments").toString(), 
							new TypeToken<List<Comment>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getProductCommentList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 点击购买
	 * @param productId 优惠id
	 * @param shopId 商家id*/
	public void makeOrder(String productId,String shopId,RequestCallBack<Order> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=PurchaseJuan";
		RequestParams params = new RequestParams();
		// Posts product id, shop id and cached uid; the whole response becomes one Order.
		params.put("dsid", productId);
		params.put("shopid", shopId);
		params.put("uid", getCacheUserInfo().uid);
		
		client.post(url, params, new MyResponse<Order>(context, callBack) {

			@Override
			public Order getContent(Object result) {
				Order mOrder = null;
				try {
					mOrder = new Gson().fromJson(result.toString(), Order.class);
				} catch (Exception e) {
					LogOut.e("makeOrder", e.toString());
				}
				return mOrder;
			}
		});
	}
	
	/**
	 * 关联商家动态列表*/
	public void getShopZone(String shopId,RequestCallBack<ShopZone> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=Paylinksqzone";
		RequestParams params = new RequestParams();
		// The shop id goes out as stid; the whole response becomes one ShopZone.
		params.put("stid", shopId);
		params.put("uid", getCacheUserInfo().uid);
		
		client.post(url, params, new MyResponse<ShopZone>(context, callBack) {
			@Override
			public ShopZone getContent(Object result) {
				ShopZone mShopZone = null;
				try {
					mShopZone = new Gson().fromJson(result.toString(), ShopZone.class);
				} catch (Exception e) {
					LogOut.e("getShopZone", e.toString());
				}
				return mShopZone;
			}
		});
	}
	
	/**
	 * 商家展示
	 * @param shopId 商家id
	 * @param type 1全部，2 作品秀，3,公仔秀*/
	public void getShopShow(String shopId,int type,RequestCallBack<List<FeedCover>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=showers";
		RequestParams params = new RequestParams();
		// Per the doc comment, type 1 is all, 2 works show and 3 doll show; sent as text.
		params.put("stid", shopId);
		params.put("type", type+"");
		
		client.post(url, params, new MyResponse<List<FeedCover>>(context, callBack) {

			@Override
			public List<FeedCover> getContent(Object result) {
				List<FeedCover> list = null;
				try {
					list = new Gson().fromJson(result.toString(), new TypeToken<List<FeedCover>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShopShow", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 商家签到*/
	public void signIn(String shopId,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=signes";
		RequestParams params = new RequestParams();
		// Signs the cached user in at the shop given as stid.
		params.put("stid", shopId);
		params.put("uid", getCacheUserInfo().uid);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 获取订单列表
	 * @param shopId 商家id
	 * @param searchKey 搜索词*/
	public void getOrderList(String shopId,int page,String searchKey,RequestCallBack<List<Order>> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=shopdiscount";
		RequestParams params = new RequestParams();
		// A non-null shopId lists that shop's orders; with null the cached uid is sent instead, so
		// the two never go together. An empty shopId is still non-null and is sent as is.
		if(shopId != null){
			params.put("shopid", shopId);
		}else{
			params.put("uid", getCacheUserInfo().uid);
		}
		params.put("search", searchKey);
		setPage(page, params);
		
		client.post(url, params, new MyResponse<List<Order>>(context, callBack) {
			@Override
			public List<Order> getContent(Object result) {
				List<Order> list = null;
				try {
					JSONObject jsonObject = (JSONObject) result;
					// Orders are read from the "userdis" array, not "data".
					list = new Gson().fromJson(jsonObject.optJSONArray("userdis").toString(), 
							new TypeToken<List<Order>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getOrderList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 订单详情
	 * @param orders 订单id*/
	public void getOrderDetail(String orders,RequestCallBack<OrderDetail> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=lineitem";
		RequestParams params = new RequestParams();
		// The order id goes out under the key orders; the whole response becomes one OrderDetail.
		params.put("orders", orders);
		
		client.post(url, params, new MyResponse<OrderDetail>(context, callBack) {

			@Override
			public OrderDetail getContent(Object result) {
				OrderDetail mOrderDetail = null;
				try {
					mOrderDetail = new Gson().fromJson(result.toString(), OrderDetail.class);
				} catch (Exception e) {
					LogOut.e("getOrderDetail", e.toString());
				}
				return mOrderDetail;
			}
		});
	}
	
	/**
	 * 审核订单
	 * @param desc 理由
	 * @param orderId 订单id
	 * @param shopId 商家id*/
	public void dealOrder(String desc,String orderId,String shopId,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=handleordercon";
		RequestParams params = new RequestParams();
		// The fields go out under dl-prefixed names: reason as dlremark, the cached uid as dluid,
		// the shop as dstid and the order as dlikid.
		params.put("dlremark", desc);
		params.put("dluid", getCacheUserInfo().uid);
		params.put("dstid", shopId);
		params.put("dlikid", orderId);
		
		client.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 热门城市*/
	public void getCitys(RequestCallBack<CityBeanJson> callBack){
		String url = "/index.php?app=mobile&mod=Shop&act=huoqucity";
		// Overload without pid, for hot cities; the raw JSON is saved under SP_CACHE_CITYS before
		// parsing, so a later parse failure still leaves the new copy stored.
		RequestParams params = new RequestParams();
		
		client.post(url, params, new MyResponse<CityBeanJson>(context, callBack) {
			@Override
			public CityBeanJson getContent(Object result) {
				CityBeanJson cityBean = null;
				try {
					String citysJson = result.toString();
					localDao.saveString(SP_CACHE_CITYS, SP_CACHE_CITYS, citysJson);
					cityBean = new Gson().fromJson(citysJson, CityBeanJson.class);
				} catch (Exception e) {
					LogOut.e("getCitys", e.toString());
				}
				return cityBean;
			}
		});
	}
	
	/**
	 * 获取表情列表*/
	public void getStickers(RequestCallBack<List<Sticker>> callBack){
		String url = "/index.php?app=mobile&mod=Apixx&act=get_validity_activity";
		RequestParams params = new RequestParams();
		
		client.post(url, params, new MyResponse<List<Sticker>>(context, callBack) {
			@Override
			public List<Sticker> getContent(Object result) {
				List<Sticker> list = null;
				try {
					String listJson = result.toString();
					// Raw sticker JSON is cached under store and key "stickers" before parsing.
					localDao.saveString("stickers", "stickers", listJson);
					list = new Gson().fromJson(listJson, new TypeToken<List<Sticker>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getStickers", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取作品素材*/
	public void getVideoRes(RequestCallBack<List<VideoRes>> callBack){
		String url  = "/index.php?app=mobile&mod=Func&act=getzipsource";
		RequestParams params = new RequestParams();
		
		client.post(url, params, new MyResponse<List<VideoRes>>(context, callBack) {
			@Override
			public List<VideoRes> getContent(Object result) {
				List<VideoRes> list = null;
				try {
					// The whole response is parsed as the material list; nothing is cached.
					list = new Gson().fromJson(result.toString(), new TypeToken<List<VideoRes>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getVideoRes", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取关联商户列表*/
	public void getConnecShopList(RequestCallBack<List<Shop>> callBack){
		String url = "/index.php?app=mobile&mod=Index&act=shopguanli";
		RequestParams params = new RequestParams();
		// Lists the shops linked to the cached user; the whole response is the list.
		params.put("uid", getCacheUserInfo().uid);
		
		client.get(url, params, new MyResponse<List<Shop>>(context, callBack) {
			@Override
			public List<Shop> getContent(Object obj) {
				List<Shop> list = null;
				try {
					list = new Gson().fromJson(obj.toString(), new TypeToken<List<Shop>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getConnecShopList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 隐身*/
	public void setUserHiddenState(int state,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=User&act=stateShe";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// The state is sent as text for the cached user.
		params.put("state", state+"");
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 举报作品
	 * @param fuid 被举报者id
	 * @param reason 主题
	 * @param feedId 作品id*/
	public void reportFeed(String fuid,String reason,String feedId,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Func&act=report";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// The feed id goes out as aid and the reported user as fuid.
		params.put("aid", feedId);
		params.put("fuid", fuid);
		params.put("reason", reason);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	
	/**
	 * 聊天消息列表*/
	public void getMessageList(int page,RequestCallBack<List<ChatBean>> callBack){
		String url = "/index.php?app=mobile&mod=User&act=messageList";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// Paged chat list for the cached user, read from "data".
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<ChatBean>>(context, callBack) {
			@Override
			public List<ChatBean> getContent(Object result) {
				List<ChatBean> list = null;
				try {
					JSONObject jsonObj = (JSONObject) result;
					list = new Gson().fromJson(jsonObj.optJSONArray("data").toString(), 
							new TypeToken<List<ChatBean>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getMessageList", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 删除最近聊天
	 * @param list_id 最近聊天id*/
	public void deleteMessage(String list_id,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=User&act=messageDel";
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		// Deletes the recent-chat entry list_id for the cached user.
		params.put("list_id", list_id);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(Object result) {
				return null;
			}
		});
	}
	
	/**
	 * 获取消息数量*/
	public void getNotifyNum(RequestCallBack<MessageNotiNum> callBack){
		String url = "/index.php?app=mobile&mod=User&act=get_new_num";
		// Uses the seconds time saved by getMessageNews; when none exists yet, the current seconds
		// value is stored first, so later calls send that same value until getMessageNews replaces
		// it.
		String time = localDao.getString(SP_CACHE_USER, "getMessageNews", null);
		if(time == null){
			time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			localDao.saveString(SP_CACHE_USER, "getMessageNews", time);
		}
		RequestParams params = new RequestParams();
		params.put("uid", getCacheUserInfo().uid);
		params.put("time", time);
		
		client.get(url, params, new MyResponse<MessageNotiNum>(context, callBack) {
			@Override
			public MessageNotiNum getContent(Object result) {
				MessageNotiNum num = null;
				try {
					// On success the count becomes the global Constants.notiNum and a
					// "notify_num_change" broadcast goes out; a parse failure skips both and gives
					// null. The callback may be null, as the message-list methods pass it.
					num = new Gson().fromJson(result.toString(), MessageNotiNum.class);
					Constants.notiNum = num;
					context.sendBroadcast(new Intent("notify_num_change"));
				} catch (Exception e) {
					LogOut.e("getNotifyNum", e.toString());
					num = null;
				}
				return num;
			}
		});
	}
	
	/**
	 * 根据商家信息添加红包*/
	public void addRedPacket(String shopid,String shopname,String tore_price,
			String max_price,String s_time,String s_type,String r_id,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=addreds";
		RequestParams params = new RequestParams();
		// Every value goes out as given over GET, r_id included.
		params.put("shopid", shopid);
		params.put("shopname", shopname);
		params.put("tore_price", tore_price);
		params.put("max_price", max_price);
		params.put("s_time", s_time);
		params.put("s_type", s_type);
		params.put("r_id", r_id);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				String redId = null;
				try {
					JSONObject json = (JSONObject) result;
					// The result is the response's r_id field, or an empty string when it is
					// missing.
					redId = json.optString("r_id");
				} catch (Exception e) {
					LogOut.e("addRedPacket", e.toString());
				}
				return redId;
			}
		});
	}
	
	/**
	 * 获取商家的红包信息*/
	public void getRedPacketInfo(String shopId,RequestCallBack<RedPacket> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=inforeds";
		RequestParams params = new RequestParams();
		// The shop id is the only parameter; the whole response becomes one RedPacket.
		params.put("shopid", shopId);
		
		client.get(url, params, new MyResponse<RedPacket>(context, callBack) {
			@Override
			public RedPacket getContent(Object result) {
				RedPacket redPacket = null;
				try {
					redPacket = new Gson().fromJson(result.toString(), RedPacket.class);
				} catch (Exception e) {
					LogOut.e("getRedPacketInfo", e.toString());
				}
				return redPacket;
			}
		});
	}
	
	/**
	 * 根据商家信息添加抢购
	 * @param s_type 1，红包，2，快速赏金
	 * @param s_time 开始时间
	 * @param e_time 结束时间
	 * @param r_id 红包id
	 * */
	public void addFastShopping(String shopid,String shopname,String tore_price,
			String max_price,String s_time,String e_time,String s_type,String r_id,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=addfastment";
		RequestParams params = new RequestParams();
		// Like addRedPacket plus an end time e_time; per the doc comment, s_type 1 is red packet
		// and 2 quick bounty, and the result is again the r_id field.
		params.put("shopid", shopid);
		params.put("shopname", shopname);
		params.put("tore_price", tore_price);
		params.put("max_price", max_price);
		params.put("s_time", s_time);
		params.put("e_time", e_time);
		params.put("s_type", s_type);
		params.put("r_id", r_id);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				String redId = null;
				try {
					JSONObject json = (JSONObject) result;
					redId = json.optString("r_id");
				} catch (Exception e) {
					LogOut.e("addFastShopping", e.toString());
				}
				return redId;
			}
		});
	}
	
	/**
	 * 获取商家的抢购信息*/
	public void getFastShoppingInfo(String shopId,RequestCallBack<FastShoppingInfo> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=infofastment";
		RequestParams params = new RequestParams();
		// The shop id is the only parameter; the whole response becomes one FastShoppingInfo.
		params.put("shopid", shopId);
		
		client.get(url, params, new MyResponse<FastShoppingInfo>(context, callBack) {
			@Override
			public FastShoppingInfo getContent(Object result) {
				FastShoppingInfo fastShoppingInfo = null;
				try {
					fastShoppingInfo = new Gson().fromJson(result.toString(), FastShoppingInfo.class);
				} catch (Exception e) {
					LogOut.e("getFastShoppingInfo", e.toString());
				}
				return fastShoppingInfo;
			}
		});
	}
	
	/**
	 * 抢到的红包，积分记录*/
	public void getMyRedPackets(int page,String shopid,RequestCallBack<List<RedPacket>> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=userlistreds";
		RequestParams params = new RequestParams();
		// Paged records for the cached user at the given shop; the whole response is the list.
		params.put("uid", getCacheUserInfo().uid);
		params.put("shopid", shopid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<RedPacket>>(context, callBack) {

			@Override
			public List<RedPacket> getContent(Object obj) {
				List<RedPacket> list = null;
				try {
					list = new Gson().fromJson(obj.toString(), new TypeToken<List<RedPacket>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getMyRedPackets", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 用户提交订单*/
	public void makeFastShoppingOrder(String r_id,String m_id,String shopid,String shopname,
			String tore_price,String max_price,String all_price,String price,RequestCallBack<String> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=payinfo";
		RequestParams params = new RequestParams();
		// Reads the cached user once and takes uid, uname and mbnumber from that one object, so
		// all three describe the same login; the price fields are passed through as text.
		UserInfo userInfo = getCacheUserInfo();
		params.put("uid", userInfo.uid);
		params.put("r_id", r_id);
		params.put("m_id", m_id);
		params.put("u_name", userInfo.uname);
		params.put("tel", userInfo.mbnumber);
		params.put("shopid", shopid);
		params.put("shopname", shopname);
		params.put("tore_price", tore_price);
		params.put("max_price", max_price);
		params.put("all_price", all_price);
		params.put("price", price);
		
		client.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(Object result) {
				String orders = null;
				try {
					JSONObject json = (JSONObject) result;
					// Returns the response's orders field, or an empty string when it is missing.
					orders = json.optString("orders");
				} catch (Exception e) {
					LogOut.e("makeFastShoppingOrder", e.toString());
				}
				return orders;
			}
		});
	}
	
	/**
	 * 获取商户抢购，红包订单信息*/
	public void getShangouOrders(int page,String shopid,String searchkey,RequestCallBack<List<ShangouOrder>> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=userlistfastment";
		RequestParams params = new RequestParams();
		// Sends the cached uid, shop id and search key with paging; the whole response is the
		// list.
		params.put("uid", getCacheUserInfo().uid);
		params.put("shopid", shopid);
		params.put("searchkey", searchkey);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<ShangouOrder>>(context, callBack) {

			@Override
			public List<ShangouOrder> getContent(Object obj) {
				List<ShangouOrder> list = null;
				try {
					list = new Gson().fromJson(obj.toString(), new TypeToken<List<ShangouOrder>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShangouOrders", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 商家优惠列表*/
	public void listcoupons(String shopid,int page,String uid,RequestCallBack<List<Good>> callBack){
		String url = "/index.php?app=mobile&mod=Shopmerchant&act=listcoupons";
		RequestParams params = new RequestParams();
		// Takes uid from the argument, not from the cache.
		params.put("shopid", shopid);
		params.put("uid", uid);
		setPage(page, params);
		
		client.get(url, params, new MyResponse<List<Good>>(context, callBack) {
			@Override
			public List<Good> getContent(Object obj) {
				List<Good> list = null;
				try {
					list = new Gson().fromJson(obj.toString(), new TypeToken<List<Good>>(){}.getType());
				} catch (Exception e) {
					LogOut.e("getShangouOrders", e.toString());
				}
				return list;
			}
		});
	}
	
	/**
	 * 查询PayPal订单是否支付成功*/
	public void checkPayPalOrder(String orders,String payId,RequestCallBack<Boolean> callBack){
		String url = "/index.php?app=mobile&mod=Paypal&act=index";
		RequestParams params = new RequestParams();
		params.put("orders", orders);
		params.put("pay_id", payId);
		
		client.get(url, params, new MyResponse<Boolean>(context, callBack) {
			@Override
			public Boolean getContent(Object obj) {
				// The whole response is parsed as a Boolean, so a response of true gives true; an
				// unparsable response or any failure is logged and gives false.
				Boolean b = false;
				try {
					b = new Gson().fromJson(obj.toString(), Boolean.class);
				} catch (Exception e) {
					LogOut.e("checkPayPalOrder", e.toString());
					b = false;
				}
				return b;
			}
		});
	}
}
