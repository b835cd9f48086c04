// Stand-in for the UMeng social SDK's listener holder (com.umeng.socialize.controller.listener.SocializeListeners):
// no registry serves it. The sign-in, profile and share listeners the app uses.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	/** Third-party sign-in. onComplete gets the platform's values ("uid", "unionid", ...). */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA media);

		void onComplete(Bundle values, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA media);

		void onCancel(SHARE_MEDIA media);
	}

	/** Profile of the signed-in third-party user; status 200 means success. */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}

	/** Sharing to a platform; eCode 200 means it was shared. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
