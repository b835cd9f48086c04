package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.bean.PhoneContact;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.config.CacheManager;

import java.util.List;

/**
 * 手机通讯录：联系人名字，已注册的显示其头像和昵称，未注册的显示手机号
 */
public class PhoneContactListAdapter extends BaseSimpleAdapter<PhoneContact> {

	public PhoneContactListAdapter(Context context, List<PhoneContact> list) {
		super(context, list);
	}

	@Override
	protected BaseHolder<PhoneContact> getHolder() {
		return new BaseHolder<PhoneContact>() {
			ImageView imageView;
			TextView tvTop;
			TextView tvBottom;

			@Override
			public void bindViews(View parentView) {
				imageView = (ImageView) parentView.findViewById(R.id.imageView);
				tvTop = (TextView) parentView.findViewById(R.id.tvTop);
				tvBottom = (TextView) parentView.findViewById(R.id.tvBottom);
			}

			@Override
			public void bindData(PhoneContact item, int position) {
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
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_e4_add_friends;
	}

}
