package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.help_faq.ActivityFaqDtlChild;
import com.torvero.android.yst.ui.help_faq.ActivityFaqTitle;
import com.torvero.android.yst.ui.help_work.ActivityAddWork;
import com.torvero.android.yst.ui.help_work.ActivityWorkListChild;
import com.torvero.android.yst.ui.users.ActivitySericeUsers;
import com.torvero.android.yst.ui.utils.GoodsUtils;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.G1_SettingsActivity;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.XmlUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Customer-service FAQ (from Settings) and work orders (from GoodsUtils when no staff is online). */
public class ServiceFaqJobsTest extends AppTest {

	private String[] saved;

	@Before
	public void behindTheAppKeyCheck() {
		saved = new String[] { Const.comId, Const.vilden, Const.sta_userNo };
		// The test stands behind the SDK's app key check (hasInit): the manifest carries no key.
		Const.comId = "test-company";
		Const.vilden = "test-device";
		Const.sta_userNo = null;
	}

	@After
	public void restoreModuleState() {
		Const.comId = saved[0];
		Const.vilden = saved[1];
		Const.sta_userNo = saved[2];
	}

	/** Posts to the customer-service server as a client does; returns the answer. */
	private JSONObject yst(String path, String... kv) throws Exception {
		StringBuilder q = new StringBuilder("comId=test-company");
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(q.toString().getBytes("UTF-8"));
		os.close();
		return new JSONObject(readText(c.getInputStream()));
	}

	/** A user of the app registered on the server, as the registration screens do; returns the login answer. */
	private Object appUser() throws Exception {
		String phone = "13800000001";
		show("User", "sendMSGer", "mbnumber", phone);
		String uid = ((JSONObject) show("User", "reger1", "mbnumber", phone, "exnum", server.getLastSmsCode(phone), "pass",
				"123456")).getString("uid");
		return show("User", "reger2", "uid", uid, "uname", "小红", "sex", "2", "api_icon", "null");
	}

	private Object show(String mod, String act, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.getBaseUrl() + "index.php?app=mobile&mod=" + mod + "&act=" + act);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return new JSONObject(readText(new URL(q.toString()).openStream())).opt("info");
	}

	/**
	 * The device registered on the server and its chat login stored, as RegServer does once the chat
	 * login succeeds (the test does it for the module, which then needs no chat server); returns its chat user.
	 */
	private String guest() throws Exception {
		YoukeApi.getInstance(context);
		String user = yst("mobileapi.php", "action", "registerDevice", "viIden", Const.vilden).getJSONObject("data")
				.getString("openfireId");
		XmlUtils.saveToXml(context, "xmpp_loginUser", user);
		Const.sta_userNo = user;
		return user;
	}

	/** GoodsUtils' customer-service button with no staff at work: the work order form it opens. */
	private ActivityController<ActivityAddWork> addWorkFromGoods() throws Exception {
		server.setStaffOnline("op1001", false);
		final Activity product = Robolectric.buildActivity(Activity.class).setup().get();
		GoodsUtils.showChatActivity(product, null);
		waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
		Intent next = shadowOf(product).getNextStartedActivity();
		assertEquals(ActivityAddWork.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityAddWork.class, next).setup();
	}

	private static String text(Activity a, String id) {
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static void click(Activity a, String text) {
		View v = Screens.findText(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		ListView list = (ListView) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** Settings' item 16 (the customer-service centre), which need not be on screen. */
	private static int serviceRow(ListView rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			if (row instanceof SettingsItem && ((SettingsItem) row).mark == 16) {
				return i;
			}
		}
		return -1;
	}

	private static void fill(Activity a, String title, String content, String tell) {
		((EditText) view(a, "yst_ed_title")).setText(title);
		((EditText) view(a, "yst_ed_content")).setText(content);
		((EditText) view(a, "yst_ed_tell")).setText(tell);
		view(a, "yst_btn_submit").performClick();
	}

	@Test
	public void faqFromSettingsAnswerAndRating() throws Exception {
		new ServerDao(context).saveLoginUserInfo(appUser().toString());
		Activity settings = start(G1_SettingsActivity.class, new Intent());
		ListView rows = Screens.find(settings.getWindow().getDecorView(), ListView.class);
		waitFor(() -> serviceRow(rows) >= 0);
		int i = serviceRow(rows);
		assertEquals("客服中心", ((SettingsItem) rows.getItemAtPosition(i)).displayMsg);
		rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
		final Activity titles = next(settings);
		assertTrue(titles instanceof ActivityFaqTitle);
		waitFor(() -> Screens.findText(titles.getWindow().getDecorView(), "怎样提交工单?") != null);
		assertTrue(Screens.dump(titles).contains("使用帮助"));

		click(titles, "怎样提交工单?");
		Intent open = shadowOf(titles).peekNextStartedActivity();
		Activity answer = next(titles);
		assertTrue(answer instanceof ActivityFaqDtlChild);
		assertEquals("在帮助页面点击提交工单, 填写标题和内容后提交。", text(answer, "txt_content"));
		view(answer, "yst_btn_yes").performClick();
		waitFor(() -> server.getFaqVotes("12", true) == 1);
		assertEquals("很高兴能帮到你。", text(answer, "txt_info"));
		assertEquals(0, server.getFaqVotes("12", false));

		// Opened again, the answer shows the rating given and asks no more.
		Activity again = start(ActivityFaqDtlChild.class, open);
		assertEquals(View.GONE, view(again, "yst_layout_foot1").getVisibility());
	}

	@Test
	public void leaveAWorkOrderWhenNoStaffIsOnline() throws Exception {
		String me = guest();
		ActivityAddWork form = addWorkFromGoods().get();
		assertNull(ShadowToast.getLatestToast());
		fill(form, "订单没收到", "付款后三天还没发货", "13900000000");
		waitFor(() -> form.isFinishing());
		assertEquals("提交成功,客服会尽快回复你", ShadowToast.getTextOfLatestToast());
		Map<String, String> work = server.getWorks().get(0);
		assertEquals(me, work.get("guestId"));
		assertEquals("订单没收到", work.get("title"));
		assertEquals("付款后三天还没发货", work.get("content"));
		assertEquals("13900000000", work.get("tell"));
	}

	@Test
	public void newRepliesRaiseTheUnreadMark() throws Exception {
		String me = guest();
		yst("yst2/index.php/Works/add_works", "guestId", me, "title", "退款", "content", "怎么退款");
		ActivityController<ActivityAddWork> c = addWorkFromGoods();
		ActivityAddWork form = c.get();
		waitFor(() -> ((ViewGroup) view(form, "yst_layout_works")).getChildCount() == 1);
		assertEquals("退款", text(form, "txt_title"));
		assertEquals(View.GONE, view(form, "txt_num").getVisibility());

		server.replyWork(me, "客服小悠", "已退款");
		c.pause().resume();
		waitFor(() -> view(form, "txt_num") != null && view(form, "txt_num").getVisibility() == View.VISIBLE);
		assertEquals("1", text(form, "txt_num"));
	}

	@Test
	public void workThreadShowsRepliesAndIsMarkedRead() throws Exception {
		String me = guest();
		yst("yst2/index.php/Works/add_works", "guestId", me, "title", "退款", "content", "怎么退款");
		String pid = server.replyWork(me, "客服小悠", "已退款");
		ActivityController<ActivityAddWork> c = addWorkFromGoods();
		ActivityAddWork form = c.get();
		waitFor(() -> view(form, "txt_num") != null && view(form, "txt_num").getVisibility() == View.VISIBLE);

		((ViewGroup) view(form, "yst_layout_works")).getChildAt(0).performClick();
		Activity thread = next(form);
		assertTrue(thread instanceof ActivityWorkListChild);
		assertEquals("怎么退款", text(thread, "txt_content"));
		String shown = Screens.dump(thread);
		assertTrue(shown, shown.contains("已退款") && shown.contains("客服小悠"));

		c.pause().resume();
		waitFor(() -> view(form, "txt_num").getVisibility() == View.GONE);

		view(thread, "yst_btn_reply").performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) view(thread, "yst_ed_reply")).setText("收到了, 谢谢");
		view(thread, "yst_btn_reply").performClick();
		waitFor(() -> Screens.dump(thread).contains("收到了, 谢谢"));

		view(thread, "yst_btn_no").performClick();
		waitFor(() -> server.getFaqVotes(pid, false) == 1);
		assertEquals("很抱歉这些对你没帮助。", text(thread, "txt_info"));
		view(thread, "yst_btn_footer_service").performClick();
		assertEquals(ActivitySericeUsers.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		assertTrue(thread.isFinishing());
	}

	@Test
	public void workFormMistakes() throws Exception {
		guest();
		ActivityAddWork form = addWorkFromGoods().get();
		fill(form, "", "内容", "");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		fill(form, "标题", " ", "");
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getWorks().isEmpty());

		// The server turns down a device it never registered.
		Const.sta_userNo = "yk999";
		fill(form, "标题", "内容", "");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("提交失败:"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("guestId is not registered"));
		assertFalse(form.isFinishing());
		assertTrue(server.getWorks().isEmpty());
	}
}
