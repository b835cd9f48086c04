package com.torvero.oneshow.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.heiyue.util.PhotoUtil;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.config.CacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 选图片：拍照或从相册选。
 * 单张（need_crop 是否裁剪）：压缩、转正后返回 single_photo_path；
 * 多张（is_choose_many，已选 choose_many_current_count 张）：返回 many_photo_path_arr。
 * 取消时返回 RESULT_CANCELED。
 */
public class TakePhotoActivity extends BaseActivity {
	public static final String NEED_CROP = "need_crop";
	public static final String IS_CHOOSE_MANY = "is_choose_many";
	public static final String CHOOSE_MANY_CURRENT_COUNT = "choose_many_current_count";
	public static final String SINGLE_PHOTO_PATH = "single_photo_path";
	public static final String MANY_PHOTO_PATH_ARR = "many_photo_path_arr";

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_ALBUM = 3;
	private static final int REQUEST_CROP = 4;

	private boolean needCrop;
	private boolean isChooseMany;
	private int currentCount;
	private String imgDir;
	private String cameraName;
	private String outPath;
	private boolean picking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needCrop = getIntent().getBooleanExtra(NEED_CROP, false);
		isChooseMany = getIntent().getBooleanExtra(IS_CHOOSE_MANY, false);
		currentCount = getIntent().getIntExtra(CHOOSE_MANY_CURRENT_COUNT, 0);
		imgDir = CacheManager.getImgDir(context);
		if (savedInstanceState != null) {
			cameraName = savedInstanceState.getString("camera_name");
			outPath = savedInstanceState.getString("out_path");
			picking = savedInstanceState.getBoolean("picking");
			if (picking) {
				return;
			}
		}
		new android.app.AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.take_photos), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							picking = true;
							cameraName = PhotoUtil.createDefaultName();
							PhotoUtil.takePhotoCustomerPath(context, imgDir, cameraName, REQUEST_CAMERA);
							break;
						case 1:
							picking = true;
							if (isChooseMany) {
								PhotoAlbumActivity.hasCount = currentCount;
								startActivityForResult(new Intent(context, PhotoAlbumActivity.class), REQUEST_ALBUM);
							} else {
								PhotoUtil.pickPhoto(context, REQUEST_GALLERY);
							}
							break;
						default:
							cancel();
							break;
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				}).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_name", cameraName);
		outState.putString("out_path", outPath);
		outState.putBoolean("picking", picking);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			cancel();
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			zoom(Uri.fromFile(new File(imgDir + cameraName)));
			break;
		case REQUEST_GALLERY:
			Uri uri = PhotoUtil.getPhotoPath(context, data);
			if (uri == null) {
				showToast(R.string.no_photo);
				cancel();
			} else {
				zoom(uri);
			}
			break;
		case REQUEST_ALBUM:
			ArrayList<Item> items = data == null ? null : data.<Item> getParcelableArrayListExtra(PhotoAlbumActivity.RESULT_FILES);
			ArrayList<String> paths = new ArrayList<String>();
			if (items != null) {
				for (Item item : items) {
					paths.add(item.getPhotoPath());
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra(MANY_PHOTO_PATH_ARR, paths);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case REQUEST_CROP:
			finishWith(outPath);
			break;
		default:
			break;
		}
	}

	/**
	 * 压缩、转正后裁剪或直接返回
	 */
	private void zoom(Uri src) {
		final String zoomPath = imgDir + "take_" + PhotoUtil.createDefaultName();
		PhotoUtil.zoomImage(context, src, zoomPath, 640, 960, 80, new PhotoUtil.ImageZoomCallBack() {
			@Override
			public void onImgZoomStart() {
				showProgressDialog();
			}

			@Override
			public void onImgZoomSuccess(String newPath) {
				cancelProgressDialog();
				if (needCrop) {
					outPath = imgDir + "crop_" + PhotoUtil.createDefaultName();
					PhotoUtil.openCropImage(context, Uri.fromFile(new File(newPath)), Uri.fromFile(new File(outPath)), 400,
							400, REQUEST_CROP);
				} else {
					finishWith(newPath);
				}
			}

			@Override
			public void onImgZoomFail() {
				cancelProgressDialog();
				showToast(R.string.no_photo);
				cancel();
			}
		}, true);
	}

	private void finishWith(String path) {
		Intent intent = new Intent();
		if (isChooseMany) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			intent.putStringArrayListExtra(MANY_PHOTO_PATH_ARR, paths);
		} else {
			intent.putExtra(SINGLE_PHOTO_PATH, path);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
