package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heiyue.alipay.AlipayUtil;
import com.torvero.oneshow.adapter.FeedCoverAdapter;
import com.torvero.oneshow.adapter.WXS_GoodListAdapter;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_CommentActivity;
import com.torvero.oneshow.ui.B8_PraiseUsersActivity;
import com.torvero.oneshow.ui.CommentListActivity;
import com.torvero.oneshow.ui.D2_AddFeedInfoActivity;
import com.torvero.oneshow.ui.D5_ProductDetailActivity;
import com.torvero.oneshow.ui.F2_UserBarcodeActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.F5_MyOrderListActivity;
import com.torvero.oneshow.ui.F6_OrderInfoActivity;
import com.torvero.oneshow.ui.G1_SettingsActivity;
import com.torvero.oneshow.ui.V2_MyRedPacketActivity;
import com.torvero.oneshow.ui.V2_MyShanGouOrderListActivity;
import com.torvero.oneshow.ui.V2_ShanGouActivity;
import com.torvero.oneshow.ui.V2_ShangouOrderDetailActivity;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The customer's side of shops: shop page, product detail, buying and paying, flash sales, red packets, orders. */
public class ShopCustomerJobsTest extends AppTest {

	@After
	public void unpaid() {
		AlipayUtil.setTestAnswer(AlipayUtil.ANSWER_ERROR);
	}

	// ---- helpers: the server's API as the shop owner's phone would call it ----

	private int phones = 0;

	private String register(String name) throws Exception {
		return uid(registerUser("1390000000" + (phones++), name, "1"));
	}

	private String login(String name) throws Exception {
		String uid = register(name);
		new ServerDao(context).saveLoginUserInfo(api("User/getUserInfoer", "mid", uid).getAsJsonObject("info").getAsJsonObject("userInfo")
				.toString());
		return uid;
	}

	private String boss, shop, product;

	/** A shop passed by the staff, with a product on sale, a red packet (5 off from 50) and a flash sale (10 off every 100). */
	private void openShop() throws Exception {
		boss = register("老板");
		String pic = api("Apixx/get_validity_activity").getAsJsonArray("info").get(0).getAsJsonObject().get("a_icon").getAsString();
		api("Shop/claimstore", "uid", boss, "stname", "咖啡馆", "staddr", "中山路1号", "stphone", "020-123", "stlong", "113.3", "stlat", "23.1",
				"stcase", "好咖啡", "stpic", pic);
		shop = api("Index/shopguanli", "uid", boss).getAsJsonArray("info").get(0).getAsJsonObject().get("stid").getAsString();
		server.reviewShop(shop, true);
		api("Shop/addcoupons", "uid", boss, "shopid", shop, "dsname", "咖啡券", "dsmos", "30", "dsyuan", "50", "content", "一杯拿铁", "state",
				"1", "dspic", pic);
		product = api("Shop/managed", "stid", shop).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject().get("dsid")
				.getAsString();
		api("Shopmerchant/addreds", "shopid", shop, "shopname", "咖啡馆", "tore_price", "5", "max_price", "50", "s_time", "7", "s_type", "1");
		api("Shopmerchant/addfastment", "shopid", shop, "shopname", "咖啡馆", "tore_price", "10", "max_price", "100", "s_time", "10:00",
				"e_time", "22:00", "s_type", "1");
	}

	private JsonObject zone(String uid) throws Exception {
		return api("Shop/Paylinksqzone", "stid", shop, "uid", uid).getAsJsonObject("info");
	}

	private F4_ShopZoneActivity shopPage() throws Exception {
		IntentDao.openPlace(context, null, null, shop);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final F4_ShopZoneActivity f = start(F4_ShopZoneActivity.class, i);
		waitFor(() -> text(f, R.id.tvShopName).length() > 0);
		return f;
	}

	private D5_ProductDetailActivity productPage() throws Exception {
		F4_ShopZoneActivity f = shopPage();
		ListView products = (ListView) f.findViewById(R.id.listViewProduct);
		products.performItemClick(null, 0, 0);
		final D5_ProductDetailActivity d = (D5_ProductDetailActivity) next(f);
		waitFor(() -> text(d, R.id.etProductName).length() > 0);
		return d;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void click(ListView list, int i) {
		list.performItemClick(row(list, i), list.getHeaderViewsCount() + i, 0);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the dialog with this message or title (progress dialogs come and go before it). */
	private AlertDialog dialog(String text) throws Exception {
		waitFor(() -> dialog() != null && dialog().isShowing() && (text.equals(String.valueOf(shadowOf(dialog()).getMessage()))
				|| text.equals(String.valueOf(shadowOf(dialog()).getTitle()))));
		return dialog();
	}

	/** Whether a row, header or footer of the list shows this text. */
	private static boolean shows(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Screens.findText(list.getAdapter().getView(i, null, list), text) != null) {
				return true;
			}
		}
		return false;
	}

	/** The settings screen's row with this label is tapped. */
	private Activity fromSettings(String label) throws Exception {
		final G1_SettingsActivity settings = start(G1_SettingsActivity.class, new Intent());
		final ListView list = Screens.find(settings.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter() != null && find(list, label) >= 0);
		int pos = find(list, label);
		list.performItemClick(null, pos, 0);
		return next(settings);
	}

	private static int find(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SettingsItem && label.equals(((SettingsItem) o).labelName)) {
				return i;
			}
		}
		return -1;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the shop page ----

	@Test
	public void shopPageShowsShopAndSignsInAndCollects() throws Exception {
		openShop();
		String me = login("小美");
		register("店长");
		api("Shop/addshopadmin", "uid", boss, "stid", shop, "uname2", "店长", "uname3", "");
		F4_ShopZoneActivity f = shopPage();
		assertEquals("咖啡馆", text(f, R.id.tvShopName));
		HListView admins = (HListView) f.findViewById(R.id.listViewShopAdmin);
		assertEquals("店长", text(admins.getAdapter().getView(0, null, admins), R.id.tvName));
		assertEquals("中山路1号", text(f, R.id.tvShopAddress));
		assertEquals("020-123", text(f, R.id.tvPhone));
		assertEquals("咖啡券", text(row((ListView) f.findViewById(R.id.listViewProduct), 0), R.id.tvProductName));
		assertEquals("￥5", text(f, R.id.priceHongBao));
		assertEquals("每满100元减10元", text(f, R.id.tvShanGou));
		assertEquals("每天10:00-22:00", text(f, R.id.tvShanGouTime));

		f.findViewById(R.id.btnSignIn).performClick();
		waitFor(() -> text(f, R.id.btnSignIn).equals("已签到"));
		assertEquals(1, zone(me).get("signes").getAsInt());
		assertTrue(!f.findViewById(R.id.btnSignIn).isEnabled());

		f.findViewById(R.id.btnCollect).performClick();
		waitFor(() -> zone(me).get("collect").getAsInt() == 1);
		// the follower shows among the shop's users after a refresh
		f.onPullDownToRefresh(null);
		HListView users = (HListView) f.findViewById(R.id.listViewShopUsers);
		waitFor(() -> users.getAdapter().getCount() == 1);
		assertEquals("小美", text(users.getAdapter().getView(0, null, users), R.id.tvName));
	}

	@Test
	public void shopPageListsGoodsAndShowsAndOpensQrCardShareRouteAndPost() throws Exception {
		openShop();
		getRedPacket(login("小美"));
		F4_ShopZoneActivity f = shopPage();
		// the goods tab is loaded first; the shows tab lists the shows posted at the shop
		GridView grid = (GridView) f.findViewById(R.id.gridViewFeed);
		waitFor(() -> grid.getAdapter() instanceof WXS_GoodListAdapter && grid.getAdapter().getCount() == 1);
		assertTrue(((RadioButton) f.findViewById(R.id.radioBtn1)).isChecked());
		assertEquals("咖啡券", text(grid.getAdapter().getView(0, null, grid), R.id.tvGoodName));
		f.findViewById(R.id.radioBtn0).performClick();
		waitFor(() -> grid.getAdapter() instanceof FeedCoverAdapter && grid.getAdapter().getCount() == 1);
		assertEquals(3, grid.getNumColumns());

		f.findViewById(R.id.action_bar_right_btn).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Activity card = next(f);
		assertTrue(card instanceof F2_UserBarcodeActivity);
		assertEquals(shop, card.getIntent().getStringExtra("shop_id"));

		f.findViewById(R.id.action_bar_right_btn).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent chooser = shadowOf(f).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("咖啡馆") && shared.endsWith("shop_id=" + shop));

		// the route from where I am to the shop (AppTest keeps the map library off its vendor's servers)
		Localtion here = new Localtion();
		here.latitude = "23.0";
		here.longitude = "113.2";
		new ServerDao(context).saveUserLocation(here);
		f.findViewById(R.id.tvShopAddress).performClick();
		Activity route = next(f);
		assertEquals("113.3", route.getIntent().getStringExtra("end_longitude"));
		LatLng at = ((MapView) route.findViewById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals(23.05, at.latitude, 0.001); // between me and the shop: both in view
		assertEquals(113.25, at.longitude, 0.001);

		// the shop gives a red packet, so the camera button to post a show at the shop is there
		f.findViewById(R.id.btnCamera).performClick();
		Intent post = shadowOf(f).getNextStartedActivity();
		assertEquals(D2_AddFeedInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("咖啡馆", ((PoiItem) post.getParcelableExtra("poiItem")).getTitle());
	}

	// ---- the product ----

	@Test
	public void productDetailLikesCommentsLikersAndShare() throws Exception {
		openShop();
		login("小美");
		D5_ProductDetailActivity d = productPage();
		assertEquals("30元", text(d, R.id.etProductPriceNow));
		assertEquals("市场价：50元", text(d, R.id.etProductPriceMarket));
		assertEquals("咖啡馆", text(d, R.id.tvUserName));

		d.findViewById(R.id.btnPraise).performClick();
		waitFor(() -> text(d, R.id.tvPraiseCount).equals("1"));
		d.findViewById(R.id.tvPraiseCount).performClick();
		Activity likers = next(d);
		assertTrue(likers instanceof B8_PraiseUsersActivity);
		ListView list = Screens.find(likers.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(list) == 1);

		// writing and listing the comments (FeedJobsTest) get the product's id
		d.findViewById(R.id.btnComment).performClick();
		Intent write = shadowOf(d).getNextStartedActivity();
		assertEquals(B4_CommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(product, write.getStringExtra("product_id"));
		d.findViewById(R.id.tvCommentCount).performClick();
		Intent comments = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(product, comments.getStringExtra("product_id"));

		d.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("咖啡券") && shared.endsWith("product_id=" + product));

		d.findViewById(R.id.btnPraise).performClick();
		waitFor(() -> text(d, R.id.tvPraiseCount).equals("0"));
	}

	@Test
	public void buyWithAlipayStaysUnpaidUntilPaid() throws Exception {
		openShop();
		login("小美");
		D5_ProductDetailActivity d = productPage();
		d.findViewById(R.id.btnPay).performClick();
		waitFor(() -> "支付宝支付不可用，订单未支付".equals(toast()));
		JsonArray orders = api("Shop/shopdiscount", "shopid", shop).getAsJsonObject("info").getAsJsonArray("userdis");
		assertEquals(1, orders.size());
		assertEquals("未支付", orders.get(0).getAsJsonObject().get("dlikdeal").getAsString());

		// the test stands in for a payment made: the payment service answers paid and tells the server
		AlipayUtil.setTestAnswer(AlipayUtil.ANSWER_PAID);
		d.findViewById(R.id.btnPay).performClick();
		dialog("购买成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		F6_OrderInfoActivity info = (F6_OrderInfoActivity) next(d);
		ListView rows = Screens.find(info.getWindow().getDecorView(), ListView.class);
		waitFor(() -> shows(rows, "待使用"));
		String no = api("Shop/shopdiscount", "shopid", shop).getAsJsonObject("info").getAsJsonArray("userdis").get(0).getAsJsonObject()
				.get("orders").getAsString();
		assertEquals(no, info.getIntent().getStringExtra("orders"));
		assertTrue(shows(rows, "认证码：" + no));
	}

	@Test
	public void payingByWeChatOrPayPalIsCheckedWithTheServer() throws Exception {
		openShop();
		login("小美");
		D5_ProductDetailActivity d = productPage();
		d.findViewById(R.id.radioBtn1).performClick();
		d.findViewById(R.id.btnPay).performClick();
		waitFor(() -> "您的手机暂不支持微信支付，请先下载最新版微信".equals(toast()));

		// no PayPal plug-in: the app offers to install it
		d.findViewById(R.id.radioBtn2).performClick();
		d.findViewById(R.id.btnPay).performClick();
		dialog("需要安装paypal安全插件，是否安装？").dismiss();

		// with the plug-in, its payment id goes to the server, which has no payment for the order
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.torvero.pay.paypal";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		shadowOf(context.getPackageManager()).installPackage(plugin);
		d.findViewById(R.id.btnPay).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult next = shadowOf(d).getNextStartedActivityForResult();
			if (next != null && "com.torvero.pay.action.paypal".equals(next.intent.getAction())) {
				started[0] = next.intent;
			}
			return started[0] != null;
		});
		Intent paypal = started[0];
		shadowOf(d).receiveResult(paypal, Activity.RESULT_OK, new Intent().putExtra("payId", "PAY-1"));
		waitFor(() -> "订单未支付".equals(toast()));
		JsonArray orders = api("Shop/shopdiscount", "shopid", shop).getAsJsonObject("info").getAsJsonArray("userdis");
		assertEquals(3, orders.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("未支付", orders.get(i).getAsJsonObject().get("dlikdeal").getAsString());
		}
		// the test stands in for PayPal: that payment id was paid, so the server confirms the order
		server.payPalPaid("PAY-1");
		shadowOf(d).receiveResult(paypal, Activity.RESULT_OK, new Intent().putExtra("payId", "PAY-1"));
		dialog("购买成功");
		assertEquals("待使用", api("Shop/shopdiscount", "shopid", shop).getAsJsonObject("info").getAsJsonArray("userdis").get(0)
				.getAsJsonObject().get("dlikdeal").getAsString());
	}

	@Test
	public void buyingAProductTakenOffShowsServerMessage() throws Exception {
		openShop();
		login("小美");
		D5_ProductDetailActivity d = productPage();
		api("Shop/addcoupons", "uid", boss, "shopid", shop, "dsid", product, "state", "0");
		d.findViewById(R.id.btnPay).performClick();
		waitFor(() -> "该优惠已下架".equals(toast()));
		assertEquals(0, api("Shop/shopdiscount", "shopid", shop).getAsJsonObject("info").getAsJsonArray("userdis").size());
	}

	// ---- flash sale and red packets ----

	/** The customer posts a show at the shop and so gets its red packet. */
	private void getRedPacket(String me) throws Exception {
		api("Index/doPoster", "uid", me, "content", "来喝咖啡", "shopid", shop);
	}

	/** The flash-sale screen's red packet picker: the one packet is chosen. */
	private void pickRedPacket(V2_ShanGouActivity buy) throws Exception {
		buy.findViewById(R.id.layoutHongbao).performClick();
		V2_MyRedPacketActivity picker = (V2_MyRedPacketActivity) next(buy);
		ListView packets = Screens.find(picker.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(packets) == 1);
		click(packets, 0);
		assertTrue(picker.isFinishing());
		Intent asked = shadowOf(buy).getNextStartedActivityForResult().intent;
		shadowOf(buy).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void flashSaleWithRedPacketIsPaidAndListed() throws Exception {
		openShop();
		String me = login("小美");
		getRedPacket(me);
		F4_ShopZoneActivity f = shopPage();
		f.findViewById(R.id.btnBuy).performClick();
		final V2_ShanGouActivity buy = (V2_ShanGouActivity) next(f);
		// every full 100 takes 10 off
		((EditText) buy.findViewById(R.id.etPriceInput)).setText("250");
		assertEquals("-￥20.0", text(buy, R.id.priceMinus));
		// below both the sale's 100 and the packet's 50: neither takes anything off
		((EditText) buy.findViewById(R.id.etPriceInput)).setText("40");
		pickRedPacket(buy);
		assertEquals("您的消费金额不符合红包使用条件", toast());
		assertEquals("-￥0.0", text(buy, R.id.priceMinus));
		assertEquals("￥40.0", text(buy, R.id.priceRealPay));
		((EditText) buy.findViewById(R.id.etPriceInput)).setText("120");
		pickRedPacket(buy);
		assertEquals("-￥10.0", text(buy, R.id.priceMinus));
		assertEquals("-￥5.0", text(buy, R.id.priceHongbao));
		assertEquals("￥105.0", text(buy, R.id.priceRealPay));
		// the amounts stay in cents
		((EditText) buy.findViewById(R.id.etPriceInput)).setText("128.1");
		assertEquals("￥113.1", text(buy, R.id.priceRealPay));
		((EditText) buy.findViewById(R.id.etPriceInput)).setText("120");

		// not paid: the order stays on this screen and is not listed
		buy.findViewById(R.id.btnPay).performClick();
		dialog("确认支付");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付宝支付不可用，订单未支付".equals(toast()));
		assertTrue(!buy.isFinishing());
		// the test stands in for a payment made
		AlipayUtil.setTestAnswer(AlipayUtil.ANSWER_PAID);
		buy.findViewById(R.id.btnPay).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> buy.isFinishing());
		Activity detail = next(buy);
		assertTrue(detail instanceof V2_ShangouOrderDetailActivity);
		assertEquals("消费金额：120.0元", text(detail, R.id.tvPriceTotal));
		assertEquals("用户支付：105.0元", text(detail, R.id.tvPriceUserPay));

		// my flash-sale orders and my red packets, from the settings
		Activity mine = fromSettings("我的闪惠");
		assertTrue(mine instanceof V2_MyShanGouOrderListActivity);
		ListView list = Screens.find(mine.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(list) == 1);
		click(list, 0);
		assertEquals("用户支付：105.0元", text(next(mine), R.id.tvPriceUserPay));

		Activity red = fromSettings("我的红包");
		ListView reds = Screens.find(red.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(reds) == 1);
		assertEquals("已使用", text(row(reds, 0), R.id.tvUseState));
	}

	@Test
	public void myRedPacketsOpenTheShop() throws Exception {
		openShop();
		String me = login("小美");
		getRedPacket(me);
		Activity red = fromSettings("我的红包");
		assertTrue(red instanceof V2_MyRedPacketActivity);
		ListView reds = Screens.find(red.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(reds) == 1);
		View packet = row(reds, 0);
		assertEquals("咖啡馆", text(packet, R.id.shopName));
		assertEquals("5", text(packet, R.id.price));
		assertEquals("满50使用（仅在线支付可用）", text(packet, R.id.priceLimit));
		assertEquals("立即使用", text(packet, R.id.tvUseState));
		click(reds, 0);
		Activity zone = next(red);
		assertTrue(zone instanceof F4_ShopZoneActivity);
		assertEquals(shop, zone.getIntent().getStringExtra("shop_id"));
	}

	// ---- my orders ----

	@Test
	public void myOrdersListAndOrderDetailWithCode() throws Exception {
		openShop();
		String me = login("小美");
		api("Shop/addcoupons", "uid", boss, "shopid", shop, "dsid", product, "sjno", "1", "state", "当日有效"); // its note (说明)
		String no = api("Shop/PurchaseJuan", "uid", me, "dsid", product, "shopid", shop).getAsJsonObject("info").get("orders").getAsString();
		api("alipay/pay", "out_trade_no", no, "trade_status", "TRADE_SUCCESS");
		Activity list = fromSettings("我的订单");
		assertTrue(list instanceof F5_MyOrderListActivity);
		ListView orders = Screens.find(list.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows(orders) == 1);
		assertEquals(no, text(row(orders, 0), R.id.tvOrderNo));
		assertEquals("待使用", text(row(orders, 0), R.id.tvOrderStatus));
		assertEquals("30", text(row(orders, 0), R.id.tvOrderPrice)); // the price paid, not the market price (50)
		click(orders, 0);
		Activity info = next(list);
		assertTrue(info instanceof F6_OrderInfoActivity);
		ListView rows = Screens.find(info.getWindow().getDecorView(), ListView.class);
		waitFor(() -> shows(rows, "认证码：" + no));
		assertTrue(shows(rows, "咖啡馆") && shows(rows, "020-123") && shows(rows, "待使用") && shows(rows, "当日有效"));
	}
}
