package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.D4_SendProductActivity;
import com.torvero.oneshow.ui.F5_MyOrderListActivity;
import com.torvero.oneshow.ui.G1_SettingsActivity;
import com.torvero.oneshow.ui.G2_ShopManagerActivity;
import com.torvero.oneshow.ui.G7_ShopOrdersAcitivity;
import com.torvero.oneshow.ui.G8_ShopOrderInfoActivity;
import com.torvero.oneshow.ui.MapAddressChooseActivity;
import com.torvero.oneshow.ui.ScanQrcodeActivity;
import com.torvero.oneshow.ui.TakePhotoActivity;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The shop owner's side, from the shop manager screen that Settings opens. */
public class ShopOwnerJobsTest extends AppTest {

	// ---- helpers: the server's API as another phone would call it, and the screens ----

	private int phones = 0;

	/** Registers a user; the last one registered is the one logged in on the phone. */
	private String register(String name) throws Exception {
		JsonObject info = registerUser("1390000000" + (phones++), name, "1");
		String uid = uid(info);
		logins.put(uid, info.toString());
		login(uid);
		return uid;
	}

	private final Map<String, String> logins = new HashMap<>();

	private void login(String uid) {
		new ServerDao(context).saveLoginUserInfo(logins.get(uid));
	}

	/** A shop of this user, passed by the staff; returns its id. */
	private String shop(String boss, String name) throws Exception {
		api("Shop/claimstore", "uid", boss, "stname", name, "stype", "5", "stcase", "好咖啡", "staddr", "中山路1号", "stphone", "010-1234",
				"stam", "08:00_12:00", "stpm", "13:00_18:00", "lkname", "老王", "pome", "13800000001");
		String stid = shopInfo(name).get("stid").getAsString();
		server.reviewShop(stid, true);
		return stid;
	}

	private JsonObject shopInfo(String name) throws Exception {
		return api("Shop/shopzlxiu", "shopname", name).getAsJsonObject("info");
	}

	/** Settings -> the shop row -> the shop manager. */
	private Activity manager() throws Exception {
		G1_SettingsActivity settings = start(G1_SettingsActivity.class, new Intent());
		ListView list = Screens.find(settings.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity m = next(settings);
		assertTrue(m instanceof G2_ShopManagerActivity);
		return m;
	}

	/** Clicks the list row showing this text; starts the screen it opens. */
	private Activity open(Activity from, String label) throws Exception {
		ListView list = Screens.find(from.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, rowWith(list, label), 0);
		return nextFromApp();
	}

	private Activity nextFromApp() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Waits until the progress dialog (or the dialog shown last) is gone. */
	private void idle() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view; the screen it starts for a result answers with what the given screen set. */
	private void pick(Activity a, int id, Class<?> expected, int result, Intent data) {
		click(a, id);
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(expected.getName(), req.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(req.intent, result, data);
	}

	interface Step {
		void on(Activity a) throws Exception;
	}

	/** The screen a click started for a result; its answer goes back to the caller. */
	private void pickIn(Activity a, int id, Step choose) throws Exception {
		click(a, id);
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		Activity picker = start(Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class), req.intent);
		choose.on(picker);
		waitFor(picker::isFinishing);
		shadowOf(a).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Clicks the row of the picker's list that shows this text, once the list has loaded. */
	private void choose(Activity picker, String label) throws Exception {
		ListView list = Screens.find(picker.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rowWith(list, label) >= 0);
		list.performItemClick(null, rowWith(list, label), 0);
	}

	/** Chooses the camera in the dialog shown; the camera app writes a photo where it was asked to. */
	private static void camera(Activity a) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static int rowWith(ListView list, String label) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (Screens.findText(list.getAdapter().getView(i, null, list), label) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of every row the list's adapter makes (headers and footers too), joined. */
	private static String rowsText(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A customer buys the shop's product and pays for it; returns the order number. */
	private String paidOrder(String stid, String product, String customer) throws Exception {
		String no = api("Shop/PurchaseJuan", "uid", customer, "dsid", product, "shopid", stid).getAsJsonObject("info").get("orders")
				.getAsString();
		api("alipay/pay", "out_trade_no", no, "trade_status", "TRADE_SUCCESS"); // the payment service's notice
		return no;
	}

	private String product(String boss, String stid, String name, String price) throws Exception {
		api("Shop/addcoupons", "uid", boss, "shopid", stid, "dsname", name, "dsmos", price, "dsyuan", "50", "sjno", "1", "state", "七天内有效");
		return api("Shop/managed", "stid", stid).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject().get("dsid")
				.getAsString();
	}

	/**
	 * The logged-in boss's shop, whose product two customers bought and paid at 20 yuan; the first order is used.
	 * The product costs 30 since: the orders keep the price they were bought at.
	 */
	private String shopWithIncome() throws Exception {
		String one = register("小美"), two = register("小丽"), boss = register("老王");
		String stid = shop(boss, "街角咖啡");
		String latte = product(boss, stid, "拿铁券", "20");
		String used = paidOrder(stid, latte, one);
		paidOrder(stid, latte, two);
		String id = api("Shop/lineitem", "orders", used).getAsJsonObject("info").get("dlikid").getAsString();
		api("Shop/handleordercon", "dluid", boss, "dstid", stid, "dlikid", id);
		api("Shop/addcoupons", "uid", boss, "shopid", stid, "dsid", latte, "dsmos", "30");
		return stid;
	}

	/** Picks a date in the date picker the click shows. */
	private static void date(Activity a, int id, Calendar day) {
		click(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Sets a time in the time picker the click shows. */
	private static void time(Activity a, int id, int hour, int minute) {
		click(a, id);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private JsonObject zone(String stid) throws Exception {
		return api("Shop/Paylinksqzone", "stid", stid).getAsJsonObject("info");
	}

	/** A small JPEG photo written to f (or to a new file); returns its path. */
	private static String photo(File f) throws Exception {
		f = f != null ? f : File.createTempFile("shop", ".jpg");
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	// ---- register or edit a shop ----

	@Test
	public void registerShopWithPhotosCategoryAddressAndBranch() throws Exception {
		shop(register("老李"), "老店");
		String boss = register("老王");
		IntentDao.openShopReg(context, null, "街角咖啡"); // what the claim button of a tag page does
		Activity reg = nextFromApp();
		idle();
		pickIn(reg, R.id.ivChooseCategory, a -> choose(a, "餐饮"));
		assertEquals("餐饮", text(reg, R.id.tvCategory));
		Robolectric.setupContentProvider(AccountJobsTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		pickIn(reg, R.id.ivShopPhoto, ShopOwnerJobsTest::camera); // the photo screen, its camera
		idle();
		for (int id : new int[] { R.id.ivShopCard, R.id.ivPersonCardUp, R.id.ivPersonCardDown }) {
			pick(reg, id, TakePhotoActivity.class, Activity.RESULT_OK, new Intent().putExtra("single_photo_path", photo(null)));
			idle();
		}
		Localtion point = new Localtion();
		point.address = "中山路2号";
		point.longitude = "116.40";
		point.latitude = "39.90";
		pick(reg, R.id.ivLocation, MapAddressChooseActivity.class, Activity.RESULT_OK, new Intent().putExtra("choose_result", point));
		assertEquals("中山路2号", text(reg, R.id.tvLocaltion));
		pickIn(reg, R.id.btnAddShopChild, a -> choose(a, "老店"));
		type(reg, R.id.etShopDesc, "现磨咖啡");
		type(reg, R.id.tvPhones, "010-5678");
		for (int id : new int[] { R.id.tvOpenTimeMorningStrart, R.id.tvOpenTimeMorningEnd, R.id.tvOpenTimeAfternoonStrart,
				R.id.tvOpenTimeAfternoonEnd }) {
			type(reg, id, "09:00");
		}
		type(reg, R.id.etLinkMan, "王五");
		type(reg, R.id.etLinkPhone, "13800000002");
		click(reg, R.id.btnSubmit);
		waitFor(reg::isFinishing);

		JsonObject s = shopInfo("街角咖啡");
		assertEquals(boss, s.get("uid").getAsString());
		assertEquals("5", s.getAsJsonObject("stype").get("categoryId").getAsString());
		assertEquals("116.40", s.get("stlong").getAsString());
		assertEquals("中山路2号", s.get("staddr").getAsString());
		assertEquals("老店", s.getAsJsonArray("stonceid").get(0).getAsJsonObject().get("stname").getAsString());
		for (String pic : new String[] { "stpic", "lkpic", "sfzqpic", "sfzhpic" }) {
			assertTrue(pic, s.get(pic).getAsString().startsWith(server.getBaseUrl() + "files/"));
		}
		assertEquals(2, s.get("staud").getAsInt()); // 审核中

		// the branch list of the shop (what its shop page's branch link opens)
		IntentDao.openShopLinkList(context, s.get("stid").getAsString());
		ListView branches = Screens.find(nextFromApp().getWindow().getDecorView(), ListView.class);
		waitFor(() -> rowsText(branches).contains("街角咖啡|") && rowsText(branches).contains("老店|"));
	}

	@Test
	public void shopFormMistakes() throws Exception {
		shop(register("老李"), "街角咖啡");
		register("老王");
		IntentDao.openShopReg(context, null, "新店");
		Activity reg = nextFromApp();
		idle();
		click(reg, R.id.btnSubmit);
		assertEquals("请填选择店铺分类", ShadowToast.getTextOfLatestToast());
		assertTrue(!reg.isFinishing());

		// a name another user claimed: the server's answer shows, the form stays
		IntentDao.openShopReg(context, null, "街角咖啡");
		Activity taken = nextFromApp();
		waitFor(() -> text(taken, R.id.etShopDesc).equals("好咖啡"));
		click(taken, R.id.btnSubmit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "该商户名称已被认领".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!taken.isFinishing());
	}

	@Test
	public void editShopFromTheManagerGoesBackToReview() throws Exception {
		shop(register("老王"), "街角咖啡");
		Activity reg = open(manager(), "店铺资料");
		waitFor(() -> text(reg, R.id.etShopDesc).equals("好咖啡"));
		assertEquals("已通过!", text(reg, R.id.radioBtnStatus0));
		assertEquals("08:00", text(reg, R.id.tvOpenTimeMorningStrart));
		type(reg, R.id.etShopDesc, "现磨咖啡");
		click(reg, R.id.btnSubmit);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(reg::isFinishing);
		assertEquals("现磨咖啡", shopInfo("街角咖啡").get("stcase").getAsString());
		assertEquals("5", shopInfo("街角咖啡").getAsJsonObject("stype").get("categoryId").getAsString());

		// in review again, then refused: Settings shows it in red and opens the form with the reason, not the manager
		assertEquals(2, shopInfo("街角咖啡").get("staud").getAsInt());
		server.reviewShop(shopInfo("街角咖啡").get("stid").getAsString(), false, "照片不清晰");
		G1_SettingsActivity settings = start(G1_SettingsActivity.class, new Intent());
		ListView list = Screens.find(settings.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("拒绝", ((TextView) row.findViewById(R.id.tvDisplayEnd)).getText().toString());
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Activity form = next(settings);
		waitFor(() -> text(form, R.id.radioBtnStatus0).equals("审核不通过!"));
		assertEquals("照片不清晰", text(form, R.id.tvReason));
	}

	// ---- products ----

	@Test
	public void addEditAndDeleteAProductWithItsPhoto() throws Exception {
		Robolectric.setupContentProvider(AccountJobsTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String stid = shop(register("老王"), "街角咖啡");
		Activity list = open(manager(), "商品管理");
		ListView rows = Screens.find(list.getWindow().getDecorView(), ListView.class);
		idle();
		assertEquals(0, rows.getAdapter().getCount());

		// add: a photo from the camera, the form, send
		click(list, R.id.action_bar_right_btn_text);
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		Activity form = start(D4_SendProductActivity.class, add.intent);
		HListView photos = (HListView) form.findViewById(R.id.listview_h);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.imageView).performClick();
		camera(form);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		type(form, R.id.etProductName, "拿铁券");
		type(form, R.id.etProductDesc, "一杯拿铁");
		type(form, R.id.etProductPriceMarket, "30");
		type(form, R.id.etProductPriceNow, "20");
		type(form, R.id.etProductDescAfterSell, "七天内有效");
		click(form, R.id.action_bar_right_btn_text);
		waitFor(form::isFinishing);
		shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("拿铁券", ((TextView) row.findViewById(R.id.tvOrderProduct)).getText().toString());
		JsonObject p = api("Shop/managed", "stid", stid).getAsJsonObject("info").getAsJsonArray("data").get(0).getAsJsonObject();
		String pic = p.get("dspic").getAsString();
		assertTrue(pic, pic.startsWith(server.getBaseUrl() + "files/"));
		assertEquals(1, zone(stid).getAsJsonArray("shopdiscount").size()); // on the shelf: on the shop page

		// edit: the form opens with the product, the price changes, the photo stays
		row.findViewById(R.id.front).performClick();
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		Activity form2 = start(D4_SendProductActivity.class, edit.intent);
		waitFor(() -> text(form2, R.id.etProductName).equals("拿铁券"));
		type(form2, R.id.etProductPriceNow, "18");
		click(form2, R.id.action_bar_right_btn_text);
		waitFor(form2::isFinishing);
		p = api("Shop/addcouponssee", "dsid", p.get("dsid").getAsString()).getAsJsonObject("info");
		assertEquals("18", p.get("dsmos").getAsString());
		assertEquals(pic, p.get("dspic").getAsString());

		// delete: the back of the row
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.back).performClick();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 0);
		assertEquals(0, api("Shop/managed", "stid", stid).getAsJsonObject("info").getAsJsonArray("data").size());
	}

	// ---- orders to process ----

	@Test
	public void shopOrdersSearchScanAndVerify() throws Exception {
		String customer = register("小美");
		String boss = register("老王");
		String stid = shop(boss, "街角咖啡");
		String latte = product(boss, stid, "拿铁券", "20");
		String first = paidOrder(stid, latte, customer);
		String no = paidOrder(stid, latte, customer);
		Activity orders = open(manager(), "订单管理");
		ListView list = Screens.find(orders.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rowsText(list).contains(first) && rowsText(list).contains(no));
		assertTrue(rowsText(list).contains("小美|"));
		type(orders, R.id.etSearch, no);
		waitFor(() -> !rowsText(list).contains(first) && rowsText(list).contains(no));

		// scanning the customer's code opens the order the scanner was told to open
		click(orders, R.id.action_bar_right_btn);
		ScanQrcodeActivity scan = (ScanQrcodeActivity) nextFromApp();
		assertEquals(G8_ShopOrderInfoActivity.class.getName(), scan.getIntent().getStringExtra("intent_class_name"));
		scan.findCode(no);
		Activity info = nextFromApp();
		ListView detail = Screens.find(info.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rowsText(detail).contains("待使用"));
		assertTrue(rowsText(detail).contains("拿铁券|"));
		type(info, R.id.etDesc, "已核销");
		info.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rowsText(detail).contains("处理店员：|老王|"));
		assertTrue(rowsText(detail).contains("备注信息：|已核销|"));
		waitFor(() -> rowsText(list).contains("已使用")); // the list heard action_order_deal_success
		JsonObject stored = api("Shop/lineitem", "orders", no).getAsJsonObject("info");
		assertEquals(boss, stored.get("dluid").getAsString());

		// G7, the order screen no code opens, is a list with a scan button that does nothing yet
		Activity g7 = start(G7_ShopOrdersAcitivity.class, new Intent());
		assertEquals(View.VISIBLE, g7.findViewById(R.id.action_bar_right_btn).getVisibility());
		click(g7, R.id.action_bar_right_btn);
		assertEquals(null, shadowOf(g7).getNextStartedActivity());
	}

	// ---- income, balance and withdrawal ----

	@Test
	public void incomeByDaysAndKind() throws Exception {
		shopWithIncome();
		Activity income = open(manager(), "收入统计");
		waitFor(() -> text(income, R.id.tvAllComin).equals("￥20.00")); // the used order; the unused one is no income yet
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		date(income, R.id.tvStartTime, tomorrow);
		assertTrue(text(income, R.id.tvStartTime), text(income, R.id.tvStartTime).startsWith("开始日期：" + tomorrow.get(Calendar.YEAR) + "-"));
		click(income, R.id.btnSubmit);
		waitFor(() -> text(income, R.id.tvAllComin).equals("￥0.00"));
		date(income, R.id.tvStartTime, Calendar.getInstance());
		date(income, R.id.tvEndTime, Calendar.getInstance());
		((RadioButton) income.findViewById(R.id.radioBtn2)).setChecked(true); // flash sales only
		((TextView) income.findViewById(R.id.tvAllComin)).setText(""); // so the wait below sees this answer
		click(income, R.id.btnSubmit);
		waitFor(() -> text(income, R.id.tvAllComin).equals("￥0.00"));
		((RadioButton) income.findViewById(R.id.radioBtn1)).setChecked(true); // group buys
		click(income, R.id.btnSubmit);
		waitFor(() -> text(income, R.id.tvAllComin).equals("￥20.00"));
	}

	@Test
	public void balanceAndWithdrawal() throws Exception {
		String stid = shopWithIncome();
		Activity manager = manager();
		Activity account = open(manager, "我的账户");
		waitFor(() -> text(account, R.id.tvAcountTotal).equals("20.00"));
		assertEquals("即将到账20.00元", text(account, R.id.tvAcountSoon));
		account.findViewById(R.id.btnSubmit).performClick();
		Activity out = next(account);
		idle();
		assertTrue(text(out, R.id.tvCheckOutSx).startsWith("您的账户余额20.0元"));
		type(out, R.id.etBankAcount, "wang@example.com");
		type(out, R.id.etBankAcountName, "王五");
		type(out, R.id.etMoney, "25");
		assertTrue(!out.findViewById(R.id.btnSubmit).isEnabled()); // more than the balance
		type(out, R.id.etMoney, "15");
		click(out, R.id.btnSubmit);
		waitFor(out::isFinishing);
		JsonObject money = api("Shop/zhanghu", "stid", stid, "uid", api("Shop/shopzlxiu", "shopname", "街角咖啡").getAsJsonObject("info")
				.get("uid").getAsString()).getAsJsonObject("info");
		assertEquals("5.00", money.get("zhanghu").getAsString());
		assertEquals("15.00", money.get("tixian").getAsString());

		// the next withdrawal starts from the account used last
		Activity again = open(manager, "我的账户");
		waitFor(() -> text(again, R.id.tvAcountTotal).equals("5.00"));
		assertEquals("15.00", text(again, R.id.tvLeijiTxPrice));
		again.findViewById(R.id.btnSubmit).performClick();
		Activity out2 = next(again);
		waitFor(() -> text(out2, R.id.etBankAcount).equals("wang@example.com"));
	}

	// ---- admins ----

	@Test
	public void addAdminsFromFriendsAndTheyGetTheShopOrders() throws Exception {
		String mei = register("小美"), li = register("小丽"), boss = register("老王");
		String stid = shop(boss, "街角咖啡");
		api("Func/doFollow", "uid", boss, "fid", mei);
		api("Func/doFollow", "uid", boss, "fid", li);
		Activity admins = open(manager(), "管理员设置");
		idle();
		assertEquals("街角咖啡", text(admins, R.id.tvShopName));
		pickIn(admins, R.id.btnAddTop, a -> choose(a, "小美"));
		pickIn(admins, R.id.btnAddBottom, a -> choose(a, "小丽"));
		pickIn(admins, R.id.btnAddBottom, a -> choose(a, "小丽"));
		assertEquals("该管理员已存在", ShadowToast.getTextOfLatestToast());
		click(admins, R.id.btnSubmit);
		waitFor(admins::isFinishing);
		JsonObject list = api("Shop/listshopadmin", "stid", stid).getAsJsonObject("info");
		assertEquals("小美", list.get("name2").getAsString());
		assertEquals("小丽", list.get("name3").getAsString());

		// the manager's Settings lists the shop; it opens the shop's orders
		login(mei);
		G1_SettingsActivity settings = start(G1_SettingsActivity.class, new Intent());
		ListView rows = Screens.find(settings.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5);
		assertTrue(rowsText(rows).contains("街角咖啡"));
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent orders = shadowOf(settings).getNextStartedActivity();
		assertEquals(F5_MyOrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(stid, orders.getStringExtra("shop_id"));
	}

	// ---- red packets and flash sales ----

	@Test
	public void redPacketSetThenSwitchedOff() throws Exception {
		String stid = shop(register("老王"), "街角咖啡");
		Activity manager = manager();
		Activity red = open(manager, "红包设置");
		idle();
		type(red, R.id.etPrice, "5");
		type(red, R.id.etPriceTotal, "50");
		type(red, R.id.etDate, "7");
		click(red, R.id.btnSave);
		waitFor(red::isFinishing);
		assertEquals("5", zone(stid).getAsJsonObject("shoppacket").get("tore_price").getAsString());

		Activity again = open(manager, "红包设置");
		waitFor(() -> text(again, R.id.etPriceTotal).equals("50"));
		assertEquals("7", text(again, R.id.etDate));
		((RadioButton) again.findViewById(R.id.radioBtn1)).setChecked(true); // 关闭
		click(again, R.id.btnSave);
		waitFor(again::isFinishing);
		assertTrue(!zone(stid).has("shoppacket")); // the shop page shows no red packet
		assertEquals("0", api("Shopmerchant/inforeds", "shopid", stid).getAsJsonObject("info").get("s_type").getAsString());
	}

	@Test
	public void flashSaleSetAndItsOrdersListed() throws Exception {
		String customer = register("小美"), boss = register("老王");
		String stid = shop(boss, "街角咖啡");
		Activity manager = manager();
		Activity fast = open(manager, "闪惠设置");
		idle();
		type(fast, R.id.etPriceMan, "100");
		type(fast, R.id.etPriceMinus, "10");
		time(fast, R.id.startTime, 10, 0);
		time(fast, R.id.endTime, 22, 30);
		click(fast, R.id.btnSave);
		waitFor(fast::isFinishing);
		JsonObject sale = zone(stid).getAsJsonObject("fastment");
		assertEquals("100", sale.get("max_price").getAsString());
		assertEquals("22:30", sale.get("e_time").getAsString());

		// two customers' paid flash-sale orders, listed for the shop and found by number
		String[] nos = new String[2];
		for (int i = 0; i < 2; i++) {
			nos[i] = api("Shopmerchant/payinfo", "uid", customer, "m_id", sale.get("m_id").getAsString(), "shopid", stid, "shopname", "街角咖啡",
					"tore_price", "10", "max_price", "100", "all_price", "120", "price", "110").getAsJsonObject("info").get("orders").getAsString();
			api("alipay/pay", "out_trade_no", nos[i], "trade_status", "TRADE_SUCCESS");
		}
		Activity orders = open(manager, "闪惠订单");
		ListView list = Screens.find(orders.getWindow().getDecorView(), ListView.class);
		waitFor(() -> rowsText(list).contains(nos[0]) && rowsText(list).contains(nos[1]));
		type(orders, R.id.etSearch, nos[1]);
		waitFor(() -> !rowsText(list).contains(nos[0]) && rowsText(list).contains(nos[1]));
		assertTrue(rowsText(list).contains("110|"));
	}
}
