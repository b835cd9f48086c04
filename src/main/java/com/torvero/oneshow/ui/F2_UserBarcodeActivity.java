/*
 * Shows a QR card for either a user or a shop, taken from intent extras, and lets the user save it
 * as a picture. onCreate reads the extras, binds the views and calls initData. initData picks the
 * QR text, name and header image, fills the views, and sets a blurred copy of the header as the
 * card background. The right title button captures the card view to a JPEG in the QR cache
 * directory and asks the media scanner to index it. Shop extras override user data when both are
 * present, because the shop branch runs last.
 */
package com.torvero.oneshow.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.encrypt.MD5;
import com.heiyue.util.ImageTool;
import com.heiyue.util.LogOut;
import com.heiyue.util.ViewUtil;
import com.heiyue.zxing.QrcodeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;

public class F2_UserBarcodeActivity extends BaseNormalBackActivity {
	/**
	 * Intent extra keys: USER_INFO carries a serializable UserInfo, and the three shop keys carry
	 * plain strings.
	 */
	public static final String USER_INFO = "user_info";
	public static final String SHOP_ID = "shop_id";
	public static final String SHOP_NAME = "shop_name";
	public static final String SHOP_PIC = "shop_pic";

	private UserInfo userInfo;
	private String shopId;
	private String shopPic;
	private String shopName;
	private ImageView ivBg;
	private ImageView ivBarcode;
	private ImageView ivIconHeader;
	private ImageView ivIconSmall;
	private TextView tvUserName;
	private TextView tvOneshowNo;
	/**
	 * Text encoded into the QR image, also used to build the saved file name; it stays null when
	 * neither a UserInfo nor a shop id was passed.
	 */
	private String code;
	/**
	 * Card area that is captured when saving, so the blurred background, header, names and QR code
	 * all end up in the JPEG.
	 */
	private View layoutContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2_user_barcode_activity);

		userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
		shopId = getIntent().getStringExtra(SHOP_ID);
		shopName = getIntent().getStringExtra(SHOP_NAME);
		shopPic = getIntent().getStringExtra(SHOP_PIC);
		
		// Views must be bound before initData writes into them.
		bindViews();
		initData();

		rightBtn.setImageResource(R.drawable.ic_user_code_save);
		rightBtn.setVisibility(View.VISIBLE);
		// Save handler: the same path expression is built for writing and for the media scan, so
		// both calls refer to one file. If code is null, code.getBytes() throws, and the catch
		// block shows the failure toast.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String qrcodeDir = CacheManager.getQrcodeDir(context);
					Bitmap printScreen = ViewUtil.printScreen(layoutContent);
					if (printScreen != null) {
						ImageTool.saveJPGE_After(printScreen, qrcodeDir
								+ MD5.a(code.getBytes()) + ".jpg");
						ImageTool.scanPhotos(qrcodeDir + MD5.a(code.getBytes())
								+ ".jpg", context);
						// Success is reported only when the capture returned a bitmap; a null
						// capture ends silently, with no toast.
						showToast(R.string.save_garry_success);
					}
				} catch (Exception e) {
					// Any exception from capture, writing or scanning lands here and is logged,
					// and the user sees a failure toast instead of a crash.
					LogOut.d(TAG, e.toString());
					Toast.makeText(F2_UserBarcodeActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void bindViews() {
		layoutContent = findViewById(R.id.layoutContent);
		ivBg = ((ImageView) findViewById(R.id.ivBg));
		ivIconHeader = ((ImageView) findViewById(R.id.ivIconHeader));
		tvUserName = ((TextView) findViewById(R.id.tvUserName));
		tvOneshowNo = ((TextView) findViewById(R.id.tvOneshowNo));
		ivBarcode = ((ImageView) findViewById(R.id.ivBarcode));
		ivIconSmall = ((ImageView) findViewById(R.id.ivIconSmall));
	}

	private void initData() {
		String displayIcon = null;
		if (userInfo != null) {
			tvUserName.setText(userInfo.uname);
			tvOneshowNo.setText(getString(R.string.onshow_no) + "："
					+ userInfo.u_num);

			code = "http://app.example/?wx_id=" + userInfo.uid;
			displayIcon = userInfo.avatar_small;
		}

		// Runs after the user branch, so with both extras present the card shows the shop: its
		// name, an empty number line, the shop QR text and the shop picture.
		if (shopId != null) {
			tvUserName.setText(shopName);
			tvOneshowNo.setText("");

			code = "http://app.example/?shop_id=" + shopId;
			displayIcon = shopPic;
			
			((TextView) findViewById(R.id.tvMsgBottom)).setText("扫上面二维码，收藏我的店铺！");
		}

		// The QR bitmap is 400×400 pixels; if generation fails, getBarCode returns null and
		// ivBarcode keeps its layout image.
		Bitmap barCode = getBarCode(code);
		if (barCode != null)
			ivBarcode.setImageBitmap(barCode);

		// The same displayIcon is loaded twice: this load fills the header and, once loaded, blurs
		// the bitmap with radius 10 into ivBg. A failed or cancelled load leaves the background
		// unchanged.
		ImageLoader.getInstance().displayImage(displayIcon, ivIconHeader,
				CacheManager.getUserHeaderDisplay(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							Bitmap bmBlur = ImageTool.fastblur(context, loadedImage, 10);
							ivBg.setImageBitmap(bmBlur);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		ImageLoader.getInstance().displayImage(displayIcon, ivIconSmall,
				CacheManager.getUserHeaderDisplay());
	}

	// 生成二维码
	private Bitmap getBarCode(String code) {
		// Any exception from the QR library is printed and turned into a null result, so callers
		// must check for null.
		Bitmap barCode;
		try {
			barCode = QrcodeUtil.create2DCodeBitmap(code, 400, 400);
			return barCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
