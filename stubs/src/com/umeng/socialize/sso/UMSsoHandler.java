// Stand-in for the UMeng social SDK's single-sign-on handler (com.umeng.socialize.sso.UMSsoHandler):
// no registry serves it.
package com.umeng.socialize.sso;

import android.content.Intent;

/** Takes the result of a platform's sign-in screen. */
public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
