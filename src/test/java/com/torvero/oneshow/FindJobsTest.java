package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.ui.RangeSeekBar;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.bean.UserFeedCover;
import com.torvero.oneshow.comment.C1_FindView0;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B3_CitySelectAcitivity;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;
import com.torvero.oneshow.ui.B6_TagInfoAcitivity;
import com.torvero.oneshow.ui.F3_UserCenterActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.TabMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The find tab: users, places, brands and talks, search, city and drawer filters. */
public class FindJobsTest extends AppTest {

	private TabMainActivity main;

	/** Calls the server's API as another device would; returns "info". */
	private Object apiInfo(String mod, String act, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.getBaseUrl() + "index.php?app=mobile&mod=" + mod + "&act=" + act);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		JSONObject o = new JSONObject(readText(((HttpURLConnection) new URL(q.toString()).openConnection()).getInputStream()));
		assertEquals(o.optString("msg"), "succ", o.getString("result"));
		return o.opt("info");
	}

	/** Registers a user (1 male, 2 female) on the server; returns the user's uid. */
	private String user(String phone, String name, int sex) throws Exception {
		apiInfo("User", "sendMSGer", "mbnumber", phone);
		JSONObject u = (JSONObject) apiInfo("User", "reger1", "mbnumber", phone, "exnum", server.getLastSmsCode(phone), "pass", "123456");
		apiInfo("User", "reger2", "uid", u.getString("uid"), "uname", name, "sex", String.valueOf(sex));
		return u.getString("uid");
	}

	/** Posts a feed (#talk, &brand in the text; more fields as key, value); returns its id. */
	private String post(String uid, String content, String... kv) throws Exception {
		List<String> p = new ArrayList<>(Arrays.asList("uid", uid, "content", content, "picinfo", server.getBaseUrl() + "files/a.png"));
		p.addAll(Arrays.asList(kv));
		return ((JSONObject) apiInfo("Index", "doPoster", p.toArray(new String[0]))).getString("fid");
	}

	/** Logs the user in on the device and opens the find tab as the tab bar does. */
	private void openFind(String uid) throws Exception {
		new ServerDao(context).saveLoginUserInfo(new JSONObject().put("uid", uid).toString());
		main = start(TabMainActivity.class, new Intent());
		((ViewGroup) main.findViewById(R.id.layoutTabBar)).getChildAt(1).performClick();
		idle();
	}

	private void idle() {
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private ViewPager pager() {
		return (ViewPager) tab().findViewById(R.id.pager);
	}

	/** The Find tab's page; the home tab's page, with the same ids, stays added behind it. */
	private View tab() {
		return Screens.shownTab(main).getView();
	}

	/** Swipes to a page as the user does; returns it. */
	private C1_FindView0 page(int i) {
		pager().setCurrentItem(i, false);
		idle();
		return (C1_FindView0) pager().getChildAt(i);
	}

	private static PullToRefreshListView list(C1_FindView0 page) {
		return Screens.find(page, PullToRefreshListView.class);
	}

	/** The names of the rows a page shows: users' names or tags' names. */
	private static List<String> rows(C1_FindView0 page) {
		BaseSimpleAdapter<?> a = (BaseSimpleAdapter<?>) ((HeaderViewListAdapter) list(page).getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		for (Object o : a.getList()) {
			names.add(o instanceof UserFeedCover ? ((UserFeedCover) o).userInfo.uname : ((TagFeedCover) o).topic.topic_name);
		}
		return names;
	}

	private void waitRows(final C1_FindView0 page, String... names) throws Exception {
		final List<String> want = Arrays.asList(names);
		try {
			waitFor(() -> {
				idle();
				return rows(page).equals(want);
			});
		} catch (AssertionError e) {
			assertEquals(want, rows(page));
		}
	}

	/** Lets the drawer's slide run to its end (nothing draws here to drive it). */
	private void settle(DrawerLayout drawerLayout) {
		idle();
		drawerLayout.computeScroll();
		idle();
	}

	/** Follows the screen the find tab started and waits until it shows the text. */
	private Activity opened(Class<? extends Activity> type, String text) throws Exception {
		final Activity a = next(main);
		assertEquals(type, a.getClass());
		waitFor(() -> {
			idle();
			return Screens.findText(a.getWindow().getDecorView(), text) != null;
		});
		return a;
	}

	/** The row view showing this name (its clickable top part). */
	private static View row(View page, String name) {
		View v = Screens.findText(page, name);
		while (v.getId() != R.id.layoutTop) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void usersPageListsWhoPosted() throws Exception {
		String me = user("13800000001", "小明", 1);
		String hua = user("13800000002", "阿花", 2);
		post(hua, "第一条");
		post(hua, "第二条");
		openFind(me);
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals("用户", pager().getAdapter().getPageTitle(0));
		C1_FindView0 users = (C1_FindView0) pager().getChildAt(0);
		waitRows(users, "阿花");
		View row = row(users, "阿花");
		assertEquals("2条动态", ((TextView) row.findViewById(R.id.tvFeedCount)).getText().toString());
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
	}

	@Test
	public void tagPagesListPlacesBrandsAndTalks() throws Exception {
		String me = user("13800000001", "小明", 1);
		post(me, "下午茶 #周末 &星巴克", "fplace_name", "三里屯", "flong", "116.45", "flat", "39.93");
		openFind(me);
		View btnRight = tab().findViewById(R.id.btnRight);
		ViewGroup drawer = (ViewGroup) tab().findViewById(R.id.menu_layout_left);
		waitRows(page(1), "三里屯");
		assertEquals(View.VISIBLE, btnRight.getVisibility());
		waitRows(page(2), "星巴克");
		assertEquals(View.INVISIBLE, btnRight.getVisibility());
		waitRows(page(3), "周末");
		// the drawer holds the current page's category menu: talks get the categories of type 2
		ListView categories = (ListView) drawer.findViewById(R.id.listView);
		waitFor(() -> categories.getAdapter().getCount() == 3);
		assertEquals("全部", ((TagCategory) categories.getAdapter().getItem(0)).name);
		assertEquals("服饰", ((TagCategory) categories.getAdapter().getItem(1)).name);
	}

	@Test
	public void pagesLoadTenMoreOnPullUpAndRestartOnPullDown() throws Exception {
		String me = user("13800000001", "小明", 1);
		for (int i = 1; i <= 11; i++) {
			post(me, "#话题" + i);
		}
		openFind(me);
		C1_FindView0 talks = page(3);
		waitFor(() -> rows(talks).size() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, list(talks).getMode());
		talks.onPullUpToRefresh(list(talks));
		waitFor(() -> rows(talks).size() == 11);
		assertEquals("话题11", rows(talks).get(10));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(talks).getMode());
		post(me, "又是 #话题11");
		talks.onPullDownToRefresh(list(talks));
		waitFor(() -> rows(talks).size() == 10 && rows(talks).get(0).equals("话题11"));
		assertEquals(PullToRefreshBase.Mode.BOTH, list(talks).getMode());
	}

	@Test
	public void searchBoxSearchesTheCurrentPageAndNoMatchShowsEmpty() throws Exception {
		String me = user("13800000001", "小明", 1);
		post(user("13800000002", "阿花", 2), "你好");
		post(user("13800000003", "大壮", 1), "你好");
		openFind(me);
		C1_FindView0 users = (C1_FindView0) pager().getChildAt(0);
		waitRows(users, "大壮", "阿花");
		EditText search = (EditText) tab().findViewById(R.id.etSearch);
		search.setText("花");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(users, "阿花");
		search.setText("没有这个人");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(users);
		assertNotNull(Screens.findText(users, main.getString(R.string.empty_data)));
		// another page clears the box, and coming back lists everyone again
		page(1);
		assertEquals("", search.getText().toString());
		waitRows(page(0), "大壮", "阿花");
	}

	@Test
	public void userFilterDrawerChoosesSexAgeActiveTimeAndOrder() throws Exception {
		String me = user("13800000001", "小明", 1);
		String hua = user("13800000002", "阿花", 2);
		String li = user("13800000003", "小丽", 2);
		String zhuang = user("13800000004", "大壮", 1);
		post(hua, "你好");
		String liFeed = post(li, "你好");
		post(zhuang, "你好");
		apiInfo("Func", "addDigg", "uid", me, "feed_id", liFeed);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		apiInfo("Func", "doSaveProfile", "uid", li, "birthday", (year - 25) + "-01-01");
		apiInfo("Func", "doSaveProfile", "uid", zhuang, "birthday", (year - 45) + "-01-01");
		openFind(me);
		C1_FindView0 users = (C1_FindView0) pager().getChildAt(0);
		waitRows(users, "大壮", "小丽", "阿花");
		DrawerLayout drawerLayout = (DrawerLayout) tab().findViewById(R.id.drawer_layout);
		View drawer = tab().findViewById(R.id.menu_layout_left);
		tab().findViewById(R.id.tvLeftFilter).performClick();
		settle(drawerLayout);
		assertTrue(drawerLayout.isDrawerVisible(drawer));
		// 女神达人: women only, and the drawer closes
		drawer.findViewById(R.id.radioBtn2).performClick();
		waitRows(users, "小丽", "阿花");
		settle(drawerLayout);
		assertFalse(drawerLayout.isDrawerVisible(drawer));
		// 推荐: the most liked first
		drawer.findViewById(R.id.radioBtn4).performClick();
		waitRows(users, "小丽", "大壮", "阿花");
		// more filters: men, active within 15 minutes, then 确定
		drawer.findViewById(R.id.radioBtnGender2).performClick();
		drawer.findViewById(R.id.radioBtnTime0).performClick();
		drawer.findViewById(R.id.btnOk).performClick();
		waitRows(users, "大壮");
		// everyone up to about 30: the age bar's upper thumb dragged from its end to 60%
		drawer.findViewById(R.id.radioBtnGender0).performClick();
		RangeSeekBar<?> ages = Screens.find(drawer, RangeSeekBar.class);
		int w = ages.getWidth();
		assertTrue(w > 0);
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, w - 1 }, { MotionEvent.ACTION_MOVE, w * 6 / 10 }, { MotionEvent.ACTION_UP, w * 6 / 10 } }) {
			ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], ages.getHeight() / 2, 0));
		}
		int max = Integer.parseInt(((TextView) drawer.findViewById(R.id.tvAgeMax)).getText().toString());
		assertTrue(String.valueOf(max), max > 25 && max < 45);
		drawer.findViewById(R.id.btnOk).performClick();
		waitRows(users, "小丽");
	}

	@Test
	public void categoryDrawerFiltersBrands() throws Exception {
		String me = user("13800000001", "小明", 1);
		post(me, "&星巴克 &优衣库");
		server.fileTag(2, "星巴克", "1");
		openFind(me);
		C1_FindView0 brands = page(2);
		waitRows(brands, "星巴克", "优衣库");
		ViewGroup drawer = (ViewGroup) tab().findViewById(R.id.menu_layout_left);
		final ListView categories = (ListView) drawer.findViewById(R.id.listView);
		waitFor(() -> categories.getAdapter().getCount() == 3);
		assertEquals("美食", ((TagCategory) categories.getAdapter().getItem(1)).name);
		categories.performItemClick(null, 1, 1);
		waitRows(brands, "星巴克");
		categories.performItemClick(null, 0, 0);
		waitRows(brands, "星巴克", "优衣库");
	}

	@Test
	public void cityButtonSortsPlacesByDistance() throws Exception {
		String me = user("13800000001", "小明", 1);
		post(me, "在北京", "fplace_name", "三里屯", "flong", "116.45", "flat", "39.93");
		post(me, "在深圳", "fplace_name", "海岸城", "flong", "113.94", "flat", "22.52");
		post(me, "又在北京", "fplace_name", "三里屯", "flong", "116.45", "flat", "39.93");
		openFind(me);
		C1_FindView0 places = page(1);
		waitRows(places, "三里屯", "海岸城");
		TextView btnRight = (TextView) tab().findViewById(R.id.btnRight);
		btnRight.performClick();
		Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity cities = next(main);
		assertTrue(cities instanceof B3_CitySelectAcitivity);
		// a hot city; its map (whose search service is outside) answers a point in it
		final GridView hot = (GridView) cities.findViewById(R.id.gridView);
		waitFor(() -> {
			idle();
			return hot.getCount() == 2;
		});
		hot.performItemClick(null, 1, 1);
		Intent map = shadowOf(cities).getNextStartedActivityForResult().intent;
		assertEquals("深圳", map.getStringExtra("city"));
		Localtion point = new Localtion();
		point.longitude = "113.93";
		point.latitude = "22.53";
		point.address = "南山区";
		shadowOf(cities).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("choose_result", point));
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("深圳", btnRight.getText().toString());
		waitRows(places, "海岸城", "三里屯");
	}

	@Test
	public void rowsOpenTheUserTheTagThePlaceAndCoversTheFeed() throws Exception {
		String me = user("13800000001", "小明", 1);
		String hua = user("13800000002", "阿花", 2);
		post(hua, "#周末");
		apiInfo("Shop", "claimstore", "uid", hua, "stname", "花店", "stlong", "116.4", "stlat", "39.9");
		String stid = ((JSONObject) apiInfo("Shop", "shopzlxiu", "uid", hua, "shopname", "花店")).getString("stid");
		server.reviewShop(stid, true);
		post(hua, "开张", "shopid", stid, "fplace_name", "花店", "flong", "116.4", "flat", "39.9");
		String newest = post(hua, "路过", "fplace_name", "公园", "flong", "116.3", "flat", "39.9");
		openFind(me);
		C1_FindView0 users = (C1_FindView0) pager().getChildAt(0);
		waitRows(users, "阿花");
		row(users, "阿花").performClick();
		assertEquals(hua, opened(F3_UserCenterActivity.class, "阿花").getIntent().getStringExtra("uid"));
		// the newest cover first
		users.findViewById(R.id.ivFeedCover).performClick();
		assertEquals(newest, opened(B4_FeedInfoActivity.class, "路过").getIntent().getStringExtra("feed_id"));
		C1_FindView0 places = page(1);
		waitRows(places, "花店", "公园");
		row(places, "花店").performClick();
		assertEquals(stid, opened(F4_ShopZoneActivity.class, "花店").getIntent().getStringExtra("shop_id"));
		row(places, "公园").performClick();
		assertEquals(3, opened(B6_TagInfoAcitivity.class, "公园").getIntent().getIntExtra("tag_type", 0));
		C1_FindView0 talks = page(3);
		waitRows(talks, "周末");
		row(talks, "周末").performClick();
		assertEquals(1, opened(B6_TagInfoAcitivity.class, "周末").getIntent().getIntExtra("tag_type", 0));
	}
}
