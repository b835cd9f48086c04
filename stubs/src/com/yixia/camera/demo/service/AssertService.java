// Stand-in for the Yixia video SDK demo's asset service (com.yixia.camera.demo.service.AssertService):
// no registry serves it. The App starts it after VCamera.initialize; it prepares the video cache
// folder the recorder writes to, then stops itself. It must be declared in the manifest.
package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.yixia.camera.VCamera;

import java.io.File;

public class AssertService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String path = VCamera.getVideoCachePath();
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists() && !dir.mkdirs()) {
				Log.w("AssertService", "cannot create video cache folder " + path);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
