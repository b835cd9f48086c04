// Stand-in for the UMeng social SDK's settings (com.umeng.socialize.bean.SocializeConfig): no registry serves it.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	/** The platforms offered for sign-in and sharing, in order. */
	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}

	/**
	 * The single-sign-on handler waiting for the result of requestCode: the stand-in never starts a
	 * platform's sign-in screen, so none is ever waiting.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
