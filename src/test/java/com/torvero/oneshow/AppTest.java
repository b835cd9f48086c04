package com.torvero.oneshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvero.oneshow.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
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

	/** Calls the server's API as another phone would ("Mod/act", then names and values); returns its answer. */
	protected JsonObject api(String modAct, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.getBaseUrl() + "index.php?app=mobile&mod=" + modAct.replace("/", "&act="));
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
		return new JsonParser().parse(readText(c.getInputStream())).getAsJsonObject();
	}

	/** Posts a form to the server's API as another phone would; returns its answer. */
	protected JSONObject postForm(String mod, String act, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "index.php?app=mobile&mod=" + mod + "&act=" + act)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new JSONObject(readText(c.getInputStream()));
	}

	/** Registers a user with this phone as the registration screens do; returns the answer's info (the app's UserInfo JSON). */
	protected JsonObject registerUser(String phone, String name, String sex) throws Exception {
		api("User/sendMSGer", "mbnumber", phone);
		String uid = uid(api("User/reger1", "mbnumber", phone, "pass", "123456", "exnum", server.getLastSmsCode(phone))
				.getAsJsonObject("info"));
		return api("User/reger2", "uid", uid, "uname", name, "sex", sex).getAsJsonObject("info");
	}

	/** All of the stream, which is then closed. */
	protected static byte[] read(InputStream in) throws Exception {
		try (InputStream i = in) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = i.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		}
	}

	protected static String readText(InputStream in) throws Exception {
		return new String(read(in), "UTF-8");
	}

	/** What the URL serves. */
	protected static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String uid(JsonObject user) {
		return user.get("uid").getAsString();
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
