package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.SystemAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.MessageNews;
import com.torvero.oneshow.config.CacheManager;

public class MessageNewsAdapter extends BaseSimpleAdapter<MessageNews>{

	public MessageNewsAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<MessageNews> getHolder() {
		return new BaseHolder<MessageNews>() {
			
			ImageView imageView;
			TextView tvTitle;
			ListView listView;

			@Override
			public void bindViews(View parentView) {
				imageView = (ImageView)parentView.findViewById(R.id.imageView);
				tvTitle = (TextView)parentView.findViewById(R.id.tvTitle);
				listView = (ListView)parentView.findViewById(R.id.listView);
			}

			@Override
			public void bindData(final MessageNews item, int position) {
				// Clearing the bitmap before loading keeps a reused row from showing the previous
				// item's icon while the new one downloads.
				imageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(item.icon, imageView, CacheManager.getDefaultDisplay());
				tvTitle.setText(item.title);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(item.link)||!(item.link.startsWith("http://")||item.link.startsWith("https://")||item.link.startsWith("www."))){
							Toast.makeText(context, "链接错误", Toast.LENGTH_SHORT).show();
							return;
						}
						if(item.link.startsWith("http://")||item.link.startsWith("https://"))
							SystemAction.openInternetExplorer(context,item.link,"");
						else if(item.link.startsWith("www."))
							SystemAction.openInternetExplorer(context,"http://"+item.link,"");
					}
				});
				// A new nested adapter is made on each bind, so the inner list shows only this
				// item's more entries.
				MessageNewsMoreAdapter adapter = new MessageNewsMoreAdapter(context);
				adapter.setData(item.more);
				listView.setAdapter(adapter);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_news;
	}

}
