package com.torvero.oneshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.ichat.api.ChatConst;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.A1_LauncherRegActivity;
import com.torvero.oneshow.ui.A2_LoginActivity;
import com.torvero.oneshow.ui.A3_AddUserInfoActivity;
import com.torvero.oneshow.ui.A3_RegByPhoneActivity;
import com.torvero.oneshow.ui.A4_ForgetPaswordActivity;
import com.torvero.oneshow.ui.A4_SetNewPasswordActivity;
import com.torvero.oneshow.ui.TabMainActivity;
import com.torvero.oneshow.ui.pub.WebViewActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The account jobs, from the registration screen, against the replacement server. */
public class AccountJobsTest extends AppTest {

	private static final String PHONE = "13800138000";

	@Test
	public void registerByPhone() throws Exception {
		Activity reg = start(A1_LauncherRegActivity.class, new Intent());
		click(reg, R.id.btn_reg_other);
		click(reg, R.id.btn_reg_other_0);
		Activity phone = next(reg);
		assertTrue(phone instanceof A3_RegByPhoneActivity);
		click(phone, R.id.tvXy);
		Intent xy = shadowOf(phone).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), xy.getComponent().getClassName());
		assertEquals("用户协议", xy.getStringExtra(WebViewActivity.TITLE));
		assertTrue(xy.getStringExtra(WebViewActivity.LOAD_URL).contains("act=userComment"));

		type(phone, R.id.etPhone, PHONE);
		click(phone, R.id.btnSms);
		waitFor(() -> !phone.findViewById(R.id.btnSms).isEnabled());
		type(phone, R.id.etSmsCode, server.getLastSmsCode(PHONE));
		type(phone, R.id.etPassword, "secret1");
		click(phone, R.id.btnReg);
		waitFor(phone::isFinishing);
		Activity profile = next(phone);
		assertTrue(profile instanceof A3_AddUserInfoActivity);
		UserInfo user = (UserInfo) profile.getIntent().getSerializableExtra(A3_AddUserInfoActivity.USER);
		assertEquals(user.uid, new ServerDao(context).getCacheUserInfo().uid);
		assertEquals(user.uid, ChatConst.sta_userNo);
		assertEquals("succ", postForm("Passport", "doLogin", "mbnumber", PHONE, "password", "secret1").getString("result"));
	}

	@Test
	public void addProfileWithCameraAvatar() throws Exception {
		// the device's media store: the platform has it scan a camera's output file and passes on the Uri it answers
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Activity profile = start(A3_AddUserInfoActivity.class, new Intent().putExtra(A3_AddUserInfoActivity.USER, register(PHONE, "secret1")));
		profile.findViewById(R.id.ivIconHeader).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] cropped = jpeg((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 400);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

		type(profile, R.id.etUserName, "小红");
		((RadioButton) profile.findViewById(R.id.radioBtnFeMale)).setChecked(true);
		click(profile, R.id.btnReg);
		waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent main = shadowOf(profile).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(profile.isFinishing());
		JSONObject stored = postForm("User", "getUserInfoer", "mid", new ServerDao(context).getCacheUserInfo().uid)
				.getJSONObject("info").getJSONObject("userInfo");
		assertEquals("小红", stored.getString("uname"));
		assertEquals(2, stored.getInt("sex"));
		assertArrayEquals(cropped, get(stored.getString("avatar_small")));
	}

	@Test
	public void profileNeedsPhotoAndTakesOneFromGallery() throws Exception {
		Activity profile = start(A3_AddUserInfoActivity.class, new Intent().putExtra(A3_AddUserInfoActivity.USER, register(PHONE, "secret1")));
		type(profile, R.id.etUserName, "小红");
		click(profile, R.id.btnReg);
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

		profile.findViewById(R.id.ivIconHeader).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a picture taken sideways: it is first turned upright into the temporary file, and that file is cropped
		File picked = File.createTempFile("picked", ".jpg");
		jpeg(Uri.fromFile(picked), 300, 200);
		ExifInterface exif = new ExifInterface(picked.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		long before = picked.length();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent crop = shadowOf(profile).getNextStartedActivity();
		File upright = new File(crop.getData().getPath());
		assertEquals("tempHeader.img", upright.getName());
		BufferedImage turned = ImageIO.read(upright);
		assertEquals(200, turned.getWidth());
		assertEquals(300, turned.getHeight());
		assertEquals(before, picked.length());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		UserInfo user = register(PHONE, "secret1");
		Activity reg = start(A1_LauncherRegActivity.class, new Intent());
		click(reg, R.id.btn_reg_login);
		Activity login = next(reg);
		assertTrue(login instanceof A2_LoginActivity);
		assertEquals("登录", text(login, R.id.action_bar_title));
		// no name yet: the profile screen comes first, and the main screen once it is done
		logIn(login, "secret1");
		Intent add = shadowOf(login).getNextStartedActivity();
		assertEquals(A3_AddUserInfoActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(user.uid, ((UserInfo) add.getSerializableExtra(A3_AddUserInfoActivity.USER)).uid);
		assertEquals(user.uid, new ServerDao(context).getCacheUserInfo().uid);
		shadowOf(login).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// with a name, and with the push id the push SDK keeps: the main screen, and the id reported for the user
		postForm("User", "reger2", "uid", user.uid, "uname", "小明", "sex", "1", "api_icon", "");
		context.getSharedPreferences("jpush", 0).edit().putString("registration_id", "rid-7").commit();
		Activity again = start(A2_LoginActivity.class, new Intent());
		logIn(again, "secret1");
		assertEquals(TabMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小明", new ServerDao(context).getCacheUserInfo().uname);
		waitFor(() -> "rid-7".equals(server.getRegId(user.uid)));
	}

	@Test
	public void thirdPartyLogIn() throws Exception {
		Activity reg = start(A1_LauncherRegActivity.class, new Intent());
		click(reg, R.id.btn_reg_wx);
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent add = shadowOf(reg).getNextStartedActivity();
		assertEquals(A3_AddUserInfoActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(SHARE_MEDIA.WEIXIN, add.getSerializableExtra(A3_AddUserInfoActivity.OTHER_MEDIA));
		String uid = new ServerDao(context).getCacheUserInfo().uid;
		assertEquals(uid, ((UserInfo) add.getSerializableExtra(A3_AddUserInfoActivity.USER)).uid);

		// the same platform account signs in again, now with a profile: straight to the main screen
		postForm("User", "reger2", "uid", uid, "uname", "微信用户", "sex", "1", "api_icon", "");
		Activity login = start(A2_LoginActivity.class, new Intent());
		click(login, R.id.tvLoginWX);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, new ServerDao(context).getCacheUserInfo().uid);

		// another platform is another account
		click(login, R.id.tvLoginQQ);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertFalse(uid.equals(new ServerDao(context).getCacheUserInfo().uid));
	}

	@Test
	public void forgotPassword() throws Exception {
		register(PHONE, "secret1");
		Activity reg = start(A1_LauncherRegActivity.class, new Intent());
		click(reg, R.id.btn_reg_login);
		Activity login = next(reg);
		click(login, R.id.tvForgetPassword);
		Activity forget = next(login);
		assertTrue(forget instanceof A4_ForgetPaswordActivity);
		type(forget, R.id.etPhone, PHONE);
		click(forget, R.id.btnSms);
		waitFor(() -> !forget.findViewById(R.id.btnSms).isEnabled());
		type(forget, R.id.etSmsCode, server.getLastSmsCode(PHONE));
		click(forget, R.id.btnNext);
		waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		Intent setIntent = shadowOf(forget).getNextStartedActivity();
		Activity set = start(A4_SetNewPasswordActivity.class, setIntent);
		type(set, R.id.etPassword, "newpass1");
		type(set, R.id.etPasswordAgain, "newpass2");
		click(set, R.id.btnOk);
		assertEquals("两次输入的密码不一致", ((EditText) set.findViewById(R.id.etPasswordAgain)).getError().toString());
		type(set, R.id.etPasswordAgain, "newpass1");
		click(set, R.id.btnOk);
		waitFor(set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		shadowOf(forget).receiveResult(setIntent, Activity.RESULT_OK, null);
		assertTrue(forget.isFinishing());

		assertTrue(appLogIn(PHONE, "newpass1"));
		assertFalse(appLogIn(PHONE, "secret1"));
	}

	@Test
	public void badPhoneAndWrongSmsCodeAreRefused() throws Exception {
		Activity phone = start(A3_RegByPhoneActivity.class, new Intent());
		EditText etPhone = (EditText) phone.findViewById(R.id.etPhone);
		click(phone, R.id.btnSms);
		assertEquals("请输入手机号", etPhone.getError().toString());
		type(phone, R.id.etPhone, "1380013");
		click(phone, R.id.btnSms);
		assertEquals("请输入有效手机号", etPhone.getError().toString());
		ShadowLooper.idleMainLooper();
		assertNull(server.getLastSmsCode("1380013"));

		type(phone, R.id.etPhone, PHONE);
		click(phone, R.id.btnSms);
		waitFor(() -> server.getLastSmsCode(PHONE) != null);
		String code = server.getLastSmsCode(PHONE);
		type(phone, R.id.etSmsCode, code.equals("000000") ? "111111" : "000000");
		type(phone, R.id.etPassword, "secret1");
		click(phone, R.id.btnReg);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(phone.findViewById(R.id.btnReg).isEnabled());
		assertFalse(phone.isFinishing());
		assertNull(shadowOf(phone).getNextStartedActivity());
		// the right code still registers
		type(phone, R.id.etSmsCode, code);
		click(phone, R.id.btnReg);
		waitFor(phone::isFinishing);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		register(PHONE, "secret1");
		Activity login = start(A2_LoginActivity.class, new Intent());
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPassword, "secret2");
		click(login, R.id.btnLogin);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new ServerDao(context).getCacheUserInfo());
	}

	// ---- helpers ----

	/** The device's media store, as far as the camera intent needs it: it turns the output file into a stream. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void logIn(Activity login, String password) throws Exception {
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	/** Logs in through ServerDao; true when the server took the password. */
	private boolean appLogIn(String phone, String password) throws Exception {
		final NetResponse<?>[] answer = new NetResponse<?>[1];
		new ServerDao(context).login(phone, password, new RequestCallBack<UserInfo>() {
			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<UserInfo> result) {
				answer[0] = result;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0].netMsg.success;
	}

	/** Registers a user (no name yet) through the server's API, as the phone registration does. */
	private UserInfo register(String phone, String password) throws Exception {
		postForm("User", "sendMSGer", "mbnumber", phone);
		JSONObject r = postForm("User", "reger1", "mbnumber", phone, "pass", password, "exnum", server.getLastSmsCode(phone));
		return new Gson().fromJson(r.getJSONObject("info").toString(), UserInfo.class);
	}

	/** Writes a JPEG of the given size where the camera, gallery or crop screen would. */
	private static byte[] jpeg(Uri where, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		File f = new File(where.getPath());
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), out.toByteArray());
		return out.toByteArray();
	}
}
