/*
 * Shows topics as rows, each with a header, a horizontal strip of feed covers, distance and time
 * fields for places only, and a collect toggle. Cover size is computed once in the constructor and
 * given to each row's new FeedCoverAdapter. The collect button sends a collect or uncollect
 * request based on topic.collect. On success it flips that field and calls notifyDataSetChanged so
 * the button icon is redrawn. The progress dialog is shown only when the context is a
 * BaseActivity, so the adapter also works with other contexts.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.TagFeedCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;

import it.sephiroth.android.library.widget.HListView;

public class TagFeedCoverAdapter extends BaseSimpleAdapter<TagFeedCover> {

	private int coverWidth, coverHeight;
	/**
	 * Used by the collect toggle to send its requests.
	 */
	private ServerDao serverDao;

	public TagFeedCoverAdapter(Context context) {
		super(context);
		// Same sizing as the collect list: four covers and five dp_5 gaps. For example, (1080 - 5
		// * 15) / 4 truncates to 251, and the height becomes 315.
		coverWidth = (int) ((Constants.SCREEN_WIDTH - context.getResources().getDimension(R.dimen.dp_5) * 5) / 4);
		coverHeight = (int) (coverWidth * 1.256f);
		serverDao = new ServerDao(context);
	}

	@Override
	protected BaseHolder<TagFeedCover> getHolder() {
		return new BaseHolder<TagFeedCover>() {

			HListView hListView;
			View layoutTop;
			private TextView tvName;
			TextView tvShopSale;
			TextView tvFeedCount;
			TextView tvDistance;
			TextView tvTime;
			ImageView ivIconHeader;
			ImageView btnFollow;

			@Override
			public void bindViews(View parentView) {
				hListView = (HListView) parentView.findViewById(R.id.listview_h);
				layoutTop = parentView.findViewById(R.id.layoutTop);
				tvName = (TextView) parentView.findViewById(R.id.tvName);
				tvShopSale = (TextView) parentView.findViewById(R.id.tvShopSale);
				tvFeedCount = (TextView) parentView.findViewById(R.id.tvFeedCount);
				tvDistance = (TextView) parentView.findViewById(R.id.tvDistance);
				tvTime = (TextView) parentView.findViewById(R.id.tvTime);
				ivIconHeader = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				btnFollow = (ImageView) parentView.findViewById(R.id.btnFollow);
			}

			@Override
			public void bindData(final TagFeedCover item, int position) {
				FeedCoverAdapter adapter = new FeedCoverAdapter(context);
				adapter.setImgSize(coverWidth, coverHeight);
				adapter.setData(item.feed);
				hListView.setAdapter(adapter);
				// Starts hidden. A type 3 topic may show it, and a stauds other than "1" later
				// hides it with GONE.
				tvShopSale.setVisibility(View.INVISIBLE);
				if (item.topic != null) {
					tvName.setText(item.topic.topic_name);
					tvFeedCount.setText(String.format(context.getString(R.string.feed_count), item.topic.count));

					// topic type 3 is a place
					if (item.topic.type == 3) {
						// Only place topics fill the sale, distance and time fields; other types
						// collapse all three with GONE, so the row gets shorter.
						if (!TextUtils.isEmpty(item.topic.sale)) {
							tvShopSale.setText(item.topic.sale);
							tvShopSale.setVisibility(View.VISIBLE);
						}
						tvDistance.setText(item.topic.juli);
						tvTime.setText(item.topic.dtime);
						tvDistance.setVisibility(View.VISIBLE);
						tvTime.setVisibility(View.VISIBLE);
					} else {
						tvShopSale.setVisibility(View.GONE);
						tvDistance.setVisibility(View.GONE);
						tvTime.setVisibility(View.GONE);
					}

					if ("1".equals(item.topic.stauds)) {
						tvName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shop_mark_red), null, null, null);
					} else {
						tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						// This runs after the type check, so a place whose stauds is not "1" ends
						// with no sale text even if it was filled above.
						tvShopSale.setVisibility(View.GONE);
					}

					// A collect of 1 means collected; any other value shows the add icon.
					if (item.topic.collect == 1) {
						btnFollow.setImageResource(R.drawable.btn_collect_done);
					} else {
						btnFollow.setImageResource(R.drawable.btn_collect_add);
					}

					if (item.topic != null) {
						// topic type: 1 talk, 2 brand, 3 place
						switch (item.topic.type) {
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
					}

					layoutTop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(item.topic.stid) && "1".equals(item.topic.stauds)) {
								IntentDao.openPlace(context, null, null, item.topic.stid);
							} else
								IntentDao.openTagDetail(context, item.topic.topic_id, item.topic.type, null);
						}
					});

					btnFollow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// "1" collects, "2" removes the collection
							String type = "1";
							// collect is read at click time, so repeated taps alternate between
							// collecting and uncollecting as long as each request succeeds.
							if (item.topic.collect == 1)
								type = "2";

							// Sends the topic's stid along with its topic_id, and passes null as
							// the fourth argument.
							serverDao.collectTag(item.topic.topic_id, item.topic.stid, type, null, new RequestCallBack<String>() {

								@Override
								public void start() {
									// The instanceof guard lets the request run from a context
									// with no progress dialog; in that case no dialog is shown.
									if (context instanceof BaseActivity) {
										BaseActivity a = (BaseActivity) context;
										a.showProgressDialog();
									}
								}

								@Override
								public void finish(NetResponse<String> result) {
									if (context instanceof BaseActivity) {
										BaseActivity a = (BaseActivity) context;
										a.cancelProgressDialog();
									}
									// On failure collect is left unchanged, so the icon keeps
									// showing the old state.
									if (result.netMsg.success) {
										// Flips the field locally rather than reloading: 1 becomes
										// 2, and any other value becomes 1, which matches the
										// request type chosen on click.
										if (item.topic.collect == 1) {
											item.topic.collect = 2;
										} else
											item.topic.collect = 1;
										notifyDataSetChanged();
									}
								}
							});
						}
					});

				}
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_tag_find_place;
	}

}
