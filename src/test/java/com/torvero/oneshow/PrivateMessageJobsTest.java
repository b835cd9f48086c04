package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvero.chat.impl.ChatPreActivity;
import com.torvero.chat.impl.dao.SendMsgDao;
import com.torvero.chat.impl.tools.JPushRegTools;
import com.torvero.chat.impl.tools.NotiRefreshViewTools;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.oneshow.bean.ChatUnReadNum;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.TakePhotoActivity;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.db.Yst_DbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Private messages between two users of the replacement server: open, send, receive, read, delete. */
public class PrivateMessageJobsTest extends AppTest {

	// ---- helpers: the other phone's API calls, the push service's part, the chat screen ----

	private int phones;

	private JsonObject register(String name) throws Exception {
		return registerUser("1390000000" + (phones++), name, "1");
	}

	/** As the app's login does: keeps the user and registers it for pushes. */
	private void login(JsonObject user) {
		new ServerDao(context).saveLoginUserInfo(user.toString());
		JPushRegTools.getInstance(context).regPush(uid(user), null);
	}

	private Activity nextFromApp() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private final List<ActivityController<ChatPreActivity>> chats = new ArrayList<>();

	/** Starts the chat screen the app asked for; it is paused and closed after the test, as leaving it does. */
	private ChatPreActivity chat(Intent started) {
		assertNotNull("no activity started", started);
		assertEquals(ChatPreActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<ChatPreActivity> c = Robolectric.buildActivity(ChatPreActivity.class, started).setup();
		chats.add(c);
		return c.get();
	}

	private ChatPreActivity chatFromApp() {
		return chat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The counts and the open chat a fresh process starts with. */
	@Before
	public void freshProcess() {
		Constants.notiNum = null;
		NotiListener.mChatNotiID = null;
	}

	@After
	public void leaveChats() {
		for (ActivityController<ChatPreActivity> c : chats) {
			c.pause().stop().destroy();
		}
	}

	private ChatPreActivity openChat(JsonObject peer) throws Exception {
		IntentDao.openChart(context, uid(peer), peer.get("uname").getAsString(), "");
		return chatFromApp();
	}

	/** The push service delivers the custom messages the server pushed to this user, as the broadcast MyReceiver gets. */
	private List<String> deliverPushes(JsonObject to) throws Exception {
		List<String> pushes = server.takePushes(uid(to));
		// the receiver refreshes the message list once the unread counts are fetched
		final int[] refreshed = { 0 };
		NotiRefreshViewTools.getInstance().setListener_MsgList(() -> refreshed[0]++);
		for (String extras : pushes) {
			broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
		}
		waitFor(() -> refreshed[0] == pushes.size());
		NotiRefreshViewTools.getInstance().setListener_MsgList(null);
		return pushes;
	}

	/** The unread count the messages list shows for this sender. */
	private static int unreadShown(JsonObject from) {
		if (Constants.notiNum != null && Constants.notiNum.sx_num != null) {
			for (ChatUnReadNum n : Constants.notiNum.sx_num) {
				if (n.from_uid.equals(uid(from))) {
					return n.num;
				}
			}
		}
		return 0;
	}

	private void broadcast(String action, String extras) {
		context.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_MESSAGE, ""));
		ShadowLooper.idleMainLooper();
	}

	/** Another user's phone sends a text. */
	private void say(JsonObject from, JsonObject to, String text) throws Exception {
		api("User/doPost", "uid", uid(from), "to", uid(to), "content",
				"{\"messageId\":\"" + System.nanoTime() + "\",\"type\":\"str\",\"content\":\"" + text + "\"}");
	}

	/** Clicks the item with this text in the dialog shown last. */
	private static void choose(String item) {
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		for (int i = 0; i < items.length; i++) {
			if (item.equals(items[i].toString())) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** A file in the app's cache folder, as the photo picker leaves one. */
	private File file(String name, byte[] data) throws Exception {
		File f = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private static void send(ChatPreActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etContent)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	/** The chat's message rows as the user sees them. */
	private static int rows(ChatPreActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static View row(ChatPreActivity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String rowText(ChatPreActivity chat, int i, int id) {
		return ((TextView) row(chat, i).findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The messages stored locally with this peer, oldest first. */
	private List<ChatMsgBean> stored(JsonObject peer) {
		return new ChatMsgListDao(context).getData(uid(peer), 1);
	}

	private JsonObject push(String extras) {
		return new JsonParser().parse(extras).getAsJsonObject();
	}

	private String unread(JsonObject user) throws Exception {
		return api("User/get_new_num", "uid", uid(user)).getAsJsonObject("info").get("sx_num").toString();
	}

	private Object msgCnt(JsonObject me, JsonObject peer) {
		return Yst_DbUtil.getInstance().getValue("Select msgCnt from yst_ChatUserList Where myUID=? and sendUID=?",
				new String[] { uid(me), uid(peer) });
	}

	// ---- the jobs ----

	@Test
	public void chatOpensFromProfileWithHistoryNameAndFollowStatus() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		login(a);
		for (int i = 0; i <= 20; i++) {
			new SendMsgDao(context, "1").insertRecMsg("10" + i, uid(b), uid(a), "第" + i + "条", "str", "");
		}
		IntentDao.openUserCenter(context, uid(b), "小红");
		Activity page = nextFromApp();
		waitFor(() -> page.findViewById(R.id.srcollView).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.tvChart).performClick();
		ChatPreActivity chat = chat(shadowOf(page).getNextStartedActivity());
		assertEquals("小红", ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString());
		// the newest page of the history, then the older one
		assertEquals(20, rows(chat));
		assertTrue(shown(row(chat, 19), R.id.layoutLeft));
		assertEquals("第20条", rowText(chat, 19, R.id.tvContentLeft));
		View more = Screens.findText(chat.findViewById(R.id.listView), "查看更早的消息");
		more.performClick();
		assertEquals(21, rows(chat));
		assertEquals("第0条", rowText(chat, 0, R.id.tvContentLeft));
		assertFalse(more.isShown());
		// not followed yet: the menu offers to follow
		waitFor(() -> {
			chat.findViewById(R.id.action_bar_right_btn).performClick();
			return "关注TA".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "1".equals(api("User/get_follow_status", "uid", uid(a), "to", uid(b)).get("info").getAsString()));
	}

	@Test
	public void textSentFromFeedCardIsStoredHereAndOnServer() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String pic = api("Apixx/get_validity_activity").getAsJsonArray("info").get(0).getAsJsonObject().get("a_icon").getAsString();
		String fid = api("Index/doPoster", "uid", uid(b), "content", "看海", "picinfo", pic).getAsJsonObject("info").get("fid").getAsString();
		login(a);
		IntentDao.openFeedInfo(context, fid, null);
		Activity feed = nextFromApp();
		waitFor(() -> Screens.findText(feed.getWindow().getDecorView(), "看海") != null);
		feed.findViewById(R.id.btnChart).performClick();
		ChatPreActivity chat = chat(shadowOf(feed).getNextStartedActivity());
		send(chat, "你好");
		assertEquals("", ((EditText) chat.findViewById(R.id.etContent)).getText().toString());
		waitFor(() -> stored(b).get(0).sendOK == 1);
		assertEquals("你好", rowText(chat, 0, R.id.tvContentRight));
		assertFalse(shown(row(chat, 0), R.id.ivFailed));
		assertEquals("[{\"from_uid\":\"" + uid(a) + "\",\"num\":1}]", unread(b));
		JsonObject conv = api("User/messageList", "uid", uid(b)).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("你好", conv.get("title").getAsString());
		assertEquals("阿明", conv.get("uname").getAsString());
	}

	@Test
	public void imageIsUploadedAndSent() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		login(a);
		ChatPreActivity chat = openChat(b);
		chat.findViewById(R.id.btnImage).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(TakePhotoActivity.class.getName(), pick.getComponent().getClassName());
		File photo = file("photo.jpg", "jpeg-bytes".getBytes("UTF-8"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_photo_path", photo.getPath()));
		waitFor(() -> !stored(b).isEmpty() && stored(b).get(0).sendOK == 1);
		assertTrue(shown(row(chat, 0), R.id.ivImgRight));
		assertFalse(shown(row(chat, 0), R.id.tvContentRight));
		JsonObject p = push(server.takePushes(uid(b)).get(0));
		assertEquals("img", p.get("p").getAsString());
		assertEquals("jpeg-bytes", new String(get(p.get("c").getAsString()), "UTF-8"));
		assertEquals("[图片]", api("User/messageList", "uid", uid(b)).getAsJsonObject("info").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void voiceIsRecordedUploadedAndSent() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		login(a);
		ChatPreActivity chat = openChat(b);
		chat.findViewById(R.id.btnVoiceMode).performClick();
		View record = chat.findViewById(R.id.btnRecord);
		assertTrue(record.isShown());
		assertFalse(chat.findViewById(R.id.etContent).isShown());
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("松开 发送", ((TextView) record).getText().toString());
		// the microphone's part: the recorder writes the file it was given
		Field path = ChatPreActivity.class.getDeclaredField("recordPath");
		path.setAccessible(true);
		try (FileOutputStream out = new FileOutputStream((String) path.get(chat))) {
			out.write("#!AMR\n".getBytes("UTF-8"));
		}
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> !stored(b).isEmpty() && stored(b).get(0).sendOK == 1);
		assertEquals("▶ 2″", rowText(chat, 0, R.id.tvContentRight));
		login(b);
		JsonObject p = push(deliverPushes(b).get(0));
		assertEquals("sound", p.get("p").getAsString());
		assertEquals("1", p.get("d").getAsString());
		assertEquals("#!AMR\n", new String(get(p.get("c").getAsString()), "UTF-8"));
		// the receiver sees the same length
		assertEquals("▶ 2″", rowText(openChat(a), 0, R.id.tvContentLeft));
	}

	@Test
	public void twoUsersExchangeMessagesThroughPushes() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		login(a);
		send(openChat(b), "在吗");
		waitFor(() -> stored(b).get(0).sendOK == 1);
		// b's phone: the push is stored and counted, its notification opens the chat
		login(b);
		List<String> pushes = deliverPushes(b);
		assertEquals(1, pushes.size());
		waitFor(() -> "阿明".equals(new ChatUserListDao(context).getUserName(uid(a))) && unreadShown(a) == 1);
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, pushes.get(0));
		ChatPreActivity chat = chatFromApp();
		assertEquals("阿明", ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals("在吗", rowText(chat, 0, R.id.tvContentLeft));
		// a's next message shows in the open chat
		say(a, b, "吃饭了吗");
		assertEquals(1, deliverPushes(b).size());
		assertEquals(2, rows(chat));
		assertEquals("吃饭了吗", rowText(chat, 1, R.id.tvContentLeft));
		// a voice of 2.4 s is shown rounded up
		api("User/doPost", "uid", uid(a), "to", uid(b), "content", "{\"messageId\":\"7\",\"type\":\"sound\",\"content\":\"http://127.0.0.1/v.amr\",\"duration\":\"2.4\"}");
		deliverPushes(b);
		assertEquals("▶ 3″", rowText(chat, 2, R.id.tvContentLeft));
		// another user's message stays out of this chat and is counted unread
		JsonObject c = register("老王");
		say(c, b, "有空吗");
		deliverPushes(b);
		waitFor(() -> unreadShown(c) == 1);
		assertEquals(3, rows(chat));
		// b answers; a gets the push
		send(chat, "吃了");
		waitFor(() -> stored(a).size() == 4 && stored(a).get(3).sendOK == 1);
		assertEquals("吃了", push(server.takePushes(uid(a)).get(0)).get("c").getAsString());
	}

	@Test
	public void openingAChatMarksItReadAndClearingDeletesIt() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		login(a);
		say(b, a, "一");
		deliverPushes(a);
		waitFor(() -> msgCnt(a, b) != null);
		say(b, a, "二");
		deliverPushes(a);
		waitFor(() -> "2".equals(String.valueOf(msgCnt(a, b))));
		ChatPreActivity chat = openChat(b);
		assertEquals("0", String.valueOf(msgCnt(a, b)));
		waitFor(() -> "[]".equals(unread(a))); // the server's count too, which the tab and the conversation list show
		assertEquals(2, rows(chat));
		// an answer shown in the open chat is read on the server too
		say(b, a, "好的，八点");
		deliverPushes(a);
		assertEquals(3, rows(chat));
		waitFor(() -> "[]".equals(unread(a)));
		chat.findViewById(R.id.action_bar_right_btn).performClick();
		choose("清空聊天记录");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(chat) == 0);
		assertTrue(stored(b).isEmpty());
		assertEquals(0, api("User/messageList", "uid", uid(a)).getAsJsonObject("info").getAsJsonArray("data").size());
		assertEquals("[]", unread(a));
	}

	@Test
	public void emptyMessageIsNotSentAndARefusedSendStaysFailed() throws Exception {
		JsonObject a = register("阿明");
		login(a);
		IntentDao.openChart(context, "99999", "路人", "");
		ChatPreActivity chat = chatFromApp();
		IntentDao.openChart(context, uid(a), "阿明", "");
		assertTrue(chatFromApp().isFinishing());
		assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());
		send(chat, "   ");
		assertEquals(context.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(chat));
		send(chat, "你好");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
		assertEquals(0, new ChatMsgListDao(context).getData("99999", 1).get(0).sendOK);
		assertTrue(shown(row(chat, 0), R.id.ivFailed));
	}
}
