package com.torvero.oneshow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.amap.api.maps2d.MapsInitializer;
import com.torvero.oneshow.server.ApiServer;
import com.torvero.oneshow.server.XmppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric is the app's host here. It starts the replacement
 * servers (HTTP API and XMPP), lets Robolectric create App as the manifest names it, starts the manifest's launcher
 * activity, prints its screen, clicks the last guide page and prints the screen that opens.
 * Not a test (surefire doesn't pick this name up): run with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		XmppServer xmpp = XmppServer.start(server);
		// the map library fetches tiles and checks its key on outside hosts unless told not to
		MapsInitializer.setNetworkEnable(false);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity launcher = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			System.out.println(Screens.dump(launcher));
			// the guide: go to the last page and click it
			ViewPager pager = Screens.find(launcher.getWindow().getDecorView(), ViewPager.class);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
				}
			}
			Intent next = shadowOf(launcher).getNextStartedActivity();
			Activity shown = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println(Screens.dump(shown));
		} finally {
			xmpp.stop();
			server.stop();
		}
	}
}
