/*
 * Shows the signed-in user's settings screen: a list of shop rows and personal and app options
 * built from the server's settings reply, with a logout button at the bottom. A click on a row is
 * routed by its mark to a dialog, an editor screen or another screen. Edits come back through
 * dialog callbacks or onActivityResult, which update the matching row held in itemsMap and then
 * call modify to send the change to the server. A new avatar goes through camera or gallery, an
 * optional zoom when the picture is rotated, a crop, an upload and then modify. A successful
 * modify sets hasChange, and finish uses it to broadcast that the user info changed.
 */
package com.torvero.oneshow.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ColorUtils;
import com.heiyue.util.LogOut;
import com.heiyue.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;
import com.torvero.android.yst.ui.help_faq.ActivityFaqTitle;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.City;
import com.torvero.oneshow.bean.JsonSetting;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * serverDao, context, TAG, the progress dialog and the alert dialog helpers are used here but are
 * not declared in this class.
 */
public class G1_SettingsActivity extends BaseNormalBackActivity {

	private ListView listView;

	/**
	 * Maps a row's mark to its row so that result handlers can find the row to update. Only rows
	 * with mark >= 0 are stored, so shop rows are left out. LinkedHashMap keeps insertion order.
	 * The map stays empty until the first server reply reaches initData.
	 */
	private Map<Integer, SettingsItem> itemsMap = new LinkedHashMap<Integer, SettingsItem>();

	private G1_SettingsAdapter adapter;

	private Button btnExit;

	/**
	 * Hidden state as the server knows it: 2 is shown with the hidden label, and any other value
	 * is shown with the online label. It is seeded in initData and changed only after the server
	 * confirms a switch.
	 */
	private int userState = 1;

	/**
	 * Set only when a modify request succeeds, and read by finish to decide whether to broadcast.
	 */
	private boolean hasChange;

	/**
	 * Request codes are distinct (1 to 6), so onActivityResult can tell each returning screen
	 * apart.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	public static final int REQUEST_CROP = 3;

	public static final int REQUEST_MODIFY_NAME = 4;
	public static final int REQUEST_MODIFY_CONTENT = 5;
	public static final int REQUEST_CITY = 6;

	/**
	 * Path of the file to upload. It is set only after a crop returns.
	 */
	private String currenPhoto;
	/**
	 * The temp file names are joined to the image cache directory in initCacheDir to form the two
	 * path fields. The camera writes to the first file and the crop writes to the second.
	 */
	private String tempHeadName = "tempHeader.img";
	private String tempHeadNamePath;
	private String tempOutHeadName = "tempHeaderOut.img";
	private String tempOutHeadNamePath;
	/**
	 * Marks identify the fixed rows in itemsMap and in the click switch. Marks 15 to 18 are used
	 * as bare numbers in both places, and shop rows use -1.
	 */
	public static final int ITEM_0_HEAD = 0;
	public static final int ITEM_1_NO = 1;
	public static final int ITEM_2_NAME = 2;
	public static final int ITEM_3_BIRTHDAY = 3;
	public static final int ITEM_4_GENDER = 4;
	public static final int ITEM_5_CITY = 5;
	public static final int ITEM_6_DESC = 6;
	public static final int ITEM_7_ORDERS = 7;
	public static final int ITEM_8_LEVEL = 8;
	public static final int ITEM_9_V = 9;
	public static final int ITEM_10_PASSWORD = 10;
	public static final int ITEM_11_HIDEN = 11;
	public static final int ITEM_12_ABOUT = 12;
	public static final int ITEM_13_CLEAR = 13;
	public static final int ITEM_14_XY = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated ListView is itself the content view, so there is no other layout around it.
		listView = (ListView)getLayoutInflater().inflate(R.layout.include_listview, null);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDividerHeight(0);
		
		View footView = getLayoutInflater().inflate(R.layout.include_btn_blue, null);
		btnExit = (Button)footView.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog listener acts only on the positive button. Any other button just
				// closes the dialog.
				showAlertDailogOk(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The stored login info is cleared before the login screen starts and
							// the other activities are closed.
							serverDao.clearLoginUserInfo();
							startActivity(new Intent(context, A2_LoginActivity.class));
							clearAllActivitys();
							break;

						default:
							break;
						}
						
					}
				}, getResources().getString(R.string.want_login_out));
			}
		});
		// The footer is added before any adapter is set, which older Android versions require of
		// addFooterView.
		listView.addFooterView(footView);
		
		setContentView(listView);
		// The click listener is registered before any data exists. Until initData sets the adapter
		// there are no rows to click.
		setOnItemClick();
		initCacheDir();
		// The list is filled only when this request calls back.
		getUserSettingInfo();
	}

	/**
	 * Builds every row in a fixed order: shop rows, then the personal group, then the setting
	 * group. It runs once for each server reply, including the empty JsonSetting used on failure,
	 * and in that case it shows no shops and the default UserInfo values.
	 */
	private void initData(JsonSetting jsonSetting) {

		List<SettingsItem> items = new ArrayList<SettingsItem>();

		int i;
		// 店铺的相关信息
		if (jsonSetting.shop != null) {
			for (i = 0; i < jsonSetting.shop.size(); i++) {
				Shop item = jsonSetting.shop.get(i);
				// Shop rows get mark -1, so they skip itemsMap and the click handler reaches them
				// through tagObj. Only the first shop row carries the group heading.
				SettingsItem settingsItem = new SettingsItem(0, null, null,
						item.shopname, true, null, null, -1);
				if (i == 0) {
					settingsItem.tagName = "店铺管理";
				}
				settingsItem.displayMsg = item.shopname;
				settingsItem.linkType=0;
				settingsItem.linkId=item.shopid;
				settingsItem.tagObj = item;
				// A red status label appears only when the shop status is not 1 and a status name
				// is present.
				if(item.status!=1&&!TextUtils.isEmpty(item.statusName)){
					settingsItem.displayEnd=ColorUtils.addHtmlTag(item.statusName, "#E62D30");
				}
				items.add(settingsItem);
			}
		}

		// Falling back to an empty UserInfo keeps the personal rows on screen when the reply has
		// no userinfo. The fields then hold whatever defaults UserInfo has.
		UserInfo userInfo = new UserInfo();
		if (jsonSetting.userinfo != null) {
			userInfo = jsonSetting.userinfo;
		}
		items.add(new SettingsItem(0, userInfo.avatar_small, null,
				getString(R.string.settings_label_0_modify_icon), true, null,
				getString(R.string.settings_tag_1_personal_setting), ITEM_0_HEAD));

		items.add(new SettingsItem(R.drawable.ic_settings_1, null,
				getString(R.string.settings_label_1_oneshow_no), userInfo.u_num,
				false, null, null, ITEM_1_NO));
		items.add(new SettingsItem(R.drawable.ic_settings_2, null,
				getString(R.string.settings_label_2_nike_name), userInfo.uname,
				true, null, null, ITEM_2_NAME));

		items.add(new SettingsItem(R.drawable.ic_settings_3, null,
				getString(R.string.settings_label_3_birthday),
				userInfo.birthday, true, null, null, ITEM_3_BIRTHDAY));
		// Only sex == 1 shows the first label. Any other value, including an unset 0, shows the
		// second.
		items.add(new SettingsItem(R.drawable.ic_settings_4, null,
				getString(R.string.settings_label_4_gender), userInfo.sex == 1 ? "男" : "女",
				true, null, null, ITEM_4_GENDER));

		items.add(new SettingsItem(R.drawable.ic_settings_5, null,
				getString(R.string.settings_label_5_city),
				userInfo.location, true, null, null, ITEM_5_CITY));

		items.add(new SettingsItem(R.drawable.ic_settings_6, null,
				getString(R.string.settings_label_6_desc), userInfo.intro,
				true, null, null, ITEM_6_DESC));
		
		// Marks 18 and 17 are matched by the same bare numbers in the click switch.
		items.add(new SettingsItem(R.drawable.ic_shangou, null,
				getString(R.string.settings_label_6_0_discount), null,
				true, null, null, 18));
		items.add(new SettingsItem(R.drawable.ic_menu_hongbao, null,
				getString(R.string.settings_label_6_1_discount), null,
				true, null, null, 17));

		items.add(new SettingsItem(R.drawable.ic_settings_7, null,
				getString(R.string.settings_label_7_my_product), null, true,
				null, null, ITEM_7_ORDERS));

		items.add(new SettingsItem(R.drawable.ic_settings_8, null,
				getString(R.string.settings_label_8_my_level), null, true,
				null, null, ITEM_8_LEVEL));

		items.add(new SettingsItem(R.drawable.ic_settings_9, null,
				getString(R.string.settings_label_9_add_v), null, true,
				null, null, ITEM_9_V));

		items.add(new SettingsItem(R.drawable.ic_settings_10, null,
				getString(R.string.settings_label_10_modify_password), null,
				true, null, null, ITEM_10_PASSWORD));

		// userState takes the server value as it is. The label logic shows the hidden text only
		// for 2.
		userState = userInfo.state;
		String stateStr = "在线";
		if (userInfo.state == 2) {
			stateStr = "隐身";
		}

		items.add(new SettingsItem(R.drawable.ic_settings_11, null, null,
				getString(R.string.settings_label_11_hidden_setting), true,
				stateStr, getString(R.string.settings_tag_2_setting),
				ITEM_11_HIDEN));

		items.add(new SettingsItem(R.drawable.ic_settings_12, null, null,
				getString(R.string.settings_label_12_about_us), true, null,
				null, ITEM_12_ABOUT));
		items.add(new SettingsItem(R.drawable.ic_settings_13, null, null,
				getString(R.string.settings_label_13_clear_cache), true, null,
				null, ITEM_13_CLEAR));
		items.add(new SettingsItem(R.drawable.ic_settings_14, null, null,
				getString(R.string.settings_label_14_user_proto), true, null,
				null, ITEM_14_XY));

		items.add(new SettingsItem(R.drawable.ic_settings_15, null, null,
				getString(R.string.settings_label_15_suggest), true, null,
				null, 15));
		
		items.add(new SettingsItem(R.drawable.ic_settings_16, null, null,
				getString(R.string.settings_label_16_youke), true, null,
				null, 16));

		// Each mark appears once in items, so each put adds one new key. On a repeated initData,
		// put replaces the old row with the new row that has the same mark.
		int size = items.size();
		for (i = 0; i < size; i++) {
			SettingsItem mItem = items.get(i);
			if (mItem.mark >= 0) {
				itemsMap.put(mItem.mark, mItem);
			}
		}

		// A new adapter is created on each call, so the list always shows the latest items list.
		adapter = new G1_SettingsAdapter(context, items);
		listView.setAdapter(adapter);
	}

	/**
	 * The local state and the row label change only when the request succeeds. On failure the old
	 * state and label stay in place.
	 */
	private void setUserHiddenState(final int state) {
		serverDao.setUserHiddenState(state, new RequestCallBack<String>() {

			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				if (result.netMsg.success) {
					userState = state;
					SettingsItem settingsItem = itemsMap
							.get(ITEM_11_HIDEN);
					if (userState == 1) {
						settingsItem.displayEnd = "在线";
					} else {
						settingsItem.displayEnd = "隐身";
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 初始化临时文件夹
	 */
	private void initCacheDir() {
		// Each temp file is created empty if it is missing. Any exception is ignored, and the path
		// field stays set even if no file exists.
		tempHeadNamePath = CacheManager.getImgDir(context) + tempHeadName;
		try {
			File file = new File(tempHeadNamePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
		}

		tempOutHeadNamePath = CacheManager.getImgDir(context) + tempOutHeadName;
		try {
			File file = new File(tempOutHeadNamePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示拍照的对话框
	 */
	private void showTakePhotoDialog() {
		// Option 0 makes the camera write tempHeadName into the image cache directory, which is
		// the same file as tempHeadNamePath. Option 1 opens the gallery. Any other index does
		// nothing.
		showAlertDailog(getResources().getStringArray(R.array.take_photos),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							PhotoUtil.takePhotoCustomerPath(context, CacheManager.getImgDir(context), tempHeadName, REQUEST_CAMERA);
							break;
						case 1:
							PhotoUtil.pickPhoto(context, REQUEST_GALLERY);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 设置点击
	 */
	private void setOnItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on the footer returns null here because addFooterView(View) registers
				// null data, so the null check skips it.
				SettingsItem item = (SettingsItem) parent
						.getItemAtPosition(position);
				if (item != null) {
					// Rows with a non-negative mark are the fixed options. Negative marks are shop
					// rows, handled in the else branch.
					if (item.mark >= 0) {
						switch (item.mark) {
						// 修改头像
						case ITEM_0_HEAD:
							showTakePhotoDialog();
							break;

						// 修改昵称
						case ITEM_2_NAME:
							Intent intent = new Intent(context,
									G1_ModifyContentActivity.class);
							intent.putExtra("type", G1_ModifyContentActivity.TYPE_MODIFY_NAME);
							// The current text goes to the editor so it opens pre-filled. The
							// edited text comes back under REQUEST_MODIFY_NAME.
							intent.putExtra("content", itemsMap.get(ITEM_2_NAME).displayMsg);
							startActivityForResult(intent, REQUEST_MODIFY_NAME);
							break;

						// 修改生日
						case ITEM_3_BIRTHDAY:
							showDateDialog();
							break;

						// 性别
						case ITEM_4_GENDER:
							selectGender();
							break;
							
						case ITEM_5_CITY:
							startActivityForResult(new Intent(context, CitySelectActivity.class), REQUEST_CITY);
							break;

						// 签名
						case ITEM_6_DESC:
							Intent intent2 = new Intent(context,
									G1_ModifyContentActivity.class);
							intent2.putExtra("type", G1_ModifyContentActivity.TYPE_MODIFY_DESC);
							intent2.putExtra("content", itemsMap.get(ITEM_6_DESC).displayMsg);
							startActivityForResult(intent2, REQUEST_MODIFY_CONTENT);
							break;

						// 我的订单
						case ITEM_7_ORDERS:
							IntentDao.openOrderList(context, serverDao.getCacheUserInfo().uid, null);
							break;

						// 我的等级
						case ITEM_8_LEVEL:
							IntentDao.openMyBrow(context, "http://api.appserver.example/index.php?app=mobile&mod=Public&act=zishiy&uid=" + serverDao.getCacheUserInfo().uid, "我的等级" );
							break;

						// 申请加V
						case ITEM_9_V:
							startActivity(new Intent(context,
									G3_RequestAddVActivity.class));
							break;

						// 修改密码
						case ITEM_10_PASSWORD:
							startActivity(new Intent(context,
									G1_ModifyPasswordActivity.class));
							break;

						// 隐身状态设置
						case ITEM_11_HIDEN:
							// Index 2 (cancel) matches no case and does nothing. A request is sent
							// only when the chosen state differs from userState.
							showAlertDailog(new String[] { "在线", "隐身", "取消" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												// 在线
												if (userState != 1) {
													setUserHiddenState(1);
												}
												break;

											case 1:
												// 隐身
												if (userState != 2) {
													setUserHiddenState(2);
												}
												break;
											}
										}
									});
							break;

						// 关于我们
						case ITEM_12_ABOUT:
							startActivity(new Intent(context, AboutActivity.class));
							break;

						// 清除缓存
						case ITEM_13_CLEAR:
							clearCache();
							break;

						// 注册协议
						case ITEM_14_XY:
							IntentDao.openMyBrow(context, "http://api.appserver.example/index.php?app=mobile&mod=User&act=userComment", getResources().getString(R.string.xy_title));
							break;
						// The bare marks 15 to 18 match the rows added with those numbers in
						// initData.
						case 16:
							context.startActivity(new Intent(context, ActivityFaqTitle.class));
							break;

						case 15:
							IntentDao.openSuggest(context);
							break;
							
						case 17:
							V2_MyRedPacketActivity.startActivity(context);
							break;
							
						case 18:
							V2_MyShanGouOrderListActivity.startActivity(context, null);
							break;
						}
						
					} else {
						// Shop routing works like this: relation 1 with status 1 opens shop
						// management with id, name and icon; relation 1 with any other status
						// opens shop registration; any other relation opens the order list
						// filtered by the shop id with no user id.
						Shop shop = (Shop) item.tagObj;
						if (shop != null) {
							// 跳转
							if (shop.relation == 1) {
								// 状态为1去店铺管理
								if (1 == shop.status) {
									Intent shopIntent = new Intent(context,
											G2_ShopManagerActivity.class);
									shopIntent.putExtra("shop_id", shop.shopid);
									shopIntent.putExtra("shop_name",
											shop.shopname);
									shopIntent.putExtra("shop_icon", shop.stpic);
									startActivity(shopIntent);
								} 
								// 其它状态去入驻
								else {
									IntentDao.openShopReg(context, shop.shopid, shop.shopname);
								}
							} else {
								IntentDao.openOrderList(context, null, shop.shopid);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled camera, gallery, crop or editor
		// leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			Uri mUri;
			switch (requestCode) {
			// 相机
			case REQUEST_CAMERA:
				// The camera file is checked for rotation. When the rotation is above 0, the image
				// is zoomed to at most 640x960 at quality 80 back into tempHeadNamePath before
				// cropping. Otherwise the image is cropped as it is. The start and fail callbacks
				// are empty, so a failed zoom opens no crop.
				int degree = PhotoUtil.readPictureDegree(CacheManager.getImgDir(context) + tempHeadName);
				if (degree > 0) {
					
					PhotoUtil.zoomImage(context, Uri.fromFile(new File(tempHeadNamePath)), tempHeadNamePath, 640, 960, 80, new PhotoUtil.ImageZoomCallBack() {
						
						@Override
						public void onImgZoomSuccess(String imgPath) {
							PhotoUtil.openCropImage(
									context,
									Uri.fromFile(new File(tempHeadNamePath)),
									Uri.fromFile(new File(tempOutHeadNamePath)),
									400, 400, REQUEST_CROP);
						}
						
						@Override
						public void onImgZoomStart() {
							
						}
						
						@Override
						public void onImgZoomFail() {
							
						}
					}, true);
				}else{
					
					PhotoUtil.openCropImage(
							context,
							Uri.fromFile(new File(tempHeadNamePath)),
							Uri.fromFile(new File(tempOutHeadNamePath)),
							400, 400, REQUEST_CROP);
				}
				break;

			// 相册
			case REQUEST_GALLERY:
				// A rotated gallery picture is first rewritten into tempHeadNamePath and cropped
				// from there. An unrotated one is cropped straight from its picked Uri. Either way
				// the crop output goes to tempOutHeadNamePath.
				mUri = PhotoUtil.getPhotoPath(context, data);
				int degree2 = PhotoUtil.readPictureDegree(mUri.getPath());
				if(degree2>0){
					
					PhotoUtil.zoomImage(context, mUri, tempHeadNamePath, 640, 960, 80, new PhotoUtil.ImageZoomCallBack() {
						
						@Override
						public void onImgZoomSuccess(String imgPath) {
							PhotoUtil.openCropImage(context,
									Uri.fromFile(new File(tempHeadNamePath)), 
									Uri.fromFile(new File(tempOutHeadNamePath)),
									400, 400, REQUEST_CROP);
						}
						
						@Override
						public void onImgZoomStart() {
							
						}
						
						@Override
						public void onImgZoomFail() {
							
						}
					}, true);
				}else{
					
					PhotoUtil.openCropImage(context,
							mUri, 
							Uri.fromFile(new File(tempOutHeadNamePath)),
							400, 400, REQUEST_CROP);
				}
				break;

			// 裁剪
			case REQUEST_CROP:
				// The crop always writes to tempOutHeadNamePath, so that path is what gets
				// uploaded.
				currenPhoto = tempOutHeadNamePath;
				uploadImageHead();
				break;

			// 修改昵称
			case REQUEST_MODIFY_NAME:
				if (data != null) {
					String content = data.getStringExtra("content");
					SettingsItem settingsItem = itemsMap.get(ITEM_2_NAME);
					settingsItem.displayMsg = content;
					adapter.notifyDataSetChanged();
				}
				break;

			// 修改内容
			case REQUEST_MODIFY_CONTENT:
				if (data != null) {
					String content = data.getStringExtra("content");
					SettingsItem settingsItem = itemsMap.get(ITEM_6_DESC);
					settingsItem.displayMsg = content;
					adapter.notifyDataSetChanged();
				}
				break;

			// 所在城市
			case REQUEST_CITY:
				if (data != null) {
				    // There are up to three region levels. Each non-null level adds its id plus
				    // "," and its title plus " ".
				    City city1 = (City) data.getSerializableExtra("city_1");
				    City city2 = (City) data.getSerializableExtra("city_2");
				    City city3 = (City) data.getSerializableExtra("city_3");
				    LogOut.d(TAG, "city1:" + city1 + ",city2:"+city2+",city3:"+city3);
					
					//修改地址
				    StringBuffer sbCode = new StringBuffer();
				    StringBuffer sbName = new StringBuffer();
				    if (city1 != null) {
				    	sbCode.append(city1.area_id).append(",");
				    	sbName.append(city1.title).append(" ");
					}
				    
				    if (city2 != null) {
				    	sbCode.append(city2.area_id).append(",");
				    	sbName.append(city2.title).append(" ");
					}
				    
				    if (city3 != null) {
				    	sbCode.append(city3.area_id).append(",");
				    	sbName.append(city3.title).append(" ");
					}
				    
				    // The trailing separator is dropped. For example, ids 11 and 1101 with city3
				    // null give "11,1101," and then "11,1101". If all three levels are null, both
				    // strings stay empty and are still sent.
				    if (sbCode.length() > 0) {
						sbCode.deleteCharAt(sbCode.length()-1);
					}
				    
				    if (sbName.length() > 0) {
						sbName.deleteCharAt(sbName.length()-1);
					}
				    
					// The row is updated before the request is sent and is not reverted if the
					// request fails.
					SettingsItem settingsItem = itemsMap.get(ITEM_5_CITY);
					settingsItem.displayMsg = sbName.toString();
					adapter.notifyDataSetChanged();
					modify(null, null, null, null, null, null, sbCode.toString(), sbName.toString(), null);
				}
				break;
			}
		}
	}

	/**
	 * Created lazily on the first use and reused afterwards, so its starting date is the date of
	 * the first open.
	 */
	DatePickerDialog datePickerDialog;

	/**
	 * 选择日期的时间
	 */
	@SuppressWarnings("deprecation")
	private void showDateDialog() {
		if (datePickerDialog == null) {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// monthOfYear is zero-based, hence the +1, and no zero padding is
							// added. For example, monthOfYear 0 and dayOfMonth 5 give the suffix
							// "-1-5".
							String birthday = new StringBuilder()
									.append(year).append("-")
									.append((monthOfYear + 1)).append("-")
									.append((dayOfMonth)).toString();
							SettingsItem settingsItem = itemsMap.get(ITEM_3_BIRTHDAY);
							// A request is sent only when the picked text differs from what the
							// row already shows.
							if (!birthday.equals(settingsItem.displayMsg)) {
								settingsItem.displayMsg = birthday;
								adapter.notifyDataSetChanged();
								modify(null, null, birthday, null, null, null, null, null, null);
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		datePickerDialog.show();
	}

	@Override
	public void finish() {
		// The broadcast goes out only if at least one modify succeeded during this screen's life,
		// and before the activity actually finishes.
		if (hasChange) {
			sendBroadcast(new Intent("action_user_info_change"));
		}
		super.finish();
	}

	private void getUserSettingInfo() {
		serverDao.getUserSettingInfo(new RequestCallBack<JsonSetting>() {

			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<JsonSetting> result) {
				// On failure the screen is still built, from an empty JsonSetting, so the personal
				// and setting rows always appear once the request calls back.
				if (result.netMsg.success) {
					initData(result.content);
				} else {
					initData(new JsonSetting());
				}
			}
		});
	}

	/**
	 * 选择性别
	 */
	private void selectGender() {
		new AlertDialog.Builder(this).setTitle("请选择性别")
				.setItems(new String[] { "男", "女", "取消"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The defaults cover index 0 with code "1". Index 1 switches to code "2".
						// Index 2 is cancel and sends nothing.
						String data = "1";
						String dataStr = "男";
						
						if (which == 1) {
							data = "2";
							dataStr = "女";
						}
						
						if(which != 2){
							SettingsItem item = itemsMap.get(ITEM_4_GENDER);
							item.displayMsg = dataStr;
							adapter.notifyDataSetChanged();
							modify(null, data, null, null, null, null, null, null, null);
						}
					}
				}).show();
	}

	/**
	 * 上传头像
	 */
	private void uploadImageHead() {
		// Uploads the cropped file. On a null result or an empty url, only a toast is shown.
		// Otherwise the avatar row shows urlFull, and the result's string form is sent as the new
		// avatar value.
		new PostYunUtils().post(currenPhoto, 0,new PostYunUtils.OnUploadListener() {
			
			@Override
			public void onStart() {
				showProgressDialog();
			}
			
			@Override
			public void onEnd(ResultInfo mResultInfo) {
				cancelProgressDialog();
				if(mResultInfo==null||TextUtils.isEmpty(mResultInfo.url)){
					Toast.makeText(context, "头像上传失败!", Toast.LENGTH_SHORT).show();
				}else{
					itemsMap.get(ITEM_0_HEAD).iconUrl= mResultInfo.urlFull;
					adapter.notifyDataSetChanged();
					modify(mResultInfo.toString(), null, null, null, null, null, null, null, null);
				}
			}
		});
	}

	/**
	 * 修改用户资料
	 */
	private void modify(String avatar_small, String sex, String birthday,
			String province, String city, String area, String city_ids,
			String city_names, String hidden) {
		
		// Each caller fills only the fields it changed (one field, or the two city fields) and
		// passes null for the rest. The first and tenth arguments are always null here. Only
		// success sets hasChange, and rows already updated on screen are not rolled back on
		// failure.
		serverDao.modifyUserInfo(null, avatar_small, sex, birthday, province, city, area, city_ids, city_names, null,hidden,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelProgressDialog();
						if (result.netMsg.success) {
							hasChange = true;
						}
					}
				});
	}

	/**
	 * Runs on a worker thread. Messages 0 and 1 go to handler so that the progress dialog and
	 * toast are handled on the thread that owns the handler. Only the image loader's disk cache is
	 * cleared.
	 */
	private Runnable cacheRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ImageLoader instance = ImageLoader.getInstance();
			instance.clearDiskCache();
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// The dialog cannot be dismissed by back or an outside touch. Each confirm starts a new
		// thread running cacheRunnable.
		new AlertDialog.Builder(this)
				.setMessage("是否要清除缓存？")
				.setTitle("提示")
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(cacheRunnable).start();
					}
				}).create().show();
	}
	/**
	 * Created while the activity is constructed, so the handler uses that thread's Looper. Message
	 * 0 shows progress, and message 1 hides it and reports success.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showProgressDialog();
			} else if (msg.what == 1) {
				cancelProgressDialog();
				Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
