/*
 * Shows each collected topic as a header above a horizontal strip of that topic's feed covers. The
 * constructor computes one cover size, which every row's nested FeedCoverAdapter reuses. bindData
 * builds a fresh FeedCoverAdapter on each bind, then fills the name, count, sale text and an icon
 * styled by topic type. Tapping the header opens either a place or the topic detail. The header
 * fields and click handler are set only when topic is non-null.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;

import it.sephiroth.android.library.widget.HListView;

public class TagCollectAdapter extends BaseSimpleAdapter<TagFeedCover> {

	private int coverWidth, coverHeight;

	public TagCollectAdapter(Context context) {
		super(context);
		// Fits four covers and five dp_5 gaps across the screen. For example, a width of 1080 with
		// dp_5 at 15px gives (1080 - 75) / 4 = 251.25, truncated to 251.
		coverWidth = (int) ((Constants.SCREEN_WIDTH - context.getResources().getDimension(R.dimen.dp_5) * 5) / 4);
		// Height keeps a fixed 1.256 ratio to width, so a width of 251 gives a height of 315.
		coverHeight = (int) (coverWidth * 1.256f);
	}

	@Override
	protected BaseHolder<TagFeedCover> getHolder() {
		return new BaseHolder<TagFeedCover>() {

			HListView hListView;
			View layoutTop;
			private TextView tvName;
			TextView tvShopSale;
			TextView tvFeedCount;
			ImageView ivIconHeader;

			@Override
			public void bindViews(View parentView) {
				hListView = (HListView) parentView.findViewById(R.id.listview_h);
				layoutTop = parentView.findViewById(R.id.layoutTop);
				tvName = (TextView) parentView.findViewById(R.id.tvName);
				tvShopSale = (TextView) parentView.findViewById(R.id.tvShopSale);
				tvFeedCount = (TextView) parentView.findViewById(R.id.tvFeedCount);
				ivIconHeader = (ImageView) parentView.findViewById(R.id.ivIconHeader);
			}

			@Override
			public void bindData(final TagFeedCover item, int position) {
				// Each bind creates a new nested adapter, so the strip always holds this item's
				// feed list and never a recycled row's list.
				FeedCoverAdapter adapter = new FeedCoverAdapter(context);
				adapter.setImgSize(coverWidth, coverHeight);
				adapter.setData(item.feed);
				hListView.setAdapter(adapter);
				// Starts hidden so a recycled row does not show another topic's sale text;
				// INVISIBLE keeps the view's space.
				tvShopSale.setVisibility(View.INVISIBLE);
				if (item.topic != null) {
					tvName.setText(item.topic.topic_name);
					tvFeedCount.setText(String.format(context.getString(R.string.feed_count), item.topic.count));
					if (!TextUtils.isEmpty(item.topic.sale)) {
						tvShopSale.setText(item.topic.sale);
						tvShopSale.setVisibility(View.VISIBLE);
					}
					// topic type: 1 talk, 2 brand, 3 place
					switch (item.topic.type) {
					// Type values other than 1, 2 and 3 skip image loading, and the icon is left
					// as it was.
					case 1:
						ImageLoader.getInstance().displayImage(item.topic.pic, ivIconHeader, CacheManager.getTalkDisplayerOptions());
						break;
					case 2:
						ImageLoader.getInstance().displayImage(item.topic.pic, ivIconHeader, CacheManager.getBrandDisplayerOptions());
						break;
					case 3:
						ImageLoader.getInstance().displayImage(item.topic.pic, ivIconHeader, CacheManager.getLocalDisplayerOptions());
						break;
					}
					// A stauds of "1" adds the red badge. Any other value removes the badge and
					// hides the sale text, even if it was just set above.
					if ("1".equals(item.topic.stauds)) {
						tvName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shop_mark_red), null, null, null);
					} else {
						tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						tvShopSale.setVisibility(View.GONE);
					}

					layoutTop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A place screen opens only when stid is non-empty and stauds is "1";
							// otherwise the tag detail opens by topic_id and type.
							if (!TextUtils.isEmpty(item.topic.stid) && "1".equals(item.topic.stauds)) {
								IntentDao.openPlace(context, null, null, item.topic.stid);
							} else
								IntentDao.openTagDetail(context, item.topic.topic_id, item.topic.type, null);
						}
					});
				}
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_tag_collect;
	}

}
