package com.torvero.oneshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.ui.help_faq.ActivityFaqTitle;
import com.torvero.oneshow.bean.City;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.bean.VType;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.A2_LoginActivity;
import com.torvero.oneshow.ui.F5_MyOrderListActivity;
import com.torvero.oneshow.ui.G1_SettingsActivity;
import com.torvero.oneshow.ui.G2_ShopManagerActivity;
import com.torvero.oneshow.ui.G3_RequestAddVActivity;
import com.torvero.oneshow.ui.G3_RequestVTypeActivity;
import com.torvero.oneshow.ui.G5_ShopRegistActivity;
import com.torvero.oneshow.ui.V2_MyRedPacketActivity;
import com.torvero.oneshow.ui.V2_MyShanGouOrderListActivity;
import com.torvero.oneshow.ui.pub.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The settings jobs, from the settings screen as the profile opens it, against the replacement server. */
public class SettingsJobsTest extends AppTest {

	private static final String PHONE = "13900139000";

	@Test
	public void settingsShowTheStoredProfileAndShops() throws Exception {
		String uid = logIn("小明");
		postForm("Func", "doSaveProfile", "uid", uid, "birthday", "2000-3-5", "sex", "2", "intro", "你好", "city_names", "广东 广州市");
		postForm("User", "stateShe", "uid", uid, "state", "2");
		postForm("Shop", "claimstore", "uid", uid, "stname", "小明的店");
		Activity settings = openSettings();
		assertEquals(uid, row(settings, G1_SettingsActivity.ITEM_1_NO).displayMsg);
		assertEquals("小明", row(settings, G1_SettingsActivity.ITEM_2_NAME).displayMsg);
		assertEquals("2000-3-5", row(settings, G1_SettingsActivity.ITEM_3_BIRTHDAY).displayMsg);
		assertEquals("女", row(settings, G1_SettingsActivity.ITEM_4_GENDER).displayMsg);
		assertEquals("广东 广州市", row(settings, G1_SettingsActivity.ITEM_5_CITY).displayMsg);
		assertEquals("你好", row(settings, G1_SettingsActivity.ITEM_6_DESC).displayMsg);
		assertEquals("隐身", row(settings, G1_SettingsActivity.ITEM_11_HIDEN).displayEnd);
		// the shop in review heads the list, its state in red; a click goes on with its registration
		SettingsItem shop = (SettingsItem) list(settings).getAdapter().getItem(0);
		assertEquals("店铺管理", shop.tagName);
		assertEquals("小明的店", shop.displayMsg);
		assertTrue(shop.displayEnd.contains("认证中"));
		list(settings).performItemClick(null, 0, 0);
		Intent reg = shadowOf(settings).getNextStartedActivity();
		assertEquals(G5_ShopRegistActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("小明的店", reg.getStringExtra("shop_name"));
		// once the shop is approved, it opens its management
		server.reviewShop(shop.linkId, true);
		Activity again = openSettings();
		list(again).performItemClick(null, 0, 0);
		Intent manager = shadowOf(again).getNextStartedActivity();
		assertEquals(G2_ShopManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals(shop.linkId, manager.getStringExtra("shop_id"));
	}

	@Test
	public void nameAndIntroAreEdited() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_2_NAME);
		Intent nameIntent = shadowOf(settings).peekNextStartedActivity();
		Activity name = next(settings);
		assertEquals("修改昵称", ((TextView) name.findViewById(R.id.action_bar_title)).getText().toString());
		EditText et = (EditText) name.findViewById(R.id.etContent);
		assertEquals("小明", et.getText().toString());
		// an empty name is refused by the server: the screen stays
		et.setText("");
		saveButton(name).performClick();
		waitFor(() -> "请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
		assertFalse(broadcast("action_user_info_change"));
		et.setText("小红");
		saveButton(name).performClick();
		waitFor(name::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		assertTrue(broadcast("action_user_info_change"));
		shadowOf(settings).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("小红", row(settings, G1_SettingsActivity.ITEM_2_NAME).displayMsg);
		assertEquals("小红", stored(uid).getString("uname"));

		clickRow(settings, G1_SettingsActivity.ITEM_6_DESC);
		Activity intro = next(settings);
		assertEquals("请输入用户简介", ((EditText) intro.findViewById(R.id.etContent)).getHint().toString());
		((EditText) intro.findViewById(R.id.etContent)).setText("爱拍照");
		saveButton(intro).performClick();
		waitFor(intro::isFinishing);
		assertEquals("爱拍照", stored(uid).getString("intro"));
		assertEquals("小红", stored(uid).getString("uname"));
	}

	@Test
	public void birthdayAndGenderAreSaved() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_3_BIRTHDAY);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2000, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2000-3-5", row(settings, G1_SettingsActivity.ITEM_3_BIRTHDAY).displayMsg);
		waitFor(() -> "2000-3-5".equals(stored(uid).getString("birthday")));

		clickRow(settings, G1_SettingsActivity.ITEM_4_GENDER);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", row(settings, G1_SettingsActivity.ITEM_4_GENDER).displayMsg);
		waitFor(() -> stored(uid).getInt("sex") == 2);
		// a saved change is told to the other screens when the settings close
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		settings.finish();
		assertTrue(broadcast("action_user_info_change"));
	}

	@Test
	public void cityIsPickedInThreeLevels() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_5_CITY);
		Intent cityIntent = shadowOf(settings).peekNextStartedActivity();
		Activity city = next(settings);
		pick(city, R.id.city_select_listview1, "广东");
		pick(city, R.id.city_select_listview2, "广州市");
		pick(city, R.id.city_select_listview3, "天河区");
		Screens.findText(city.getWindow().getDecorView(), "确定").performClick();
		assertTrue(city.isFinishing());
		shadowOf(settings).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("广东 广州市 天河区", row(settings, G1_SettingsActivity.ITEM_5_CITY).displayMsg);
		waitFor(() -> "广东 广州市 天河区".equals(stored(uid).getString("location")));
	}

	@Test
	public void avatarFromCameraIsTurnedCroppedAndUploaded() throws Exception {
		// the device's media store, which the platform asks about a camera's output file
		Robolectric.setupContentProvider(AccountJobsTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_0_HEAD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(settings).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// a photo taken sideways is first turned upright in its file, and that file is cropped
		Uri shot = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(shot, 300, 200);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent crop = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(200, ImageIO.read(new File(crop.getData().getPath())).getWidth());
		byte[] cropped = jpeg((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 400);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> stored(uid).getString("avatar_small").length() > 0);
		assertArrayEquals(cropped, get(stored(uid).getString("avatar_small")));
		assertEquals(stored(uid).getString("avatar_small"), row(settings, G1_SettingsActivity.ITEM_0_HEAD).iconUrl);

		// from the gallery, an upright picture is cropped as it is
		clickRow(settings, G1_SettingsActivity.ITEM_0_HEAD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		jpeg(Uri.fromFile(picked), 300, 200);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Uri.fromFile(picked), shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void passwordIsChangedAndAWrongOldOneRefused() throws Exception {
		logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_10_PASSWORD);
		Activity pass = next(settings);
		type(pass, R.id.etPasswordOld, "secret9");
		type(pass, R.id.etPasswordNew, "newpass1");
		type(pass, R.id.etPasswordRepeat, "newpass2");
		saveButton(pass).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.etPasswordRepeat, "newpass1");
		saveButton(pass).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pass.isFinishing());
		type(pass, R.id.etPasswordOld, "secret1");
		saveButton(pass).performClick();
		waitFor(pass::isFinishing);
		assertEquals("succ", postForm("Passport", "doLogin", "mbnumber", PHONE, "password", "newpass1").getString("result"));
		assertEquals("fail", postForm("Passport", "doLogin", "mbnumber", PHONE, "password", "secret1").getString("result"));
	}

	@Test
	public void goingHiddenIsSaved() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		assertEquals("在线", row(settings, G1_SettingsActivity.ITEM_11_HIDEN).displayEnd);
		clickRow(settings, G1_SettingsActivity.ITEM_11_HIDEN);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "隐身".equals(row(settings, G1_SettingsActivity.ITEM_11_HIDEN).displayEnd));
		assertEquals(2, stored(uid).getInt("state"));
		// hidden: others no longer see the user's posts in the feed; the user still does
		postForm("Index", "doPoster", "uid", uid, "content", "今天");
		assertEquals(0, postForm("Index", "index1").getJSONObject("info").getJSONArray("data").length());
		assertEquals(1, postForm("Index", "index1", "uid", uid).getJSONObject("info").getJSONArray("data").length());
		clickRow(settings, G1_SettingsActivity.ITEM_11_HIDEN);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "在线".equals(row(settings, G1_SettingsActivity.ITEM_11_HIDEN).displayEnd));
		assertEquals(1, postForm("Index", "index1").getJSONObject("info").getJSONArray("data").length());
	}

	@Test
	public void vRequestIsSubmittedWithCategoryAndPhoto() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_9_V);
		Activity form = next(settings);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择分类类型！", ShadowToast.getTextOfLatestToast());

		((RadioButton) form.findViewById(R.id.radioBtnType1)).setChecked(true); // 艺人: its categories (歌手), not the 达人 ones
		form.findViewById(R.id.ivChooseCategory).performClick();
		Intent typeIntent = shadowOf(form).peekNextStartedActivity();
		assertEquals(G3_RequestVTypeActivity.TYPE_YIREN, typeIntent.getIntExtra(G3_RequestVTypeActivity.TYPE, 0));
		Activity types = next(form);
		waitFor(() -> Screens.find(types.getWindow().getDecorView(), ListView.class).getAdapter().getCount() > 1);
		pick(Screens.find(types.getWindow().getDecorView(), ListView.class), "歌手");
		assertTrue(types.isFinishing());
		shadowOf(form).receiveResult(typeIntent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertEquals("歌手", ((TextView) form.findViewById(R.id.tvCategory)).getText().toString());
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请上传达人/艺人照片！", ShadowToast.getTextOfLatestToast());

		// the photo: the picker screen, from the gallery, shrunk and handed back, then uploaded
		form.findViewById(R.id.ivPhoto).performClick();
		Intent photoIntent = shadowOf(form).peekNextStartedActivity();
		Activity photo = next(form);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(photo).getNextStartedActivity();
		File picked = File.createTempFile("picked", ".jpg");
		jpeg(Uri.fromFile(picked), 300, 200);
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(photo::isFinishing);
		shadowOf(form).receiveResult(photoIntent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		type(form, R.id.etSeason, "唱歌十年");
		type(form, R.id.etPhone, "13900139001");
		type(form, R.id.etQQ, "10001");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.btnSubmit).performClick();
		waitFor(form::isFinishing);

		// opened again: the request in review, with its category, and no second submit
		Activity again = start(G3_RequestAddVActivity.class, new Intent(context, G3_RequestAddVActivity.class));
		waitFor(() -> again.findViewById(R.id.tvIsRequesting).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.btnSubmit).getVisibility());
		assertEquals("歌手", ((TextView) again.findViewById(R.id.tvCategory)).getText().toString());
		assertEquals("13900139001", ((EditText) again.findViewById(R.id.etPhone)).getText().toString());
		JSONObject v = postForm("User", "applyVip", "uid", uid).getJSONObject("info");
		assertEquals(200, ImageIO.read(new ByteArrayInputStream(get(v.getString("vrzp")))).getHeight());
	}

	@Test
	public void aboutWebPagesAndFeedback() throws Exception {
		String uid = logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_12_ABOUT);
		Activity about = next(settings);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
		about.findViewById(R.id.btnCheckUpdate).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.tvUserProtrol).performClick();
		assertWeb(about, "用户协议", "act=userComment");
		about.findViewById(R.id.tvOfficeWebSite).performClick();
		assertWeb(about, "官方网站", "http");

		clickRow(settings, G1_SettingsActivity.ITEM_8_LEVEL);
		assertWeb(settings, "我的等级", "uid=" + uid);
		clickRow(settings, G1_SettingsActivity.ITEM_14_XY);
		assertWeb(settings, "用户协议", "act=userComment");
		clickRow(settings, 15);
		assertEquals("意见反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ordersRedPacketsFlashSalesAndFaqOpen() throws Exception {
		logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_7_ORDERS);
		Intent orders = shadowOf(settings).getNextStartedActivity();
		assertEquals(F5_MyOrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertNull(orders.getStringExtra("shop_id"));
		clickRow(settings, 17);
		assertEquals(V2_MyRedPacketActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		clickRow(settings, 18);
		assertEquals(V2_MyShanGouOrderListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		clickRow(settings, 16);
		assertEquals(ActivityFaqTitle.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheEmptiesTheImageDiskCache() throws Exception {
		logIn("小明");
		Activity settings = openSettings();
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached-image");
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		clickRow(settings, G1_SettingsActivity.ITEM_13_CLEAR);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() throws Exception {
		logIn("小明");
		Activity settings = openSettings();
		clickRow(settings, G1_SettingsActivity.ITEM_12_ABOUT);
		Activity about = next(settings);
		Button exit = (Button) settings.findViewById(R.id.btnExit);
		exit.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(new ServerDao(context).getCacheUserInfo());
		assertEquals(A2_LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(about.isFinishing());
	}

	// ---- helpers ----

	/** Registers a user with a name through the server's API and keeps it as the logged-in user, as a login does. */
	private String logIn(String name) throws Exception {
		postForm("User", "sendMSGer", "mbnumber", PHONE);
		JSONObject r = postForm("User", "reger1", "mbnumber", PHONE, "pass", "secret1", "exnum", server.getLastSmsCode(PHONE));
		String uid = r.getJSONObject("info").getString("uid");
		r = postForm("User", "reger2", "uid", uid, "uname", name, "sex", "1", "api_icon", "");
		new ServerDao(context).saveLoginUserInfo(r.getJSONObject("info").toString());
		return uid;
	}

	/** The settings screen as the profile's settings button opens it, once the server's answer is shown. */
	private G1_SettingsActivity openSettings() throws Exception {
		G1_SettingsActivity settings = start(G1_SettingsActivity.class, new Intent(context, G1_SettingsActivity.class));
		waitFor(() -> list(settings).getAdapter() != null);
		return settings;
	}

	private static ListView list(Activity settings) {
		return Screens.find(settings.getWindow().getDecorView(), ListView.class);
	}

	private static SettingsItem row(Activity settings, int mark) {
		ListView list = list(settings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SettingsItem && ((SettingsItem) o).mark == mark) {
				return (SettingsItem) o;
			}
		}
		throw new AssertionError("no row " + mark);
	}

	private static void clickRow(Activity settings, int mark) {
		ListView list = list(settings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SettingsItem && ((SettingsItem) o).mark == mark) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + mark);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The title bar's right-hand button ("保存"). */
	private static View saveButton(Activity a) {
		return a.findViewById(R.id.action_bar_right_btn_text);
	}

	/** Clicks the list row whose city or category is the given name. */
	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if ((o instanceof City && name.equals(((City) o).title)) || (o instanceof VType && name.equals(((VType) o).dname))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private void pick(Activity a, int listId, String name) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		pick(list, name);
	}

	private static void assertWeb(Activity from, String title, String urlPart) {
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra(WebViewActivity.TITLE));
		assertTrue(web.getStringExtra(WebViewActivity.LOAD_URL).contains(urlPart));
	}

	private boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Writes a JPEG of the given size where the gallery or crop screen would. */
	private static byte[] jpeg(Uri where, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		File f = new File(where.getPath());
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), out.toByteArray());
		return out.toByteArray();
	}

	private JSONObject stored(String uid) throws Exception {
		return postForm("User", "getUserInfoer", "mid", uid).getJSONObject("info").getJSONObject("userInfo");
	}

}
