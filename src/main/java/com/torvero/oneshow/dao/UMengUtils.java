package com.torvero.oneshow.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 友盟社会化组件：第三方登录（微信、新浪、QQ、人人）、取第三方用户资料、分享
 */
public class UMengUtils {
	/** 登录、分享共用的服务 */
	public static final String DESCRIPTOR = "com.umeng.login";

	private static UMSocialService mController;

	private static UMSocialService getController() {
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		}
		return mController;
	}

	/**
	 * 登记支持的平台（登录、分享页面进入时调用）
	 */
	public static void initPlatforms(Activity activity) {
		getController().getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ, SHARE_MEDIA.RENREN);
	}

	/**
	 * 第三方授权登录，成功时 listener.onComplete 带回 uid（微信另有 unionid）
	 */
	public static void login(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
		getController().doOauthVerify(context, media, listener);
	}

	/**
	 * 授权页面（SSO）返回的结果交给对应平台处理
	 */
	public static void onSSOActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = getController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 授权后取第三方平台的用户资料（昵称、头像）
	 */
	public static void getLoginUserInfo(Context context, SHARE_MEDIA media, SocializeListeners.UMDataListener listener) {
		getController().getPlatformInfo(context, media, listener);
	}

	/**
	 * 打开分享面板
	 */
	public static void share(String title, String content, String url, String imageUrl,
			SocializeListeners.SnsPostListener listener, Activity activity) {
		setShareContent(title, content, url, imageUrl, activity);
		getController().openShare(activity, listener);
	}

	/**
	 * 直接分享到指定平台
	 */
	public static void share(String title, String content, String url, String imageUrl,
			SocializeListeners.SnsPostListener listener, Activity activity, SHARE_MEDIA media) {
		setShareContent(title, content, url, imageUrl, activity);
		getController().postShare(activity, media, listener);
	}

	/**
	 * 分享内容：标题、正文、链接；有图片地址时带上图片
	 */
	private static void setShareContent(String title, String content, String url, String imageUrl, Activity activity) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			sb.append(title);
		}
		if (!TextUtils.isEmpty(content)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(content);
		}
		if (!TextUtils.isEmpty(url)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(url);
		}
		getController().setShareContent(sb.toString());
		getController().setShareMedia(TextUtils.isEmpty(imageUrl) ? null : new UMImage(activity, imageUrl));
	}
}
