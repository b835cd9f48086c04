package com.torvero.oneshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.image_tools.ActivityImageView;
import com.torvero.android.yst.libs.image_tools.ImageData;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.video.ActivityVideo_hor;
import com.torvero.oneshow.server.XmppServer;
import com.torvero.oneshow.ui.V2_ShangouOrderDetailActivity;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.ChatProtocol;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pictures, voice and video in the customer-service chat, through the upload server and Vysper. */
public class ServiceMediaJobsTest extends AppTest {
	private XmppServer xmpp;
	private XMPPConnection op;
	private PacketCollector inbox;

	@Before
	public void behindTheAppKeyCheck() {
		// The test stands behind the SDK's app key check (hasInit): the manifest carries no key.
		Const.comId = "test-company";
		Const.vilden = "test-device";
		Const.sta_userNo = null;
		Const.SD_PATH = null;
		YoukeApi.getInstance(context);
	}

	@After
	public void stopXmpp() {
		if (op != null) {
			op.disconnect();
		}
		if (xmpp != null) {
			XmppLogin.LOGIN_STATUS = 0;
			XmppConnUtils.getInstance(context).closeConnect();
			xmpp.stop();
		}
	}

	// ---- the other side: Vysper, the staff member op1001 logged in with smack, the upload server ----

	/** The guest online (device registration and chat login), staff op1001 online, the chat opened from the order page. */
	private ActivityChat openChat() throws Exception {
		xmpp = XmppServer.start(server);
		YoukeApi.getInstance(context).onAppStart();
		// smack 3.2.1 now and then loses the stream restarted after TLS/SASL (its parser meets a second
		// "<?xml" in one read); a failed first login is then tried again, registration included.
		long end = System.currentTimeMillis() + 60000;
		while (!XmppLogin.getInstance(context).hasLogin()) {
			assertTrue("chat login", System.currentTimeMillis() < end);
			int status = XmppLogin.LOGIN_STATUS;
			if (status == XmppLogin.STATUS_CONNECT_FAILED || status == XmppLogin.STATUS_LOGIN_FAILED) {
				XmppLogin.LOGIN_STATUS = 0;
				new RegServer(context).regToServer();
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// onAppStart read the (absent) key from the manifest; the test stands behind the check again.
		Const.comId = "test-company";
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", Integer.getInteger(XmppConnUtils.PROP_PORT), XmppServer.DOMAIN);
		c.setSelfSignedCertificateEnabled(true);
		c.setVerifyChainEnabled(false);
		c.setVerifyRootCAEnabled(false);
		c.setNotMatchingDomainCheckEnabled(false);
		org.jivesoftware.smack.SmackConfiguration.setPacketReplyTimeout(10000);
		// The staff's own client: it logs in again when smack loses the stream, as a staff app would.
		for (int attempt = 1;; attempt++) {
			op = new XMPPConnection(c);
			op.connect();
			// As XmppConnUtils does: SASL needs the server's stream features before the login.
			for (end = System.currentTimeMillis() + 20000; !op.getSASLAuthentication().hasNonAnonymousAuthentication();) {
				assertTrue("stream features", System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
			try {
				op.login("op1001", "op1001pass");
				break;
			} catch (org.jivesoftware.smack.XMPPException e) {
				op.disconnect();
				if (attempt == 3) {
					throw e;
				}
			}
		}
		inbox = op.createPacketCollector(new PacketTypeFilter(Message.class));
		final Activity page = start(V2_ShangouOrderDetailActivity.class, new Intent());
		page.findViewById(R.id.btnLinkCustomer).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		return (ActivityChat) next(page);
	}

	/** The next message to the staff whose body holds this kind of media ("image", "audio", "video"). */
	private JSONObject received(String kind) throws Exception {
		final Message[] got = new Message[1];
		waitFor(() -> {
			for (Message m; (m = (Message) inbox.pollResult()) != null;) {
				if (m.getBody() != null && m.getBody().startsWith("{\"" + kind + "\"")) {
					got[0] = m;
					return true;
				}
			}
			return false;
		});
		return new JSONObject(got[0].getBody()).getJSONObject(kind);
	}

	private void staffSays(String body) {
		Message m = new Message(Const.sta_userNo + "@" + XmppServer.DOMAIN, Message.Type.chat);
		m.setBody(body);
		op.sendPacket(m);
	}

	/** The staff's app uploads a file to the "file" action; returns the file's URL. */
	private String staffUploads(String name, byte[] data) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection h = (HttpURLConnection) new URL(server.getBaseUrl() + "mobileapi.php").openConnection();
		h.setDoOutput(true);
		h.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] f : new String[][] { { "action", "file" }, { "comId", "test-company" }, { "guestId", "op1001" } }) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		try (OutputStream os = h.getOutputStream()) {
			os.write(body.toByteArray());
		}
		return new JSONObject(readText(h.getInputStream())).getString("data");
	}

	// ---- the device: camera, gallery, microphone ----

	/** A JPEG picture of w x h, as the camera or the gallery holds it. */
	private static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static File write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** Answers the activity's last request for a result (camera, gallery, recorder). */
	private static Intent answer(Activity a, Intent result) {
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	private static int[] size(byte[] image) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	// ---- the screen ----

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static ListView list(ActivityChat chat) {
		return ((ListViewEx) view(chat, "yst_listView")).getRefreshableView();
	}

	private static List<ChatMsgBean> rows(ActivityChat chat) {
		ListView l = list(chat);
		List<ChatMsgBean> rows = new ArrayList<ChatMsgBean>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i) instanceof ChatMsgBean) {
				rows.add((ChatMsgBean) l.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	private static ChatMsgBean last(ActivityChat chat) {
		List<ChatMsgBean> r = rows(chat);
		return r.get(r.size() - 1);
	}

	private static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The row view of the last chat row (laid out as the list shows it). */
	private static View lastRow(ActivityChat chat) {
		ListView l = list(chat);
		View shown = l.getChildAt(lastPos(l) - l.getFirstVisiblePosition());
		return shown != null ? shown : l.getAdapter().getView(lastPos(l), null, l);
	}

	private static int lastPos(ListView l) {
		int pos = -1;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			pos = l.getAdapter().getItem(i) instanceof ChatMsgBean ? i : pos;
		}
		return pos;
	}

	private static View in(View row, String id) {
		return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
	}

	// ---- jobs ----

	@Test
	public void picturesFromGalleryAndCameraGoToStaffAndStaffPicturesShowAndOpen() throws Exception {
		final ActivityChat chat = openChat();
		int screen = chat.getResources().getDisplayMetrics().heightPixels;

		// A gallery picture taller than the screen: scaled to the screen height, uploaded, sent as its URL.
		view(chat, "yst_chatnew_btn_more").performClick();
		view(chat, "yst_layout_img").performClick();
		File picked = write(new File(context.getCacheDir(), "gallery.jpg"), jpeg(screen / 2, screen * 2));
		answer(chat, new Intent().setData(Uri.fromFile(picked)));
		ListView l = list(chat);
		View uploading = l.getAdapter().getView(lastPos(l), null, l);
		assertEquals(View.VISIBLE, in(uploading, "yst_progress").getVisibility());
		String url = received("image").getString("fileName");
		assertTrue(url, url.startsWith(server.getBaseUrl() + "files/"));
		int[] wh = size(get(url));
		assertEquals(screen, wh[1]);
		assertEquals(screen / 4, wh[0]);
		// The row now shows the local copy under the server's name, sent.
		ChatMsgBean mine = last(chat);
		assertEquals(1, mine.sendOK);
		assertTrue(mine.message, new File(ChatProtocol.getImgFile(mine.message)).getName().equals(name(url)));

		// A new photo: the camera writes where it is told.
		view(chat, "yst_layout_pho").performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), jpeg(40, 30));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		String photo = received("image").getString("fileName");
		assertArrayEquals(new int[] { 40, 30 }, size(get(photo)));

		// The staff's picture: the row downloads and shows it; a tap opens all pictures of the chat at it.
		String staffPic = staffUploads("shop.jpg", jpeg(60, 80));
		staffSays("{\"image\":{\"fileName\":\"" + staffPic + "\"}}");
		waitFor(() -> last(chat).message.contains(staffPic));
		final File local = new File(Const.getProjectPath(context), name(staffPic));
		waitFor(() -> local.exists() && local.length() > 0);
		View row = lastRow(chat);
		ImageView shown = (ImageView) in(row, "yst_iv_img_left");
		waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 60);
		shown.performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityImageView.class.getName(), viewer.getComponent().getClassName());
		ImageData all = (ImageData) viewer.getSerializableExtra("ImageData");
		assertEquals(3, all.size());
		assertEquals(2, all.getIndex());
		assertEquals(staffPic, all.getUrl(2));
		assertEquals("3/3", ((TextView) view(start(ActivityImageView.class, viewer), "yst_txt_index")).getText().toString());
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/** The file the chat's recorder writes to (the device's microphone fills it). */
	private static File recording(ActivityChat chat) throws Exception {
		Object rec = field(field(chat, "soundPlay"), "audioRec");
		return new File((String) field(rec, "mFileName"));
	}

	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	public void voiceRecordedWhileHeldGoesToStaffAndPlaysOnTap() throws Exception {
		final ActivityChat chat = openChat();
		view(chat, "yk_btn_sound").performClick();
		View hold = view(chat, "yst_btn_audio_record");
		int before = rows(chat).size();

		// Let go at once: under a second the recording fails (onFailed), is dropped and nothing is sent.
		touch(hold, MotionEvent.ACTION_DOWN);
		File tooShort = write(recording(chat), new byte[] { 1, 2, 3 });
		touch(hold, MotionEvent.ACTION_UP);
		assertFalse(tooShort.exists());
		assertEquals(before, rows(chat).size());

		// Held two seconds: uploaded as audio and sent with its length.
		touch(hold, MotionEvent.ACTION_DOWN);
		byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
		write(recording(chat), amr);
		Thread.sleep(2100);
		touch(hold, MotionEvent.ACTION_UP);
		JSONObject audio = received("audio");
		assertEquals(2, audio.getInt("times"));
		assertTrue(audio.getString("fileName").endsWith(".amr"));
		assertArrayEquals(amr, get(audio.getString("fileName")));
		waitFor(() -> last(chat).sendOK == 1 && last(chat).isDoing == 0);

		// A tap plays it, with the playing icon.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		View row = lastRow(chat);
		assertEquals("2''", ((TextView) in(row, "txt_aud_time_right")).getText().toString());
		in(row, "yst_contain_right").performClick();
		ImageView icon = (ImageView) in(row, "yst_iv_aud_right");
		assertEquals(R.drawable.yst_chat_aud_playing, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The staff's voice: its row shows the length, downloads the clip and plays it on a tap.
		String clip = staffUploads("op.amr", amr);
		staffSays("{\"audio\":{\"fileName\":\"" + clip + "\",\"times\": 3}}");
		waitFor(() -> last(chat).message.contains(clip));
		File local = new File(Const.getProjectPath(context), name(clip));
		waitFor(() -> local.exists() && local.length() == amr.length);
		View left = lastRow(chat);
		assertEquals("3''", ((TextView) in(left, "txt_aud_time_left")).getText().toString());
		in(left, "yst_contain_left").performClick();
		icon = (ImageView) in(left, "yst_iv_aud_left");
		assertEquals(R.drawable.yst_chat_aud_playing, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void videoRecordedWithThumbnailGoesToStaffAndPlaysOnTap() throws Exception {
		final ActivityChat chat = openChat();
		view(chat, "yst_chatnew_btn_more").performClick();
		view(chat, "yst_layout_sound").performClick();

		// The landscape recorder hands the recording to the camera app and returns the file.
		Intent rec = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ActivityVideo_hor.class.getName(), rec.getComponent().getClassName());
		ActivityVideo_hor recorder = Robolectric.buildActivity(ActivityVideo_hor.class, rec).setup().get();
		String path = rec.getStringExtra("path");
		byte[] mp4 = "....ftypmp42 video".getBytes("UTF-8");
		write(new File(path), mp4);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// The device's decoder: its length and its frame (getFrameAtTime() asks the shadow for time 1).
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		answer(recorder, null);
		assertTrue(recorder.isFinishing());
		assertEquals(3, shadowOf(recorder).getResultIntent().getIntExtra("times", 0));
		shadowOf(chat).receiveResult(rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

		JSONObject video = received("video");
		assertArrayEquals(mp4, get(video.getString("fileName")));
		waitFor(() -> last(chat).sendOK == 1 && last(chat).isDoing == 0);

		// The row shows the thumbnail; a tap plays the video.
		View row = lastRow(chat);
		ImageView thumb = (ImageView) in(row, "yst_iv_img_right");
		assertEquals(View.VISIBLE, thumb.getVisibility());
		waitFor(() -> thumb.getDrawable() != null);
		thumb.performClick();
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(name(video.getString("fileName")), play.getData().getLastPathSegment());

		// The staff's video: its row downloads it and shows its thumbnail; a tap plays it.
		String film = staffUploads("op.mp4", mp4);
		File local = new File(Const.getProjectPath(context), name(film));
		ShadowMediaMetadataRetriever.addFrame(local.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		staffSays("{\"video\":{\"fileName\":\"" + film + "\",\"imgFile\":\"\",\"times\": 3}}");
		waitFor(() -> last(chat).message.contains(film) && local.exists());
		waitFor(() -> ((ImageView) in(lastRow(chat), "yst_iv_img_left")).getDrawable() != null);
		in(lastRow(chat), "yst_iv_img_left").performClick();
		assertEquals(name(film), shadowOf(chat).getNextStartedActivity().getData().getLastPathSegment());

		// Once recording has failed on this phone, the system recorder is used instead.
		XmlUtils.saveToXml(context, "recordErrorCnt", "1");
		view(chat, "yst_layout_sound").performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File shot = new File(context.getCacheDir(), "camera.mp4");
		write(shot, mp4);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		assertArrayEquals(mp4, get(received("video").getString("fileName")));
	}

	@Test
	public void refusedUploadShowsFailedAndResendUploadsAgainAsItsOwnType() throws Exception {
		final ActivityChat chat = openChat();
		server.setFileLimit(4);

		// A voice clip the server refuses: the row shows the failed icon; nothing goes to the staff.
		view(chat, "yk_btn_sound").performClick();
		View hold = view(chat, "yst_btn_audio_record");
		touch(hold, MotionEvent.ACTION_DOWN);
		byte[] amr = "#!AMR\n again".getBytes("UTF-8");
		write(recording(chat), amr);
		Thread.sleep(1100);
		touch(hold, MotionEvent.ACTION_UP);
		waitFor(() -> last(chat).isDoing == 0);
		assertEquals(0, last(chat).sendOK);
		waitFor(() -> in(lastRow(chat), "yst_iv_img_error").getVisibility() == View.VISIBLE);

		// Resent from the row's menu once the server takes it: uploaded again as voice, with its length.
		server.setFileLimit(Integer.MAX_VALUE);
		touch(in(lastRow(chat), "yst_contain_right"), MotionEvent.ACTION_DOWN);
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.yst_btn_send).performClick();
		JSONObject audio = received("audio");
		assertEquals(1, audio.getInt("times"));
		assertArrayEquals(amr, get(audio.getString("fileName")));
		waitFor(() -> last(chat).sendOK == 1 && last(chat).isDoing == 0);
	}
}
