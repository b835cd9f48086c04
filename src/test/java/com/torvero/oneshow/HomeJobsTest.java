package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.heiyue.ui.BannerView;
import com.torvero.oneshow.adapter.B_PictureWallAdapter;
import com.torvero.oneshow.comment.A1_NearMenu;
import com.torvero.oneshow.comment.B1_HomeView0;
import com.torvero.oneshow.comment.B1_HomeView1;
import com.torvero.oneshow.comment.B1_HomeView2;
import com.torvero.oneshow.comment.B1_HomeView3;
import com.torvero.oneshow.comment.C1_FindMenuTagCategoryView;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B1_HomeFragment;
import com.torvero.oneshow.ui.C1_FindFragment;
import com.torvero.oneshow.ui.E1_MessagesFragment;
import com.torvero.oneshow.ui.F1_UserFragment;
import com.torvero.oneshow.ui.TabMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.MStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The main screen's tab bar and the home tab. */
public class HomeJobsTest extends AppTest {

	// ---- the server's API as other users' phones call it ----

	private int phones = 0;

	private String register(String name, String sex) throws Exception {
		return uid(registerUser("1390000000" + (phones++), name, sex));
	}

	private void post(String uid, String content) throws Exception {
		api("Index/doPoster", "uid", uid, "content", content);
	}

	/** A passed shop of the given category with one product on sale; returns the shop id. */
	private String shop(String owner, String name, String category) throws Exception {
		api("Shop/claimstore", "uid", owner, "stname", name, "stype", category, "staddr", "中山路1号", "stlong", "116.4", "stlat", "39.9");
		String stid = api("Index/shopguanli", "uid", owner).getAsJsonArray("info").get(0).getAsJsonObject().get("stid").getAsString();
		server.reviewShop(stid, true);
		api("Shop/addcoupons", "uid", owner, "shopid", stid, "dsname", name + "优惠券", "content", "满百减十", "dsleix", "1", "dsmos", "90",
				"sjno", "1", "state", "1");
		return stid;
	}

	/** Logs the user in as the app stores it; the registration screen then opens the main screen. */
	private ActivityController<TabMainActivity> main(String uid) throws Exception {
		new ServerDao(context).saveLoginUserInfo(api("User/getUserInfoer", "uid", uid, "mid", uid).getAsJsonObject("info")
				.getAsJsonObject("userInfo").toString());
		Intent open = shadowOf(start(com.torvero.oneshow.ui.A1_LauncherRegActivity.class, new Intent())).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class, open).setup();
		idle(1000);
		return c;
	}

	private void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static <T extends View> T find(Activity a, Class<T> type) {
		return Screens.find(a.getWindow().getDecorView(), type);
	}

	private static B_PictureWallAdapter wall(View page) {
		StickyListHeadersListView list = Screens.find(page, MStickyListHeadersListView.class).getRefreshableView();
		return (B_PictureWallAdapter) list.getAdapter();
	}

	private static ListView list(View page) {
		return Screens.find(page, ListView.class);
	}

	/** The data rows of a list (headers and footers left out). */
	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private static void clickItem(ListView l, int position) {
		l.performItemClick(null, position, 0);
	}

	private Fragment tab(TabMainActivity a) {
		idle(0);
		return Screens.shownTab(a);
	}

	private Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("nothing started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	// ---- the jobs ----

	@Test
	public void tabBarSwitchesTabsOpensPublishMenuAndCountsUnread() throws Exception {
		String me = register("小明", "1"), other = register("小红", "2");
		ActivityController<TabMainActivity> c = main(me);
		TabMainActivity a = c.get();
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.layoutTabBar);
		assertTrue(tab(a) instanceof B1_HomeFragment);
		bar.getChildAt(1).performClick();
		assertTrue(tab(a) instanceof C1_FindFragment);
		bar.getChildAt(3).performClick();
		assertTrue(tab(a) instanceof E1_MessagesFragment);
		bar.getChildAt(4).performClick();
		assertEquals(me, tab(a).getArguments().getString("uid"));
		assertTrue(tab(a) instanceof F1_UserFragment);
		bar.getChildAt(0).performClick();
		assertTrue(tab(a) instanceof B1_HomeFragment);
		// 我的 and straight back to 首页: the profile's answer comes while its page is hidden
		bar.getChildAt(4).performClick();
		bar.getChildAt(0).performClick();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle(0);
		}
		assertTrue(tab(a) instanceof B1_HomeFragment);

		bar.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.viewCover).getVisibility());
		idle(600);
		ViewGroup arc = (ViewGroup) ((ViewGroup) a.findViewById(R.id.arc_menu)).getChildAt(0);
		arc.getChildAt(0).performClick();
		assertEquals(2, started(a, com.torvero.oneshow.ui.D2_AddFeedInfoActivity.class).getIntExtra("pick_photo_type", 0));
		assertEquals(View.GONE, a.findViewById(R.id.viewCover).getVisibility());

		TextView badge = (TextView) a.findViewById(R.id.tvRedCount);
		assertEquals(View.GONE, badge.getVisibility());
		api("User/doPost", "uid", other, "to", me, "content", "{\"content\":\"你好\"}");
		c.pause().resume();
		idle(1000);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void homePagerLoadsEachPageWhenShownAndDrawerMenusFilterTheirList() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1"), she = register("小红", "2");
		post(he, "他的一条");
		post(she, "她的一条");
		shop(he, "面馆", "5");
		shop(she, "花店", "6");
		TabMainActivity a = main(me).get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		B1_HomeView0 near = find(a, B1_HomeView0.class);
		B1_HomeView3 shops = find(a, B1_HomeView3.class);
		waitFor(() -> wall(near).getCount() == 2);
		assertEquals(0, rows(list(shops)));

		// the drawer of page 0: the near menu; "女" filters the nearby list
		a.findViewById(R.id.btnAddFriend).performClick();
		A1_NearMenu menu = find(a, A1_NearMenu.class);
		assertNotNull(menu);
		menu.findViewById(R.id.radioBtn3).performClick();
		waitFor(() -> wall(near).getCount() == 1);
		assertEquals("小红", wall(near).getItem(0).uname);
		// "只看达人": the posts of V users
		api("User/renzhenVip", "uid", he, "did", "3");
		server.reviewV(he, true);
		menu.findViewById(R.id.radioBtn5).performClick();
		waitFor(() -> wall(near).getCount() == 1 && "大卫".equals(wall(near).getItem(0).uname));

		// page 1 loads when shown; its drawer holds the shop categories
		Screens.findText(a.findViewById(R.id.indicator), "商家秀").performClick();
		waitFor(() -> rows(list(shops)) == 2);
		C1_FindMenuTagCategoryView cats = find(a, C1_FindMenuTagCategoryView.class);
		assertNotNull(cats);
		ListView catList = Screens.find(cats, ListView.class);
		waitFor(() -> catList.getAdapter().getCount() == 4);
		clickItem(catList, 3); // 购物
		waitFor(() -> rows(list(shops)) == 1);
		assertEquals("花店", text(row(list(shops), 0), R.id.tvShopName));
	}

	@Test
	public void nearbyFeedPagesBannersAndSuggestedUser() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		for (int i = 0; i < 11; i++) {
			post(he, "第" + i + "条");
		}
		server.addBanner(6, "大卫的主页", "", he);
		TabMainActivity a = main(me).get();
		B1_HomeView0 near = find(a, B1_HomeView0.class);
		waitFor(() -> wall(near).getCount() == 10);
		MStickyListHeadersListView refresh = Screens.find(near, MStickyListHeadersListView.class);
		near.onPullUpToRefresh(refresh);
		waitFor(() -> wall(near).getCount() == 11);
		post(he, "最新一条");
		near.onPullDownToRefresh(refresh);
		waitFor(() -> wall(near).getCount() == 10 && "最新一条".equals(wall(near).getItem(0).content));

		// the banner: shown, cached, a tap opens what it points to
		BannerView banner = find(a, BannerView.class);
		ViewPager bannerPager = Screens.find(banner, ViewPager.class);
		waitFor(() -> bannerPager.getAdapter().getCount() == 1);
		assertTrue(new ServerDao(context).getCacheString(ServerDao.SP_HOME_BANNER, ServerDao.SP_HOME_BANNER).contains("大卫的主页"));
		idle(0);
		bannerPager.getChildAt(0).performClick();
		assertEquals(he, started(a, com.torvero.oneshow.ui.F3_UserCenterActivity.class).getStringExtra("uid"));

		// the suggested user: follow, then the next suggestion (none left)
		assertEquals("大卫", text(near, R.id.tvName));
		near.findViewById(R.id.btnFollow).performClick();
		waitFor(() -> near.findViewById(R.id.layoutIntrest).getVisibility() == View.GONE);
		assertTrue(api("Index/following", "uid", me).toString().contains("大卫"));
	}

	@Test
	public void friendsFeedOpensFromTheNearMenu() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1"), she = register("小红", "2");
		api("Func/doFollow", "uid", me, "fid", he);
		post(he, "他的一条");
		post(she, "她的一条");
		post(me, "我的一条");
		TabMainActivity a = main(me).get();
		a.findViewById(R.id.btnAddFriend).performClick();
		find(a, A1_NearMenu.class).findViewById(R.id.radioBtn1).performClick();
		Activity follow = next(a);
		B1_HomeView1 feeds = find(follow, B1_HomeView1.class);
		waitFor(() -> wall(feeds).getCount() == 2);
		assertEquals("我的一条", wall(feeds).getItem(0).content);
		assertEquals("他的一条", wall(feeds).getItem(1).content);
	}

	@Test
	public void collectedTagsAndTagsYouMayLikeOpenFromTheShopMenu() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		post(he, "#美食 真香");
		post(he, "#旅行 真远");
		String food = api("Apixx/feedtopicList", "type", "1", "search", "美食").getAsJsonArray("info").get(0).getAsJsonObject()
				.get("topic_id").getAsString();
		api("Func/isnotorcollect", "uid", me, "cid", food, "type", "1");
		TabMainActivity a = main(me).get();
		Screens.findText(a.findViewById(R.id.indicator), "商家秀").performClick();
		ListView cats = Screens.find(find(a, C1_FindMenuTagCategoryView.class), ListView.class);
		waitFor(() -> cats.getAdapter().getCount() == 4);
		clickItem(cats, 1); // 收藏
		Activity collection = next(a);
		B1_HomeView2 tags = find(collection, B1_HomeView2.class);
		ListView l = list(tags);
		waitFor(() -> rows(l) == 1);
		assertEquals("美食", text(row(l, 0), R.id.tvName));
		row(l, 0).findViewById(R.id.layoutTop).performClick();
		Intent open = started(collection, com.torvero.oneshow.ui.B6_TagInfoAcitivity.class);
		assertEquals(food, open.getStringExtra("tag_id"));
		assertEquals(1, open.getIntExtra("tag_type", 0));

		it.sephiroth.android.library.widget.HListView like = Screens.find(tags, it.sephiroth.android.library.widget.HListView.class);
		waitFor(() -> like.getAdapter().getCount() == 1);
		View travel = like.getAdapter().getView(0, null, like);
		assertEquals("旅行", text(travel, R.id.tvName));
		travel.performClick();
		String trip = api("Apixx/feedtopicList", "type", "1", "search", "旅行").getAsJsonArray("info").get(0).getAsJsonObject()
				.get("topic_id").getAsString();
		assertEquals(trip, started(collection, com.torvero.oneshow.ui.B6_TagInfoAcitivity.class).getStringExtra("tag_id"));
	}

	private JsonObject shopShowOf(String viewer) throws Exception {
		return api("Index/indexshoplist", "uid", viewer).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject();
	}

	@Test
	public void shopShowsLikeUnlikeCollectAndOpenTheShopsGoods() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		shop(he, "面馆", "5");
		TabMainActivity a = main(me).get();
		Screens.findText(a.findViewById(R.id.indicator), "商家秀").performClick();
		ListView l = list(find(a, B1_HomeView3.class));
		waitFor(() -> rows(l) == 1);
		assertEquals("面馆优惠券", text(row(l, 0), R.id.tvGoodName));
		row(l, 0).findViewById(R.id.btnPraise).performClick();
		waitFor(() -> "1".equals(text(row(l, 0), R.id.tvPraiseCount)));
		assertEquals(1, shopShowOf(me).get("is_digg").getAsInt());
		row(l, 0).findViewById(R.id.btnPraise).performClick();
		waitFor(() -> "0".equals(text(row(l, 0), R.id.tvPraiseCount)));
		assertEquals(0, shopShowOf(me).get("digg_count").getAsInt());
		row(l, 0).findViewById(R.id.btnFollow).performClick();
		waitFor(() -> shopShowOf(me).get("collect").getAsInt() == 1);

		// the shop's page lists its goods (WXS_GoodListAdapter): like one there
		row(l, 0).findViewById(R.id.layoutTop).performClick();
		Activity zone = start(com.torvero.oneshow.ui.F4_ShopZoneActivity.class, started(a, com.torvero.oneshow.ui.F4_ShopZoneActivity.class));
		android.widget.GridView goods = (android.widget.GridView) zone.findViewById(R.id.gridViewFeed);
		waitFor(() -> goods.getAdapter() instanceof com.torvero.oneshow.adapter.WXS_GoodListAdapter && goods.getAdapter().getCount() == 1);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.btnPraise).performClick();
		waitFor(() -> "1".equals(text(goods.getAdapter().getView(0, null, goods), R.id.tvPraiseCount)));
		assertEquals(1, shopShowOf(me).get("is_digg").getAsInt());
	}

	private static int followIcon(View header) {
		return shadowOf(((android.widget.ImageView) header.findViewById(R.id.btnFollow)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedCardLikesFollowsAndOpensItsLinks() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		com.google.gson.JsonArray pics = api("Apixx/get_validity_activity").getAsJsonArray("info");
		api("Index/doPoster", "uid", he, "content", "#美食 真香", "picinfo", pics.get(0).getAsJsonObject().get("a_icon").getAsString() + ","
				+ pics.get(1).getAsJsonObject().get("a_icon").getAsString(), "fplace_name", "面馆", "flong", "116.4", "flat", "39.9");
		TabMainActivity a = main(me).get();
		B1_HomeView0 near = find(a, B1_HomeView0.class);
		B_PictureWallAdapter w = wall(near);
		waitFor(() -> w.getCount() == 1);
		StickyListHeadersListView sl = Screens.find(near, MStickyListHeadersListView.class).getRefreshableView();
		String fid = w.getItem(0).feed_id;

		w.getView(0, null, sl).findViewById(R.id.btnPraise).performClick();
		waitFor(() -> w.getItem(0).digg_count == 1);
		assertEquals(1, api("User/FeedDetailer", "feed_id", fid, "uid", me).getAsJsonObject("info").getAsJsonObject("data").get("digg_count").getAsInt());
		w.getView(0, null, sl).findViewById(R.id.btnPraise).performClick();
		waitFor(() -> w.getItem(0).digg_count == 0);
		w.getHeaderView(0, null, sl).findViewById(R.id.btnFollow).performClick();
		waitFor(() -> followIcon(w.getHeaderView(0, null, sl)) == R.drawable.btn_follow_done);
		assertTrue(api("Index/following", "uid", me).toString().contains("大卫"));
		w.getHeaderView(0, null, sl).findViewById(R.id.btnFollow).performClick();
		waitFor(() -> followIcon(w.getHeaderView(0, null, sl)) == R.drawable.btn_follow_add);
		assertFalse(api("Index/following", "uid", me).toString().contains("大卫"));

		View card = w.getView(0, null, sl), head = w.getHeaderView(0, null, sl);
		card.findViewById(R.id.btnComment).performClick();
		assertEquals(fid, started(a, com.torvero.oneshow.ui.B4_CommentActivity.class).getStringExtra("feed_id"));
		card.findViewById(R.id.tvPraiseCount).performClick();
		assertEquals(fid, started(a, com.torvero.oneshow.ui.B8_PraiseUsersActivity.class).getStringExtra("feed_id"));
		head.findViewById(R.id.ivIconHeader).performClick();
		assertEquals(he, started(a, com.torvero.oneshow.ui.F3_UserCenterActivity.class).getStringExtra("uid"));
		card.findViewById(R.id.tvTalk0).performClick();
		assertEquals(1, started(a, com.torvero.oneshow.ui.B6_TagInfoAcitivity.class).getIntExtra("tag_type", 0));
		head.findViewById(R.id.layoutLocalShop).performClick();
		assertEquals("面馆", started(a, com.torvero.oneshow.ui.B6_TagInfoAcitivity.class).getStringExtra("tag_name"));
		card.findViewById(R.id.btnChart).performClick();
		assertEquals(he, started(a, com.torvero.chat.impl.ChatPreActivity.class).getStringExtra("uid"));
		card.findViewById(R.id.pictureWallowTv1 + 1).performClick();
		assertEquals(1, started(a, com.torvero.oneshow.ui.pub.PhotoViewActivity.class).getIntExtra("img_position", 0));
		card.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("feed_id=" + fid));
	}

	@Test
	public void chosenCityComesBackAndReloadsTheNearbyList() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		api("Index/doPoster", "uid", he, "content", "在北京", "flong", "116.4", "flat", "39.9");
		TabMainActivity a = main(me).get();
		B1_HomeView0 near = find(a, B1_HomeView0.class);
		waitFor(() -> wall(near).getCount() == 1);
		assertEquals("", wall(near).getItem(0).juli);

		a.findViewById(R.id.btnRight).performClick();
		Intent toCity = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity city = next(a);
		ListView l = find(city, ListView.class);
		waitFor(() -> rows(l) == 3);
		assertTrue(new ServerDao(context).getCacheString("sp_hot_citys", "sp_hot_citys").contains("深圳"));
		android.widget.GridView hot = find(city, android.widget.GridView.class);
		assertEquals(2, hot.getAdapter().getCount());
		((android.widget.EditText) city.findViewById(R.id.etSearch)).setText("sh");
		assertEquals(1, rows(l));
		((android.widget.EditText) city.findViewById(R.id.etSearch)).setText("G");
		assertEquals(1, rows(l));
		hot.performItemClick(null, 0, 0);
		Intent toMap = shadowOf(city).getNextStartedActivityForResult().intent;
		assertEquals(com.torvero.oneshow.ui.MapAddressChooseActivity.class.getName(), toMap.getComponent().getClassName());
		assertEquals("北京", toMap.getStringExtra("city"));

		// the map answers the point picked there; the city screen hands it back with the city's name
		com.torvero.oneshow.bean.Localtion point = new com.torvero.oneshow.bean.Localtion();
		point.longitude = "116.41";
		point.latitude = "39.9";
		point.address = "北京市东城区";
		shadowOf(city).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("choose_result", point));
		assertTrue(city.isFinishing());
		Intent back = shadowOf(city).getResultIntent();
		shadowOf(a).receiveResult(toCity, Activity.RESULT_OK, back);
		assertEquals("北京", ((TextView) a.findViewById(R.id.btnRight)).getText().toString());
		waitFor(() -> wall(near).getCount() == 1 && wall(near).getItem(0).juli.endsWith("m"));

		// the find tab asks the same screen and shows the city it hands back
		((ViewGroup) a.findViewById(R.id.layoutTabBar)).getChildAt(1).performClick();
		assertTrue(tab(a) instanceof C1_FindFragment);
		a.findViewById(R.id.btnRight).performClick();
		Intent fromFind = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(com.torvero.oneshow.ui.B3_CitySelectAcitivity.class.getName(), fromFind.getComponent().getClassName());
		shadowOf(a).receiveResult(fromFind, Activity.RESULT_OK, back);
		assertEquals("北京", ((TextView) a.findViewById(R.id.btnRight)).getText().toString());
	}

	@Test
	public void emptyAnswerShowsTheEmptyNoteAndAFailedCallShowsTheServersMessage() throws Exception {
		String me = register("小明", "1"), he = register("大卫", "1");
		post(he, "一张图");
		TabMainActivity a = main(me).get();
		B1_HomeView0 near = find(a, B1_HomeView0.class);
		waitFor(() -> wall(near).getCount() == 1);
		ListView l = Screens.find(near, MStickyListHeadersListView.class).getRefreshableView().getWrappedList();
		View empty = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		assertEquals(View.GONE, empty.getVisibility());
		// "只看达人": nobody is a V user
		a.findViewById(R.id.btnAddFriend).performClick();
		find(a, A1_NearMenu.class).findViewById(R.id.radioBtn5).performClick();
		waitFor(() -> wall(near).getCount() == 0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertNotNull(Screens.findText(empty, "暂无数据"));

		// followed from another phone meanwhile: the server refuses, the app shows why and keeps the suggestion
		api("Func/doFollow", "uid", me, "fid", he);
		near.findViewById(R.id.btnFollow).performClick();
		waitFor(() -> "已经关注了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, near.findViewById(R.id.layoutIntrest).getVisibility());
		assertEquals("大卫", text(near, R.id.tvName));
	}
}
