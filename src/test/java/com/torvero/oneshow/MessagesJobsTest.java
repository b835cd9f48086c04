package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.heiyue.bean.PhoneContact;
import com.heiyue.zxing.QrcodeUtil;
import com.heiyue.zxing.ZXingReadFragement;
import com.torvero.chat.impl.ChatPreActivity;
import com.torvero.chat.impl.dao.ChatListMsgDao;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.ChatBean;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.E4_AddFrendsActivity;
import com.torvero.oneshow.ui.E6_MessageNewsActivity;
import com.torvero.oneshow.ui.E8_PhoneContactsActivity;
import com.torvero.oneshow.ui.E8_RequestFriendActivity;
import com.torvero.oneshow.ui.F3_UserCenterActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.ScanQrcodeActivity;
import com.torvero.oneshow.ui.TabMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The messages tab, news, adding friends (contacts, QR codes, WeChat) and push. */
public class MessagesJobsTest extends AppTest {

	// ---- helpers ----

	/** Registers a user with this phone and name; returns the app's UserInfo JSON. */
	private JsonObject register(String phone, String name) throws Exception {
		return registerUser(phone, name, "1");
	}

	/** user sends a private message to "to" from the other phone. */
	private void say(JsonObject user, JsonObject to, String text) throws Exception {
		api("User/doPost", "uid", uid(user), "to", uid(to), "content", "{\"type\":\"str\",\"content\":\"" + text + "\"}");
	}

	private Intent nextIntent() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return next;
	}

	private Activity nextFromApp() throws Exception {
		Intent next = nextIntent();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Logs in "me", opens the main screen and taps its messages tab. */
	private TabMainActivity messagesTab(JsonObject me) {
		new ServerDao(context).saveLoginUserInfo(me.toString());
		TabMainActivity main = start(TabMainActivity.class, new Intent());
		((ViewGroup) main.findViewById(R.id.layoutTabBar)).getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Lets the main screen's unread-count request (1 s after it resumes) answer. */
	private void awaitCounts(TabMainActivity main) throws Exception {
		Constants.notiNum = null;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> Constants.notiNum != null);
	}

	private static ListView conversations(Activity main) {
		return (ListView) Screens.shownTab((TabMainActivity) main).getView().findViewById(R.id.listview_refresh).findViewById(android.R.id.list);
	}

	/** Position in the list of the conversation with this user, or -1. */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ChatBean && name.equals(((ChatBean) item).uname)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps row i of an activity's (only) list. */
	private static void tapRow(Activity a, int i) {
		ListView list = Screens.find(a.getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The device's phone book (the contacts provider): name, number pairs. */
	public static class Contacts extends ContentProvider {
		static final List<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				c.addRow(new Object[] { r[0], r[1] });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** From the messages tab to the phone contacts screen, with this phone book. */
	private E8_PhoneContactsActivity phoneContacts(JsonObject me, String... nameNumber) throws Exception {
		Contacts.rows.clear();
		for (int i = 0; i < nameNumber.length; i += 2) {
			Contacts.rows.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		}
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		TabMainActivity main = messagesTab(me);
		main.findViewById(R.id.tvAddFrends).performClick();
		Activity add = nextFromApp();
		tapRow(add, 0);
		return (E8_PhoneContactsActivity) nextFromApp();
	}

	private static PhoneContact contact(Activity a, int i) {
		return (PhoneContact) Screens.find(a.getWindow().getDecorView(), ListView.class).getItemAtPosition(i);
	}

	private static View contactRow(Activity a, int i) {
		ListView list = Screens.find(a.getWindow().getDecorView(), ListView.class);
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the scanner from the add-friends screen and shows it this QR code. */
	private ScanQrcodeActivity scan(Intent intent, String code) throws Exception {
		ScanQrcodeActivity scanner = start(ScanQrcodeActivity.class, intent);
		((ZXingReadFragement) scanner.getSupportFragmentManager().findFragmentById(R.id.fragmentScan))
				.decodeBitmap(QrcodeUtil.create2DCodeBitmap(code, 300, 300));
		return scanner;
	}

	/** Sends the broadcast the push SDK sends, with its extra JSON. */
	private void push(String action, String extraJson) {
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	// ---- the messages tab ----

	@Test
	public void messagesTabListsConversationsWithUnreadCountsAndOpensTheChat() throws Exception {
		JsonObject me = register("13800000001", "阿明"), red = register("13800000002", "小红");
		say(red, me, "你好");
		TabMainActivity main = messagesTab(me);
		waitFor(() -> row(conversations(main), "小红") >= 0);
		assertNotNull(Screens.findText(main.getWindow().getDecorView(), "你好"));
		awaitCounts(main);
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(main, R.id.tvRedCount));
		ListView list = conversations(main);
		int pos = row(list, "小红");
		View rowView = list.getAdapter().getView(pos, null, list);
		assertEquals("1", ((TextView) rowView.findViewById(R.id.tvUnReadCount)).getText().toString());

		list.performItemClick(rowView, pos, pos);
		Intent chat = nextIntent();
		assertEquals(ChatPreActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(uid(red), chat.getStringExtra("uid"));
		assertEquals("小红", chat.getStringExtra("uname"));
	}

	@Test
	public void deletingAConversationAsksFirstAndHidesItOnTheServer() throws Exception {
		JsonObject me = register("13800000001", "阿明"), red = register("13800000002", "小红");
		say(red, me, "你好");
		TabMainActivity main = messagesTab(me);
		waitFor(() -> row(conversations(main), "小红") >= 0);
		ListView list = conversations(main);
		int pos = row(list, "小红");
		// the header has no conversation: no menu
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		// "取消" keeps it
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, api("User/messageList", "uid", uid(me)).getAsJsonObject("info").getAsJsonArray("data").size());

		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> row(conversations(main), "小红") < 0);
		assertEquals(0, api("User/messageList", "uid", uid(me)).getAsJsonObject("info").getAsJsonArray("data").size());
		// the other side still has it
		assertEquals(1, api("User/messageList", "uid", uid(red)).getAsJsonObject("info").getAsJsonArray("data").size());
	}

	// ---- news ----

	@Test
	public void newsOpenFromTheHeaderAndReadingThemClearsTheirCount() throws Exception {
		JsonObject me = register("13800000001", "阿明");
		// the user last read the news an hour ago; one notice came since
		new LocalDao(context).saveString(ServerDao.SP_CACHE_USER, "getMessageNews",
				String.valueOf(System.currentTimeMillis() / 1000 - 3600));
		server.sendNews("新功能上线", "http://news.example/1");
		TabMainActivity main = messagesTab(me);
		awaitCounts(main);
		assertEquals("1", text(main, R.id.tvNewsCount));

		main.findViewById(R.id.tvOneShowNews).performClick();
		E6_MessageNewsActivity news = (E6_MessageNewsActivity) nextFromApp();
		waitFor(() -> Screens.findText(news.getWindow().getDecorView(), "新功能上线") != null);
		View item = ((View) Screens.findText(news.getWindow().getDecorView(), "新功能上线").getParent());
		item.findViewById(R.id.imageView).performClick();
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/1", browser.getDataString());

		// the list's time is kept: the next count has no unread news
		new ServerDao(context).getNotifyNum(null);
		waitFor(() -> main.findViewById(R.id.tvNewsCount).getVisibility() == View.GONE);
		assertEquals(0, Constants.notiNum.sys_num);
	}

	@Test
	public void aNewsLinkThatIsNotHttpIsRefused() throws Exception {
		new ServerDao(context).saveLoginUserInfo(register("13800000001", "阿明").toString());
		server.sendNews("坏链接", "ftp://news.example/2");
		E6_MessageNewsActivity news = start(E6_MessageNewsActivity.class, new Intent());
		waitFor(() -> Screens.findText(news.getWindow().getDecorView(), "坏链接") != null);
		((View) Screens.findText(news.getWindow().getDecorView(), "坏链接").getParent()).findViewById(R.id.imageView).performClick();
		assertEquals("链接错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- add friends ----

	@Test
	public void phoneContactsShowWhoIsRegisteredFollowAndInvite() throws Exception {
		JsonObject me = register("13800000001", "阿明"), red = register("13800000002", "小红");
		E8_PhoneContactsActivity contacts = phoneContacts(me, "红红", "138-0000-0002", "王五", "+86 139 0000 0009");
		assertEquals("手机通讯录", text(contacts, R.id.action_bar_title));
		waitFor(() -> uid(red).equals(contact(contacts, 0).uid));
		View redRow = contactRow(contacts, 0);
		assertEquals("红红", ((TextView) redRow.findViewById(R.id.tvTop)).getText().toString());
		assertEquals("小红", ((TextView) redRow.findViewById(R.id.tvBottom)).getText().toString());
		redRow.findViewById(R.id.tvAction).performClick();
		waitFor(() -> contact(contacts, 0).type == 2);
		assertEquals(uid(red), api("Index/friends", "uid", uid(me)).getAsJsonObject("info").getAsJsonArray("data")
				.get(0).getAsJsonObject().get("uid").getAsString());
		// opened again, the screen shows her as followed
		E8_PhoneContactsActivity again = start(E8_PhoneContactsActivity.class, new Intent());
		waitFor(() -> contact(again, 0).type == 2);
		assertEquals("已关注", ((TextView) contactRow(again, 0).findViewById(R.id.tvAction)).getText().toString());

		View otherRow = contactRow(contacts, 1);
		assertEquals("13900000009", ((TextView) otherRow.findViewById(R.id.tvBottom)).getText().toString());
		otherRow.findViewById(R.id.tvAction).performClick();
		E8_RequestFriendActivity invite = (E8_RequestFriendActivity) nextFromApp();
		assertEquals("手机号码：13900000009", text(invite, R.id.tv_phone));
		assertEquals("王五 还未注册星秀", text(invite, R.id.tv_title_tip));
		invite.findViewById(R.id.btn_post).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://sample-app.example/"));
	}

	@Test
	public void aPhoneBookWithNoRegisteredUserOnlyOffersInvitations() throws Exception {
		JsonObject me = register("13800000001", "阿明");
		E8_PhoneContactsActivity contacts = phoneContacts(me, "王五", "13900000009", "赵六", "13900000008");
		waitFor(() -> contact(contacts, 0).mbnumber.equals("13900000009") && contact(contacts, 0).type == 0);
		for (int i = 0; i < 2; i++) {
			assertEquals("", contact(contacts, i).uid);
			assertEquals("邀请", ((TextView) contactRow(contacts, i).findViewById(R.id.tvAction)).getText().toString());
		}
		assertEquals("赵六", ((TextView) contactRow(contacts, 1).findViewById(R.id.tvTop)).getText().toString());

		// an empty phone book asks the server nothing and shows the empty view
		Contacts.rows.clear();
		E8_PhoneContactsActivity empty = start(E8_PhoneContactsActivity.class, new Intent());
		ListView list = Screens.find(empty.getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).getVisibility());
	}

	@Test
	public void scanningAUsersCodeOpensTheirPage() throws Exception {
		JsonObject me = register("13800000001", "阿明"), red = register("13800000002", "小红");
		new ServerDao(context).saveLoginUserInfo(me.toString());
		E4_AddFrendsActivity add = start(E4_AddFrendsActivity.class, new Intent());
		tapRow(add, 3);
		ScanQrcodeActivity scanner = scan(nextIntent(), "http://app.example/?wx_id=" + uid(red));
		assertTrue(scanner.isFinishing());
		Activity page = nextFromApp();
		assertTrue(page instanceof F3_UserCenterActivity);
		assertEquals(uid(red), page.getIntent().getStringExtra("uid"));
		waitFor(() -> Screens.findText(page.getWindow().getDecorView(), "小红") != null);
	}

	@Test
	public void scannedCodesGoWhereTheirKindSays() throws Exception {
		new ServerDao(context).saveLoginUserInfo(register("13800000001", "阿明").toString());
		Intent intent = new Intent(context, ScanQrcodeActivity.class);
		scan(intent, "http://app.example/?shop_id=42");
		Intent shop = nextIntent();
		assertEquals(F4_ShopZoneActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("42", shop.getStringExtra("shop_id"));

		scan(intent, "www.example.org/a");
		assertEquals("http://www.example.org/a", nextIntent().getDataString());

		// a code that is not the app's, nor a link, is only shown
		ScanQrcodeActivity other = scan(intent, "hello 你好");
		assertEquals("hello 你好", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a screen that asked for a code by class name gets any code as it is
		IntentDao.openScan(context, E8_RequestFriendActivity.class.getName());
		scan(nextIntent(), "http://app.example/?wx_id=7");
		Intent forwarded = nextIntent();
		assertEquals(E8_RequestFriendActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("http://app.example/?wx_id=7", forwarded.getStringExtra(ScanQrcodeActivity.CODE));
	}

	@Test
	public void invitingByWeChatGoesToTheWeChatShare() throws Exception {
		new ServerDao(context).saveLoginUserInfo(register("13800000001", "阿明").toString());
		E4_AddFrendsActivity add = start(E4_AddFrendsActivity.class, new Intent());
		tapRow(add, 1);
		ShadowLooper.idleMainLooper();
		// the WeChat stand-in: no WeChat client on this device
		assertEquals("分享失败：未安装客户端", ShadowToast.getTextOfLatestToast());
	}

	// ---- push ----

	@Test
	public void thePushRegistrationIdReachesTheServer() throws Exception {
		JsonObject me = register("13800000001", "阿明");
		new ServerDao(context).saveLoginUserInfo(me.toString());
		context.getSharedPreferences("jpush", 0).edit().putString("registration_id", "reg-123").commit();
		Intent intent = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
		intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-123");
		context.sendBroadcast(intent);
		waitFor(() -> "reg-123".equals(server.getRegId(uid(me))));
	}

	@Test
	public void aPushedMessageIsStoredAndRaisesTheUnreadCount() throws Exception {
		JsonObject me = register("13800000001", "阿明"), red = register("13800000002", "小红");
		TabMainActivity main = messagesTab(me);
		awaitCounts(main);
		assertEquals(View.GONE, main.findViewById(R.id.tvRedCount).getVisibility());
		// the other phone sends; the server pushes it here
		say(red, me, "在吗");
		String msgId = String.valueOf(System.currentTimeMillis());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED,
				"{\"f\":\"" + uid(red) + "\",\"t\":\"" + uid(me) + "\",\"c\":\"在吗\",\"i\":\"" + msgId + "\",\"p\":\"str\"}");
		waitFor(() -> main.findViewById(R.id.tvRedCount).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.tvRedCount));
		waitFor(() -> row(conversations(main), "小红") >= 0);
		String chatUser = ChatConst.sta_userNo;
		ChatConst.sta_userNo = uid(me); // the chat module's user, as the login's regPush sets it
		try {
			assertEquals("在吗", new ChatMsgListDao(context).getMsg(msgId).message);
		} finally {
			ChatConst.sta_userNo = chatUser;
		}
		waitFor(() -> new ChatListMsgDao(context).existsUser(uid(red))); // the receiver fetches the conversation in the background
	}

	@Test
	public void tappingANotificationOpensTheScreenItsTypeNames() throws Exception {
		new ServerDao(context).saveLoginUserInfo(register("13800000001", "阿明").toString());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tp\":\"1\"}");
		assertEquals(E6_MessageNewsActivity.class.getName(), nextIntent().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tp\":\"3\"}");
		Intent tab = nextIntent();
		assertEquals(TabMainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("3", tab.getStringExtra("type"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tp\":\"5\",\"f\":\"10009\"}");
		Intent chat = nextIntent();
		assertEquals(ChatPreActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10009", chat.getStringExtra("uid"));
	}
}
