package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.goods.GlobalGoodsRuleDao;
import com.torvero.yst.dao.goods.GoodsRuleDao;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.service.Yst_NetworkChangeService;
import com.torvero.yst.utils.ResUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.server.XmppServer;
import com.torvero.oneshow.server.ApiServer;
import com.torvero.oneshow.ui.D5_ProductDetailActivity;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.service.Yst_TimeService;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The customer-service module's core, started from the product page. */
public class ServiceCoreJobsTest extends AppTest {

	/** The module's singletons, dropped before and after each test as a new process would have them. */
	private static final String[] SINGLETONS = { "com.torvero.yst.api.BaseApi", "com.torvero.yst.xmpp.XmppLogin",
			"com.torvero.yst.xmpp.XmppConnUtils", "com.torvero.yst.xmpp.XmppPacketReg", "com.torvero.yst.xmpp.XmppSendMsg",
			"com.torvero.yst.utils.NetUtils", "com.torvero.yst.listener.ListenerManager", "com.torvero.yst.dao.PutTmtDao",
			"com.torvero.yst.dao.goods.GoodsInfoDao", "com.torvero.yst.dao.goods.GoodsRuleDao",
			"com.torvero.yst.dao.goods.GlobalGoodsRuleDao", "com.torvero.yst.dao.sys.AppStartInfoDao",
			"com.torvero.yst.dao.sys.Yst_SysParamDao" };

	@Before
	@After
	public void newProcess() throws Exception {
		if (XmppConnUtils.getInstance(context).getConnectObj() != null) {
			XmppConnUtils.getInstance(context).closeConnect();
		}
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field f : type.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field tips = TipsListener.class.getDeclaredField("mCallbacks");
		tips.setAccessible(true);
		((List<?>) tips.get(null)).clear();
		XmppLogin.LOGIN_STATUS = 0;
		Const.comId = null;
		Const.sta_userNo = null;
	}

	// ---- the server's API as other phones call it ----

	/** A shop owner with one product on sale, and a logged-in shopper; returns the product's id. */
	private String product() throws Exception {
		String[] uids = new String[2];
		for (int i = 0; i < 2; i++) {
			String phone = "1380000000" + i;
			api("User/sendMSGer", "mbnumber", phone);
			uids[i] = api("User/reger1", "mbnumber", phone, "pass", "123456", "exnum", server.getLastSmsCode(phone))
					.getAsJsonObject("info").get("uid").getAsString();
			api("User/reger2", "uid", uids[i], "uname", i == 0 ? "店主" : "小明", "sex", "1");
		}
		api("Shop/claimstore", "uid", uids[0], "stname", "小店");
		String stid = api("Index/shopguanli", "uid", uids[0]).getAsJsonArray("info").get(0).getAsJsonObject().get("stid").getAsString();
		server.reviewShop(stid, true);
		api("Shop/addcoupons", "uid", uids[0], "shopid", stid, "dsname", "咖啡券", "dsmos", "9", "state", "1");
		new ServerDao(context).saveLoginUserInfo(api("User/getUserInfoer", "uid", uids[1], "mid", uids[1]).getAsJsonObject("info")
				.getAsJsonObject("userInfo").toString());
		return api("Shop/managed", "stid", stid).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject().get("dsid")
				.getAsString();
	}

	/** The product page as IntentDao.openProductDetail opens it, once its detail has loaded (visitGoods has run). */
	private ActivityController<D5_ProductDetailActivity> openProduct(String dsid) throws Exception {
		Intent i = new Intent(context, D5_ProductDetailActivity.class).putExtra("product_id", dsid);
		final ActivityController<D5_ProductDetailActivity> c = Robolectric.buildActivity(D5_ProductDetailActivity.class, i).setup();
		waitFor(() -> c.get().findViewById(R.id.etProductName).isShown());
		return c;
	}

	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/** Like waitFor, for the slower XMPP login. */
	private static void await(Callable<Boolean> done, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** The last intent that started this service (Robolectric records startService), or null. */
	private Intent startedService(Class<?> type) {
		Intent found = null;
		for (Intent i; (i = shadowOf((android.app.Application) context).getNextStartedService()) != null;) {
			found = type.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	/** The SDK's server as another phone (or an earlier start of this one) calls it. */
	private JsonObject sdk(String action, String... kv) throws Exception {
		StringBuilder q = new StringBuilder("action=" + action);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "mobileapi.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** A device registered on an earlier start: its chat account, kept where the module keeps it. Returns the user. */
	private String keptGuest() throws Exception {
		JsonObject a = sdk("registerDevice", "comId", "test-app-key", "viIden", "earlier-start").getAsJsonObject("data");
		keep(a.get("openfireId").getAsString(), a.get("password").getAsString());
		return a.get("openfireId").getAsString();
	}

	private void keep(String user, String password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(XmppLogin.LOGIN_USER_NAME, user)
				.putString(XmppLogin.LOGIN_USER_PASSWORD, password).commit();
	}

	/** The service staff's phone: logs in to the chat server with smack, as the module's XmppConnUtils does. */
	private static XMPPConnection staff() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty(XmppConnUtils.PROP_HOST),
				Integer.getInteger(XmppConnUtils.PROP_PORT));
		config.setSelfSignedCertificateEnabled(true);
		config.setVerifyChainEnabled(false);
		config.setVerifyRootCAEnabled(false);
		config.setNotMatchingDomainCheckEnabled(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		conn.login("op1001", "op1001pass");
		return conn;
	}

	private static List<String> texts(List<Map<String, String>> posts, String key) {
		List<String> l = new ArrayList<String>();
		for (Map<String, String> m : posts) {
			l.add(m.get(key));
		}
		return l;
	}

	// ---- jobs ----

	@Test
	public void productPageStartsTheModuleRegistersAndLogsIn() throws Exception {
		XmppServer xmpp = XmppServer.start(server);
		try {
			String dsid = product();
			// The test stands behind the app-key check: the manifest carries no key.
			Const.comId = "test-app-key";
			openProduct(dsid);
			assertNotNull(BaseApi.instance);
			assertEquals(32, Const.vilden.length());
			assertEquals(1, new AppConnDao(context).getConnCnt());
			assertTrue(AppStartInfoDao.getInstance(context).getAppStartInfo().contains("\"startCnt\":\"1\""));
			assertNotNull(startedService(Yst_TimeService.class));
			// the server hands out a chat account; it is kept once the login to the chat server has gone through
			await(() -> pref(XmppLogin.LOGIN_USER_PASSWORD).length() > 0, 20);
			assertTrue(XmppLogin.getInstance(context).hasLogin());
			String user = pref(XmppLogin.LOGIN_USER_NAME);
			assertEquals(server.getChatAccounts().get(user), pref(XmppLogin.LOGIN_USER_PASSWORD));
			// the stats timer's tenth tick posts the day's starts
			Method stats = BaseApi.class.getDeclaredMethod("postAppStatInfo");
			stats.setAccessible(true);
			stats.invoke(BaseApi.instance);
			waitFor(() -> server.getSdkPosts("putTMT").size() == 1);
			assertEquals("total", server.getSdkPosts("putTMT").get(0).get("tableType"));
			assertTrue(server.getSdkPosts("putTMT").get(0).get("content").contains("\"startCnt\":\"1\""));

			// a second start of the app logs in with the kept account: no new registration
			newProcess();
			Const.comId = "test-app-key";
			openProduct(dsid);
			await(() -> XmppLogin.getInstance(context).hasLogin(), 20);
			assertEquals(user, Const.sta_userNo);
			assertEquals(2, server.getChatAccounts().size()); // the staff and this guest
			assertEquals(2, new AppConnDao(context).getConnCnt());
		} finally {
			xmpp.stop();
		}
	}

	@Test
	public void chatServerLoginReceivesMessagesAndLogsInAgainAfterADrop() throws Exception {
		XmppServer xmpp = XmppServer.start(server);
		XMPPConnection staff = null;
		ServiceController<Yst_TimeService> timer = null;
		try {
			String dsid = product();
			String guest = keptGuest();
			Const.comId = "test-app-key"; // behind the app-key check
			openProduct(dsid);
			long started = System.currentTimeMillis();
			await(() -> XmppLogin.getInstance(context).hasLogin(), 20);
			long loggedIn = System.currentTimeMillis();
			final List<String> heard = new ArrayList<String>();
			YoukeApi.getInstance(context).addMessageListener(new BaseApi.MessageListener() {
				public void onFailed(String msgId, String error) {
				}

				public void onSingleChatMsg(String sendUser, String msgId, String body, String date, String full) {
					heard.add(sendUser + ":" + body);
				}

				public void onGroupChatMsg(String a, String b, String c, String d, String e, String f) {
				}

				public void onOtherMsg(String a, String b, String c, String d, String e, String f) {
				}
			});
			staff = staff();
			staff.getChatManager().createChat(guest + "@" + XmppServer.DOMAIN, null).sendMessage("您好, 有什么可以帮您?");
			await(() -> !heard.isEmpty(), 10);
			assertEquals("op1001:您好, 有什么可以帮您?", heard.get(0));

			// the connection drops; when the screen comes on, the timer service's screen receiver has the network service log in again
			timer = Robolectric.buildService(Yst_TimeService.class, startedService(Yst_TimeService.class)).create();
			XmppConnUtils.getInstance(context).getConnectObj().disconnect();
			// a login of the last 5 s is not dropped, automatic logins are 10 s apart at least
			Thread.sleep(Math.max(0, Math.max(loggedIn + 5500, started + 11000) - System.currentTimeMillis()));
			context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			ShadowLooper.idleMainLooper();
			Intent net = startedService(Yst_NetworkChangeService.class);
			assertNotNull(net);
			Robolectric.buildService(Yst_NetworkChangeService.class, net).create().startCommand(0, 1);
			await(() -> XmppLogin.getInstance(context).hasLogin(), 20);
			assertTrue(XmppConnUtils.getInstance(context).isConnect());
		} finally {
			if (timer != null) {
				timer.destroy();
			}
			if (staff != null) {
				staff.disconnect();
			}
			xmpp.stop();
		}
	}

	@Test
	public void marketingRulesBringTimedTips() throws Exception {
		server.setMarketing("registerTips", "{\"time\":\"60\",\"text\":\"注册会员领红包\",\"img\":\"\",\"num\":\"1\"}");
		server.setMarketing("tips", "{\"time\":\"3600\",\"text\":\"好久不见, 新品上架了\",\"img\":\"\",\"num\":\"1\"}");
		String dsid = product();
		keptGuest();
		Const.comId = "test-app-key"; // behind the app-key check
		openProduct(dsid);
		waitFor(() -> pref("tips_time").equals("3600"));
		assertEquals("注册会员领红包", pref("registerTips_msg"));
		final List<String> shown = new ArrayList<String>();
		TipsListener.addActivityNotiCallback(new TipsListener.IActivityNotiCallback() {
			public void onShowTips(String msg, String img) {
				shown.add(msg);
			}

			public void onShowRegAct(String msg, String img) {
				shown.add(msg);
			}
		});
		// the timer service's tick: both tips are due (never shown before)
		ServiceController<Yst_TimeService> timer = Robolectric.buildService(Yst_TimeService.class, startedService(Yst_TimeService.class))
				.create();
		timer.get().exec();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("注册会员领红包", "好久不见, 新品上架了"), shown);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(YoukeApi.notiId);
		assertEquals("好久不见, 新品上架了", String.valueOf(n.tickerText));
		// tapping it opens the tips screen (the first tip's PendingIntent is reused, with its text: request code 0, no flags)
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Activity tips = start(ActivityTips.class, open);
		assertEquals(open.getStringExtra("msg"), ((TextView) tips.findViewById(ResUtils.getId(tips, "yst_title"))).getText().toString());
		tips.findViewById(ResUtils.getId(tips, "yst_btn_call")).performClick();
		assertTrue(tips.isFinishing());
		// the next tick: not due again yet
		shown.clear();
		timer.get().exec();
		ShadowLooper.idleMainLooper();
		assertTrue(shown.isEmpty());
		timer.destroy();
	}

	@Test
	public void productVisitsShowTheGoodsTipsAndPostTheVisit() throws Exception {
		String dsid = product();
		server.setMarketing("goodsRule", "[{\"goodsId\":\"" + dsid + "\",\"type\":\"in\",\"text\":\"这款咖啡券今天半价\",\"img\":\"\"},"
				+ "{\"goodsId\":\"" + dsid + "\",\"type\":\"out\",\"text\":\"别走, 再看看?\",\"img\":\"\"}]");
		keptGuest();
		Const.comId = "test-app-key"; // behind the app-key check
		// the first visit starts the module, which fetches the rules
		ActivityController<D5_ProductDetailActivity> page = openProduct(dsid);
		waitFor(() -> GoodsRuleDao.getInstance(context).getShowTipsBean(dsid, false) != null); // the rules are stored one by one, "out" last
		// leaving the product: the screen is shot and the "out" tip shown over it
		page.pause().stop().destroy();
		Intent tip = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(ActivityTips.class.getName(), tip.getComponent().getClassName());
		assertEquals("别走, 再看看?", tip.getStringExtra("msg"));
		assertTrue(new File(Const.getProjectPath(context) + ActivityTips.SCREEN_BMP).exists());
		Activity tips = start(ActivityTips.class, tip);
		assertEquals("别走, 再看看?", ((TextView) tips.findViewById(ResUtils.getId(tips, "yst_title"))).getText().toString());
		// the second visit: the "in" tip a second after the page shows
		page = openProduct(dsid);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("这款咖啡券今天半价", shadowOf(page.get()).getNextStartedActivity().getStringExtra("msg"));
		// asking for service posts the visit (the product, seen twice) and the track to the log
		page.get().findViewById(R.id.btnYouke).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> server.getSdkPosts("newCon").size() == 1);
		Map<String, String> visit = server.getSdkPosts("newCon").get(0);
		assertEquals(dsid, visit.get("goodsId"));
		assertEquals("咖啡券", visit.get("goodsTitle"));
		assertEquals("2", visit.get("goodsViSum"));
		assertEquals("1", visit.get("viSum")); // app starts
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> texts(server.getSdkPosts("log"), "projectType").containsAll(Arrays.asList("newCon", "track")), 10);
		for (Map<String, String> log : server.getSdkPosts("log")) {
			assertTrue(log.get("url"), !Arrays.asList("newCon", "track").contains(log.get("projectType")) || log.get("url").contains("goodsId=" + dsid));
		}
	}

	@Test
	public void theGlobalGoodsRuleWaitsForItsVisitCountAndLeavingCancelsIt() throws Exception {
		String dsid = product();
		server.setMarketing("globalGoodsRule", "[{\"type\":\"in\",\"time\":\"0\",\"num\":\"3\",\"text\":\"第三次来, 送你一张优惠券\"}]");
		keptGuest();
		Const.comId = "test-app-key"; // behind the app-key check
		ActivityController<D5_ProductDetailActivity> page = openProduct(dsid); // starts the module, which fetches the rule
		waitFor(() -> !GlobalGoodsRuleDao.getInstance(context).findList().isEmpty());
		page.pause().stop().destroy();
		page = openProduct(dsid);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(page.get()).getNextStartedActivity()); // two visits: not yet
		page.pause().stop().destroy();
		page = openProduct(dsid);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("第三次来, 送你一张优惠券", shadowOf(page.get()).getNextStartedActivity().getStringExtra("msg"));
		page.pause().stop().destroy();
		// a page left within the second shows no tip
		page = openProduct(dsid);
		page.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}

	@Test
	public void aRegistrationThatFailsIsToldAndNothingIsKept() throws Exception {
		String dsid = product();
		Const.comId = "test-app-key"; // behind the app-key check
		System.setProperty(ApiServer.YST_BASE_PROPERTY, "http://127.0.0.1:1"); // the SDK's server can't be reached
		try {
			openProduct(dsid);
			waitFor(() -> "注册失败!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", pref(XmppLogin.LOGIN_USER_NAME));
			assertEquals(1, server.getChatAccounts().size());
		} finally {
			System.setProperty(ApiServer.YST_BASE_PROPERTY, server.getBaseUrl().replaceAll("/$", ""));
		}
	}

	@Test
	public void aGuestTheServersForgotLosesItsPasswordAndTheRefusalIsLogged() throws Exception {
		XmppServer xmpp = XmppServer.start(server);
		try {
			String dsid = product();
			keep("yk5555", "forgotten"); // kept from a server that is gone
			Const.comId = "test-app-key"; // behind the app-key check
			openProduct(dsid);
			// the chat server refuses the password: it is cleared, so that the next start registers again
			await(() -> pref(XmppLogin.LOGIN_USER_PASSWORD).isEmpty() && XmppLogin.getInstance(context).isPwdError(), 20);
			assertFalse(new RegServer(context).hasReg());
			// the HTTP server answers succeed "0" to the rules' fetch: its error_desc goes to the log
			await(() -> texts(server.getSdkPosts("log"), "url").toString().contains("guestId is not registered"), 10);
		} finally {
			xmpp.stop();
		}
	}
}
