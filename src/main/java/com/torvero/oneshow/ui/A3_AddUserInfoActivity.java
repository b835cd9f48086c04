/*
 * Collects a nickname, gender and avatar for a newly registered user, then saves them to the
 * server. When a social platform is passed in, the platform's user data prefills the name and
 * avatar. An avatar can also come from the camera or the gallery: it is re-saved at 640x960 if it
 * has a rotation, then cropped to 400x400 into a temporary file. Submitting uploads that file
 * through PostYunUtils, stores the upload result in avatar_small and calls addUser. A successful
 * server reply completes the button, and the button's success listener opens TabMainActivity. The
 * fields user and currenPhoto carry the state between these callbacks.
 */
package com.torvero.oneshow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.EditTextCheckUtil;
import com.heiyue.util.LogOut;
import com.heiyue.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.UMengUtils;

import java.io.File;
import java.util.Map;

public class A3_AddUserInfoActivity extends BaseNormalBackActivity {
	/**
	 * 拍照获取
	 */
	public static final int REQUEST_CAMERA = 1;
	/**
	 * 从相册获取
	 */
	public static final int REQUEST_GALLERY = 2;
	/**
	 * 从裁剪返回
	 */
	public static final int REQUEST_CROP = 3;
	/**
	 * Intent extra keys: USER holds the serializable UserInfo from registration, and OTHER_MEDIA
	 * holds the SHARE_MEDIA used to fetch platform profile data.
	 */
	public static final String USER = "user_info";
	public static final String OTHER_MEDIA = "media";
	private UserInfo user;
	private EditText etUserName;
	private ImageView ivHeader;
	private CircularProgressButton btnReg;
	/**
	 * The camera writes into tempHeadName, and the crop and the platform avatar write into
	 * tempOutHeadName, both inside the image cache directory; initCacheDir builds the full paths.
	 */
	private String tempHeadName = "tempHeader.img";
	private String tempOutHeadName = "tempHeaderOut.img";
	private String tempHeadNamePath;
	private String tempOutHeadNamePath;
	private SHARE_MEDIA media;

	private SocializeListeners.UMDataListener userDataListener = new SocializeListeners.UMDataListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			try {

				// Platforms report the name and picture under different keys, so screen_name falls
				// back to nickname and profile_image_url falls back to headimgurl.
				Object userName = info.get("screen_name");
				if(userName==null){
					userName = info.get("nickname");
				}
				Object icon = info.get("profile_image_url");
				if(icon==null){
					icon = info.get("headimgurl");
				}

				if (userName != null) {
					etUserName.setText(userName.toString());
				}
				if (icon != null
						) {
					// This remote URL is only provisional, because addUserInfo replaces
					// avatar_small with the upload result before saving.
					user.avatar_small=icon.toString();
					ImageLoader.getInstance().loadImage(icon.toString(),  new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							// Writes the downloaded bitmap to the crop output file at quality 100.
							// Pointing currenPhoto at that file lets submit upload it exactly like
							// a cropped photo.
							boolean result =  PhotoUtil.saveImageFileByBitmap(null, tempOutHeadNamePath,100,loadedImage, false);
							if(result){
								currenPhoto = tempOutHeadNamePath;
								ImageLoader.getInstance().displayImage(Uri.fromFile(new File(currenPhoto)).toString(), ivHeader,CacheManager.getLocalDisplayerOptions());
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				LogOut.d("success:userDataListener:", info.toString());
			} catch (Exception e) {
				LogOut.e("fail:userDataListener", ",e:" + e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a3_add_user_info_activity);
		this.user = (UserInfo) this.getIntent().getSerializableExtra(USER);
		this.media = (SHARE_MEDIA) this.getIntent().getSerializableExtra(
				OTHER_MEDIA);
		if (media != null) {
			UMengUtils.getLoginUserInfo(context, media, userDataListener);
		}
		btnReg = (CircularProgressButton) this.findViewById(R.id.btnReg);
		btnReg.setIndeterminateProgressMode(true); // turn on indeterminate
													// progress
		btnReg.setOnSuccessProgressListener(new CircularProgressButton.OnSuccessListener() {

			@Override
			public void onSuccess() {
				Intent intent = new Intent(context, TabMainActivity.class);
				startActivity(intent);
				A3_AddUserInfoActivity.this.clearAllActivitys();
			}
		});

		etUserName = (EditText) this.findViewById(R.id.etUserName);
		ivHeader = (ImageView) this.findViewById(R.id.ivIconHeader);
		this.initCacheDir();
		ivHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTakePhotoDialog();
			}
		});

	}

	/**
	 * Only btnReg is handled, and any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnReg:
			this.addUserInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Both temp files are created in advance when absent. Creation errors are swallowed.
	 */
	private void initCacheDir() {
		tempHeadNamePath = CacheManager.getImgDir(context) + tempHeadName;
		try {
			File file = new File(tempHeadNamePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
		}
		tempOutHeadNamePath = CacheManager.getImgDir(context)
				+ tempOutHeadName;
		try {
			File file = new File(tempOutHeadNamePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Item 0 launches the camera writing to tempHeadName with REQUEST_CAMERA, and item 1 opens the
	 * gallery with REQUEST_GALLERY. Any other index does nothing. Both results arrive in
	 * onActivityResult.
	 */
	private void showTakePhotoDialog() {
		new AlertDialog.Builder(this).setItems(
				getResources().getStringArray(R.array.take_photos),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							PhotoUtil.takePhotoCustomerPath(context,
									CacheManager.getImgDir(context),
									tempHeadName, REQUEST_CAMERA);
							break;
						case 1:
							PhotoUtil.pickPhoto(context, REQUEST_GALLERY);
							break;
						default:
							break;
						}

					}
				}).show();
	}

	/**
	 * 当前的头像
	 */
	private String currenPhoto;

	/**
	 * Nothing happens while the name is empty or user is null. Otherwise the name and sex go into
	 * user and the photo is uploaded; only after a successful upload does addUser send the data.
	 */
	private void addUserInfo() {
		if (!EditTextCheckUtil.isEmpty(etUserName)) {
			RadioGroup radioGroup = (RadioGroup) this
					.findViewById(R.id.radioGroupGender);
			int checkId = radioGroup.getCheckedRadioButtonId();
			// Defaults to 1. Only the female radio gives 2, so no selection also sends 1.
			int sex = 1;
			if (checkId == R.id.radioBtnFeMale) {
				sex = 2;
			}
			if (user != null) {
				user.uname = etUserName.getText().toString();
				user.sex = sex;

				if (currenPhoto == null) {
					this.showToast(R.string.please_upload_icon_head);
				} else {
					PostYunUtils upload = new PostYunUtils();
					upload.post(currenPhoto, 0, new PostYunUtils.OnUploadListener() {
						
						@Override
						public void onStart() {
							// With indeterminate mode on, progress 50 shows the spinning state.
							btnReg.setProgress(50);
						}
						
						@Override
						public void onEnd(ResultInfo result) {
							// The upload counts as successful only when a result with a non-empty
							// url comes back. Otherwise progress 0 returns the button to idle and
							// a toast reports the failure.
							if(result!=null&&!TextUtils.isEmpty(result.url)){
								
								user.avatar_small = result.toString();
								addUser();
							}else{
								btnReg.setProgress(0);
								Toast.makeText(context, R.string.fail_upload_icon_head, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}

	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the button so it is not left spinning when the user returns to this screen.
		btnReg.setProgress(0);
	}

	private void addUser() {
		serverDao.addUserInfoForReg(user.uid, user.uname, user.sex,
				user.avatar_small, new RequestCallBack<UserInfo>() {

					@Override
					public void start() {
						if (media != null && currenPhoto == null) {
							btnReg.setProgress(50);
						}
					}

					@Override
					public void finish(NetResponse<UserInfo> result) {
						// Progress 100 triggers the success listener set in onCreate, and 0 lets
						// the user press again.
						if (result.netMsg.success) {
							btnReg.setProgress(100);
						} else {
							btnReg.setProgress(0);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera, gallery or crop screens are ignored, which keeps the previous avatar.
		if (resultCode == RESULT_OK) {
			Uri imageUri;
			int degree = 0;

			switch (requestCode) {
			case REQUEST_CAMERA:
				// Reads the rotation of the camera photo. When it is greater than 0, the image is
				// first rewritten in place at 640x960 with quality 80, and the crop starts from
				// that rewritten file. When it is 0, the crop starts straight away.
				degree=PhotoUtil.readPictureDegree(CacheManager.getImgDir(context)
				+ tempHeadName);
				if(degree>0){
					PhotoUtil.zoomImage(context, Uri.fromFile(new File(tempHeadNamePath)), tempHeadNamePath, 640, 960, 80, new PhotoUtil.ImageZoomCallBack() {
						
						@Override
						public void onImgZoomSuccess(String newPath) {
							PhotoUtil.openCropImage(context,Uri.fromFile(new File(tempHeadNamePath)) ,Uri.fromFile(new File(tempOutHeadNamePath)),400, 400, REQUEST_CROP); // 启动图片的裁剪activity
						}
						
						@Override
						public void onImgZoomStart() {
						}
						
						@Override
						public void onImgZoomFail() {
						}
					}, true);
				}else{	
					PhotoUtil.openCropImage(context,Uri.fromFile(new File(tempHeadNamePath)),Uri.fromFile(new File(tempOutHeadNamePath)), 400, 400, REQUEST_CROP); // 启动图片的裁剪activity
				}
				break;
			case REQUEST_GALLERY:
				// A rotated gallery image is rewritten into tempHeadNamePath and cropped from
				// there. An unrotated one is cropped directly from its gallery Uri. Either way the
				// 400x400 result goes to tempOutHeadNamePath.
				imageUri = PhotoUtil.getPhotoPath(context, data);
				degree =PhotoUtil.readPictureDegree(imageUri.getPath());
				if(degree>0){
					
					PhotoUtil.zoomImage(context,imageUri, tempHeadNamePath, 640, 960, 80, new PhotoUtil.ImageZoomCallBack() {
						
						@Override
						public void onImgZoomSuccess(String newPath) {
							PhotoUtil.openCropImage(context,Uri.fromFile(new File(tempHeadNamePath)) ,Uri.fromFile(new File(tempOutHeadNamePath)),400, 400, REQUEST_CROP); // 启动图片的裁剪activity
						}
						
						@Override
						public void onImgZoomStart() {
						}
						
						@Override
						public void onImgZoomFail() {
						}
					},true);
				}else{
					PhotoUtil.openCropImage(context,imageUri,Uri.fromFile(new File(tempOutHeadNamePath)), 400, 400, REQUEST_CROP); // 启动图片的裁剪activity
				}
				break;
			case REQUEST_CROP:
				// The crop output file becomes the avatar to upload and is shown in ivHeader.
				currenPhoto=tempOutHeadNamePath;
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(currenPhoto)).toString(), ivHeader,CacheManager.getLocalDisplayerOptions());
				break;
			default:
				break;
			}
		}
	}

}
