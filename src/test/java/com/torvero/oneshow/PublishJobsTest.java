package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.rockerhieu.emojicon.emoji.People;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;
import com.torvero.oneshow.ui.D2_AddFeedInfoActivity;
import com.torvero.oneshow.ui.D3_FeedPublishReviewActivity;
import com.torvero.oneshow.ui.F4_ShopZoneActivity;
import com.torvero.oneshow.ui.TabMainActivity;
import it.sephiroth.android.library.widget.HListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class PublishJobsTest extends AppTest {

	@Test
	public void photoPostFromPublishButtonIsStoredAndListedNearby() throws Exception {
		String uid = login("13800000001", "小红");
		File a = jpeg("a.jpg", 800, 600), b = jpeg("b.jpg", 600, 900);
		album.add(a);
		album.add(b);
		TabMainActivity main = start(TabMainActivity.class, new Intent());
		ViewGroup arc = (ViewGroup) ((ViewGroup) main.findViewById(R.id.arc_menu)).getChildAt(0);
		arc.getChildAt(0).performClick();
		Activity add = next(main);
		assertTrue(add instanceof D2_AddFeedInfoActivity);
		// the album opens at once; pick both photos
		finishAlbum(add, 0, 1);
		final GridView grid = (GridView) add.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		Activity opened = publish(add, "今天的午饭 #美食 ");
		assertTrue(opened instanceof B4_FeedInfoActivity);
		String feedId = opened.getIntent().getStringExtra("feed_id");

		List<Feed> near = nearFeeds(uid);
		assertEquals(feedId, near.get(0).feed_id);
		// sent with the place of the fix the app took at its start
		assertEquals("北京", near.get(0).city_name);
		assertEquals("北京", text(main, R.id.btnRight));
		assertEquals("北京市东城区长安街", new ServerDao(context).getUserLocation().address);
		assertTrue(near.get(0).content.startsWith("今天的午饭"));
		assertEquals(2, near.get(0).attach.size());
	}

	@Test
	public void shopZonePostTakesACameraPhotoAtTheShop() throws Exception {
		login("13800000002", "店长");
		postFormSucceeds("Shop", "claimstore", "uid", uid, "stname", "老王面馆", "staddr", "长安街1号", "stlong", "116.41", "stlat", "39.91");
		String stid = postFormSucceeds("Index", "shopguanli", "uid", uid).getJSONArray("info").getJSONObject(0).getString("shopid");
		server.reviewShop(stid, true);
		Activity zone = start(F4_ShopZoneActivity.class, new Intent().putExtra(F4_ShopZoneActivity.SHOP_ID, stid));
		waitFor(() -> Screens.findText(zone.getWindow().getDecorView(), "长安街1号") != null);
		zone.findViewById(R.id.btnCamera).performClick();
		Activity add = next(zone);
		assertEquals("地理位置：老王面馆", ((TextView) add.findViewById(R.id.tvLocation)).getText().toString());
		// the camera app writes the photo where it was asked to
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()), 1600, 1200);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		GridView grid = (GridView) add.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), o);
		assertEquals(640, o.outHeight);
	}

	@Test
	public void publishingWithoutPhotoOrWithFailedUploadPostsNothing() throws Exception {
		login("13800000003", "小白");
		Activity add = start(D2_AddFeedInfoActivity.class, new Intent());
		((EditText) add.findViewById(R.id.etContent)).setText("没有图");
		actionRight(add).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		// the picked photo is gone before the upload: the upload fails and nothing is posted
		File gone = jpeg(new File(context.getCacheDir(), "gone.jpg"), 100, 100);
		Intent intent = new Intent().putStringArrayListExtra(D3_FeedPublishReviewActivity.IMG_URLS,
				new ArrayList<>(Arrays.asList(gone.getAbsolutePath())))
				.putExtra(D3_FeedPublishReviewActivity.FEED_CONTENT, "丢了");
		Activity review = start(D3_FeedPublishReviewActivity.class, intent);
		assertTrue(gone.delete());
		review.findViewById(R.id.btnMakeSend).performClick();
		waitFor(() -> "第1张图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(review.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(nearFeeds(uid).isEmpty());
		// sending again retries the failed photo, then posts
		jpeg(gone, 100, 100);
		review.findViewById(R.id.btnMakeSend).performClick();
		waitFor(() -> review.isFinishing());
		assertEquals(1, nearFeeds(uid).size());

		// leaving the review screen during the upload stops it: nothing more is posted
		Activity left = start(D3_FeedPublishReviewActivity.class, intent);
		left.findViewById(R.id.btnMakeSend).performClick();
		left.getActionBar().getCustomView().findViewById(R.id.action_bar_left_btn_text).performClick();
		Thread.sleep(1000);
		assertEquals(1, nearFeeds(uid).size());
	}

	@Test
	public void gridHoldsTenPhotosAndTheAlbumOnlyTheRest() throws Exception {
		login("13800000011", "小马");
		for (int i = 0; i < 11; i++) {
			album.add(jpeg("g" + i + ".jpg", 200, 200));
		}
		Activity add = start(D2_AddFeedInfoActivity.class, new Intent().putExtra(D2_AddFeedInfoActivity.TYPE, 2));
		finishAlbum(add, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		GridView grid = (GridView) add.findViewById(R.id.gridView);
		// ten photos leave no add slot
		waitFor(() -> grid.getAdapter().getCount() == 10 && grid.getAdapter().getItem(9) != null);
		assertEquals("最多只能选择10张图片", ShadowToast.getTextOfLatestToast());
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(10, grid.getAdapter().getCount());
		assertNull(grid.getAdapter().getItem(9));
		// the add slot opens the album for the one photo still free
		grid.getAdapter().getView(9, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(9, PhotoAlbumActivity.hasCount);
	}

	@Test
	public void textTakesEmojiTopicAndFriend() throws Exception {
		String friend = login("13800000004", "阿明");
		postFormSucceeds("Index", "doPoster", "uid", friend, "content", "#美食 真香", "picinfo", "");
		login("13800000005", "小张");
		postFormSucceeds("Func", "doFollow", "uid", uid, "fid", friend);
		Activity add = start(D2_AddFeedInfoActivity.class, new Intent());
		EditText text = (EditText) add.findViewById(R.id.etContent);
		add.findViewById(R.id.btnFace).performClick();
		View emoji = add.findViewById(R.id.emojiview);
		assertEquals(View.VISIBLE, emoji.getVisibility());
		Screens.find(emoji, GridView.class).performItemClick(null, 0, 0);
		assertEquals(People.DATA[0].getEmoji(), text.getText().toString());

		add.findViewById(R.id.btnTalk).performClick();
		pickFromList(add, Tag.class);
		add.findViewById(R.id.btnAt).performClick();
		pickFromList(add, UserInfo.class);
		assertEquals(People.DATA[0].getEmoji() + "#美食 @阿明 ", text.getText().toString());
	}

	@Test
	public void filterAndStickerRewriteThePickedPhoto() throws Exception {
		login("13800000006", "小李");
		Activity add = addWithPhoto();
		GridView grid = (GridView) add.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent filterIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity filter = next(add);
		String path = filterIntent.getStringExtra("img_path");
		long before = new File(path).length();
		final ImageView img = (ImageView) filter.findViewById(R.id.imageView);
		waitFor(() -> img.getDrawable() != null && ((ViewGroup) filter.findViewById(R.id.listview_h)).getChildCount() > 1);
		((ViewGroup) filter.findViewById(R.id.listview_h)).getChildAt(1).findViewById(R.id.imageView).performClick();
		assertNotNull(img.getDrawable().getColorFilter());

		// the stickers come from the server and are kept for the next time
		((RadioButton) filter.findViewById(R.id.radioBtn0)).setChecked(true);
		final ViewGroup stickers = (ViewGroup) filter.findViewById(R.id.listview_h_tiezhi);
		waitFor(() -> { stickers.measure(0, 0); stickers.layout(0, 0, 1000, 200); return stickers.getChildCount() == 2; });
		assertTrue(new LocalDao(context).getString("stickers", "stickers", "").contains("爱心"));
		((HListView) stickers).performItemClick(stickers.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> filter.findViewById(R.id.imageViewTouch).getVisibility() == View.VISIBLE);
		actionRight(filter).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(path, shadowOf(filter).getResultIntent().getStringExtra("result_file_path"));
		assertTrue(new File(path).length() != before);
		shadowOf(add).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		// the photo is in the image loader's memory now, so the second filter screen gets it at once
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNotNull(((ImageView) next(add).findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void placeNearTheUserIsChosenAndStored() throws Exception {
		String friend = login("13800000007", "阿强");
		postFormSucceeds("Index", "doPoster", "uid", friend, "content", "逛街", "picinfo", "", "fplace_name", "国贸商城", "flong", "116.46", "flat", "39.91");
		postFormSucceeds("Index", "doPoster", "uid", friend, "content", "看海", "picinfo", "", "fplace_name", "远方海滩", "flong", "120.0", "flat", "30.0");
		login("13800000008", "小周");
		Activity add = addWithPhoto();
		add.findViewById(R.id.tvLocation).performClick();
		Intent intent = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity local = next(add);
		ListView lv = (ListView) local.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("国贸商城", ((PoiItem) lv.getAdapter().getItem(0)).getTitle());
		lv.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
		assertEquals("地理位置：国贸商城", ((TextView) add.findViewById(R.id.tvLocation)).getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.tvConnectShopShow).getVisibility());
		publish(add, "在这里");
		assertEquals("国贸商城", nearFeeds(uid).get(0).place);
	}

	@Test
	public void linkedShopIsChosenAndStored() throws Exception {
		login("13800000009", "老板");
		postFormSucceeds("Shop", "claimstore", "uid", uid, "stname", "小吃店", "staddr", "南街2号");
		String stid = postFormSucceeds("Index", "shopguanli", "uid", uid).getJSONArray("info").getJSONObject(0).getString("shopid");
		server.reviewShop(stid, true);
		Activity add = addWithPhoto();
		TextView link = (TextView) add.findViewById(R.id.tvConnectShopShow);
		waitFor(() -> link.getVisibility() == View.VISIBLE);
		link.performClick();
		pickFromList(add, Shop.class);
		assertEquals("关联卖家秀：小吃店", link.getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.tvLocation).getVisibility());
		publish(add, "新品上架");
		assertEquals(stid, nearFeeds(uid).get(0).stid);
	}

	@Test
	public void recordedVideoIsUploadedAndPosted() throws Exception {
		login("13800000010", "小陈");
		TabMainActivity main = start(TabMainActivity.class, new Intent());
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.arc_menu)).getChildAt(0)).getChildAt(2).performClick();
		Activity recorder = next(main);
		// the device's camera app records a clip
		Intent capture = shadowOf(recorder).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		File clip = new File(context.getCacheDir(), "clip.mp4");
		java.nio.file.Files.write(clip.toPath(), "a recorded clip".getBytes("UTF-8"));
		ShadowMediaMetadataRetriever.addFrame(context, Uri.fromFile(clip), 1,
				Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		waitFor(() -> recorder.isFinishing());
		Activity add = next(recorder);
		assertEquals(View.VISIBLE, add.findViewById(R.id.ivVideoPhoto).getVisibility());

		publish(add, "我的视频");
		Feed feed = nearFeeds(uid).get(0);
		String video = feed.content.substring(feed.content.indexOf("###***") + 6);
		try (Scanner in = new Scanner(new URL(server.getBaseUrl() + video.substring(1)).openStream(), "UTF-8")) {
			assertEquals("a recorded clip", in.useDelimiter("\\A").next());
		}
		assertEquals(1, feed.attach.size());
	}

	@Test
	public void takePhotoScreenAnswersManyFromAlbumOrOneFromCamera() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		album.add(jpeg("m.jpg", 300, 300));
		IntentDao.openTakePhotoMany(caller, 1, 3);
		Activity take = next(caller);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		finishAlbum(take, 0);
		assertEquals(3, PhotoAlbumActivity.hasCount);
		assertEquals(Arrays.asList(album.get(0).getAbsolutePath()),
				shadowOf(take).getResultIntent().getStringArrayListExtra("many_photo_path_arr"));

		IntentDao.openTakePhotoSingle(caller, false, 2);
		Activity single = next(caller);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(single).getNextStartedActivityForResult().intent;
		jpeg(new File(camera.<Uri> getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 1200, 1200);
		shadowOf(single).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> single.isFinishing());
		String path = IntentDao.getTakePhotoPathResult(shadowOf(single).getResultIntent());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		assertEquals(640, o.outWidth);
	}

	@Test
	public void reviewLaysOutEveryCountInsideTheScreenWithoutOverlap() throws Exception {
		Constants.SCREEN_WIDTH = 1080; // set by the main screen
		String path = jpeg("l.jpg", 100, 100).getAbsolutePath();
		for (int count = 1; count <= 10; count++) {
			ArrayList<String> paths = new ArrayList<>(Collections.nCopies(count, path));
			Activity review = start(D3_FeedPublishReviewActivity.class, new Intent().putStringArrayListExtra("img_urls", paths));
			ViewGroup wall = (ViewGroup) review.findViewById(R.id.touchDragFrameLayout);
			assertEquals(count, wall.getChildCount());
			List<Rect> tiles = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wall.getChildAt(i).getLayoutParams();
				Rect r = new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
				assertTrue(count + ": " + r, r.width() > 100 && r.left >= 0 && r.right <= 1080);
				for (Rect t : tiles) {
					assertFalse(count + ": " + r + " " + t, Rect.intersects(r, t));
				}
				tiles.add(r);
			}
		}
	}

	@Test
	public void brandSearchListsOnlyBrandsAndAddsANewOne() throws Exception {
		String other = login("13800000012", "阿芳");
		postFormSucceeds("Index", "doPoster", "uid", other, "content", "&耐克 #耐力跑", "picinfo", "");
		login("13800000013", "小吴");
		Activity add = addWithPhoto();
		add.findViewById(R.id.btnBrand).performClick();
		Intent intent = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity tags = next(add);
		final ListView lv = Screens.find(tags.getWindow().getDecorView(), ListView.class);
		((EditText) tags.findViewById(R.id.etSearch)).setText("耐");
		waitFor(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof Tag);
		// the talk 耐力跑 is not a brand
		assertEquals("耐克", ((Tag) lv.getAdapter().getItem(lv.getHeaderViewsCount())).topic_name);
		assertFalse(lv.getAdapter().getItem(lv.getHeaderViewsCount() + 1) instanceof Tag);
		((EditText) tags.findViewById(R.id.etSearch)).setText("阿迪");
		TextView addTag = (TextView) tags.findViewById(R.id.tvAddTag);
		assertEquals("添加标签 &阿迪", addTag.getText().toString());
		addTag.performClick();
		shadowOf(add).receiveResult(intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		EditText text = (EditText) add.findViewById(R.id.etContent);
		assertEquals("&阿迪 ", text.getText().toString());
		publish(add, text.getText() + "新鞋");
		assertEquals(1, postFormSucceeds("Apixx", "feedtopicList", "type", "2", "search", "阿迪").getJSONArray("info").length());
	}

	// ---- helpers ----

	/** The compose screen as the album button opens it, with one photo picked. */
	private Activity addWithPhoto() throws Exception {
		album.add(jpeg("p" + album.size() + ".jpg", 400, 300));
		Activity add = start(D2_AddFeedInfoActivity.class, new Intent().putExtra(D2_AddFeedInfoActivity.TYPE, 2));
		finishAlbum(add, 0);
		GridView grid = (GridView) add.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		return add;
	}

	/** Writes the text, sends, and sends again on the review screen; returns the feed screen that opens. */
	private Activity publish(Activity add, String text) throws Exception {
		((EditText) add.findViewById(R.id.etContent)).setText(text);
		actionRight(add).performClick();
		Activity review = next(add);
		review.findViewById(R.id.btnMakeSend).performClick();
		waitFor(() -> review.isFinishing());
		return next(review);
	}

	/** Follows the list screen the activity started, clicks its first item of the given type and hands its result back. */
	private void pickFromList(Activity from, Class<?> type) throws Exception {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity list = next(from);
		final ListView lv = Screens.find(list.getWindow().getDecorView(), ListView.class);
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (type.isInstance(lv.getAdapter().getItem(i))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		lv.performItemClick(null, at[0], 0);
		assertTrue(list.isFinishing());
		shadowOf(from).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** The album D2 opened: picks its photos at these positions and hands them back. */
	private void finishAlbum(Activity add, int... positions) throws Exception {
		Intent albumIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity album = next(add);
		GridView photos = Screens.find(album.getWindow().getDecorView(), GridView.class);
		for (int p : positions) {
			photos.performItemClick(null, p, p);
		}
		Screens.find(album.getWindow().getDecorView(), Button.class).performClick();
		shadowOf(add).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	private View actionRight(Activity a) {
		return a.getActionBar().getCustomView()
				.findViewById(R.id.action_bar_right_btn_text);
	}

	/** The app's server call: the nearby feed the home screen lists. */
	private List<Feed> nearFeeds(String uid) throws Exception {
		final List<List<Feed>> out = new ArrayList<>();
		new ServerDao(context).getNearFeedList(uid, 1, "116.40", "39.90", "0", new RequestCallBack<List<Feed>>() {
			public void start() {
			}

			public void finish(NetResponse<List<Feed>> result) {
				out.add(result.content);
			}
		});
		waitFor(() -> !out.isEmpty());
		return out.get(0);
	}

	/** Registers a user on the server and makes it the app's logged-in user; returns its uid. */
	private String uid;

	private String login(String phone, String name) throws Exception {
		postFormSucceeds("User", "sendMSGer", "mbnumber", phone);
		JSONObject u = postFormSucceeds("User", "reger1", "mbnumber", phone, "exnum", server.getLastSmsCode(phone), "pass", "123456");
		u = postFormSucceeds("User", "reger2", "uid", u.getJSONObject("info").getString("uid"), "uname", name, "sex", "2");
		new ServerDao(context).saveLoginUserInfo(u.getJSONObject("info").toString());
		// the device's first fix, which the app has been waiting for since its start
		Address place = new Address(Locale.CHINA);
		place.setLocality("北京");
		place.setAddressLine(0, "北京市东城区长安街");
		shadowOf((Geocoder) ReflectionHelpers.getField(LocationManagerProxy.getInstance(context), "geocoder"))
				.setFromLocation(Collections.singletonList(place));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(116.40);
		fix.setLatitude(39.90);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		return uid = u.getJSONObject("info").getString("uid");
	}

	/** postForm, and the answer must say success. */
	private JSONObject postFormSucceeds(String mod, String act, String... kv) throws Exception {
		JSONObject j = postForm(mod, act, kv);
		assertEquals(j.optString("msg"), "succ", j.getString("result"));
		return j;
	}

	private File jpeg(String name, int w, int h) throws Exception {
		return jpeg(new File(context.getCacheDir(), name), w, h);
	}

	private File jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			im.setRGB(x, x * h / w, 0xff8800);
		}
		ImageIO.write(im, "jpg", f);
		return f;
	}

	/** The device's media store: lists the album's photos, and scans a file it is given (the camera's output). */
	private final List<File> album = new ArrayList<>();

	@Before
	public void mediaStore() {
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (File f : album) {
					c.addRow(new Object[] { f.getAbsolutePath() });
				}
				return c;
			}

			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		ContentProviderController.of(media).create(info);
	}
}
