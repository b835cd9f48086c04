/*
 * Binds a list of shop posts, each wrapping one product, to rows that show the shop header,
 * product text and price, a grid of up to ten product pictures, and a bottom bar with praise,
 * comment, chat and share actions. The data list is replaced or extended through setData and
 * addData, and every change calls notifyDataSetChanged so the list redraws. getView builds a
 * Holder and the picture grid once per inflated row, then rebinds text, images and listeners on
 * every call. Follow and praise clicks call ServerDao and, on a successful response, change the
 * bound ShopShow in place and refresh. The view type depends on the picture count, so a recycled
 * row always has the same number of image views.
 */
package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Good;
import com.torvero.oneshow.bean.ImageLayout;
import com.torvero.oneshow.bean.ShopShow;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.config.ImageLayoutUtils;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_CommentActivity;
import com.torvero.oneshow.ui.CommentListActivity;
import com.torvero.oneshow.ui.pub.PhotoViewActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXS_ShopShowListAdapter extends BaseAdapter {
	/**
	 * Backing list for getCount, getItem and every bind; it is only changed in place, through the
	 * methods below and the server callbacks.
	 */
	private List<ShopShow> goodList = new ArrayList<ShopShow>();
	private Context context;
	private ServerDao serverDao;
	/**
	 * One placeholder background per grid slot; initImages indexes it by slot, and since slots are
	 * capped at ten the index runs 0 to 9.
	 */
	public static final int[] testColor = { R.color.test_picture_1,
			R.color.test_picture_2, R.color.test_picture_3, R.color.test_picture_4,
			R.color.test_picture_5, R.color.test_picture_6, R.color.test_picture_7,
			R.color.test_picture_8, R.color.test_picture_9, R.color.test_picture_10 };

	public WXS_ShopShowListAdapter(Context context) {
		this.context = context;
		serverDao = new ServerDao(context);
	}

	/**
	 * A null argument leaves the adapter empty rather than keeping the old rows.
	 */
	public void setData(List<ShopShow> data) {
		goodList.clear();
		if (data != null) {
			goodList.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends for paging; a null argument changes nothing and triggers no refresh.
	 */
	public void addData(List<ShopShow> data) {
		if (data != null) {
			goodList.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * A position at or past the end is ignored, so a stale index after a refresh does nothing.
	 */
	public void remove(int position) {
		if (position < goodList.size()) {
			goodList.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Ten picture-count types (indexes 0 to 9) plus type 10 for rows with no pictures.
	 */
	public int getViewTypeCount() {
		return 11;
	}

	// One view type per picture count (1..10) plus one for no pictures, so recycled views keep a matching image grid
	public int getItemViewType(int position) {
		int viewcount = 0;
		Good good = goodList.get(position).attach;
		List<String> pics = good.getPics();
		if (pics == null || pics.size() <= 0) {
			viewcount = 10;
		} else {
			// Picture counts map to count minus one, so 1 picture gives type 0 and 10 gives type
			// 9; more than 10 also gives 9, matching the ten-image cap in initImages and
			// setImages.
			viewcount = pics.size() > 10 ? 9 : pics.size() - 1;
		}
		return viewcount;
	}

	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public ShopShow getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a server id, so it shifts when rows are removed.
		return position;
	}

	private Animation animation;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Uses the parent's context instead of the field; it is captured by the click listeners
		// below for opening activities.
		final Context context = parent.getContext();
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(context, R.anim.center_int);
		}
		Holder holder;
		// The picture grid is built only in this branch, so the image views of a recycled row were
		// laid out for the first item it showed; getItemViewType keeps that count equal to the
		// current item's.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.wxs_item_shop_show_list, null);
			holder = new Holder();
			
			holder.layoutTop = convertView.findViewById(R.id.layoutTop);
			holder.ivIconHeader = (ImageView) convertView.findViewById(R.id.ivIconHeader);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.tvShopAdress = (TextView) convertView.findViewById(R.id.tvShopAdress);
			holder.tvShopSale = (TextView) convertView.findViewById(R.id.tvShopSale);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.btnFollow = (ImageView) convertView.findViewById(R.id.btnFollow);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvGoodName);
			holder.tvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvGoodPrice);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frameLayout);
			// Gives the picture area a height equal to the screen width, making it square to match
			// the layouts computed in initImages.
			holder.frameLayout.getLayoutParams().height = Constants.SCREEN_WIDTH;
			holder.hListView = (HListView) convertView.findViewById(R.id.listview_h);
			holder.layoutFeedBottom = convertView.findViewById(R.id.layoutFeedBottom);
			holder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tvPraiseCount);
			holder.btnPraise = (ImageView) convertView.findViewById(R.id.btnPraise);
			holder.btnComment = (ImageView) convertView.findViewById(R.id.btnComment);
			holder.btnChart = (ImageView) convertView.findViewById(R.id.btnChart);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
			holder.btnShare = convertView.findViewById(R.id.btnShare);
			initImages(position, holder, context);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Runs on every bind, fresh or recycled, to load the current item's URLs into the existing
		// image views and replace their click listeners.
		setImages(context, position, holder);

		final ShopShow shop = getItem(position);
		final Good good = shop.attach;
		holder.tvName.setText(good.dsname);
		// Appends the product's own currency label, or the yuan string resource when that label is
		// empty.
		holder.tvPrice.setText("价格:" + good.dsmos + (TextUtils.isEmpty(good.dsyuantype) ? context.getResources().getString(R.string.yuan) : good.dsyuantype));
		holder.tvGoodContent.setText(good.content);
		holder.layoutTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentDao.openPlace(context, null, null, shop.shopid);
			}
		});
		ImageLoader.getInstance().displayImage(shop.shopimage, holder.ivIconHeader, CacheManager.getLocalDisplayerOptions());
		holder.tvShopName.setText(shop.shopname);
		holder.tvShopAdress.setText(shop.staddr);
		if (TextUtils.isEmpty(shop.sale)) {
			holder.tvShopSale.setVisibility(View.GONE);
		} else {
			holder.tvShopSale.setVisibility(View.VISIBLE);
			holder.tvShopSale.setText(shop.sale);
		}
		holder.tvDistance.setText(shop.juli);
		holder.tvTime.setText(good.dtime);
		// A collect value of 1 means followed; any other value shows the unfilled icon.
		if (shop.collect == 1) {
			holder.btnFollow.setImageResource(R.drawable.home_shop_show_collect_done);
		} else {
			holder.btnFollow.setImageResource(R.drawable.home_shop_show_collect);
		}
		holder.btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends "2" to unfollow when collect is 1 and "1" to follow otherwise; the
				// callback closes over the same ShopShow, so a later refresh shows the new state.
				new ServerDao(context).collectTag(null, shop.shopid, shop.collect == 1 ? "2" : "1", shop.shopname, new RequestCallBack<String>() {
					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<String> result) {
						// Flips collect between 1 and 2 only on success; for example a followed
						// shop with collect 1 becomes 2 and the next bind shows the unfilled icon.
						if (result.netMsg.success) {
							if (shop.collect == 1) {
								shop.collect = 2;
							} else {
								shop.collect= 1;
							}
							notifyDataSetChanged();
						}
					}
				});
			}
		});

		if (shop.is_digg == 1) {
			holder.btnPraise.setImageResource(R.drawable.home_btn_parse_s);
		} else {
			holder.btnPraise.setImageResource(R.drawable.home_btn_parse);
		}
		// The comment count is formatted into the comment_count_look string resource.
		holder.tvCommentCount.setText(String.format(context.getString(R.string.comment_count_look), shop.comment_count));
		// One listener class serves all six tappable views and picks its action by view id; a new
		// instance per bind keeps it tied to the current item.
		holder.tvCommentCount.setOnClickListener(new OnClickListener(shop, position));
		holder.btnPraise.setOnClickListener(new OnClickListener(shop, position));
		holder.btnComment.setOnClickListener(new OnClickListener(shop, position));
		holder.btnChart.setOnClickListener(new OnClickListener(shop, position));
		holder.btnShare.setOnClickListener(new OnClickListener(shop, position));
		holder.tvContent.setText(shop.attach.content);
		holder.tvPraiseCount.setText(shop.digg_count + "");
		holder.tvPraiseCount.setOnClickListener(new OnClickListener(shop, position));
		// A new avatar adapter is made on every bind, so the praise-user strip always reflects the
		// item's current diggusers list.
		UserHeadAdapter adapter = new UserHeadAdapter(context);
		adapter.setData(shop.diggusers);
		holder.hListView.setAdapter(adapter);
		return convertView;
	}

	class Holder {
		View layoutTop;
		ImageView ivIconHeader;
		TextView tvShopName, tvShopAdress, tvShopSale, tvDistance, tvTime;
		ImageView btnFollow;
		TextView tvName, tvGoodContent, tvPrice;
		FrameLayout frameLayout;
		List<ImageView> imageViews;
		HListView hListView;

		View layoutFeedBottom;
		TextView tvPraiseCount, tvCommentCount, tvContent;
		ImageView btnPraise, btnComment, btnChart;
		View btnShare;
	}

	/**
	 * Inner class, so it uses the adapter's context and serverDao fields, not the parent context
	 * seen in getView.
	 */
	class OnClickListener implements View.OnClickListener {
		ShopShow item;
		int position;

		public OnClickListener(ShopShow item, int position) {
			this.item = item;
			this.position = position;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvPraiseCount:
				IntentDao.openProductPraiseUserList(context, item.attach.dsid);
				break;
			case R.id.tvCommentCount:
				Intent intent = new Intent(context, CommentListActivity.class);
				intent.putExtra("product_id", item.attach.dsid);
				context.startActivity(intent);
				break;
			case R.id.btnPraise:
				if (item != null) {
					if (item.is_digg == 1) {
						serverDao.unDiggtProduct(item.attach.dsid, null, new RequestCallBack<String>() {

							@Override
							public void start() {

							}

							@Override
							public void finish(NetResponse<String> result) {
								// On success the current user is looked up by uid in diggusers;
								// the count drops by one only if that user was found and removed,
								// so a list without them leaves digg_count unchanged.
								if (result.netMsg.success) {
									item.is_digg = 0;
									List<UserInfo> list = item.diggusers;
									String myUid = serverDao.getCacheUserInfo().uid;
									int cacheIndex = -1;
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											if (myUid.equals(list.get(i).uid)) {
												cacheIndex = i;
												break;
											}
										}
									}
									if (cacheIndex >= 0) {
										list.remove(cacheIndex);
										item.digg_count--;
									}
									notifyDataSetChanged();
								}
							}
						});
					} else {
						serverDao.diggProduct(item.attach.dsid, new RequestCallBack<String>() {

							@Override
							public void start() {

							}

							@Override
							public void finish(NetResponse<String> result) {
								// When diggusers is null a new list is started and stored on the
								// item; the cached user is appended only if no entry with the same
								// uid exists.
								if (result.netMsg.success) {
									item.is_digg = 1;
									List<UserInfo> list = item.diggusers;
									if (list == null)
										list = new ArrayList<UserInfo>();
									UserInfo cacheUser = serverDao.getCacheUserInfo();
									boolean isExists = false;
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											if (cacheUser.uid.equals(list.get(i).uid)) {
												isExists = true;
												break;
											}
										}
									}
									// Only this path increments digg_count and refreshes, so a
									// user already in the list sets is_digg to 1 without a redraw.
									if (!isExists) {
										list.add(serverDao.getCacheUserInfo());
										item.diggusers = list;
										item.digg_count++;
										notifyDataSetChanged();
									}
								}
							}
						});

					}
				}
				break;
			case R.id.btnComment:
				Intent intentComment = new Intent(context, B4_CommentActivity.class);
				intentComment.putExtra("product_id", item.attach.dsid);
				context.startActivity(intentComment);
				break;
			case R.id.btnChart:
				IntentDao.openChart(context, item.shop_uid, item.shop_uname, item.shop_avatar_small);
				 break;
			// Sharing needs at least one picture; the first URL is used as the share image and the
			// context is cast to Activity.
			case R.id.btnShare:
				if (item.attach != null) {
					if (item.attach.getPics() != null && item.attach.getPics().size() > 0) {
						String image = item.attach.getPics().get(0);
						IntentDao.shareProduct((Activity) context, item.attach.dsname, image, item.attach.dsid);
					}
				}
				break;
			}
		}
	}

	/**
	 * Static options for local-style images: cached in memory and on disk, RGB_565 bitmaps, with
	 * the local_mark drawable shown on failure or an empty URI.
	 */
	public static DisplayImageOptions getLocalDisplayerOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnFail(R.drawable.local_mark).showImageForEmptyUri(R.drawable.local_mark).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		return options;
	}

	/**
	 * Options for grid pictures: the view is cleared before loading, so a recycled image view does
	 * not keep the previous item's picture, and loading starts after a 200 ms delay.
	 */
	public static DisplayImageOptions getDefaultDisplay() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).delayBeforeLoading(200).resetViewBeforeLoading(true)
				.build();

		return options;
	}

	/**
	 * Expects holder.imageViews to hold at least as many views as the capped picture count, which
	 * initImages guarantees for rows of the same view type.
	 */
	private void setImages(final Context context, final int position, Holder holder) {
		Good good = getItem(position).attach;
		if (good.getPics() == null) {
			return;
		}
		int length = good.getPics().size();
		// Caps at ten so the index never passes the image views built by initImages.
		if (length > 10) {
			length = 10;
		}
		for (int i = 0; i < length; i++) {
			String imgUrl = good.getPics().get(i);
			ImageView imageView = holder.imageViews.get(i);
			ImageLoader.getInstance().displayImage(imgUrl, imageView, getDefaultDisplay());
			final int pos = i;
			// The viewer gets the item's full URL list, not the capped one, plus the tapped slot
			// index, so tapping the third image opens position 2.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> imgUrls = good.getPics();
					if (imgUrls != null && imgUrls.size() > 0) {
						String[] imgs = new String[imgUrls.size()];
						for (int i = 0; i < imgUrls.size(); i++) {
							imgs[i] = imgUrls.get(i);
						}
						Intent intent = new Intent(context, PhotoViewActivity.class);
						intent.putExtra("img_urls", imgs);
						intent.putExtra("img_position", pos);
						context.startActivity(intent);
					}
				}
			});
		}
}

	/**
	 * Called once per inflated row; rows with no pictures keep imageViews null, and setImages only
	 * reaches it when the item's picture list is non-null.
	 */
	private void initImages(int position, Holder holder, Context context) {
		Good good = getItem(position).attach;
		List<String> urls = good.getPics();
		if (urls == null || urls.size() <= 0) {
			return;
		}
		int length = urls.size();
		if (length > 10) {
			length = 10;
		}
		// The layout map is keyed by slot number starting at 1 and gives each slot's box for the
		// capped count.
		Map<Integer, ImageLayout> map = ImageLayoutUtils.getImageLayoutSizes(length);
		holder.imageViews = new ArrayList<ImageView>();
		if (map != null) {
			for (int i = 0; i < length; i++) {
				String url = urls.get(i);
				// Each box is scaled to the screen width before its edges are read.
				ImageLayout layout = map.get(i + 1);
				layout.setParentViewWidth(Constants.SCREEN_WIDTH);
				ImageView imageView = new ImageViewTouch(context);
				imageView.setBackgroundResource(testColor[i]);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setTag(url);
				// Each view is 4 pixels narrower and shorter than its box and offset by 1; for
				// example a box from left 0 to right 360 and top 0 to bottom 180 gives a 356 by
				// 176 view with left and top margins of 1.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (layout.right - layout.left - 4.0F), (int) (layout.bottom - layout.top - 4.0F));
				param.leftMargin = (int) layout.left + 1;
				param.topMargin = (int) layout.top + 1;
				param.bottomMargin = 1;
				param.rightMargin = 1;
				holder.frameLayout.addView(imageView, param);
				holder.imageViews.add(imageView);
			}
		}
	}
}
