package com.torvero.oneshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.bean.PhoneContact;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.E8_RequestFriendActivity;

import java.util.List;

/**
 * 手机通讯录：联系人名字，已注册的显示其头像和昵称，未注册的显示手机号。
 * 右侧按钮按服务器给的 type：0 未注册 -> 邀请（E8_RequestFriendActivity），1 已注册未关注 -> 关注，2 已关注
 */
public class PhoneContactListAdapter extends BaseSimpleAdapter<PhoneContact> {
	private ServerDao serverDao;

	public PhoneContactListAdapter(Context context, List<PhoneContact> list) {
		super(context, list);
		serverDao = new ServerDao(context);
	}

	@Override
	protected BaseHolder<PhoneContact> getHolder() {
		return new BaseHolder<PhoneContact>() {
			ImageView imageView;
			TextView tvTop;
			TextView tvBottom;
			TextView tvAction;

			@Override
			public void bindViews(View parentView) {
				imageView = (ImageView) parentView.findViewById(R.id.imageView);
				tvTop = (TextView) parentView.findViewById(R.id.tvTop);
				tvBottom = (TextView) parentView.findViewById(R.id.tvBottom);
				tvAction = (TextView) parentView.findViewById(R.id.tvAction);
			}

			@Override
			public void bindData(final PhoneContact item, int position) {
				tvTop.setText(TextUtils.isEmpty(item.contactName) ? item.mbnumber : item.contactName);
				if (!TextUtils.isEmpty(item.uid)) {
					tvBottom.setText(item.uname);
					ImageLoader.getInstance().displayImage(item.avatar_small, imageView,
							CacheManager.getUserHeaderDisplay());
				} else {
					tvBottom.setText(item.mbnumber);
					ImageLoader.getInstance().cancelDisplayTask(imageView);
					imageView.setImageResource(R.drawable.ic_contacts_round);
				}
				tvAction.setText(item.type == 0 ? "邀请" : item.type == 1 ? "关注" : "已关注");
				tvAction.setEnabled(item.type != 2);
				tvAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.type == 0) {
							Intent intent = new Intent(context, E8_RequestFriendActivity.class);
							intent.putExtra("data", item);
							context.startActivity(intent);
						} else if (item.type == 1) {
							follow(item);
						}
					}
				});
			}
		};
	}

	private void follow(final PhoneContact item) {
		serverDao.doFollow(item.uid, new RequestCallBack<String>() {
			@Override
			public void start() {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).showProgressDialog();
				}
			}

			@Override
			public void finish(NetResponse<String> result) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).cancelProgressDialog();
				}
				if (result.netMsg.success) {
					item.type = 2;
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_phone_contact;
	}

}
