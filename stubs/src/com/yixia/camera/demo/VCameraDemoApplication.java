// Stand-in for the Yixia video SDK demo's application class (com.yixia.camera.demo.VCameraDemoApplication):
// no registry serves it. The app has its own Application, so this only hands out the context that
// VCamera.initialize was given (used by com.yixia.camera.demo.utils.ToastUtils).
package com.yixia.camera.demo;

import android.content.Context;

import com.yixia.camera.VCamera;

public class VCameraDemoApplication {

	public static Context getContext() {
		return VCamera.getContext();
	}
}
