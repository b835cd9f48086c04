/*
 * Runs one-time process setup in onCreate. It stores the application as a static context, gives
 * the global image loader its default configuration, and loads the cached chat user before push
 * starts. It then requests a location fix, sets the payment callback URLs, points the video camera
 * at a folder under DCIM and starts its asset service. Last, it copies a bundled APK into the
 * cache folder on a background thread. The static context is shared by getContext and by that copy
 * thread, which opens the asset through it.
 */
package com.torvero.oneshow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.heiyue.alipay.Keys;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yixia.camera.VCamera;
import com.yixia.camera.demo.service.AssertService;
import com.yixia.camera.util.DeviceUtils;
import com.torvero.chat.impl.dao.ChatUser;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.ServerDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Application entry point. It sets up image loading, push, the user's location, payment callback
 * URLs and the video camera before any activity runs.
 */
public class App extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any init step, so getContext and the copy thread's asset access find it
		// set.
		context = this;
		initImageLoader();
		initJPush();
		initLocation();
		Keys.notify_url = "http://api.sample-host.example/index.php?app=mobile&mod=alipay&act=pay";
		Keys.return_url = "http://api.sample-host.example/index.php?app=mobile&mod=alipay&act=pay";
		initCamera();

		initPaypayApk();
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(config);
	}

	// 将Paypal.apk从assets目录拷贝至缓存目录
	private void initPaypayApk() {
		String imgDir = CacheManager.getImgDir(App.this);
		// The file name is appended with no separator, so this path is only right if getImgDir
		// returns a directory ending in a slash.
		final String paypalPath = imgDir + "Paypal.apk";
		try {
			File file = new File(paypalPath);
			// The copy runs only when the file is absent, so a finished copy is reused on later
			// launches. Because a partly written file is deleted, the next launch tries again.
			if (!file.exists()) {
				// Copies the asset in 1024-byte chunks. Any failure is printed, and a partly
				// written file is deleted.
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileOutputStream fos = null;
						InputStream in = null;
						boolean copied = false;
						try {
							fos = new FileOutputStream(
									paypalPath);
							in = context.getAssets().open(
									"Paypal.apk");
							byte[] buffer = new byte[1024];
							int len = 0;
							// The loop ends when read returns -1 at end of stream; a zero-length
							// read would also end it.
							while ((len = in.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
							fos.flush();
							copied = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									// A failed close can leave buffered bytes unwritten, so the
									// copy counts as failed and the file is removed below.
									copied = false;
									e.printStackTrace();
								}
							}
							if (!copied) {
								new File(paypalPath).delete();
							}
						}
					}
				}).start();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initJPush() {
		ServerDao dao = new ServerDao(getApplicationContext());
		// ChatUser.userInfo is filled from the cache before the push library is initialised.
		ChatUser.userInfo = dao.getCacheUserInfo();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	// 启动时定位一次，保存为用户位置
	private void initLocation() {
		final LocationManagerProxy locManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates every 2000 ms or 10 m of movement. The listener
		// unregisters itself in its first AMapLocation callback, so only that first fix is saved.
		locManager.requestLocationData("lbs", 2000, 10, new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				locManager.removeUpdates(this);
				Localtion localtion = new Localtion();
				// Latitude and longitude are stored as strings through string concatenation, so a
				// latitude of 31.23 is saved as "31.23".
				localtion.latitude = aMapLocation.getLatitude() + "";
				localtion.longitude = aMapLocation.getLongitude() + "";
				localtion.cityName = aMapLocation.getCity();
				Bundle locBundle = aMapLocation.getExtras();
				// getExtras can return null, and then address stays unset; otherwise the "desc"
				// entry becomes the address.
				if (locBundle != null) {
					localtion.address = locBundle.getString("desc");
				}
				new ServerDao(getApplicationContext()).saveUserLocation(localtion);
			}

			// This plain Location overload does nothing, so only the AMapLocation callback saves a
			// fix.
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}

	public static Context getContext() {
		return context;
	};

	private void initCamera() {
		File dcimFile = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// When DeviceUtils.isZte() is true and the public DCIM directory is missing, "/sdcard/" in
		// its path is replaced by "/sdcard-ext/". For example, /sdcard/DCIM becomes
		// /sdcard-ext/DCIM/Camera/VCameraDemo/.
		if (DeviceUtils.isZte()) {
			if (dcimFile.exists()) {
				VCamera.setVideoCachePath(dcimFile + "/Camera/VCameraDemo/");
			} else {
				VCamera.setVideoCachePath(dcimFile.getPath().replace(
						"/sdcard/", "/sdcard-ext/")
						+ "/Camera/VCameraDemo/");
			}
		} else {
			VCamera.setVideoCachePath(dcimFile + "/Camera/VCameraDemo/");
		}
		VCamera.setDebugMode(true);
		VCamera.initialize(this);
		startService(new Intent(this, AssertService.class));
	}
}
