// Stand-in for the UMeng social SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA): no registry serves it.
package com.umeng.socialize.bean;

/** The third-party platforms the app signs in with or shares to. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, RENREN
}
