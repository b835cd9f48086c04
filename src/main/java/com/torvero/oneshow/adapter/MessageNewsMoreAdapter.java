/*
 * Binds the entries nested under a news message. Each row shows an icon and a title, and tapping
 * anywhere on the row opens the entry's link in a browser. Unlike the headline click in
 * MessageNewsAdapter, this link is passed on exactly as stored.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.SystemAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.MessageNews;
import com.torvero.oneshow.config.CacheManager;

public class MessageNewsMoreAdapter extends BaseSimpleAdapter<MessageNews>{

	public MessageNewsMoreAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<MessageNews> getHolder() {
		return new BaseHolder<MessageNews>() {
			
			TextView tvTitle;
			ImageView imageView;
			View layoutView;

			@Override
			public void bindViews(View parentView) {
				// The whole row view is kept so that the click listener covers the full row, not
				// just the icon or the title.
				layoutView  = parentView;
				imageView = (ImageView)parentView.findViewById(R.id.imageView);
				tvTitle = (TextView)parentView.findViewById(R.id.tvTitle);
			}

			@Override
			public void bindData(final MessageNews item, int position) {
				ImageLoader.getInstance().displayImage(item.icon, imageView, CacheManager.getDefaultDisplay());
				tvTitle.setText(item.title);
				// The listener is replaced on every bind, so a reused row opens the link of the
				// item it shows now.
				layoutView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SystemAction.openInternetExplorer(context,item.link,"");
					}
				});
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_news_more;
	}

}
