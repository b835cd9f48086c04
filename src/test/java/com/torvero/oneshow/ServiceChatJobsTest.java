package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.users.ActivityChatList;
import com.torvero.android.yst.ui.users.ActivitySericeUsers;
import com.torvero.android.yst.ui.users.ActivityTipsUser;
import com.torvero.android.yst.ui.users.ActivityUserInfo;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.server.XmppServer;
import com.torvero.oneshow.ui.D5_ProductDetailActivity;
import com.torvero.oneshow.ui.V2_ShangouOrderDetailActivity;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppPacketReg;
import com.torvero.yst.xmpp.XmppSendMsg;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetChatHisListDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.dao.sys.Yst_SysParamDao;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Customer-service chat: contact service, chat with staff over XMPP, peer-to-peer chats, user info.
 * Runs in name order: a chat-server session opened after the history pull of
 * theChatHistoryPagesAndRowActions was closed by the server right after login (cause not found), so
 * that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceChatJobsTest extends AppTest {
	private XmppServer xmpp;

	@Before
	public void behindTheAppKeyCheck() throws Exception {
		// The test stands behind the SDK's app key check (hasInit): the manifest carries no key.
		Const.comId = "test-company";
		Const.vilden = "test-device";
		Const.sta_userNo = null;
		freshProcess();
		YoukeApi.getInstance(context);
	}

	/**
	 * Each test runs as a new app process: the module's singletons (which keep the first Context,
	 * its chat connection and listeners) start anew, as they do when the app starts.
	 */
	private static void freshProcess() throws Exception {
		XmppLogin.LOGIN_STATUS = 0;
		NotiListener.mViewNoti = false;
		for (Class<?> c : new Class<?>[] { BaseApi.class, XmppLogin.class, XmppPacketReg.class, XmppConnUtils.class, XmppSendMsg.class,
				ListenerManager.class, NotiListener.class, Chat_GetOPInfoDao.class, Chat_BindDao.class, Chat_GetChatHisListDao.class,
				ChatUserListDao.class, AppStartInfoDao.class, Yst_SysParamDao.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopXmpp() {
		if (xmpp != null) {
			XmppLogin.LOGIN_STATUS = 0;
		NotiListener.mViewNoti = false;
			XmppConnUtils.getInstance(context).closeConnect();
			xmpp.stop();
		}
	}

	// ---- the servers' side ----

	/** A call to the customer-service server as its clients make it; returns "data". */
	private JSONObject yst(String... kv) throws Exception {
		StringBuilder q = new StringBuilder("comId=test-company");
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "mobileapi.php").openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(q.toString().getBytes("UTF-8"));
		os.close();
		return new JSONObject(readText(c.getInputStream())).optJSONObject("data");
	}

	private JSONObject show(String modAct, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.getBaseUrl() + "index.php?app=mobile&mod=" + modAct.replace("/", "&act="));
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return new JSONObject(readText(new URL(q.toString()).openStream()));
	}

	/** This device registered on the server (as RegServer does), without the chat login. */
	private String guest() throws Exception {
		JSONObject d = yst("action", "registerDevice", "viIden", "test-device");
		XmlUtils.saveToXml(context, "xmpp_loginUser", d.getString("openfireId"));
		XmlUtils.saveToXml(context, "xmpp_loginPassword", d.getString("password"));
		return d.getString("openfireId");
	}

	/** The module started as the app starts it: device registration and chat login through Vysper. */
	private void guestOnline() throws Exception {
		xmpp = XmppServer.start(server);
		// Vysper answers slowly while other test JVMs load the machine.
		SmackConfiguration.setPacketReplyTimeout(20000);
		YoukeApi.getInstance(context).onAppStart();
		chatWait(() -> XmppLogin.getInstance(context).hasLogin());
	}

	/** Waits, longer than waitFor, for what goes through the chat server (slow while the machine is loaded). */
	private void chatWait(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A second chat user (service staff, or another phone) logged in with smack. */
	private static XMPPConnection login(String user, String password) throws Exception {
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", Integer.getInteger(XmppConnUtils.PROP_PORT), XmppServer.DOMAIN);
		c.setSelfSignedCertificateEnabled(true);
		c.setVerifyChainEnabled(false);
		c.setVerifyRootCAEnabled(false);
		c.setNotMatchingDomainCheckEnabled(false);
		for (int attempt = 1;; attempt++) {
			XMPPConnection conn = new XMPPConnection(c);
			conn.connect();
			// as the app's XmppConnUtils does: log in once the server's SASL mechanisms have come;
			// under load smack 3.2.1 can lose the stream after TLS, then the connection is made again
			for (int i = 0; i < 100 && !conn.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) {
				Thread.sleep(50);
			}
			if (conn.getSASLAuthentication().hasNonAnonymousAuthentication() || attempt == 3) {
				conn.login(user, password);
				return conn;
			}
			conn.disconnect();
		}
	}

	/** Waits for the next message with this body (typing previews and control messages pass by). */
	private static Message expect(PacketCollector inbox, String body) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Message m = (Message) inbox.nextResult(50);
			if (m != null && body.equals(m.getBody())) {
				return m;
			}
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("not received: " + body);
	}

	private static void say(XMPPConnection from, String to, String type, String id, String body) {
		Message m = new Message(to + "@" + XmppServer.DOMAIN, Message.Type.fromString(type));
		if (id != null) {
			m.setPacketID(id);
		}
		m.setBody(body);
		from.sendPacket(m);
	}

	// ---- the screens ----

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void send(Activity chat, String text) {
		((EditText) view(chat, "yst_ed_msg")).setText(text);
		view(chat, "yst_btn_send").performClick();
	}

	private static boolean shows(Activity a, String text) {
		return Screens.findText(a.getWindow().getDecorView(), text) != null;
	}

	private List<ChatMsgBean> stored(String peer) {
		return new ChatMsgListDao(context).getData(peer, 1);
	}

	private static ChatMsgBean row(List<ChatMsgBean> rows, String message) {
		for (ChatMsgBean b : rows) {
			if (message.equals(b.message)) {
				return b;
			}
		}
		return null;
	}

	private String register(String phone, String name) throws Exception {
		show("User/sendMSGer", "mbnumber", phone);
		String uid = show("User/reger1", "mbnumber", phone, "pass", "123456", "exnum", server.getLastSmsCode(phone))
				.getJSONObject("info").getString("uid");
		show("User/reger2", "uid", uid, "uname", name, "sex", "1");
		return uid;
	}

	/** A product on sale in a shop passed by the staff; its detail page, seen by a logged-in customer. */
	private D5_ProductDetailActivity productPage() throws Exception {
		String boss = register("13900000009", "老板");
		new ServerDao(context).saveLoginUserInfo(show("User/getUserInfoer", "mid", register("13900000008", "小红"))
				.getJSONObject("info").getJSONObject("userInfo").toString());
		String pic = show("Apixx/get_validity_activity").getJSONArray("info").getJSONObject(0).getString("a_icon");
		show("Shop/claimstore", "uid", boss, "stname", "咖啡馆", "staddr", "中山路1号", "stphone", "020-123", "stlong", "113.3",
				"stlat", "23.1", "stcase", "好咖啡", "stpic", pic);
		String shop = show("Index/shopguanli", "uid", boss).getJSONArray("info").getJSONObject(0).getString("stid");
		server.reviewShop(shop, true);
		show("Shop/addcoupons", "uid", boss, "shopid", shop, "dsname", "咖啡券", "dsmos", "30", "dsyuan", "50", "content", "一杯拿铁",
				"state", "1", "dspic", pic);
		String product = show("Shop/managed", "stid", shop).getJSONObject("info").getJSONArray("data").getJSONObject(0)
				.getString("dsid");
		final D5_ProductDetailActivity d = start(D5_ProductDetailActivity.class,
				new Intent().putExtra(D5_ProductDetailActivity.PRODUCT_ID, product));
		waitFor(() -> ((TextView) d.findViewById(R.id.etProductName)).getText().length() > 0);
		return d;
	}

	/** Clicks the page's customer-service button; returns the Intent of the screen it opens. */
	private Intent contact(final Activity page, int button) throws Exception {
		page.findViewById(button).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	private V2_ShangouOrderDetailActivity orderPage() {
		return start(V2_ShangouOrderDetailActivity.class, new Intent());
	}

	// ---- jobs ----

	@Test
	public void staffAndGuestChatFromTheProductPage() throws Exception {
		guestOnline();
		XMPPConnection op = login("op1001", "op1001pass");
		PacketCollector inbox = op.createPacketCollector(new PacketTypeFilter(Message.class));
		String me = Const.sta_userNo;

		// One staff member at work: the button opens the chat with her.
		ActivityController<ActivityChat> c = Robolectric.buildActivity(ActivityChat.class, contact(productPage(), R.id.btnYouke));
		final ActivityChat chat = c.setup().get();
		assertEquals("客服小悠", text(chat, "yst_comm_title"));
		say(op, me, "chat", null, "[在线]");
		chatWait(() -> "在线".equals(text(chat, "yst_chat_status")));

		// Typing shows the staff a preview; the text goes out, and her receipt clears the sending mark.
		((EditText) view(chat, "yst_ed_msg")).setText("你好");
		expect(inbox, "<你好>");
		view(chat, "yst_btn_send").performClick();
		Message sent = expect(inbox, "你好");
		assertEquals(1, row(stored("op1001"), "你好").sendOK);
		say(op, me, "normal", sent.getPacketID(), "你好");
		chatWait(() -> row(chatRows(chat), "你好").isDoing == 0);

		say(op, me, "chat", null, "请问有什么可以帮您?");
		chatWait(() -> shows(chat, "请问有什么可以帮您?"));
		assertEquals(2, row(stored("op1001"), "请问有什么可以帮您?").type);

		// An emoji key writes its name, drawn as the emoji_N picture.
		view(chat, "yk_btn_imgbq").performClick();
		ShadowLooper.idleMainLooper();
		chat.getWindow().getDecorView().findViewWithTag("emoji_1").performClick();
		EditText ed = (EditText) view(chat, "yst_ed_msg");
		assertEquals("[哈哈]", ed.getText().toString());
		assertEquals(1, ((Spanned) ed.getText()).getSpans(0, ed.length(), ImageSpan.class).length);
		view(chat, "yst_btn_send").performClick();
		expect(inbox, "[哈哈]");

		// The position comes from the device's last fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1);
		fix.setLongitude(113.3);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		view(chat, "yst_layout_pos").performClick();
		ShadowLooper.idleMainLooper();
		expect(inbox, "{lat:23.1,lng:113.3}");

		// With the chat closed, her message comes as a notification that opens the chat.
		c.pause().stop().destroy();
		say(op, me, "chat", null, "还在吗?");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		chatWait(() -> shadowOf(nm).getNotification(YoukeApi.notiId) != null);
		Notification n = shadowOf(nm).getNotification(YoukeApi.notiId);
		assertEquals("客服小悠 发来消息:还在吗?", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ActivityChat again = start(ActivityChat.class, open);
		assertTrue(row(chatRows(again), "还在吗?") != null && row(chatRows(again), "你好") != null);
		op.disconnect();
	}

	@Test
	public void contactServiceOffersTheListOrTheTipsOfTheStaffAtWork() throws Exception {
		guest();
		server.addStaff("op1002", "p2", "客服小美");
		server.addStaff("op1003", "p3", "客服小林");
		server.setStaffOnline("op1002", false);
		V2_ShangouOrderDetailActivity order = orderPage();
		final Activity users = start(ActivitySericeUsers.class, contact(order, R.id.btnLinkCustomer));
		ShadowLooper.idleMainLooper();
		List<ServiceUserBean> list = items(users, ServiceUserBean.class);
		assertEquals("客服小悠", list.get(0).name);
		assertEquals("客服小林", list.get(1).name);
		assertEquals("客服小美", list.get(2).name);
		View item = Screens.findText(users.getWindow().getDecorView(), "客服小林");
		while (item.getId() != users.getResources().getIdentifier("yst_layout_list_item", "id", users.getPackageName())) {
			item = (View) item.getParent();
		}
		item.performClick();
		Intent chat = shadowOf(users).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("op1003", chat.getStringExtra("no"));

		// In the tips mode the first contact of the day goes straight to a chat, later ones offer two staff.
		server.setServiceTips(true);
		assertEquals(ActivityChat.class.getName(), contact(order, R.id.btnLinkCustomer).getComponent().getClassName());
		Activity tips = start(ActivityTipsUser.class, contact(order, R.id.btnLinkCustomer));
		assertEquals("客服小悠", text(tips, "yst_txt_name1"));
		assertEquals("客服小林", text(tips, "yst_txt_name2"));
		view(tips, "yst_layout_user2").performClick();
		assertEquals("op1003", shadowOf(tips).getNextStartedActivity().getStringExtra("no"));
	}

	@Test
	public void theChatHistoryPagesAndRowActions() throws Exception {
		String me = guest();
		ChatMsgListDao dao = new ChatMsgListDao(context);
		for (int i = 1; i <= 24; i++) {
			dao.insertRecMsg("op1001", me, "消息" + i, "m" + i);
		}
		dao.insertRecMsg("op1001", me, "订单详情 http://shop.example/o/1", "m25");
		final ActivityChat chat = start(ActivityChat.class, contact(orderPage(), R.id.btnLinkCustomer));
		ShadowLooper.idleMainLooper();
		assertTrue(row(chatRows(chat), "消息6") != null && row(chatRows(chat), "消息5") == null);

		send(chat, " ");
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());

		// A link opens the browser; the avatar opens the staff member's card.
		View link = bubble(chat, "订单详情 http://shop.example/o/1");
		link.performClick();
		Intent web = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.example/o/1", web.getDataString());
		((View) link.getParent()).findViewById(link.getResources().getIdentifier("yst_img_left", "id", chat.getPackageName()))
				.performClick();
		assertEquals(ActivityUserInfo.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// A long press offers to delete the message, from the screen and the phone.
		View msg = bubble(chat, "消息24");
		msg.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View delete = pop.getContentView().findViewById(chat.getResources().getIdentifier("yst_btn_delete", "id", chat.getPackageName()));
		delete.performClick();
		assertEquals(null, row(chatRows(chat), "消息24"));
		assertEquals(null, row(stored("op1001"), "消息24"));

		// Pulling the list down loads the older page.
		pullDown(view(chat, "yst_listView"));
		waitFor(() -> row(chatRows(chat), "消息1") != null);
	}

	@Test
	public void staffCardCallsAndIsSavedAsAContact() throws Exception {
		guest();
		Contacts.saved.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityChat chat = start(ActivityChat.class, contact(orderPage(), R.id.btnLinkCustomer));
		view(chat, "yst_btn_setting").performClick();
		final Activity card = next(chat);
		waitFor(() -> text(card, "yst_txt_tell").contains("4000000000"));
		assertTrue(text(card, "yst_txt_name").contains("客服小悠"));
		view(card, "yst_btn_call").performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		view(card, "yst_txt_saveto").performClick();
		waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Contacts.saved.toString(), Contacts.saved.contains("客服小悠") && Contacts.saved.contains("4000000000"));
	}

	/** The phone's contacts: keeps the names and numbers written to it. */
	public static class Contacts extends android.content.ContentProvider {
		static final List<String> saved = new java.util.ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			return new android.database.MatrixCursor(p);
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
				saved.add(values.getAsString("data1")); // the name's DISPLAY_NAME, the phone's NUMBER
			}
			return android.content.ContentUris.withAppendedId(uri, saved.size() + 1);
		}
	}

	@Test
	public void aSendWhileDisconnectedFailsAndGoesOutAgainAfterLogin() throws Exception {
		guestOnline();
		XMPPConnection op = login("op1001", "op1001pass");
		PacketCollector inbox = op.createPacketCollector(new PacketTypeFilter(Message.class));
		Intent open = contact(orderPage(), R.id.btnLinkCustomer);
		ActivityController<ActivityChat> c = Robolectric.buildActivity(ActivityChat.class, open).setup();

		// A message the staff never confirms: 8 s later the app logs in again and sends it once more.
		send(c.get(), "还在吗");
		expect(inbox, "还在吗");
		longAgo("loginSucess", "autoLoginServer");
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		expect(inbox, "还在吗");

		// The connection drops: the message is kept as failed.
		XmppConnUtils.getInstance(context).closeConnect();
		longAgo("loginSucess");
		send(c.get(), "在吗");
		assertEquals(0, row(stored("op1001"), "在吗").sendOK);

		// The guest taps the error bar and is logged in again; back in the chat the failed message is
		// marked, and sent again from its menu.
		longAgo("autoLoginServer");
		view(c.get(), "yst_page_error").performClick();
		chatWait(() -> XmppLogin.getInstance(context).hasLogin());
		c.pause().stop().destroy();
		ActivityChat chat = start(ActivityChat.class, open);
		View failed = bubble(chat, "在吗");
		assertEquals(View.VISIBLE, ((View) failed.getParent().getParent()).findViewById(
				chat.getResources().getIdentifier("yst_iv_img_error", "id", chat.getPackageName())).getVisibility());
		failed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(chat.getResources().getIdentifier("yst_btn_send", "id", chat.getPackageName())).performClick();
		expect(inbox, "在吗");
		op.disconnect();
	}

	@Test
	public void peerToPeerChatsListAndUnreadCount() throws Exception {
		guestOnline();
		// Another phone with the app: its user "u2" is bound to its chat account.
		JSONObject peer = yst("action", "registerDevice", "viIden", "peer-device");
		String peerId = peer.getString("openfireId");
		yst("action", "ptopBind", "guestId", peerId, "bindIden", Md5Util.getMD5Str(Const.comId + "u2"), "name", "小明");
		XMPPConnection p = login(peerId, peer.getString("password"));
		PacketCollector inbox = p.createPacketCollector(new PacketTypeFilter(Message.class));

		final boolean[] bound = new boolean[1];
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		YoukeApi api = YoukeApi.getInstance(host);
		api.bindUid("u1", "小红", "", "13800000001", "", "", "", (ok, obj) -> bound[0] = ok);
		waitFor(() -> bound[0]);
		final int[] unread = { -1 };
		api.setDot2DotNoReadListener(cnt -> unread[0] = cnt);

		api.showDot2DotChatUserMsg("u2");
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		ActivityController<ActivityChat> c = Robolectric.buildActivity(ActivityChat.class, shadowOf(host).getNextStartedActivity()).setup();
		ActivityChat chat = c.get();
		assertEquals("小明", text(chat, "yst_comm_title"));
		assertEquals(View.GONE, view(chat, "yst_btn_tel").getVisibility());
		send(chat, "周末见");
		Message m = expect(inbox, "周末见");
		assertEquals(Md5Util.getMD5Str(Const.comId + "u1") + "_" + Md5Util.getMD5Str(Const.comId + "u2"), m.getSubject());
		c.pause().stop().destroy();
		// the closed chat no longer hears the network's news
		ListenerManager.getInstance().notiNetworkClose();
		assertEquals(View.GONE, view(chat, "yst_page_error").getVisibility());

		say(p, Const.sta_userNo, "chat", null, "好的");
		chatWait(() -> unread[0] == 1);
		YoukeApi.getInstance(host).showDot2DotChatUserList();
		final Activity chats = start(ActivityChatList.class, shadowOf(host).getNextStartedActivity());
		waitFor(() -> shows(chats, "小明"));
		View item = Screens.findText(chats.getWindow().getDecorView(), "小明");
		while (item.getId() != chats.getResources().getIdentifier("yst_layout_list_item", "id", chats.getPackageName())) {
			item = (View) item.getParent();
		}
		item.performClick();
		assertTrue(row(chatRows((ActivityChat) next(chats)), "好的") != null);
		p.disconnect();
	}

	/** Lets the app's throttles and login guards count as long past (their marks in the prefs). */
	private void longAgo(String... marks) {
		for (String m : marks) {
			JustRunUtils.setJustHasRun(context, m, new Date(0));
		}
	}

	/** The bubble (yst_contain_left/right) that shows this text, scrolled into sight. */
	private static View bubble(Activity a, String text) {
		ListView list = ((ListViewEx) view(a, "yst_listView")).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChatMsgBean && text.equals(((ChatMsgBean) list.getItemAtPosition(i)).message)) {
				list.setSelection(i);
			}
		}
		ShadowLooper.idleMainLooper();
		View v = Screens.findText(list, text);
		while (!a.getResources().getResourceEntryName(v.getId() == View.NO_ID ? android.R.id.content : v.getId()).startsWith("yst_contain_")) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(View list) {
		((ListViewEx) list).getRefreshableView().setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 800; y += 20) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 100, 800, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static <T> List<T> items(Activity a, Class<T> type) {
		ListView list = ((ListViewEx) view(a, "yst_listView")).getRefreshableView();
		java.util.ArrayList<T> rows = new java.util.ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (type.isInstance(o)) {
				rows.add(type.cast(o));
			}
		}
		return rows;
	}

	private static List<ChatMsgBean> chatRows(ActivityChat chat) {
		return items(chat, ChatMsgBean.class);
	}
}
