/*
 * Builds a post from text plus either a set of images or one recorded video, with an optional
 * location, tags, mentions and a linked shop, then hands it all to D3_FeedPublishReviewActivity.
 * Images come back from the camera or album screens into onActivityResult, are compressed into
 * IMG_DIR by PhotoUtil.zoomImage, and reach ImageAdapter through ZoomListener, where a trailing
 * null entry stands for the add button. The tag, user, location and shop screens also return
 * through onActivityResult, each under its own request code, and edit the text or the rows below
 * it. The activity closes when the review screen returns OK or when the "action_send_feed_success"
 * broadcast arrives, and onDestroy clears IMG_DIR.
 */
package com.torvero.oneshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.photoview.RoundedImageView;
import com.heiyue.util.FileUtils;
import com.heiyue.util.LogOut;
import com.heiyue.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.other.emoji.EmojiView;
import com.other.emoji.EmojiViewOnItemClickListener;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述：分享说说
 */
public class D2_AddFeedInfoActivity extends BaseActivity {

	/**
	 * Only the counter text uses this: afterTextChanged shows LIMIT_CONTENT minus the current
	 * length, so 30 typed characters display 220.
	 */
	public static final int LIMIT_CONTENT = 250;

	/** 请求拍照 */
	public static final int REQUEST_PHOTO_CAMERA = 2;
	/** 请求图片多选 */
	public static final int REQUEST_PHOTO_GARRY = 3;
	/** 请求图片单选 */
	public static final int REQUEST_PHOTO_GARRY_SIGLE = 4;
	/** 获取滤镜之后的图片 */
	public static final int REQUEST_PHOTO_FILTER = 5;

	/** 发布状态的请求 */
	public static final int REQUEST_FEEDPUBLISH = 6;
	/**
	 * Shared by the brand and talk buttons; the type of the returned Tag, not the request code,
	 * decides which prefix is inserted.
	 */
	public static final int REQUEST_TAG = 7;
	/** 用户搜索 */
	public static final int REQUEST_USER = 8;
	/** 地图选择 */
	public static final int REQUEST_CHOOSE_LOCAL = 9;
	/** 关联卖家秀 */
	public static final int REQUEST_SHOP_CONNECT = 10;

	/** 缓存相片(或者视屏截图的临时路径) */
	private String IMG_DIR;
	/** 要选择的图片类型：1 表示拍照，2表示只从相册选择 */
	private int pickPhotoType;
	/**
	 * Hidden when the text field is tapped or the keyboard appears, and toggled by btnFace.
	 */
	private EmojiView emojiView;
	private EmojiconEditText etContent;

	/** 拍照获取的图片名字 */
	private String currentPhotoName;

	/**
	 * Shown in place of the grid in video mode; tapping it starts MediaRecorderActivity, and
	 * onNewIntent reloads it from the VIDEO_PHOTO extra.
	 */
	private ImageView ivVideoPhoto;
	private String videoPath;
	/**
	 * Made visible again when btnFace closes the emoji panel, or after the keyboard hides while
	 * the panel is gone.
	 */
	private View layoutCenter;
	private TextView tvLimitText;
	private String videoImg;

	private Bitmap bitmap;
	private ImageAdapter imageAdapter;
	private Handler handler;
	/** 准备的照片张数 */
	public int pickImgsCount;
	/**
	 * Compressions finished in the current batch; ZoomListener compares it with pickImgsCount to
	 * know when the batch is complete, then resets both to zero.
	 */
	public int successZoomSize;
	/** 点击滤镜之后的图片position */
	private int currentImgPosion;

	/**
	 * Intent extra read in onCreate: 1 opens the camera at once, 2 opens the album, and any other
	 * value (default 0) opens neither.
	 */
	public static final String TYPE = "pick_photo_type";

	/**
	 * A non-null VIDEO_PATH puts the screen in video mode: the grid is hidden and send forwards
	 * this path plus the VIDEO_PHOTO thumbnail.
	 */
	public static final String VIDEO_PATH = "video_path";
	public static final String VIDEO_PHOTO = "video_photo";
	/**
	 * Passed to the review screen as "poi_item"; while it is set, the linked-shop row stays
	 * hidden.
	 */
	private PoiItem poiItem;
	/** 关联卖家秀 */
	private Shop conectShop;
	/**
	 * Set after the first successful shop-list fetch, so getConectShop, which runs after every OK
	 * result, asks the server only once.
	 */
	private boolean hasLoadShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d2_add_feedinfo_activity);
		// Camera shots and compressed copies are written here, and onDestroy clears the directory.
		IMG_DIR = CacheManager.getImgDir(context);
		pickPhotoType = getIntent().getIntExtra(TYPE, 0);
		videoPath = getIntent().getStringExtra(VIDEO_PATH);
		videoImg = getIntent().getStringExtra(VIDEO_PHOTO);
		initActionBar();
		initViews();
		// The shop-list callback in getConectShop reads poiItem when the response arrives, not
		// when the request starts.
		poiItem = getIntent().getParcelableExtra("poiItem");
		if (poiItem != null) {
			TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
			tvLocation.setText("地理位置：" + poiItem.getTitle());
		}
	}

	/** 单击 */
	private void onImgClick(final File file, final int position) {
		// A null item is the trailing add slot, so a tap there offers camera or album; a real file
		// offers delete or filter.
		if (file != null) {
			showPhotoEvent(file, position);
		} else {
			// 添加图片

			showTakePhotoDialog();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			videoPath = intent.getStringExtra(VIDEO_PATH);
			videoImg = intent.getStringExtra(VIDEO_PHOTO);
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(videoImg)).toString(),
					ivVideoPhoto, CacheManager.getDefaultDisplay());
		}
	}

	private void showTakePhotoDialog() {
		showAlertDailog(getResources().getStringArray(R.array.take_photos),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Kept in currentPhotoName so the REQUEST_PHOTO_CAMERA result can find
							// the shot in IMG_DIR.
							currentPhotoName = PhotoUtil.createDefaultName();
							PhotoUtil.takePhotoCustomerPath(context, IMG_DIR, currentPhotoName,
									REQUEST_PHOTO_CAMERA);
							break;
						case 1:
							Intent intent = new Intent(context, PhotoAlbumActivity.class);
							// One is subtracted because the last grid entry is the null add slot:
							// three photos plus the slot give hasCount 3.
							PhotoAlbumActivity.hasCount = imageAdapter.getCount() - 1;
							startActivityForResult(intent, REQUEST_PHOTO_GARRY);
							break;
						default:
							break;
						}
					}
				});
	}

	private void showPhotoEvent(final File file, final int position) {
		showAlertDailog(getResources().getStringArray(R.array.photo_event),
				new DialogInterface.OnClickListener() {

					private int count;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The last entry is read before removing. If the grid held 10 entries
							// ending in a real file, it was full with no add slot, so one is
							// appended again; 10 entries ending in null still have their slot and
							// nothing is added.
							count = imageAdapter.getCount();
							File temp = imageAdapter.getItem(count - 1);
							imageAdapter.remove(position);
							if (count == 10 && temp != null) {
								imageAdapter.add(null);
							}
							break;
						case 1:
							// 滤镜
							Intent intent = new Intent(context, D2_ImageFilterActivity.class);
							intent.putExtra("img_path", file.getAbsolutePath());
							startActivityForResult(intent, REQUEST_PHOTO_FILTER);
							// Records which cell the filter screen was opened for.
							currentImgPosion = position;

							break;
						default:
							break;
						}
					}
				});
	}

	class ImageAdapter extends BaseSimpleAdapter<File> {

		public int imgHeight;

		public ImageAdapter(Context context) {
			super(context);
			float size_5 = context.getResources().getDimension(R.dimen.dp_5);
			// Five columns with four gaps of dp_5: a 1080 px screen and a 15 px gap give (1080 −
			// 60) / 5 = 204 px per cell height.
			imgHeight = (int) ((Constants.SCREEN_WIDTH - size_5 * 4) / 5f);
		}

		@Override
		protected int getLayoutResource() {
			// No layout resource is given; bindViews treats the parent view as the ImageView built
			// in getCustomerView.
			return 0;
		}

		@Override
		protected BaseHolder<File> getHolder() {
			return new BaseHolder<File>() {

				ImageView img;

				@Override
				public void bindViews(View parentView) {
					img = (ImageView) parentView;
					img.setBackgroundResource(R.color.Gray);
				}

				@Override
				public void bindData(final File item, final int position) {
					// Only a null in the last position is drawn as the add button; every other
					// entry is loaded from its file.
					if (item == null && position == getCount() - 1) {
						img.setImageResource(R.drawable.btn_add_bg);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(Uri.fromFile(item).toString(), img,
								CacheManager.getLocalDisplayerOptions4Upload());
					}
					// Each bind replaces the listener, so a reused cell reports its current item
					// and position.
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onImgClick(item, position);
						}
					});
				}
			};
		}

		@Override
		protected View getCustomerView() {
			RoundedImageView roundedImageView = new RoundedImageView(context);
			// AbsListView.LayoutParams because the cell is placed directly in the GridView; the
			// width fills the column and the height is imgHeight.
			ViewGroup.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgHeight);
			roundedImageView.setLayoutParams(params);
			roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return roundedImageView;
		};
	}

	private void initViews() {
		imageAdapter = new ImageAdapter(context);
		// Modes 1 and 2 launch a picker at once; if that first pick is cancelled while only the
		// add slot exists, the else branch of onActivityResult closes the screen.
		if (pickPhotoType == 1) {
			currentPhotoName = PhotoUtil.createDefaultName();
			PhotoUtil.takePhotoCustomerPath(context, IMG_DIR, currentPhotoName, REQUEST_PHOTO_CAMERA);
		} else if (pickPhotoType == 2) {
			Intent intent = new Intent(context, PhotoAlbumActivity.class);
			// The adapter is still empty here because the add slot is added below, so hasCount is
			// 0.
			PhotoAlbumActivity.hasCount = imageAdapter.getCount();
			startActivityForResult(intent, REQUEST_PHOTO_GARRY);
		}
		GridView imgGrid = (GridView) findViewById(R.id.gridView);
		ivVideoPhoto = (ImageView) findViewById(R.id.ivVideoPhoto);
		ivVideoPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MediaRecorderActivity.class);
				startActivity(intent);
			}
		});
		imgGrid.setAdapter(imageAdapter);

		// Seeds the add slot; every later batch removes it first, and ZoomListener puts it back at
		// the end.
		imageAdapter.add(null);
		// Video mode: the grid keeps its space but is invisible, the thumbnail is shown, and the
		// shop list is fetched right away.
		if (videoPath != null) {
			getConectShop();
			imgGrid.setVisibility(View.INVISIBLE);
			ivVideoPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(videoImg)).toString(),
					ivVideoPhoto, CacheManager.getDefaultDisplay());
		}

		etContent = (EmojiconEditText) findViewById(R.id.etContent);
		etContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emojiView.setVisibility(View.GONE);
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// tvLimitText is assigned a few lines below; this works because no text is set
				// before that assignment.
				int len = s.length();
				tvLimitText.setText(String.format(getString(R.string.text_limit_250), LIMIT_CONTENT
						- len));

			}
		});
		tvLimitText = (TextView) findViewById(R.id.tvLimitText);
		tvLimitText.setText(String.format(getString(R.string.text_limit_250), LIMIT_CONTENT));
		emojiView = (EmojiView) findViewById(R.id.emojiview);
		emojiView.setOnItemClickListener(new EmojiViewOnItemClickListener() {

			@Override
			public void onItemClick(View v, int type, String title, int resId) {
				// The delete icon sends a KEYCODE_DEL key event, so removal goes through the
				// field's own key handling instead of editing the text here.
				if (resId == R.drawable.yst_emoji_del) {
					KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
							KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
					etContent.dispatchKeyEvent(keyEvent);
					
				} else {
					// Other icons insert their title at the selection start; selected text is not
					// replaced.
					etContent.getEditableText().insert(etContent.getSelectionStart(), title);
					LogOut.d("", title);
				}
			}

		});
		layoutCenter = findViewById(R.id.layoutCenter);
		// 根据内容区域底部的变化判断软键盘弹出或隐藏
		getWindow().getDecorView().findViewById(android.R.id.content)
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					
					@Override
					public void onLayoutChange(View v, int left, int top, int right,
							int bottom, int oldLeft, int oldTop, int oldRight,
							int oldBottom) {
						// A shrinking bottom means the keyboard took space. Growth counts as
						// hiding only when oldBottom > 0, which skips the first pass, where the
						// old bounds are all zero.
						if (bottom < oldBottom) {
							onSoftInputShow();
						} else if(oldBottom > 0 && bottom > oldBottom){
							onSoftInputHiden();
						}
					}
				});
		handler = new Handler();
		registerReceiver(receiver, new IntentFilter("action_send_feed_success"));
	}

	private void onSoftInputShow() {
		LogOut.d("输入法：", "弹出了");
		// handler is created at the end of initViews, before any layout pass can reach this
		// listener; both reactions run 100 ms later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(emojiView != null && layoutCenter != null){
					emojiView.setVisibility(View.GONE);
				}
			}
		}, 100);
	}

	private void onSoftInputHiden() {
		LogOut.d("输入法：", "隐藏了");
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(layoutCenter != null){
					// The centre layout is restored only while the emoji panel is not showing.
					if(emojiView.getVisibility() == View.GONE){
						layoutCenter.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 100);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets another screen close this one by broadcasting the success action once the post
			// has gone out.
			if (intent.getAction().equals("action_send_feed_success")) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initViews; the next line clears IMG_DIR, where
		// this screen wrote its camera shots and compressed copies.
		unregisterReceiver(receiver);
		FileUtils.deleteFilesByDirectory(new File(IMG_DIR));
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFace:
			// Closing the panel brings back the centre layout; opening it first calls hidenInput.
			if (emojiView.getVisibility() == View.VISIBLE) {

				emojiView.setVisibility(View.GONE);
				layoutCenter.setVisibility(View.VISIBLE);
			} else {
				hidenInput();
				emojiView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnBrand:
			Intent intentBrand = new Intent(context, D2_TagListActivity.class);
			intentBrand.putExtra("is_choose", true);
			intentBrand.putExtra("type", Tag.TYPE_BRAND);
			startActivityForResult(intentBrand, REQUEST_TAG);
			break;
		case R.id.btnTalk:
			Intent intentTalk = new Intent(context, D2_TagListActivity.class);
			intentTalk.putExtra("is_choose", true);
			intentTalk.putExtra("type", Tag.TYPE_TALK);
			startActivityForResult(intentTalk, REQUEST_TAG);
			break;
		case R.id.btnAt:
			Intent intent = new Intent(context, D2_SearchAtUserActivity.class);
			intent.putExtra("is_choose", true);
			startActivityForResult(intent, REQUEST_USER);
			break;
		// Location and linked shop exclude each other: choosing one hides the other row in
		// onActivityResult.
		case R.id.tvLocation:
			Intent intentPoi = new Intent(context, D6_ChooseMapLocalActivity.class);
			startActivityForResult(intentPoi, REQUEST_CHOOSE_LOCAL);
			break;
		case R.id.tvConnectShopShow:
			Intent intentShop = new Intent(context, G5_ShopListActivity.class);
			intentShop.putExtra("is_connect_shop", true);
			startActivityForResult(intentShop, REQUEST_SHOP_CONNECT);
			break;
		default:
			break;
		}
	}
    
    /**
     * 获取可关联的店铺列表
     * */
	private void getConectShop() {
		// The row is shown only if the list is non-empty and no location is chosen at the time the
		// response arrives.
		if (!hasLoadShop) {
			serverDao.getConnecShopList(new RequestCallBack<List<Shop>>() {

				@Override
				public void start() {

				}

				@Override
				public void finish(final NetResponse<List<Shop>> result) {
					// On failure hasLoadShop stays false, so the next OK result in
					// onActivityResult tries again.
					if (result.netMsg.success) {
						hasLoadShop = true;
						if (result.content != null && result.content.size() > 0
								&& poiItem == null) {
							findViewById(R.id.tvConnectShopShow).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.tvConnectShopShow).setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	private void initActionBar() {
		leftBtnText.setText(R.string.cancel);
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtnText.setText(R.string.send);
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_PHOTO_GARRY_SIGLE:
				break;
			case REQUEST_PHOTO_GARRY:

				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Item> files = data.getParcelableArrayListExtra("result_files");
					if (files != null && files.size() > 0) {
						// Drops the add slot before the batch; ZoomListener adds it back once
						// every image in the batch is compressed.
						imageAdapter.remove(imageAdapter.getCount() - 1);
						int fileSize = files.size();
						pickImgsCount = fileSize;
						ZoomListener listener = new ZoomListener();
						for (int i = 0; i < fileSize; i++) {
							Item file = files.get(i);
							// The batch index i is part of each output name, so files compressed
							// in one batch get distinct paths.
							PhotoUtil.zoomImage(context,
									Uri.fromFile(new File(file.getPhotoPath())), IMG_DIR
											+ "uploadimg_" + i + "_" + PhotoUtil.createDefaultName(),
									640, 960, 80, listener, true);
						}

					}
				}
				break;

			case REQUEST_TAG:
				// 插入tag
				if (data != null) {
					Tag tag = (Tag) data.getSerializableExtra("select_tag");
					if (tag != null) {
						StringBuffer sb = new StringBuffer();
						switch (tag.type) {
						// A brand comes from btnBrand and gets "&", and a talk from btnTalk gets
						// "#". The trailing space ends the token before any text typed next.
						case Tag.TYPE_BRAND:
							sb.append("&");
							break;
						case Tag.TYPE_TALK:
							sb.append("#");
							break;
						default:
							break;
						}
						sb.append(tag.topic_name);
						sb.append(" ");
						etContent.getEditableText().insert(etContent.getSelectionStart(),
								sb.toString());
					}
				}
				break;
			case REQUEST_USER:
				if (data != null) {
					// The user picker returns under the same "select_tag" key; the mention is "@",
					// the user name and a space, inserted at the cursor.
					UserInfo user = (UserInfo) data.getSerializableExtra("select_tag");
					if (user != null) {
						StringBuffer sb = new StringBuffer();
						sb.append("@");
						sb.append(user.uname);
						sb.append(" ");
						etContent.getEditableText().insert(etContent.getSelectionStart(),
								sb.toString());
					}
				}
				break;
			case REQUEST_CHOOSE_LOCAL:
				if (data != null) {
					// Choosing a location hides the shop row, mirroring REQUEST_SHOP_CONNECT,
					// which hides the location row.
					poiItem = data.getParcelableExtra("result_select");
					TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
					tvLocation.setText("地理位置：" + poiItem.getTitle());
					findViewById(R.id.tvConnectShopShow).setVisibility(View.GONE);
				}
				break;
			case REQUEST_SHOP_CONNECT:
				if (data != null) {
					conectShop = (Shop) data.getSerializableExtra("result");
					if (conectShop != null) {
						TextView tvConnectShopShow = (TextView) findViewById(R.id.tvConnectShopShow);
						tvConnectShopShow.setText("关联卖家秀：" + conectShop.stname);
						findViewById(R.id.tvLocation).setVisibility(View.GONE);
					}
				}
				break;
			case REQUEST_PHOTO_CAMERA:
				// The shot is compressed in place, with the same IMG_DIR path as source and
				// target; pickImgsCount 1 lets that single success complete the batch.
				if (currentPhotoName != null) {
					imageAdapter.remove(imageAdapter.getCount() - 1);
					ZoomListener listener = new ZoomListener();
					pickImgsCount = 1;
					PhotoUtil.zoomImage(context,
							Uri.fromFile(new File(IMG_DIR + currentPhotoName)), IMG_DIR
									+ currentPhotoName, 640,
							960, 80, listener, true);
				}
				break;
			case REQUEST_PHOTO_FILTER:
				if (data != null) {
					// The filter screen receives only the file path, so the grid is redrawn to
					// pick up the file's new content.
					imageAdapter.notifyDataSetChanged();
				}
				break;

			case REQUEST_FEEDPUBLISH:
				finish();
				break;
			default:
				break;
			}
			// Runs after every OK result and does nothing once hasLoadShop is true.
			getConectShop();
		} else {
			// 未选到图片时直接退出
			if (pickPhotoType > 0 && imageAdapter.getCount() <= 1) {
				finish();
			}
		}

	}

	private void send() {

		LogOut.d("sendFeed", etContent.getText().toString());
		// Text is required in both image and video mode.
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			showToast(R.string.no_content);
		} else {
			if (videoPath != null) {
				Intent intent = new Intent(context, D3_FeedPublishReviewActivity.class);
				ArrayList<String> imgs = new ArrayList<>();
				// In video mode img_urls holds only the thumbnail path, and the video goes
				// separately as "video_path".
				imgs.add(videoImg);
				intent.putStringArrayListExtra("img_urls", imgs);
				intent.putExtra("video_path", videoPath);
				intent.putExtra("feed_content", etContent.getText().toString());
				intent.putExtra("poi_item", poiItem);
				if (conectShop != null) {
					intent.putExtra("shop_id", conectShop.shopid);
				}
				// An OK result from the review screen finishes this activity through the
				// REQUEST_FEEDPUBLISH case.
				startActivityForResult(intent, REQUEST_FEEDPUBLISH);
			} else {
				// A real file at index 0 means at least one photo, since photos always come before
				// the trailing slot; the loop then skips the null slot.
				if (imageAdapter.getCount() > 0 && imageAdapter.getItem(0) != null) {
					Intent intent = new Intent(context, D3_FeedPublishReviewActivity.class);
					List<File> files = imageAdapter.getList();
					int fileSize = files.size();
					ArrayList<String> paths = new ArrayList<>();
					for (int i = 0; i < fileSize; i++) {
						File file = files.get(i);
						if (file != null) {
							paths.add(file.getAbsolutePath());
						}
					}
					intent.putStringArrayListExtra("img_urls", paths);
					intent.putExtra("feed_content", etContent.getText().toString());
					intent.putExtra("poi_item", poiItem);
					if (conectShop != null) {
						intent.putExtra("shop_id", conectShop.shopid);
					}
					startActivityForResult(intent, REQUEST_FEEDPUBLISH);
				} else {
					showToast(R.string.no_photo);
				}
			}
		}

	}

	// ------------图片缩放回调接口----------------
	class ZoomListener implements PhotoUtil.ImageZoomCallBack {

		@Override
		public void onImgZoomStart() {

		}

		@Override
		public synchronized void onImgZoomSuccess(String newPath) {
			successZoomSize++;
			imageAdapter.add(new File(newPath));
			if (pickImgsCount > 0 && successZoomSize == pickImgsCount) {
				// Below 10 entries the add slot comes back; a batch that fills the grid to 10
				// files leaves none.
				if (imageAdapter.getCount() < 10) {
					imageAdapter.add(null);
				}
				successZoomSize = 0;
				pickImgsCount = 0;
			}
		}

		@Override
		public void onImgZoomFail() {

		}

	}

	/**
	 * getFrameAtTime() with no time argument picks the frame; any exception from reading the
	 * source leaves the result null, and the retriever is released in every case.
	 */
	public Bitmap getVideoThumbnail(String movFilePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(movFilePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
