package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torvero.oneshow.adapter.F3_UserTagCoverAdapter;
import com.torvero.oneshow.adapter.FeedCoverAdapter;

import com.heiyue.zxing.ZXingReadFragement;
import com.torvero.chat.impl.ChatPreActivity;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;
import com.torvero.oneshow.ui.B6_TagInfoAcitivity;
import com.torvero.oneshow.ui.B8_PraiseUsersActivity;
import com.torvero.oneshow.ui.F3_UserPlaceMapActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.G5_ShopListActivity;
import com.torvero.oneshow.ui.E4_AddFrendsActivity;
import com.torvero.oneshow.ui.F1_UserFragment;
import com.torvero.oneshow.ui.F2_UserBarcodeActivity;
import com.torvero.oneshow.ui.F3_UserAtActivity;
import com.torvero.oneshow.ui.F3_UserCenterActivity;
import com.torvero.oneshow.ui.G1_SettingsActivity;
import com.torvero.oneshow.ui.ScanQrcodeActivity;
import com.torvero.oneshow.ui.TabMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ProfileJobsTest extends AppTest {

	/** Calls the replacement server's API as another client would; returns the answer's info. */
	private Object apiInfo(String mod, String act, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.getBaseUrl() + "index.php?app=mobile&mod=" + mod + "&act=" + act);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
		JSONObject o = new JSONObject(readText(c.getInputStream()));
		assertEquals(o.optString("msg"), "succ", o.getString("result"));
		return o.opt("info");
	}

	/** Uploads a picture (1x1 PNG) as the app's uploads do; returns its URL. */
	private String upload() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		byte[] png = java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
		java.io.OutputStream os = c.getOutputStream();
		os.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
		os.write(png);
		os.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		os.close();
		return new JSONObject(readText(c.getInputStream())).getString("urlFull");
	}

	/** Posts a feed with one picture for the user; returns the feed id. */
	private String post(String uid, String content, String place) throws Exception {
		return ((JSONObject) apiInfo("Index", "doPoster", "uid", uid, "content", content, "picinfo", upload(), "fplace_name", place,
				"flat", "30.25", "flong", "120.15")).getString("fid");
	}

	/** Registers a user by phone and name; returns the user's JSON as the server gives it. */
	private JSONObject register(String phone, String name) throws Exception {
		apiInfo("User", "sendMSGer", "mbnumber", phone);
		String uid = ((JSONObject) apiInfo("User", "reger1", "mbnumber", phone, "exnum", server.getLastSmsCode(phone), "pass", "123456"))
				.getString("uid");
		return (JSONObject) apiInfo("User", "reger2", "uid", uid, "uname", name, "sex", "2", "api_icon", "null");
	}

	private JSONObject login(String phone, String name) throws Exception {
		JSONObject me = register(phone, name);
		new ServerDao(context).saveLoginUserInfo(me.toString());
		return me;
	}

	private View view(Activity a, int id) {
		return a.findViewById(id);
	}

	private Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the list row that shows the text, as a tap on it does. */
	private void clickRow(Activity a, String text) {
		View v = Screens.findText(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		ListView list = (ListView) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** A finger drags the pull view by dy pixels (up when negative) and lets go: the events its parent hands it. */
	private void drag(PullToRefreshScrollView v, int dy) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		boolean dragging = v.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) {
			MotionEvent move = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10f, 0);
			dragging = dragging ? v.onTouchEvent(move) : v.onInterceptTouchEvent(move);
		}
		v.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	private Activity userPage(String uid) throws Exception {
		Activity page = start(F3_UserCenterActivity.class,
				new Intent(context, F3_UserCenterActivity.class).putExtra("uid", uid));
		waitFor(() -> view(page, R.id.srcollView).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void myPageIsTheFifthTab() throws Exception {
		JSONObject me = login("13800000001", "小红");
		apiInfo("Func", "doSaveProfile", "uid", me.getString("uid"), "intro", "爱拍照");
		TabMainActivity main = start(TabMainActivity.class, new Intent());
		ViewGroup tabs = (ViewGroup) view(main, R.id.layoutTabBar);
		tabs.getChildAt(4).performClick();
		waitFor(() -> "小红".equals(text(main, R.id.action_bar_title)));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof F1_UserFragment);
		assertEquals("爱拍照", text(main, R.id.tvDesc));
		assertEquals("女", text(main, R.id.tvGender));
		assertEquals(View.INVISIBLE, view(main, R.id.action_bar_left_btn).getVisibility());
		assertEquals(View.GONE, view(main, R.id.tvFollow).getVisibility());
		view(main, R.id.action_bar_right_btn).performClick();
		assertEquals(G1_SettingsActivity.class.getName(), started(main).getComponent().getClassName());
		view(main, R.id.tvEditUserInfo).performClick();
		assertEquals(G1_SettingsActivity.class.getName(), started(main).getComponent().getClassName());
		view(main, R.id.tvAddFrends).performClick();
		assertTrue(next(main) instanceof E4_AddFrendsActivity);
	}

	@Test
	public void followsAndFansListsOpenTheirUsers() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		String fan = register("13800000002", "小蓝").getString("uid");
		String friend = register("13800000003", "小绿").getString("uid");
		apiInfo("Func", "doFollow", "uid", fan, "fid", me);
		apiInfo("Func", "doFollow", "uid", friend, "fid", me);
		apiInfo("Func", "doFollow", "uid", me, "fid", friend);
		Activity page = userPage(me);
		assertEquals("2", text(page, R.id.tvFansCount));
		assertEquals("1", text(page, R.id.tvFollowCount));

		view(page, R.id.layoutFansCount).performClick();
		B8_PraiseUsersActivity fans = (B8_PraiseUsersActivity) next(page);
		waitFor(() -> Screens.findText(fans.getWindow().getDecorView(), "小蓝") != null);
		assertEquals("我的粉丝", text(fans, R.id.action_bar_title));
		view(page, R.id.layoutFollowCount).performClick();
		B8_PraiseUsersActivity follows = (B8_PraiseUsersActivity) next(page);
		waitFor(() -> Screens.findText(follows.getWindow().getDecorView(), "小绿") != null);
		assertEquals("我的关注", text(follows, R.id.action_bar_title));
		assertNull(Screens.findText(follows.getWindow().getDecorView(), "小蓝"));
		// both ways (3) counts as followed: the button unfollows
		clickRow(follows, "小绿");
		Activity friendPage = next(follows);
		waitFor(() -> "小绿".equals(text(friendPage, R.id.action_bar_title)));
		assertEquals("已关注", text(friendPage, R.id.tvFollow));
		view(friendPage, R.id.tvFollow).performClick();
		waitFor(() -> "关注".equals(text(friendPage, R.id.tvFollow)));
		assertEquals("2", apiInfo("User", "get_follow_status", "uid", me, "to", friend));
	}

	@Test
	public void othersPageFollowsUnfollowsAndChats() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		String other = register("13800000002", "小蓝").getString("uid");
		Activity page = userPage(other);
		assertEquals(View.VISIBLE, view(page, R.id.action_bar_left_btn).getVisibility());
		assertEquals(View.INVISIBLE, view(page, R.id.action_bar_right_btn).getVisibility());
		assertEquals(View.GONE, view(page, R.id.tvAddFrends).getVisibility());
		assertEquals("关注", text(page, R.id.tvFollow));
		view(page, R.id.tvFollow).performClick();
		waitFor(() -> "已关注".equals(text(page, R.id.tvFollow)));
		assertEquals("1", apiInfo("User", "get_follow_status", "uid", me, "to", other));
		view(page, R.id.tvFollow).performClick();
		waitFor(() -> "关注".equals(text(page, R.id.tvFollow)));
		assertEquals("2", apiInfo("User", "get_follow_status", "uid", me, "to", other));
		view(page, R.id.tvChart).performClick();
		Intent chat = started(page);
		assertEquals(ChatPreActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("uid"));
		assertEquals("小蓝", chat.getStringExtra("uname"));
		view(page, R.id.action_bar_left_btn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedsAndTagsTabsOpenFeedsAndTags() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		post(me, "#旅行 海边", "");
		String feed = post(me, "&耐克 跑鞋", "");
		Activity page = userPage(me);
		GridView grid = (GridView) view(page, R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("2", text(page, R.id.tvFeedCount));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivFeedCover).performClick();
		Intent open = started(page);
		assertEquals(B4_FeedInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(feed, open.getStringExtra("feed_id"));

		((RadioButton) view(page, R.id.radioBtnTags)).setChecked(true);
		waitFor(() -> grid.getAdapter() instanceof F3_UserTagCoverAdapter && grid.getAdapter().getCount() == 2);
		assertEquals(4, grid.getNumColumns());
		View tag = grid.getAdapter().getView(0, null, grid);
		String name = ((TextView) tag.findViewById(R.id.tvTagName)).getText().toString();
		assertTrue(name, name.equals("旅行") || name.equals("耐克"));
		tag.findViewById(R.id.ivFeedCover).performClick();
		open = started(page);
		assertEquals(B6_TagInfoAcitivity.class.getName(), open.getComponent().getClassName());
		assertEquals(name, open.getStringExtra("tag_name"));
		assertEquals(me, open.getStringExtra("tou_id"));
		((RadioButton) view(page, R.id.radioBtnFeeds)).setChecked(true);
		assertTrue(grid.getAdapter() instanceof FeedCoverAdapter);
	}

	@Test
	public void shopButtonOpensTheShopOrTheList() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		Activity page = userPage(me);
		assertEquals(View.GONE, view(page, R.id.btnShop).getVisibility());
		apiInfo("Shop", "claimstore", "uid", me, "stname", "红店");
		page = userPage(me);
		view(page, R.id.btnShop).performClick();
		Intent open = started(page);
		assertEquals(F4_ShopZoneActivity.class.getName(), open.getComponent().getClassName());
		String shop = open.getStringExtra("shop_id");
		assertTrue(shop != null && !shop.isEmpty());
		apiInfo("Shop", "claimstore", "uid", me, "stname", "红店二号");
		page = userPage(me);
		view(page, R.id.btnShop).performClick();
		Activity list = next(page);
		assertTrue(list instanceof G5_ShopListActivity);
		waitFor(() -> Screens.findText(list.getWindow().getDecorView(), "红店二号") != null);
	}

	@Test
	public void scrollingFadesInTheActionBar() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		Activity page = userPage(me);
		int bar = page.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
		ScrollView sv = ((PullToRefreshScrollView) view(page, R.id.srcollView)).getRefreshableView();
		sv.scrollTo(0, bar / 2);
		assertEquals(0.5f, view(page, R.id.action_bar_bg_img).getAlpha(), 0.02f);
		sv.scrollTo(0, bar * 2);
		assertEquals(1f, view(page, R.id.action_bar_bg_img).getAlpha(), 0f);
	}

	@Test
	public void unknownUserPageShowsTheServerError() throws Exception {
		login("13800000001", "小红");
		Activity page = start(F3_UserCenterActivity.class, new Intent(context, F3_UserCenterActivity.class).putExtra("uid", "999"));
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, view(page, R.id.srcollView).getVisibility());
		view(page, R.id.tvFollow).performClick();
		view(page, R.id.btnBarcode).performClick();
		assertNull(started(page));
		assertFalse(page.isFinishing());
	}

	@Test
	public void placesMapShowsMarkersThatOpenPlaceAndFeed() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		Activity page = userPage(me);
		view(page, R.id.tvLocations).performClick();
		waitFor(() -> "暂无用户地点数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(page));
		String feed = post(me, "湖边散步", "西湖");
		com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
		view(page, R.id.tvLocations).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		F3_UserPlaceMapActivity map = (F3_UserPlaceMapActivity) next(page);
		assertEquals("小红", text(map, R.id.action_bar_title));
		assertEquals(1, map.places.size());
		assertEquals("西湖", map.places.get(0).place);
		MapView mapView = (MapView) view(map, R.id.map);
		map.onMapLoaded();
		waitFor(() -> mapView.getMap().getMapScreenMarkers().size() > 0);
		Marker marker = mapView.getMap().getMapScreenMarkers().get(0);
		assertEquals("西湖", marker.getTitle());
		map.onMarkerClick(marker);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("西湖", ((TextView) popup.findViewById(R.id.tvShopName)).getText().toString());
		popup.findViewById(R.id.pictureWallowTv1).performClick();
		Intent open = started(map);
		assertEquals(B4_FeedInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(feed, open.getStringExtra("feed_id"));
		popup.findViewById(R.id.tvShopName).performClick();
		open = started(map);
		assertEquals(B6_TagInfoAcitivity.class.getName(), open.getComponent().getClassName());
		assertEquals("西湖", open.getStringExtra("tag_name"));
		assertEquals(3, open.getIntExtra("tag_type", 0));
	}

	@Test
	public void mentionsOpenTheWriterTheFeedAndMe() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		String other = register("13800000002", "小蓝").getString("uid");
		String feed = post(other, "你好 @小红", "");
		Activity page = userPage(me);
		view(page, R.id.tvAt).performClick();
		F3_UserAtActivity at = (F3_UserAtActivity) next(page);
		assertEquals("@小红", text(at, R.id.action_bar_title));
		waitFor(() -> Screens.findText(at.getWindow().getDecorView(), "小蓝") != null);
		View row = Screens.findText(at.getWindow().getDecorView(), "小蓝");
		row.performClick();
		Intent open = started(at);
		assertEquals(F3_UserCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(other, open.getStringExtra("uid"));
		View item = (View) row.getParent();
		while (item.findViewById(R.id.gridView) == null) {
			item = (View) item.getParent();
		}
		GridView grid = (GridView) item.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		open = started(at);
		assertEquals(B4_FeedInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(feed, open.getStringExtra("feed_id"));
		Screens.findText(at.getWindow().getDecorView(), "  @小红").performClick();
		Activity mine = next(at);
		waitFor(() -> "小红".equals(text(mine, R.id.action_bar_title)));
		assertEquals(me, new ServerDao(context).getCacheUserInfo().uid);
	}

	@Test
	public void pageOpenedByNameFollowsAndListsThatUsersTags() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		String other = register("13800000002", "小蓝").getString("uid");
		post(other, "#旅行 海边", "");
		Activity page = start(F3_UserCenterActivity.class, new Intent(context, F3_UserCenterActivity.class).putExtra("uname", "小蓝"));
		waitFor(() -> "小蓝".equals(text(page, R.id.action_bar_title)));
		view(page, R.id.tvFollow).performClick();
		waitFor(() -> "已关注".equals(text(page, R.id.tvFollow)));
		assertEquals("1", apiInfo("User", "get_follow_status", "uid", me, "to", other));
		((RadioButton) view(page, R.id.radioBtnTags)).setChecked(true);
		GridView grid = (GridView) view(page, R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("旅行", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvTagName)).getText().toString());
	}

	@Test
	public void qrCardIsReadBackByTheScannerAndSaved() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		Activity page = userPage(me);
		view(page, R.id.btnBarcode).performClick();
		Activity card = next(page);
		assertEquals("小红", text(card, R.id.tvUserName));
		Bitmap code = ((BitmapDrawable) ((ImageView) view(card, R.id.ivBarcode)).getDrawable()).getBitmap();

		view(page, R.id.tvAddFrends).performClick();
		Activity friends = next(page);
		view(friends, R.id.action_bar_right_btn).performClick();
		ScanQrcodeActivity scan = (ScanQrcodeActivity) next(friends);
		ZXingReadFragement reader = (ZXingReadFragement) scan.getSupportFragmentManager().findFragmentById(R.id.fragmentScan);
		assertEquals("http://app.example/?wx_id=" + me, reader.decodeBitmap(code));
		Intent open = started(scan);
		assertEquals(F3_UserCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(me, open.getStringExtra("uid"));
		assertTrue(scan.isFinishing());

		File dir = new File(CacheManager.getQrcodeDir(context));
		view(card, R.id.action_bar_right_btn).performClick();
		File[] saved = dir.listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertEquals(context.getString(R.string.save_garry_success), ShadowToast.getTextOfLatestToast());
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(view(card, R.id.layoutContent).getWidth(), jpeg.getWidth());

		Activity shopCard = start(F2_UserBarcodeActivity.class, new Intent(context, F2_UserBarcodeActivity.class)
				.putExtra("shop_id", "55").putExtra("shop_name", "红店"));
		assertEquals("红店", text(shopCard, R.id.tvUserName));
		assertEquals("扫上面二维码，收藏我的店铺！", text(shopCard, R.id.tvMsgBottom));
		code = ((BitmapDrawable) ((ImageView) view(shopCard, R.id.ivBarcode)).getDrawable()).getBitmap();
		assertEquals("http://app.example/?shop_id=55", reader.decodeBitmap(code));
	}

	@Test
	public void feedGridPagesByTensAndReloadsOnNewFeed() throws Exception {
		String me = login("13800000001", "小红").getString("uid");
		for (int i = 0; i < 11; i++) {
			post(me, "第" + i + "张", "");
		}
		Activity page = userPage(me);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) view(page, R.id.srcollView);
		GridView grid = (GridView) view(page, R.id.gridView);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(Mode.BOTH, pull.getMode());
		ScrollView sv = pull.getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		drag(pull, -600);
		waitFor(() -> grid.getAdapter().getCount() == 11);
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
		post(me, "新的一张", "");
		page.sendBroadcast(new Intent("action_send_feed_success"));
		waitFor(() -> "12".equals(text(page, R.id.tvFeedCount)));
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(Mode.BOTH, pull.getMode());
	}

	@Test
	public void scannerSortsTheCodesItReads() throws Exception {
		login("13800000001", "小红");
		Intent open = new Intent(context, ScanQrcodeActivity.class);
		ScanQrcodeActivity scan = start(ScanQrcodeActivity.class, open);
		scan.findCode("http://app.example/?wx_id=7");
		Intent next = started(scan);
		assertEquals(F3_UserCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("uid"));
		assertTrue(scan.isFinishing());
		scan = start(ScanQrcodeActivity.class, open);
		scan.findCode("http://app.example/?shop_id=9");
		next = started(scan);
		assertEquals(F4_ShopZoneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("shop_id"));
		scan = start(ScanQrcodeActivity.class, open);
		scan.findCode("http://app.example/?wx_id=");
		assertEquals("http://app.example/?wx_id=", started(scan).getDataString());
		scan = start(ScanQrcodeActivity.class, open);
		scan.findCode("www.example.com");
		assertEquals("http://www.example.com", started(scan).getDataString());
		scan = start(ScanQrcodeActivity.class, open);
		scan.findCode("hello");
		assertNull(started(scan));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		scan = start(ScanQrcodeActivity.class, new Intent(open).putExtra("intent_class_name", G5_ShopListActivity.class.getName()));
		scan.findCode("A123");
		next = started(scan);
		assertEquals(G5_ShopListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("A123", next.getStringExtra("code"));
	}
}
