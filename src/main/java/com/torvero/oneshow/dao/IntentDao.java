/*
 * Static helpers that navigate between screens and build share content. Each navigation method
 * puts its arguments into intent extras under fixed keys and starts one screen, so those key
 * strings must match what the target activities read. Share methods build a title, content, link
 * and optional image, then pass them to UMengUtils.share. openBanner and the link-click callback
 * in onContentLinkClick pick a destination by numeric code and then call openTagDetail, openPlace,
 * openUserCenter, openFeedInfo or openMyBrow. The photo screens are started for a result, and
 * getTakePhotoPathResult and getTakePhotoManyResult read the intent that comes back.
 */
package com.torvero.oneshow.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.heiyue.util.LogOut;
import com.heiyue.util.SpanUtil;
import com.heiyue.util.SystemAction;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvero.chat.impl.ChatPreActivity;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.BannerHome;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.Order;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;
import com.torvero.oneshow.ui.B6_TagInfoAcitivity;
import com.torvero.oneshow.ui.B8_PraiseUsersActivity;
import com.torvero.oneshow.ui.CommentListActivity;
import com.torvero.oneshow.ui.D5_ProductDetailActivity;
import com.torvero.oneshow.ui.F3_UserCenterActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.F5_MyOrderListActivity;
import com.torvero.oneshow.ui.F6_OrderInfoActivity;
import com.torvero.oneshow.ui.G12_MapGuideActivity;
import com.torvero.oneshow.ui.G5_ShopListActivity;
import com.torvero.oneshow.ui.G5_ShopRegistActivity;
import com.torvero.oneshow.ui.G8_ShopOrderInfoActivity;
import com.torvero.oneshow.ui.ScanQrcodeActivity;
import com.torvero.oneshow.ui.TakePhotoActivity;
import com.torvero.oneshow.ui.pub.PhotoViewActivity;
import com.torvero.oneshow.ui.pub.WebViewActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class IntentDao {

	/**
	 * 跳转到个人中心
	 * 
	 * @param context
	 * @param uid
	 * @param uname
	 */
	public static void openUserCenter(final Context context, final String uid, final String uname) {
		// Either uid or uname may be null; the link-click path in onContentLinkClick opens this
		// screen with only a name.
		Intent intent = new Intent(context, F3_UserCenterActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("uname", uname);
		context.startActivity(intent);
	}
	/**
	 * 打开产品详细信息
	 * @param context
	 * @param product_id
	 */
	public static void openProductDetail(final Context context,String product_id){
		Intent i = new Intent(context,D5_ProductDetailActivity.class);
		i.putExtra("product_id", product_id);
		context.startActivity(i);
	}
	/**
	 * 打开banner
	 * @param context
	 * @param banner
	 */
	public static void openBanner(final Context context,BannerHome banner){
		if (banner==null)
			return;
		// The banner type chooses the target, and banner.url carries the payload, which for types
		// 2 to 7 is an id or name rather than a web address. For example, type 4 opens the tag
		// screen with tag_type 1 and the url text as the tag name, while type 6 uses it as the
		// uid. Unknown types do nothing.
		switch (banner.type) {
		case 1:
			openMyBrow(context, banner.url, banner.title);
			break;
		case 2:
			IntentDao.openTagDetail(context, null, 3, banner.url);
			break;
		case 3:
			// The url is passed as shop_id, so an empty url falls through in openPlace to the tag
			// screen with type 3 and no id or name.
			IntentDao.openPlace(context, null, null, banner.url);
			break;
		case 4:
			IntentDao.openTagDetail(context, null, 1, banner.url);
			break;
		case 5:
			IntentDao.openTagDetail(context, null, 2, banner.url);
			break;
		case 6:
			IntentDao.openUserCenter(context, banner.url, null);
			break;
		case 7:
			IntentDao.openFeedInfo(context, banner.url, null);
			break;
		}
	}

	/**
	 * 打开商店连接列表
	 * @param context
	 * @param shop_id
	 */
	public static void openShopLinkList(final Context context,String shop_id){
		Intent intent = new Intent(context,G5_ShopListActivity.class);
		intent.putExtra("shop_id", shop_id);
		context.startActivity(intent);
	}
	/**
	 * 打开评论列表
	 * @param context
	 * @param product_id
	 */
	public static void openCommentList(final Activity context,String product_id,String feed_id,int request_code){
		Intent i = new Intent(context,CommentListActivity.class);
		i.putExtra("product_id", product_id);
		i.putExtra("feed_id", feed_id);
		// The screen is started for a result, so its result returns to the caller's
		// onActivityResult under request_code.
		context.startActivityForResult(i, request_code);
	}
	/**
	 * 分享动态
	 * @param context
	 * @param feed
	 */
	public static void shareFeed(Activity context,Feed feed){
		// attach must be non-null. An empty attach list shares with no image; otherwise the first
		// attachment's middle-size image is used.
		if (feed==null||feed.attach==null)
			return;
		// The title embeds the poster's name and the app_name resource, and the share link carries
		// feed_id as a query parameter.
		UMengUtils.share(
				feed.uname+"在\"" + context.getResources().getString(R.string.app_name) + "app\"上发布了一条动态，快来围观吧！",
				feed.content, 
				"http://api.sample-app.example/index.php?app=mobile&mod=Passport&act=share&feed_id="+feed.feed_id,
				feed.attach.isEmpty() ? null : feed.attach.get(0).attach_middle, 
				null,
				context);
	}
	/**
	 * 分享动态
	 * @param context
	 * @param uname
	 * @param content
	 * @param feed_id
	 * @param image
	 */
	public static void shareSendFeed(Activity context,String uname,String content,String feed_id,String image){
		// Builds the same text and link as shareFeed, but from values given directly instead of
		// from a Feed.
		UMengUtils.share(
				uname+"在\"" + context.getResources().getString(R.string.app_name) + "app\"上发布了一条动态，快来围观吧！",
				content, 
				"http://api.sample-app.example/index.php?app=mobile&mod=Passport&act=share&feed_id="+feed_id,
				image, 
				null,
				context);
	}
	/**
	 * 分享商家
	 * @param context
	 * @param shop_name
	 * @param shop_image
	 * @param shop_id
	 */
	public static void shareShop(Activity context,String shop_name,String shop_image,String shop_id){
		// Shop and product shares follow one pattern: the name ends the title and is also the
		// content, and the id goes into the share link.
		UMengUtils.share(
				"我在\"" + context.getResources().getString(R.string.app_name) + "app\"上发现一个不错的店铺，快来看看吧："+shop_name,
				shop_name, 
				"http://api.sample-app.example/index.php?app=mobile&mod=Passport&act=share&shop_id="+shop_id,
				shop_image, 
				null,
				context);
	}
	/**
	 * 分享产品
	 * @param context
	 * @param product_name
	 * @param product_image
	 * @param product_id
	 */
	public static void shareProduct(Activity context,String product_name,String product_image,String product_id){
		UMengUtils.share(
				"我在\"" + context.getResources().getString(R.string.app_name) + "app\"上发现一个不错的商品，快来看看吧："+product_name,
				product_name, 
				"http://api.sample-app.example/index.php?app=mobile&mod=Passport&act=share&product_id="+product_id,
				product_image, 
				null,
				context);
	}
	/**
	 * 分享应用
	 * @param context
	 */
	public static void shareApp(Activity context){
		UMengUtils.share(
				context.getResources().getString(R.string.app_name),
				"一个很不错的应用，推荐一下"+context.getResources().getString(R.string.app_name), 
				"http://sample-app.example/",
				null, 
				null,
				context);
	}
	/**
	 * 分享应用到微信
	 * @param context
	 */
	public static void shareAppToWx(Activity context,boolean b){
		// b selects the target: true shares to WEIXIN_CIRCLE with a longer title, and false shares
		// to WEIXIN with the plain app name as title.
		if(b)
			UMengUtils.share(
					"我发现一个很不错的应用，推荐一下"+context.getResources().getString(R.string.app_name),
					"一个很不错的应用，推荐一下"+context.getResources().getString(R.string.app_name), 
					"http://sample-app.example/",
					null, 
					null,
					context,
					SHARE_MEDIA.WEIXIN_CIRCLE);//分享到朋友圈
		else
			UMengUtils.share(
					context.getResources().getString(R.string.app_name),
					"一个很不错的应用，推荐一下"+context.getResources().getString(R.string.app_name), 
					"http://sample-app.example/",
					null, 
					null,
					context,
					SHARE_MEDIA.WEIXIN);//分享到好友
	}
	/**
	 * 打开意见反馈
	 */
	public static void openSuggest(final Context context){
		// The feedback screen comes from the UMeng feedback agent, not from an activity in this
		// app.
		FeedbackAgent agent = new FeedbackAgent(context);
	    agent.startFeedbackActivity();
	}
	/**
	 * 
	 * 打开赞列表
	 * @param context
	 * @param feed_id
	 */
	public static void openPraiseUserList(Context context,String feed_id){
		Intent i = new Intent(context,B8_PraiseUsersActivity.class);
		i.putExtra("feed_id", feed_id);
		// One list screen serves praise, product praise and follow or fans lists; each variant
		// sets its own id key together with a request_type.
		i.putExtra("request_type", B8_PraiseUsersActivity.REQUEST_TYPE_PRAISE);
		context.startActivity(i);
	}
	public static void openProductPraiseUserList(Context context,String product_id){
		Intent i = new Intent(context,B8_PraiseUsersActivity.class);
		i.putExtra("product_id", product_id);
		i.putExtra("request_type", B8_PraiseUsersActivity.REQUEST_TYPE_PRODUCT);
		context.startActivity(i);
	}
	public static void openFollowOrFansList(Context context,String user_id,int type){
		Intent i = new Intent(context,B8_PraiseUsersActivity.class);
		i.putExtra("user_id", user_id);
		// type is passed through unchanged, so the caller must supply a request_type value the
		// list screen handles.
		i.putExtra("request_type", type);
		context.startActivity(i);
	}
	/**
	 * 打开标签详细信息
	 * @param context
	 * @param tag_id
	 */
	public static void openTagDetail(final Context context, final String tag_id,int tag_type,String name) {
		Intent intent = new Intent(context, B6_TagInfoAcitivity.class);
		intent.putExtra("tag_id", tag_id);
		intent.putExtra("tag_name", name);
		// tag_type is passed through as given. The callers in this class use 1, 2 and 3, and
		// openPlace also sets 3.
		intent.putExtra("tag_type", tag_type);
		context.startActivity(intent);
	}
	
	
	/**
	 * 打开拍照（单张）
	 * @param context
	 * @param isCrop 是否裁剪
	 */
	public static void openTakePhotoSingle(final Activity context,boolean isCrop,int requstCode){
		Intent i = new Intent(context,TakePhotoActivity.class);
		// In single mode, the chosen path comes back in the result intent and is read with
		// getTakePhotoPathResult.
		i.putExtra("need_crop", isCrop);
		context.startActivityForResult(i, requstCode);
	}
	
	public static void openPhotoBrow(final Context context,int position,String[] arr){
		Intent i = new Intent(context,PhotoViewActivity.class);
		i.putExtra("img_position", position);
		i.putExtra("img_urls", arr);
		context.startActivity(i);
	}
	
	/**
	 * 打开拍照（多张）
	 * @param context
	 * @param requstCode
	 */
	public static void openTakePhotoMany(final Activity context,int requstCode,int choose_many_current_count){
		Intent i = new Intent(context,TakePhotoActivity.class);
		i.putExtra("choose_many_current_count", choose_many_current_count);
		// In many mode, the result holds a list of paths that is read with getTakePhotoManyResult.
		i.putExtra("is_choose_many", true);
		context.startActivityForResult(i,requstCode);
	}
	/**
	 * 获取选择图片的等待信息
	 * @param intent
	 * @return 备选路径或者null
	 */
	public static String getTakePhotoPathResult(Intent intent){
		String result = null;
		if (intent!=null)
			result = intent.getStringExtra("single_photo_path");
		return result;
	}
	/**
	 * 获取选择图片的等待信息
	 * @param intent
	 * @return 备选路径或者null
	 */
	public static ArrayList<String> getTakePhotoManyResult(Intent intent){
		ArrayList<String> result = null;
		if (intent!=null)
			result = intent.getStringArrayListExtra("many_photo_path_arr");
		return result;
	}
	/**
	 * 跳转到地点详细信息
	 * 
	 * @param context
	 * @param tag_name
	 * @param tag_id
	 * @param shop_id
	 */
	public static void openPlace(final Context context,String tag_name, final String tag_id, String shop_id) {
		// A non-empty shop_id takes priority: tag_name and tag_id are ignored and the shop zone
		// opens. A null or empty shop_id falls back to the tag screen with tag_type 3.
		if(!TextUtils.isEmpty(shop_id)){
			Intent intent = new Intent(context, F4_ShopZoneActivity.class);
			intent.putExtra("shop_id", shop_id);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, B6_TagInfoAcitivity.class);
			intent.putExtra("tag_id", tag_id);
			intent.putExtra("tag_name", tag_name);
			intent.putExtra("tag_type", 3);
			context.startActivity(intent);
		}
	}
	/**
	 * 打开商家注册
	 * @param c
	 * @param shop_id
	 * @param shop_name
	 */
	public static void openShopReg(Context c, String shop_id,
			String shop_name) {
		Intent i = new Intent(c,G5_ShopRegistActivity.class);
		i.putExtra("shop_id", shop_id);
		i.putExtra("shop_name", shop_name);
		c.startActivity(i);
	}
	/**
	 * 打开浏览器
	 * @param context
	 * @param url
	 */
	public static void openMyBrow(final Context context,String url,String title){
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("load_url", url);
		context.startActivity(intent);
	}
	/**
	 * 打开地图路线
	 * @param context
	 * @param lon
	 * @param lat
	 */
	public static void openMapGuide(final Context context,String lon,String lat){
		// Only the destination coordinates are sent, as strings under end_longitude and
		// end_latitude.
		Intent intent = new Intent(context, G12_MapGuideActivity.class);
		intent.putExtra("end_longitude", lon);
		intent.putExtra("end_latitude", lat);
		context.startActivity(intent);
	}
	
	/**
	 * 打开单个动态
	 * 
	 * @param context
	 * @param feedId
	 * @param feed
	 * 
	 */
	public static void openFeedInfo(final Context context, final String feedId, Feed feed) {
		Intent intent = new Intent(context, B4_FeedInfoActivity.class);
		// feedId is applied second, so it replaces feed.feed_id when both are given; with neither,
		// no feed_id extra is set.
		if (feed != null) {
			intent.putExtra("feed_id", feed.feed_id);
		}
		if (feedId != null) {
			intent.putExtra("feed_id", feedId);
		}
		context.startActivity(intent);
	}
	/**
	 * 与web交互打开分享页面
	 * @param context
	 * @param mJsonString
	 */
	public static void openFeedInfoShare(Context context, String mJsonString) {
		try{
			// Expects a JSON object with fid and an optional packet. optString yields an empty
			// string for a missing key, so need_show_packet is false when packet is absent or
			// empty. A parse error is swallowed and nothing opens.
			JSONObject o = new JSONObject(mJsonString);
			Intent intent = new Intent(context, B4_FeedInfoActivity.class);
			intent.putExtra("feed_id", o.optString("fid"));
			intent.putExtra("need_share", true);
			intent.putExtra("need_show_packet", !TextUtils.isEmpty(o.optString("packet")));
			context.startActivity(intent);
		}catch(Exception e){
		}
	}

	/**
	 * 打开私信
	 * 
	 * @param context
	 */
	public static void openChart(final Context context, String uid,
			String uname, String uimg) {
		Intent intent = new Intent(context, ChatPreActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("uname", uname);
		intent.putExtra("uimg", uimg);
		context.startActivity(intent);
	}

	/**
	 * 打开扫描
	 * 
	 * @param context
	 */
	public static void openScan(final Context context,String intent_class_name) {
		Intent intent = new Intent(context, ScanQrcodeActivity.class);
		intent.putExtra("intent_class_name", intent_class_name);
		context.startActivity(intent);
	}

	
	/**
	 * 打开订单列表
	 * 
	 * @param context
	 */
	public static void openOrderList(final Context context,String uid,String shopid) {
		Intent intent = new Intent(context, F5_MyOrderListActivity.class);
		// Only shop_id is forwarded, and only when it is non-null.
		if(shopid!=null)
			intent.putExtra("shop_id", shopid);
		context.startActivity(intent);
	}

	/**
	 * 打开订单详情
	 * 
	 * @param context
	 */
	public static void openOrderInfo(Context context,
			Order order,int type) {
		Intent intent;
		// type 0 opens F6_OrderInfoActivity and any other value opens G8_ShopOrderInfoActivity;
		// both receive order.orders under the same key.
		if(type==0){
			intent = new Intent(context, F6_OrderInfoActivity.class);
			intent.putExtra("orders",order.orders);
		}else{
			intent = new Intent(context, G8_ShopOrderInfoActivity.class);
			intent.putExtra("orders", order.orders);
		}
		context.startActivity(intent);
	}
	/**
	 * 针对列表TextView的容器进行连接处理
	 * @return
	 */
	public static CharSequence onContentLinkClick(final Context context,String content,TextView viewContent) {
		// Enables auto-linking of every link kind on the view, plus a movement method so the link
		// spans respond to taps.
		viewContent.setAutoLinkMask(Linkify.ALL);
		viewContent.setMovementMethod(LinkMovementMethod.getInstance());
		// SpanUtil builds the spanned text, and each tapped span reports its text and a style code
		// to the callback below.
		return SpanUtil.convertNewLink(content, new SpanUtil.OnClickForLink() {
			@Override
			public void onClick(String showText, int TEXT_STYLE) {
				LogOut.d("onTextClick", showText + ":" + TEXT_STYLE);
				// Routing by style code: 10001 opens the user center by name, 10002 and 10004 open
				// the tag screen with tag_type 1 and 2, and 10003 opens the external browser. Any
				// other code is only logged.
				switch (TEXT_STYLE) {
				case 10001:
					// 跳转到用户个人页面
					openUserCenter(context,null, showText);
					break;
				case 10002:
					openTagDetail(context, null, 1, showText);
					break;
				case 10003:
					SystemAction.openInternetExplorer(context, showText, "");
					break;
				case 10004:
					// 跳话题
					openTagDetail(context, null, 2, showText);
					break;
				}
			}
		});
	}

	/**
	 * 打开视频
	 * 调用手机本地视频播放器，调用试试时需判断改地址文件是否存在
	 * @param context
	 * @param videoUrl
	 */
	public static void openVideo(Context context, String videoUrl) {
		// A null or empty address shows the invalid-link toast and returns without starting
		// anything.
		if (TextUtils.isEmpty(videoUrl)) {
			Toast.makeText(context, "播放链接无效", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = "video/mp4";
			Uri uri = Uri.fromFile(new File(videoUrl));
			if (videoUrl.contains("http://") || videoUrl.contains("https://")) {
				uri = Uri.parse(videoUrl);
			}
			intent.setDataAndType(uri, type);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure to start, such as no matching player, shows the same invalid-link toast.
			Toast.makeText(context, "播放链接无效", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared action name constants; code that matches on them compares these string values.
	 */
	public static final String ACTION_SEND_FEED_SUCCESS = "action_send_feed_success";
	public static final String ACTION_COMMENT_SUCCESS = "comment_success";
	public static final String ACTION_NOTIFY_NUM_CHANGE = "notify_num_change";
	public static final String ACTION_USER_INFO_CHANGE = "action_user_info_change";
	public static final String ACTION_SEND_FEED_DATA_SHARE = "data_share";

}
