// Stand-in for the UMeng social SDK's service (com.umeng.socialize.controller.UMSocialService): no registry
// serves it. A sign-in/share stand-in with no UMeng service and no platform clients (WeChat, Weibo, QQ,
// Renren) on the device:
// - sign-in (doOauthVerify) is a plain sign-in: it answers the platform uid of this device's account on
//   that platform (made once per platform and kept in the app's preferences "umeng_signin"; WeChat also
//   answers a unionid), so signing in again gives the same uid;
// - the profile (getPlatformInfo) answers a non-200 status with no data (no platform profile to read);
// - the share panel (openShare) is the system share sheet with the share text;
// - sharing straight to one platform (postShare) fails: its client is not installed.
// Answers come on the main thread, after the call returns, as the SDK's do.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.UUID;

public class UMSocialService {

	/** Status / error code of answers the stand-in gives: the platform is not available. */
	public static final int STATUS_PLATFORM_UNAVAILABLE = -1;

	private final SocializeConfig config = new SocializeConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Image shared with the text; the system share sheet carries the text only. */
	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/** Third-party sign-in: answers "uid" (and for WeChat "unionid") of this device's account on the platform. */
	public void doOauthVerify(Context context, final SHARE_MEDIA media,
			final SocializeListeners.UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("umeng_signin", Context.MODE_PRIVATE);
		String uid = sp.getString(media.name(), null);
		if (uid == null) {
			uid = media.name().toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(media.name(), uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		if (media == SHARE_MEDIA.WEIXIN) {
			values.putString("unionid", "union_" + uid);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(media);
				listener.onComplete(values, media);
			}
		});
	}

	/** Profile of the signed-in platform user: nobody is signed in, so there is none. */
	public void getPlatformInfo(Context context, SHARE_MEDIA media, final SocializeListeners.UMDataListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(STATUS_PLATFORM_UNAVAILABLE, null);
			}
		});
	}

	/** Opens the share panel: the system share sheet with the share text. */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent == null ? "" : shareContent);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/** Shares straight to one platform: its client is not on the device, so this fails. */
	public void postShare(final Context context, final SHARE_MEDIA media,
			final SocializeListeners.SnsPostListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
				Toast.makeText(context, "分享失败：未安装客户端", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onComplete(media, STATUS_PLATFORM_UNAVAILABLE);
				}
			}
		});
	}
}
