package com.torvero.oneshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps2d.MapsInitializer;
import com.torvero.oneshow.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh replacement server for each test, always on the same port in one
 * JVM (classes that read the base URL once keep a valid one), and helpers to drive the screens.
 * Conscrypt is off: the customer-service chat's TLS to the replacement XMPP server uses the JDK's.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

	protected ApiServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		Integer port = Integer.getInteger("oneshow.test.port");
		if (port == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			System.setProperty("oneshow.test.port", String.valueOf(port));
		}
		server = ApiServer.start(port);
		// the map library fetches tiles and checks its key on outside hosts unless told not to
		MapsInitializer.setNetworkEnable(false);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits for the app's HTTP calls (they answer on the main looper) until the condition holds. */
	protected void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity the given one started last. */
	protected Activity next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
