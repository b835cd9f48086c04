/*
 * Edits two groups of shop administrators, top and bottom, for the shop named by the launching
 * intent. Existing names are loaded from the server, new ones come back from
 * D2_SearchAtUserActivity, and each group's row has a delete button. topChilds and bottomChilds
 * mirror the rows in layoutTop and layoutBottom, and both addChildShopLayout and the delete
 * listener update a list and its container together. Submit sends each group as a comma-joined
 * name string and closes the screen on success.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/****
 * 管理员管理界面
 * 
 */
public class G14_ShopAdminManagerActivity extends BaseNormalBackActivity {

	public static final String SHOP_ID = "shop_id";
	public static final String SHOP_NAME = "shop_name";
	
	/**
	 * These request codes also pick the section in addChildShopLayout, where any code other than
	 * REQUEST_ADD_TOP goes to the bottom group.
	 */
	public static final int REQUEST_ADD_TOP = 1;
	public static final int REQUEST_ADD_BOTTOM = 2;

	private String shopId, shopName;
	
	private TextView tvShopName;
	private ViewGroup layoutTop, layoutBottom;
	
	/**
	 * Holds the users currently shown in layoutTop, one entry per row.
	 */
	private List<UserInfo> topChilds = new ArrayList<UserInfo>();
	private List<UserInfo> bottomChilds = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g14_shop_admin_manager_activity);
		
		shopId = getIntent().getStringExtra(SHOP_ID);
		shopName = getIntent().getStringExtra(SHOP_NAME);
		
		bindViews();
	}
	
	private void bindViews() {
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopName.setText(shopName);
		
		layoutTop = (ViewGroup) findViewById(R.id.layoutTop);
		findViewById(R.id.btnAddTop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, D2_SearchAtUserActivity.class);
				// Both add buttons pass is_choose. The bottom button also passes a title.
				intent.putExtra("is_choose", true);
				startActivityForResult(intent, REQUEST_ADD_TOP);
			}
		});
		layoutBottom = (ViewGroup) findViewById(R.id.layoutBottom);
		findViewById(R.id.btnAddBottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, D2_SearchAtUserActivity.class);
				intent.putExtra("is_choose", true);
				intent.putExtra("title", "选择好友");
				startActivityForResult(intent, REQUEST_ADD_BOTTOM);
			}
		});

		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// Loading starts only after layoutTop and layoutBottom are bound, because bindData adds
		// rows into them.
		getData();
		
	}
	
	/**
	 * 获取管理员信息
	 */
	private void getData() {
		serverDao.getShopAdminInfo(shopId, new RequestCallBack<JSONObject>() {
			@Override
			public void start() {
				showProgressDialog();
			}
			@Override
			public void finish(NetResponse<JSONObject> result) {
				cancelProgressDialog();
				if(result.netMsg.success) {
					bindData(result.content);
				}
			}
		});
	}
	
	/**
	 * 赋值数据
	 */
	private void bindData(JSONObject jsonObj) {
		if(jsonObj != null) {
			// "name2" holds the top names and "name3" the bottom names, each separated by commas.
			// Empty pieces and the literal "null" are skipped, so "a,,null,b" adds only a and b.
			String topNames = jsonObj.optString("name2");
			String []split;
			String name;
			if(!TextUtils.isEmpty(topNames)) {
				split = topNames.split(",");
				for(int i = 0; i < split.length; ++ i) {
					name = split[i];
					if(!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)) {
						UserInfo user = new UserInfo();
						user.uname = name;
						addChildShopLayout(user , REQUEST_ADD_TOP);
					}
				}
			}
			String bottomNames = jsonObj.optString("name3");
			if(!TextUtils.isEmpty(bottomNames)) {
				split = bottomNames.split(",");
				for(int i = 0; i < split.length; ++ i) {
					name = split[i];
					if(!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)) {
						UserInfo user = new UserInfo();
						user.uname = name;
						addChildShopLayout(user , REQUEST_ADD_BOTTOM);
					}
				}
			}
		}
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// With both groups empty, nothing is sent and only a toast appears.
		if(topChilds.size() == 0 && bottomChilds.size() == 0) {
			showToast("您还没有添加管理员哦");
		} else {
			StringBuffer sbNamesTop = new StringBuffer();
			for(UserInfo user : topChilds) {
				sbNamesTop.append(user.uname).append(",");
			}
			// Drops the trailing comma, so users a and b give "a,b".
			if(sbNamesTop.length() > 0) {
				sbNamesTop.deleteCharAt(sbNamesTop.length() - 1);
			}
			StringBuffer sbNamesBottom = new StringBuffer();
			for(UserInfo user : bottomChilds) {
				sbNamesBottom.append(user.uname).append(",");
			}
			if(sbNamesBottom.length() > 0) {
				sbNamesBottom.deleteCharAt(sbNamesBottom.length() - 1);
			}
			// A group with no names is sent as null rather than as an empty string.
			serverDao.addShopAdmin(sbNamesTop.length() > 0 ? sbNamesTop.toString() : null, sbNamesBottom.length() > 0 ? sbNamesBottom.toString() : null, shopId, new RequestCallBack<String>() {
				@Override
				public void start() {
					showProgressDialog();
				}
				@Override
				public void finish(NetResponse<String> result) {
					cancelProgressDialog();
					if(result.netMsg.success) {
						// The screen closes only on success. On failure the user stays and can
						// retry.
						context.finish();
					}
				}
			});
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_TOP:
			case REQUEST_ADD_BOTTOM:
				// The chosen user comes back as a Serializable under "select_tag". A missing
				// intent is ignored.
				if(data != null) {
					UserInfo user = (UserInfo) data.getSerializableExtra("select_tag");
					addChildShopLayout(user, requestCode);
				}
				break;
			}
		}		
	}
	
	private void addChildShopLayout(final UserInfo user, final int requestCode) {
		final List<UserInfo> userTempList;
		final ViewGroup viewGroup;
		// Choosing the list and container together keeps the two in step for the chosen group.
		if(requestCode == REQUEST_ADD_TOP) {
			userTempList = topChilds;
			viewGroup = layoutTop;
		} else {
			userTempList = bottomChilds;
			viewGroup = layoutBottom;
		}
		if(user != null) {
			boolean has = false;
			// Duplicates are checked by uname within the target group only, so the same name can
			// appear in both groups.
			for(UserInfo u : userTempList) {
				if(user.uname.equals(u.uname)) {
					has = true;
					break;
				}
			}
			if(has) {
				showToast("该管理员已存在");
				return;
			}
			
			userTempList.add(user);
			// The row is inflated without a parent and then attached to the group's container
			// below.
			final View itemLayout = getLayoutInflater().inflate(R.layout.g5_shop_child_item, null);
			TextView shopNameChild = (TextView) itemLayout.findViewById(R.id.shopNameChild);
			shopNameChild.setText(user.uname);
			itemLayout.findViewById(R.id.btnShopChildDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener uses the requestCode, user and row captured here, so it removes
					// exactly this entry from the right list and container.
					if(requestCode == REQUEST_ADD_TOP) {
						topChilds.remove(user);
						layoutTop.removeView(itemLayout);
					} else {
						bottomChilds.remove(user);
						layoutBottom.removeView(itemLayout);
					}
				}
			});
			viewGroup.addView(itemLayout);
		}
	}

}
