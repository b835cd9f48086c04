package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.encrypt.MD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_CommentActivity;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;
import com.torvero.oneshow.ui.CommentListActivity;
import com.torvero.oneshow.ui.F3_UserCenterActivity;
import com.torvero.oneshow.ui.G5_ShopRegistActivity;
import com.torvero.oneshow.ui.V2_MyRedPacketActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** One feed, its comments, tags, likers and photos. */
public class FeedJobsTest extends AppTest {

	// ---- helpers: the server's API as another user's phone would call it ----

	private int phones = 0;

	/** Registers a user with this name; returns the answer's info (the app's UserInfo JSON). */
	private JsonObject register(String name) throws Exception {
		return registerUser("1380000000" + (phones++), name, "1");
	}

	private void login(JsonObject user) {
		new ServerDao(context).saveLoginUserInfo(user.toString());
	}

	private String picture() throws Exception {
		return api("Apixx/get_validity_activity").getAsJsonArray("info").get(0).getAsJsonObject().get("a_icon").getAsString();
	}

	/** Posts a feed with one picture; returns its id. */
	private String post(JsonObject user, String content, String... more) throws Exception {
		String[] kv = new String[6 + more.length];
		System.arraycopy(new String[] { "uid", uid(user), "content", content, "picinfo", picture() }, 0, kv, 0, 6);
		System.arraycopy(more, 0, kv, 6, more.length);
		return api(more.length > 0 && more[0].equals("video_url") ? "Index/doPostVideo" : "Index/doPoster", kv)
				.getAsJsonObject("info").get("fid").getAsString();
	}

	private JsonObject feed(String fid, JsonObject viewer) throws Exception {
		return api("User/FeedDetailer", "feed_id", fid, "uid", uid(viewer));
	}

	/** Starts the screen the app's last startActivity named. */
	private Activity nextFromApp() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private B4_FeedInfoActivity openFeed(String fid) throws Exception {
		IntentDao.openFeedInfo(context, fid, null);
		final B4_FeedInfoActivity a = (B4_FeedInfoActivity) nextFromApp();
		waitFor(() -> text(a, R.id.tvContent).length() > 0);
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks an item of the dialog shown last. */
	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The row views of a list that the adapter makes (headers skipped). */
	private static View row(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(pos, null, list);
	}

	/** A shop of this boss, passed by the staff, with one product on sale; returns the product's id. */
	private String product(JsonObject boss) throws Exception {
		api("Shop/claimstore", "uid", uid(boss), "stname", "小店");
		String stid = api("Index/shopguanli", "uid", uid(boss)).getAsJsonArray("info").get(0).getAsJsonObject().get("stid").getAsString();
		server.reviewShop(stid, true);
		api("Shop/addcoupons", "uid", uid(boss), "shopid", stid, "dsname", "咖啡券", "state", "1", "dspic", picture());
		return api("Shop/managed", "stid", stid).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject().get("dsid")
				.getAsString();
	}

	/** Rows in a list (headers and footers left out). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String text) {
		EditText et = (EditText) a.findViewById(R.id.etContent);
		et.setText(text);
		et.setSelection(text.length());
	}

	// ---- one feed ----

	@Test
	public void feedShowsContentCommentsAndFollowsAuthor() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		api("Func/addcomment", "uid", uid(b), "feed_id", fid, "content", "真好看");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		assertEquals("今天天气好", text(f, R.id.tvContent));
		assertEquals("阿明", text(f, R.id.tvUserName));
		ListView list = Screens.find(f.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("真好看", ((TextView) row(list, 0).findViewById(R.id.tvCommentContent)).getText().toString());
		click(f, R.id.btnFollow);
		waitFor(() -> "1".equals(api("User/get_follow_status", "uid", uid(b), "to", uid(a)).get("info").getAsString()));
		// the app's answer arrives on the main looper after the server has stored the follow
		waitFor(() -> shadowOf(((ImageView) f.findViewById(R.id.btnFollow)).getDrawable()).getCreatedFromResId() == R.drawable.btn_follow_done);
		click(f, R.id.btnFollow);
		waitFor(() -> "2".equals(api("User/get_follow_status", "uid", uid(b), "to", uid(a)).get("info").getAsString()));
	}

	@Test
	public void likeAndUnlike() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		assertEquals("0", text(f, R.id.tvPraiseCount));
		click(f, R.id.btnPraise);
		waitFor(() -> "1".equals(text(f, R.id.tvPraiseCount)));
		assertEquals(1, feed(fid, b).getAsJsonObject("info").getAsJsonObject("data").get("is_digg").getAsInt());
		click(f, R.id.btnPraise);
		waitFor(() -> "0".equals(text(f, R.id.tvPraiseCount)));
	}
	@Test
	public void authorDeletesFeedOthersReportIt() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		click(f, R.id.action_bar_right_btn);
		choose(0); // 举报
		choose(1); // 色情
		waitFor(() -> server.getReports().size() == 1);
		assertEquals("色情", server.getReports().get(0).get("reason"));
		assertEquals(fid, server.getReports().get(0).get("aid"));
		assertEquals(uid(a), server.getReports().get(0).get("fuid"));

		login(a);
		B4_FeedInfoActivity own = openFeed(fid);
		assertEquals(View.INVISIBLE, own.findViewById(R.id.btnFollow).getVisibility());
		click(own, R.id.action_bar_right_btn);
		choose(0); // 删除本条动态
		waitFor(own::isFinishing);
		assertEquals("fail", feed(fid, a).get("result").getAsString());
	}

	@Test
	public void deleteOwnComment() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		api("Func/addcomment", "uid", uid(b), "feed_id", fid, "content", "真好看");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		ListView list = Screens.find(f.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		row(list, 0).performClick();
		choose(0); // 删除
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(0, feed(fid, b).getAsJsonObject("info").getAsJsonObject("data").get("comment_count").getAsInt());
	}

	@Test
	public void videoFeedPlaysItsVideo() throws Exception {
		JsonObject a = register("阿明");
		String fid = post(a, "看视频", "video_url", "/files/clip.mp4");
		login(a);
		B4_FeedInfoActivity f = openFeed(fid);
		assertEquals("看视频", text(f, R.id.tvContent));
		ViewGroup pictures = (ViewGroup) f.findViewById(R.id.layoutImgs);
		((ViewGroup) pictures.getChildAt(0)).getChildAt(0).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video-cdn.example/files/clip.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void sharedNewFeedShowsRedPacket() throws Exception {
		JsonObject a = register("阿明");
		String fid = post(a, "刚发的");
		login(a);
		IntentDao.openFeedInfoShare(context, "{\"fid\":\"" + fid + "\",\"packet\":\"30\"}");
		B4_FeedInfoActivity f = (B4_FeedInfoActivity) nextFromApp();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow packet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		packet.getContentView().findViewById(R.id.ivPacket).performClick();
		assertFalse(packet.isShowing());
		assertTrue(next(f) instanceof V2_MyRedPacketActivity);
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("刚发的") && shared.endsWith("feed_id=" + fid));
	}

	@Test
	public void shareButtonSharesFeed() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		click(f, R.id.btnShare);
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("阿明在") && shared.contains("今天天气好\n") && shared.endsWith("feed_id=" + fid));
	}

	@Test
	public void serverErrorShowsItsMessage() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		api("User/del_feed", "uid", uid(a), "feed_id", fid);
		click(f, R.id.btnPraise);
		waitFor(() -> "作品不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(f, R.id.tvPraiseCount));
	}
	// ---- writing comments, the comment list ----

	@Test
	public void commentOnFeedWithFriendNamed() throws Exception {
		JsonObject a = register("阿明"), b = register("小红"), c = register("小丙");
		String fid = post(a, "今天天气好");
		api("Func/doFollow", "uid", uid(b), "fid", uid(c));
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		click(f, R.id.btnComment);
		Intent commentRequest = shadowOf(f).peekNextStartedActivityForResult().intent;
		Activity write = next(f);
		click(write, R.id.action_bar_right_btn_text);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		type(write, "写得好");
		click(write, R.id.btnAt);
		Intent atRequest = shadowOf(write).peekNextStartedActivityForResult().intent;
		Activity pick = next(write);
		ListView friends = Screens.find(pick.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(friends) == 1);
		friends.performItemClick(row(friends, 0), friends.getHeaderViewsCount(), 0);
		assertTrue(pick.isFinishing());
		shadowOf(write).receiveResult(atRequest, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("写得好@小丙 ", text(write, R.id.etContent));
		click(write, R.id.action_bar_right_btn_text);
		waitFor(write::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		assertEquals("comment_success", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		shadowOf(f).receiveResult(commentRequest, Activity.RESULT_OK, null);
		waitFor(() -> "评论 1".equals(text(f, R.id.tvCommentCount)));
		JsonObject data = feed(fid, b).getAsJsonObject("info").getAsJsonObject("data");
		assertEquals(1, data.get("comment_count").getAsInt());
		assertEquals("小丙", data.getAsJsonArray("tdname").get(0).getAsJsonObject().get("uname").getAsString());
	}

	@Test
	public void commentListPagesAndReplies() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		String fid = post(a, "今天天气好");
		for (int i = 1; i <= 12; i++) {
			api("Func/addcomment", "uid", uid(a), "feed_id", fid, "content", "第" + i + "条");
		}
		login(b);
		B4_FeedInfoActivity f = openFeed(fid);
		click(f, R.id.tvCommentCount);
		CommentListActivity comments = (CommentListActivity) next(f);
		ListView list = Screens.find(comments.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(list) == 10);
		assertEquals("第12条", rowText(list, 0, R.id.tvCommentContent));
		comments.onPullUpToRefresh(null);
		waitFor(() -> rows(list) == 12);
		assertEquals("第1条", rowText(list, 11, R.id.tvCommentContent));
		row(list, 0).performClick();
		choose(0); // 回复
		Activity write = next(comments);
		assertEquals("回复@阿明 ", text(write, R.id.etContent));
		type(write, "回复@阿明 同意");
		click(write, R.id.action_bar_right_btn_text);
		waitFor(write::isFinishing);
		shadowOf(comments).receiveResult(new Intent(comments, B4_CommentActivity.class), Activity.RESULT_OK, null);
		waitFor(() -> "回复@阿明 同意".equals(rowText(list, 0, R.id.tvCommentContent)));
		assertEquals(10, rows(list));
	}

	@Test
	public void productCommentWrittenListedAndDeleted() throws Exception {
		JsonObject boss = register("老板"), b = register("小红");
		String dsid = product(boss);
		api("Shop/adddiggpl", "uid", uid(boss), "dsid", dsid, "pl", "欢迎光临");
		login(b);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentDao.openCommentList(host, dsid, null, 1);
		CommentListActivity comments = (CommentListActivity) next(host);
		ListView list = Screens.find(comments.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(list) == 1);
		click(comments, R.id.action_bar_right_btn_text);
		Intent request = shadowOf(comments).peekNextStartedActivityForResult().intent;
		Activity write = next(comments);
		type(write, "很实惠");
		click(write, R.id.action_bar_right_btn_text);
		waitFor(write::isFinishing);
		shadowOf(comments).receiveResult(request, Activity.RESULT_OK, null);
		waitFor(() -> rows(list) == 2);
		assertEquals("很实惠", rowText(list, 0, R.id.tvCommentContent));
		row(list, 0).performClick();
		choose(0); // 删除
		waitFor(() -> rows(list) == 1);
		assertEquals("欢迎光临", rowText(list, 0, R.id.tvCommentContent));
		assertEquals(1, api("Shop/shopcmo", "dsid", dsid).getAsJsonObject("info").getAsJsonArray("comments").size());
	}
	// ---- tags and places, likers and follows, photos ----

	@Test
	public void tagShowsItsFeedsAndIsCollected() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		post(a, "出发 #旅行 啦");
		login(b);
		IntentDao.openTagDetail(context, null, 1, "旅行");
		Activity tag = nextFromApp();
		ListView list = Screens.find(tag.getWindow().getDecorView(), ListView.class);
		waitFor(() -> "旅行".equals(text(tag, R.id.tvTagName)));
		assertEquals(1, rows(list));
		assertEquals("出发 #旅行 啦", rowText(list, 0, R.id.tvContent));
		assertEquals("0", text(tag, R.id.tvCollectNum));
		click(tag, R.id.btnCollect);
		waitFor(() -> "1".equals(text(tag, R.id.tvCollectNum)));
		JsonObject topic = api("User/Feedtopic", "uid", uid(b), "tname", "旅行", "type", "1").getAsJsonObject("info").getAsJsonObject("topic");
		assertEquals(1, topic.get("collect").getAsInt());
		click(tag, R.id.btnCollect);
		waitFor(() -> "0".equals(text(tag, R.id.tvCollectNum)));
	}

	@Test
	public void placeOffersShopClaim() throws Exception {
		JsonObject a = register("阿明"), b = register("小红");
		post(a, "喝咖啡", "fplace_name", "街角咖啡", "flong", "116.40", "flat", "39.90");
		login(b);
		IntentDao.openPlace(context, "街角咖啡", null, null);
		Activity place = nextFromApp();
		waitFor(() -> "街角咖啡".equals(text(place, R.id.tvTagName)));
		assertEquals("认领", text(place, R.id.action_bar_right_btn_text));
		click(place, R.id.action_bar_right_btn_text);
		Intent reg = shadowOf(place).getNextStartedActivity();
		assertEquals(G5_ShopRegistActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("街角咖啡", reg.getStringExtra("shop_name"));
	}

	@Test
	public void likersFollowsFansAndProductLikers() throws Exception {
		JsonObject a = register("阿明"), b = register("小红"), c = register("小丙");
		String fid = post(a, "今天天气好");
		api("Func/addDigg", "uid", uid(b), "feed_id", fid);
		api("Func/addDigg", "uid", uid(c), "feed_id", fid);
		login(a);
		B4_FeedInfoActivity f = openFeed(fid);
		click(f, R.id.tvPraiseCount);
		Activity likers = next(f);
		assertEquals("点赞用户", text(likers, R.id.action_bar_title));
		ListView list = Screens.find(likers.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(list) == 2);
		assertEquals("小丙", rowText(list, 0, R.id.tvUserName));
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		Intent user = shadowOf(likers).getNextStartedActivity();
		assertEquals(F3_UserCenterActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(uid(b), user.getStringExtra("uid"));

		api("Func/doFollow", "uid", uid(b), "fid", uid(a));
		api("Func/doFollow", "uid", uid(b), "fid", uid(c));
		api("Func/doFollow", "uid", uid(c), "fid", uid(b));
		String[][] expected = { { "1", "我的关注", "阿明,小丙" }, { "2", "我的粉丝", "小丙" } };
		for (String[] e : expected) {
			IntentDao.openFollowOrFansList(context, uid(b), Integer.parseInt(e[0]));
			Activity users = nextFromApp();
			assertEquals(e[1], text(users, R.id.action_bar_title));
			ListView l = Screens.find(users.getWindow().getDecorView(), ListView.class);
			waitFor(() -> rows(l) == e[2].split(",").length);
			assertEquals(e[2].split(",")[0], rowText(l, 0, R.id.tvUserName));
		}

		String dsid = product(a);
		api("Shop/adddiggpl", "uid", uid(c), "dsid", dsid);
		IntentDao.openProductPraiseUserList(context, dsid);
		Activity prodLikers = nextFromApp();
		ListView pl = Screens.find(prodLikers.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(pl) == 1);
		assertEquals("小丙", rowText(pl, 0, R.id.tvUserName));
	}

	@Test
	public void photosSwipeAndSave() throws Exception {
		JsonArray stickers = api("Apixx/get_validity_activity").getAsJsonArray("info");
		String[] urls = { stickers.get(0).getAsJsonObject().get("a_icon").getAsString(),
				stickers.get(1).getAsJsonObject().get("a_icon").getAsString() };
		IntentDao.openPhotoBrow(context, 1, urls);
		Activity photos = nextFromApp();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 2", text(photos, R.id.tvCount));
		pager.setCurrentItem(0);
		assertEquals("1 / 2", text(photos, R.id.tvCount));
		click(photos, R.id.btnDown);
		waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
		File saved = new File(CacheManager.getQrcodeDir(context) + MD5.a(urls[0].getBytes()) + ".jpg");
		assertTrue(saved.length() > 0);
	}
}
