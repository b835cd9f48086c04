package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.ChatBean;
import com.torvero.oneshow.bean.ChatUnReadNum;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Private-message list. It shows the last message and an unread badge for each sender.
 */
public class E1_MessageNotifyAdapter extends BaseSimpleAdapter<ChatBean> {

	public E1_MessageNotifyAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<ChatBean> getHolder() {
		return new BaseHolder<ChatBean>() {

			ImageView ivIconHeader;
			TextView tvName;
			TextView tvDesc;
			TextView tvUnReadCount;
			TextView tvTime;

			@Override
			public void bindViews(View parentView) {
				ivIconHeader = (ImageView) parentView
						.findViewById(R.id.ivIconHeader);
				tvName = (TextView) parentView.findViewById(R.id.tvName);
				tvDesc = (TextView) parentView.findViewById(R.id.tvDesc);
				tvTime = (TextView) parentView.findViewById(R.id.tvTime);
				tvUnReadCount = (TextView) parentView
						.findViewById(R.id.tvUnReadCount);
			}

			@Override
			public void bindData(final ChatBean item, int position) {
				tvName.setText(item.uname);
				tvDesc.setText(item.title);
				// The layout may lack tvTime, so the time is skipped when the view isn't found.
				if (tvTime != null) {
					try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// ctime is read as epoch milliseconds. A value that isn't a number is skipped,
					// and the old text stays.
					String date = sdf.format(new Date(Long.parseLong(item.ctime)));
					tvTime.setText(date);
					} catch (Exception e) {
					}
				}
				ImageLoader.getInstance().displayImage(item.avatar_small,
						ivIconHeader, CacheManager.getUserHeaderDisplay());
				int num = 0;
				// The unread count comes from the global Constants.notiNum, using the first entry
				// whose from_uid matches this sender.
				if (Constants.notiNum != null
						&& Constants.notiNum.sx_num != null) {
					for (ChatUnReadNum c : Constants.notiNum.sx_num) {
						if (item.from_uid.equals(c.from_uid)) {
							num = c.num;
							break;
						}
					}
				}
				// With no match, or a count of 0, the badge is hidden.
				if (num > 0) {
					tvUnReadCount.setText(num + "");
					tvUnReadCount.setVisibility(View.VISIBLE);
				} else {
					tvUnReadCount.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_view_0;
	}

}
