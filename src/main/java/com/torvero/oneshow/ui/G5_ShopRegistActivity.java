/*
 * Lets a merchant register a new shop or edit an existing one through a form that is then sent to
 * the server. onCreate reads the shop name from the intent, binds the views and asks the server
 * for existing data under that name. If a record comes back, bindData fills the form and sets
 * hasShopInfo, which puts submit into edit mode, where the category and photos become optional.
 * The category, map address, photos and branch shops are picked in other screens and come back
 * through onActivityResult, which uploads images and stores the results into mShopInfo4Add. submit
 * reads the fields in order, stops at the first missing one with a toast, and posts mShopInfo4Add.
 */
package com.torvero.oneshow.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.ShopInfo;
import com.torvero.oneshow.bean.TagCategory;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class G5_ShopRegistActivity extends BaseNormalBackActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; each must stay distinct so that
	 * onActivityResult can route the returned data to the right case.
	 */
	public static final int REQUEST_ADD_SHOP_CHILD = 7;

	public static final int REQUEST_MAP_ADDRESS = 6;

	public static final int REQUEST_SHOP_CATEGORY = 5;

	/**
	 * The photo codes also serve as requestType in uploadImg, which uses them to choose which
	 * image field of mShopInfo4Add receives the upload result.
	 */
	public static final int REQUEST_IVSHOPPHOTO = 1;
	public static final int REQUEST_IVSHOPCARD = 2;
	public static final int REQUEST_IVPERSONCARDUP = 3;
	public static final int REQUEST_IVPERSONCARDDOWN = 4;

	/**
	 * Intent extra keys read in onCreate; the name is also the key used to load existing shop
	 * data.
	 */
	public static final String SHOP_ID = "shop_id";
	public static final String SHOP_NAME = "shop_name";
	private String shopId;

	/**
	 * Record loaded from the server; only bindData sets it.
	 */
	private ShopInfo mShopInfo;
	/**
	 * Record sent by submit; it starts empty in onCreate and is filled from picker results,
	 * finished uploads and, at submit time, the form fields.
	 */
	private ShopInfo mShopInfo4Add;

	private EditText etShopName;
	private TextView tvCategory;
	private ImageView ivChooseCategory;
	private ImageView ivShopPhoto;
	private EditText etShopDesc;
	private EditText tvLocaltion;
	private ImageView ivLocation;
	private EditText tvPhones;
	private TextView tvOpenTimeMorningStrart;
	private TextView tvOpenTimeMorningEnd;
	private TextView tvOpenTimeAfternoonStrart;
	private TextView tvOpenTimeAfternoonEnd;
	private EditText etLinkMan;
	private EditText etLinkPhone;
	private ImageView ivShopCard;
	private ImageView ivPersonCardUp;
	private ImageView ivPersonCardDown;
	private TextView etMsgOther;
	private TextView radioBtnStatus0;
	private Button btnSubmit;

	private ViewGroup layoutShopChilds;

	String IMG_DIR;

	private TimePickerDialog timePickerDialog;
	/**
	 * The time field tapped last; the shared time picker writes its result here, so it must be set
	 * before showTimePicker runs.
	 */
	private TextView currentTvTimeClick;

	private View layoutResaon;

	private TextView tvReason;

	private String shopName;

	/**
	 * Set once bindData receives a non-null record; it makes submit ask for confirmation and skip
	 * the checks on category, shop photo and the three document photos.
	 */
	private boolean hasShopInfo;

	/**
	 * Branch shops shown in layoutShopChilds; addChildShopLayout adds an entry together with its
	 * row, and the row's delete button removes both.
	 */
	private List<Shop> childShops = new ArrayList<Shop>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g5_shop_regist_activity);
		shopId = getIntent().getStringExtra(SHOP_ID);
		shopName = getIntent().getStringExtra(SHOP_NAME);
		initCacheDir();
		// bindViews and the creation of mShopInfo4Add must come before getShopInfo, because its
		// callback writes into the views and copies coordinates into that record.
		bindViews();
		mShopInfo4Add = new ShopInfo();
		getShopInfo();
	}

	private void initCacheDir() {
		IMG_DIR = CacheManager.getImgDir(context);
	}

	@Override
	protected void onDestroy() {
		// Clears the image cache directory when the screen is destroyed.
		CacheManager.chearImgCache(context);
		super.onDestroy();
	}

	private void bindViews() {
		etShopName = (EditText) findViewById(R.id.etShopName);
		// Prefills the name from the intent; bindData overwrites it if the server returns a
		// record.
		etShopName.setText(shopName);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		ivChooseCategory = (ImageView) findViewById(R.id.ivChooseCategory);
		ivShopPhoto = (ImageView) findViewById(R.id.ivShopPhoto);
		etShopDesc = (EditText) findViewById(R.id.etShopDesc);
		tvLocaltion = (EditText) findViewById(R.id.tvLocaltion);
		ivLocation = (ImageView) findViewById(R.id.ivLocation);
		tvPhones = (EditText) findViewById(R.id.tvPhones);
		tvOpenTimeMorningStrart = (TextView) findViewById(R.id.tvOpenTimeMorningStrart);
		tvOpenTimeMorningEnd = (TextView) findViewById(R.id.tvOpenTimeMorningEnd);
		tvOpenTimeAfternoonStrart = (TextView) findViewById(R.id.tvOpenTimeAfternoonStrart);
		tvOpenTimeAfternoonEnd = (TextView) findViewById(R.id.tvOpenTimeAfternoonEnd);
		etLinkMan = (EditText) findViewById(R.id.etLinkMan);
		etLinkPhone = (EditText) findViewById(R.id.etLinkPhone);
		ivShopCard = (ImageView) findViewById(R.id.ivShopCard);
		ivPersonCardUp = (ImageView) findViewById(R.id.ivPersonCardUp);
		ivPersonCardDown = (ImageView) findViewById(R.id.ivPersonCardDown);
		etMsgOther = (TextView) findViewById(R.id.etMsgOther);
		radioBtnStatus0 = (TextView) findViewById(R.id.radioBtnStatus0);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		View btnAddShopChild = findViewById(R.id.btnAddShopChild);
		setOnClickEvent(ivChooseCategory, ivShopPhoto, ivLocation,
				tvOpenTimeMorningStrart, tvOpenTimeMorningEnd,
				tvOpenTimeAfternoonStrart, tvOpenTimeAfternoonEnd, ivShopCard,
				ivPersonCardUp, ivPersonCardDown, btnSubmit, btnAddShopChild);
		layoutShopChilds = (ViewGroup) findViewById(R.id.layoutShopChilds);

		layoutResaon = findViewById(R.id.layoutResaon);
		tvReason = (TextView) findViewById(R.id.tvReason);
	}

	/**
	 * Registers this activity as the click handler of each view; onClick tells the views apart by
	 * id.
	 */
	private void setOnClickEvent(View... values) {
		if (values != null)
			for (int i = 0; i < values.length; i++) {
				values[i].setOnClickListener(this);
			}
	}

	/**
	 * Looks the shop up by name; on failure or null content bindData changes nothing, so the form
	 * stays in add mode.
	 */
	private void getShopInfo() {
		serverDao.getShopInfo(shopName, new RequestCallBack<ShopInfo>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<ShopInfo> result) {
				cancelProgressDialog();
				if (result.netMsg.success) {
					bindData(result.content);
				}
			}

		});
	}

	/**
	 * The dialog is built once, starting at the current time in 24-hour mode, and the same
	 * instance is reused for all four time fields.
	 */
	private void showTimePicker() {
		if (timePickerDialog == null) {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			timePickerDialog = new TimePickerDialog(context,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Pads hour and minute to two digits: 9 and 5 become "09:05", while 14
							// and 30 give "14:30".
							String hour = null;
							if (hourOfDay >= 10) {
								hour = hourOfDay + "";
							} else {
								hour = "0" + hourOfDay;
							}
							String min = null;
							if (minute >= 10) {
								min = minute + "";
							} else {
								min = "0" + minute;
							}
							currentTvTimeClick.setText(hour + ":" + min);
						}

					}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
		}
		timePickerDialog.show();
	}

	private void bindData(final ShopInfo shopInfo) {
		if (shopInfo != null) {
			mShopInfo = shopInfo;
			tvTitle.setText("店铺资料修改");
			etShopName.setText(shopInfo.stname);
			if (shopInfo.stype != null) {
				tvCategory.setText(shopInfo.stype.name);
			}
			ImageLoader.getInstance().displayImage(shopInfo.stpic, ivShopPhoto,
					CacheManager.getDefaultDisplay());
			etShopDesc.setText(shopInfo.stcase);
			tvLocaltion.setText(shopInfo.staddr);
			// Only the coordinates are copied into the outgoing record here; text values reach it
			// when submit reads the fields, and the category and image URLs are not copied.
			mShopInfo4Add.stlong = shopInfo.stlong;
			mShopInfo4Add.stlat = shopInfo.stlat;
			tvPhones.setText(shopInfo.stphone);
			// Times are stored as start_end, e.g. "09:00_12:00". With no underscore the start is
			// shown, reading the missing end throws, and the exception is swallowed, so the end
			// field keeps its previous text.
			if (shopInfo.stam != null) {
				try {
					String[] times = shopInfo.stam.split("_");
					tvOpenTimeMorningStrart.setText(times[0]);
					tvOpenTimeMorningEnd.setText(times[1]);
				} catch (Exception e) {
				}
			}
			if (shopInfo.stpm != null) {
				try {
					String[] times = shopInfo.stpm.split("_");
					tvOpenTimeAfternoonStrart.setText(times[0]);
					tvOpenTimeAfternoonEnd.setText(times[1]);
				} catch (Exception e) {
				}
			}
			// Rows from the server are added without the duplicate check that onActivityResult
			// applies.
			if (shopInfo.stonceid != null) {
				for (Shop shop : shopInfo.stonceid) {
					addChildShopLayout(shop);
				}
			}
			etLinkMan.setText(shopInfo.lkname);
			etLinkPhone.setText(shopInfo.pome);
			ImageLoader.getInstance().displayImage(shopInfo.lkpic, ivShopCard,
					CacheManager.getDefaultDisplay());
			ImageLoader.getInstance().displayImage(shopInfo.sfzqpic, ivPersonCardUp,
					CacheManager.getDefaultDisplay());
			ImageLoader.getInstance().displayImage(shopInfo.sfzhpic, ivPersonCardDown,
					CacheManager.getDefaultDisplay());
			etMsgOther.setText(shopInfo.lkstat);
			// Only status 3 shows the reason panel with staud_con; a value outside 0 to 3 leaves
			// the label and the panel as they were.
			switch (shopInfo.staud) {
			case 0:
				radioBtnStatus0.setText("未提交!");
				layoutResaon.setVisibility(View.GONE);
				break;
			case 1:
				radioBtnStatus0.setText("已通过!");
				layoutResaon.setVisibility(View.GONE);
				break;
			case 2:
				radioBtnStatus0.setText("审核中!");
				layoutResaon.setVisibility(View.GONE);
				break;
			case 3:
				radioBtnStatus0.setText("审核不通过!");
				layoutResaon.setVisibility(View.VISIBLE);
				tvReason.setText(shopInfo.staud_con);
				break;
			default:
				break;
			}
			
			hasShopInfo = true;
			
			// The preview button on the title bar appears only for status 1 and opens the place by
			// its stid.
			if (shopInfo.staud == 1) {
				rightBtnText.setText("店铺预览");
				rightBtnText.setVisibility(View.VISIBLE);
				rightBtnText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 查看店铺
						IntentDao.openPlace(context, null, null, shopInfo.stid);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.requestFocus();
		switch (v.getId()) {
		case R.id.btnSubmit:
			// In edit mode the user confirms first; which is -1, DialogInterface.BUTTON_POSITIVE,
			// only for the positive button.
			if (hasShopInfo) {
				showAlertDailogOk(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == -1){
							submit();
						}
					}
				}, "修改资料店铺需要重新审核哦,是否提交？");
			} else {
				submit();
			}
			break;
		case R.id.ivChooseCategory:
			Intent categoryIntent = new Intent(context,
					G5_ShopCategoryActivity.class);
			startActivityForResult(categoryIntent, REQUEST_SHOP_CATEGORY);
			break;
		case R.id.ivShopPhoto:
			IntentDao.openTakePhotoSingle(context, false, REQUEST_IVSHOPPHOTO);
			break;
		case R.id.ivLocation:
			Intent addressIntent = new Intent(context,
					MapAddressChooseActivity.class);
			startActivityForResult(addressIntent, REQUEST_MAP_ADDRESS);
			break;
		case R.id.tvOpenTimeMorningStrart:
		case R.id.tvOpenTimeMorningEnd:
		case R.id.tvOpenTimeAfternoonStrart:
		case R.id.tvOpenTimeAfternoonEnd:
			// Remembers which of the four time fields was tapped so that the shared picker writes
			// into it.
			currentTvTimeClick = (TextView) v;
			showTimePicker();
			break;
		case R.id.btnAddShopChild:
			Intent addShopChild = new Intent(context,
					G5_ShopListActivity.class);
			// The branch list screen receives this shop's name under the key mShopName.
			addShopChild.putExtra("mShopName", shopName);
			 startActivityForResult(addShopChild, REQUEST_ADD_SHOP_CHILD);
			break;
		case R.id.ivShopCard:
			IntentDao.openTakePhotoSingle(context, false, REQUEST_IVSHOPCARD);
			break;
		case R.id.ivPersonCardUp:
			IntentDao.openTakePhotoSingle(context, false, REQUEST_IVPERSONCARDUP);
			break;
		case R.id.ivPersonCardDown:
			IntentDao.openTakePhotoSingle(context, false, REQUEST_IVPERSONCARDDOWN);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run from top to bottom, and the first empty or invalid value shows a toast and stops.
	 * Values that already passed are written into mShopInfo4Add along the way, so they stay set
	 * after a failed attempt. The category and all photos are required only when adding a shop.
	 */
	private void submit() {
		mShopInfo4Add.stname = etShopName.getText().toString();
		if (!hasShopInfo && mShopInfo4Add.stype == null) {
			showToast("请填选择店铺分类");
			return;
		}
		if (!hasShopInfo && mShopInfo4Add.stpic == null) {
			showToast("请上传商家照片");
			return;
		}

		String etShopDescStr = etShopDesc.getText().toString();
		if (TextUtils.isEmpty(etShopDescStr)) {
			showToast("请填写商家简介");
		} else {
			mShopInfo4Add.stcase = etShopDescStr;

			String tvLocaltionStr = tvLocaltion.getText().toString();
			if (TextUtils.isEmpty(tvLocaltionStr)) {
				showToast("请输入详细地址");
			} else {
				mShopInfo4Add.staddr = tvLocaltionStr;
				String tvPhonesStr = tvPhones.getText().toString();
				if (TextUtils.isEmpty(tvPhonesStr)) {
					showToast("请输入联系电话");
				} else {
					mShopInfo4Add.stphone = tvPhonesStr;

					String tvOpenTimeMorningStrartStr = tvOpenTimeMorningStrart
							.getText().toString();
					if (TextUtils.isEmpty(tvOpenTimeMorningStrartStr)) {
						showToast("请选择上午开始营业时间");
					} else {
						String tvOpenTimeMorningEndStr = tvOpenTimeMorningEnd
								.getText().toString();
						if (TextUtils.isEmpty(tvOpenTimeMorningEndStr)) {
							showToast("请选择上午截至营业时间");
						} else {
							// Joins start and end with an underscore, the form that bindData
							// splits: "08:30" and "12:00" give "08:30_12:00".
							mShopInfo4Add.stam = tvOpenTimeMorningStrartStr
									+ "_" + tvOpenTimeMorningEndStr;
							String tvOpenTimeAfternoonStrartStr = tvOpenTimeAfternoonStrart
									.getText().toString();
							if (TextUtils.isEmpty(tvOpenTimeAfternoonStrartStr)) {
								showToast("请选择下午开始营业时间");
							} else {
								String tvOpenTimeAfternoonEndStr = tvOpenTimeAfternoonEnd
										.getText().toString();
								if (TextUtils
										.isEmpty(tvOpenTimeAfternoonEndStr)) {
									showToast("请选择下午截至营业时间");
								} else {
									mShopInfo4Add.stpm = tvOpenTimeAfternoonStrartStr
											+ "_" + tvOpenTimeAfternoonEndStr;
									// Joins branch ids with commas, e.g. ids 12 and 15 give
									// "12,15". When there are no branches, mStnames is reset
									// to null.
									if(childShops.size()>0){
										StringBuffer stringBuffer = new StringBuffer();
										for(Shop shopId : childShops){
											stringBuffer.append(shopId.shopid).append(",");
										}
										// Drops the trailing comma left by the loop, so "12,15,"
										// becomes "12,15".
										if(stringBuffer.length()>0){
											stringBuffer.deleteCharAt(stringBuffer.length() -1);
										}
										mShopInfo4Add.mStnames = stringBuffer.toString();
									} else {
										mShopInfo4Add.mStnames = null;
									}
									String etLinkManStr = etLinkMan.getText()
											.toString();
									if (TextUtils.isEmpty(etLinkManStr)) {
										showToast("请输入联系人员姓名");
									} else {
										mShopInfo4Add.lkname = etLinkManStr;
										String etLinkPhoneStr = etLinkPhone
												.getText().toString();
										if (TextUtils.isEmpty(etLinkPhoneStr)) {
											showToast("请输入联系人员手机号");
										} else if (!StringUtil
												.isValidPhone(etLinkPhoneStr)) {
											showToast("请输入有效手机号");
										} else {
											mShopInfo4Add.pome = etLinkPhoneStr;
											// Each image field is set only after its upload
											// succeeds in uploadImg, so in add mode a null here
											// means no upload has finished yet.
											if(!hasShopInfo && mShopInfo4Add.lkpic == null){
												showToast("请上传营业执照");
											}else if(!hasShopInfo && mShopInfo4Add.sfzqpic == null){
												showToast("请上传身份证正面照片");
											}else if(!hasShopInfo && mShopInfo4Add.sfzhpic == null){
												showToast("请上传身份证反面照片");
											}else{
												mShopInfo4Add
														.lkstat = etMsgOther
														.getText().toString();
												// The activity closes only on a successful response;
												// on failure the form stays open for another try.
												serverDao.regShop(mShopInfo4Add, new RequestCallBack<String>() {
													
													@Override
													public void start() {
														showProgressDialog();
													}
													
													@Override
													public void finish(NetResponse<String> result) {
														cancelProgressDialog();
														if(result.netMsg.success){
															context.finish();
														}
													}
												});
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK, such as a cancelled picker, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IVSHOPPHOTO:
				// The upload starts and the local file is shown right away, before the upload
				// result is known; if the upload fails, the preview stays while the field remains
				// unset.
				String path = IntentDao.getTakePhotoPathResult(data);
				if (path != null) {
					uploadImg(path, REQUEST_IVSHOPPHOTO);
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(new File(path)).toString(),
							ivShopPhoto, CacheManager.getDefaultDisplay());
				}
				break;
			case REQUEST_IVSHOPCARD:
				path = IntentDao.getTakePhotoPathResult(data);
				if (path != null) {
					uploadImg(path, REQUEST_IVSHOPCARD);
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(new File(path)).toString(),
							ivShopCard, CacheManager.getDefaultDisplay());
				}
				break;
			case REQUEST_IVPERSONCARDUP:
				path = IntentDao.getTakePhotoPathResult(data);
				if (path != null) {
					uploadImg(path, REQUEST_IVPERSONCARDUP);
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(new File(path)).toString(),
							ivPersonCardUp, CacheManager.getDefaultDisplay());
				}
				break;
			case REQUEST_IVPERSONCARDDOWN:
				path = IntentDao.getTakePhotoPathResult(data);
				if (path != null) {
					uploadImg(path, REQUEST_IVPERSONCARDDOWN);
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(new File(path)).toString(),
							ivPersonCardDown, CacheManager.getDefaultDisplay());
				}
				break;
			case REQUEST_SHOP_CATEGORY:
				if (data != null) {
					TagCategory resultStr = (TagCategory) data
							.getSerializableExtra("result");
					if (resultStr != null) {
						tvCategory.setText(resultStr.name);
						// The category is also kept as the view's tag; submit checks and sends the
						// copy held in mShopInfo4Add.
						tvCategory.setTag(resultStr);
						mShopInfo4Add.stype = resultStr;
					}

				}
				break;
			case REQUEST_MAP_ADDRESS:
				if (data != null) {
					Localtion local = (Localtion) data
							.getSerializableExtra("choose_result");
					if (local != null) {
						tvLocaltion.setText(local.address);
						tvLocaltion.setTag(local);

						// Sets the text and the coordinates together; submit later overwrites
						// staddr with whatever text the field holds at that time.
						mShopInfo4Add.staddr = local.address;
						mShopInfo4Add.stlong = local.longitude;
						mShopInfo4Add.stlat = local.latitude;
					}

				}
				break;
			case REQUEST_ADD_SHOP_CHILD:
				if (data != null) {
					Shop shop = (Shop) data
							.getSerializableExtra("result");
					if (shop != null) {
						// A branch whose shopid matches one already listed is rejected with a
						// toast; equals is called on the returned shop's id, so that id must not
						// be null.
						boolean hasShop = false;
						for(Shop ShopId : childShops){
							if(shop.shopid.equals(ShopId.shopid)){
								hasShop = true;
								break;
							}
						}
						if(!hasShop){
							addChildShopLayout(shop);
						}else{
							showToast("改分店已存在");
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Keeps childShops and the rows in step: the delete listener captures both the row and the
	 * shop, so one tap removes each.
	 */
	private void addChildShopLayout(final Shop shop) {
		childShops.add(shop);
		final View shopItem = getLayoutInflater().inflate(
				R.layout.g5_shop_child_item, null);
		TextView shopNameChild = (TextView) shopItem.findViewById(R.id.shopNameChild);
		shopNameChild.setText(shop.shopname);
		View btnShopChildDelete = shopItem
				.findViewById(R.id.btnShopChildDelete);
		btnShopChildDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutShopChilds.removeView(shopItem);
				childShops.remove(shop);
			}
		});
		layoutShopChilds.addView(shopItem);
	}

	/**
	 * Uploads one image with PostYunUtils. On a non-null result its string form is stored in the
	 * field chosen by requestType; a null result shows a toast and leaves the field unchanged.
	 */
	private void uploadImg(String path, final int requestType) {
		PostYunUtils yunUtils = new PostYunUtils();
		yunUtils.post(path, 0, new PostYunUtils.OnUploadListener() {

			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onEnd(ResultInfo result) {
				cancelProgressDialog();
				if (result != null) {
					switch (requestType) {
					case REQUEST_IVSHOPPHOTO:
						mShopInfo4Add.stpic = result.toString();
						break;
					case REQUEST_IVSHOPCARD:
						mShopInfo4Add.lkpic = result.toString();
						break;
					case REQUEST_IVPERSONCARDUP:
						mShopInfo4Add.sfzqpic = result.toString();
						break;
					case REQUEST_IVPERSONCARDDOWN:
						mShopInfo4Add.sfzhpic = result.toString();
						break;

					default:
						break;
					}
				} else {
					showToast("图片上传失败");
				}
			}
		});
	}

}
