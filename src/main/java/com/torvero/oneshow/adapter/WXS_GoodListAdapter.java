/*
 * A ListView adapter for a feed of goods. Each row shows a name, a price, a description, up to ten
 * pictures arranged inside a square frame, praise, comment, chat and share buttons, and a
 * horizontal strip of the users who praised it. setData, addData and remove change the adapter's
 * own list and refresh the view. Rows are recycled by picture count: initImages builds the picture
 * views once, when a row is inflated, and setImages fills them again on every bind. The inner
 * click listener opens other screens, or calls ServerDao to praise or unpraise and then updates
 * the Good in place.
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
import com.torvero.oneshow.bean.UserInfo;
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

public class WXS_GoodListAdapter extends BaseAdapter {
	private Context context;
	private ServerDao serverDao ;
	/**
	 * The adapter's own list: setData and addData copy element references into it, so later
	 * changes to the caller's list are not seen.
	 */
	private List<Good> goodList = new ArrayList<Good>();
	/**
	 * Loaded lazily on the first getView call and then reused.
	 */
	private Animation animation;

	public WXS_GoodListAdapter(Context context){
		this.context=context;
		serverDao = new ServerDao(context);
	}

	/**
	 * Replaces all rows; passing null simply empties the list and still refreshes.
	 */
	public void setData(List<Good> goodList) {
		this.goodList.clear();
		if (goodList != null)
			this.goodList.addAll(goodList);
		notifyDataSetChanged();
	}

	/**
	 * Appends rows; null is ignored and no refresh happens.
	 */
	public void addData(List<Good> goodList) {
		if (goodList != null) {
			this.goodList.addAll(goodList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only the upper bound is checked, so a position at or past the end is ignored.
	 */
	public void remove(int position) {
		if (position < goodList.size()) {
			this.goodList.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Background color for each picture slot, indexed by slot number in initImages; ten entries to
	 * match the ten-picture cap.
	 */
	public static final int[] testColor = new int[] {
			R.color.test_picture_1,
			R.color.test_picture_2,
			R.color.test_picture_3,
			R.color.test_picture_4,
			R.color.test_picture_5,
			R.color.test_picture_6,
			R.color.test_picture_7, 
			R.color.test_picture_8, 
			R.color.test_picture_9,
			R.color.test_picture_10 };

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return (0 to 10), or recycled rows would get
		// mismatched views.
		return 11;
	}

	/**
	 * 按图片数量区分布局类型，最多10张
	 */
	@Override
	public int getItemViewType(int position) {
		// Type is picture count minus one: 3 pictures give type 2, 12 pictures are capped to type
		// 9 like 10, and no pictures give 10.
		Good good = goodList.get(position);
		List<String> pics = good.getPics();
		if (pics != null && pics.size() > 0) {
			if (pics.size() > 10)
				return 9;
			return pics.size() - 1;
		}
		return 10;
	}

	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public Good getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and string lookups here use the parent's context, while click handling uses
		// the context given to the constructor.
		Context context=parent.getContext();
		if(animation==null)
			animation= AnimationUtils.loadAnimation(context,R.anim.center_int);
		
		Holder  holder;

		// A recycled view has the same type, so its holder already has as many picture views as
		// this item needs.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			
			LayoutInflater from = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = from.inflate(R.layout.wxs_item_good_list, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvGoodName);
			holder.tvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvGoodPrice);
			holder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.frameLayout);
			// Frame height equals screen width, making the picture area square; initImages lays
			// pictures out against that same width.
			holder.frameLayout.getLayoutParams().height = Constants.SCREEN_WIDTH;

			holder.hListView = (HListView) convertView
					.findViewById(R.id.listview_h);
			holder.layoutFeedBottom = convertView
					.findViewById(R.id.layoutFeedBottom);
			holder.tvPraiseCount = (TextView) convertView
					.findViewById(R.id.tvPraiseCount);

			holder.btnPraise = (ImageView) convertView
					.findViewById(R.id.btnPraise);
			holder.btnComment = (ImageView) convertView
					.findViewById(R.id.btnComment);
			holder.btnChart = (ImageView) convertView
					.findViewById(R.id.btnChart);

			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);

			holder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tvCommentCount);

			holder.btnShare = convertView.findViewById(R.id.btnShare);

			// Picture views are created only here, at inflation, and must exist before setImages
			// runs below.
			initImages(position, holder, context);

			convertView.setTag(holder);

		}
		
		// Runs for new and recycled rows alike, rebinding URLs and click handlers to the existing
		// picture views.
		setImages(context, position, holder);

		final Good good = getItem(position);
		holder.tvName.setText(good.dsname);
		// Example: dsmos "99" with an empty dsyuantype gives "价格 99" followed by the R.string.yuan
		// text; otherwise dsyuantype is the unit.
		holder.tvPrice.setText("价格 "+good.dsmos+(TextUtils.isEmpty(good.dsyuantype)?context.getResources().getString(R.string.yuan):good.dsyuantype));
		holder.tvGoodContent.setText(good.content);
		
		// 是否赞过
		if (good.is_digg == 1)
			holder.btnPraise.setImageResource(R.drawable.home_btn_parse_s);
		else
			holder.btnPraise.setImageResource(R.drawable.home_btn_parse);
		
		holder.tvCommentCount.setText(String.format(context.getString(R.string.comment_count_look), good.comment_count));
		// Each bind creates fresh listeners carrying the current Good; onClick picks the action by
		// the clicked view's id.
		holder.tvCommentCount.setOnClickListener(new OnClickListener(good, position));
		holder.btnPraise.setOnClickListener(new OnClickListener(good, position));
		holder.btnComment.setOnClickListener(new OnClickListener(good, position));
		holder.btnChart.setOnClickListener(new OnClickListener(good, position));
		holder.btnShare.setOnClickListener(new OnClickListener(good, position));
		holder.tvContent.setText(good.content);
		holder.tvPraiseCount.setText(good.digg_count+"");
		holder.tvPraiseCount.setOnClickListener(new OnClickListener(good, position));
		
		
		// A new avatar adapter is built on every bind from diggusers, so the praise callbacks only
		// need to edit that list and call notifyDataSetChanged.
		UserHeadAdapter userHeadAdapter=new UserHeadAdapter(context);
		userHeadAdapter.setData(good.diggusers);
		holder.hListView.setAdapter(userHeadAdapter);
		return convertView;
	}
	
	
	/**
	 * Disk and memory caching, the local_mark drawable for failed or empty URIs, RGB_565 bitmaps
	 * and exact scaling.
	 */
	public static DisplayImageOptions getLocalDisplayerOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.local_mark)
			.showImageForEmptyUri(R.drawable.local_mark)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		return options;
	}
	
	/**
	 * Used by setImages; resetting the view before loading clears a recycled ImageView so it does
	 * not show the previous row's picture during the 200 ms delay and the load.
	 */
	public static DisplayImageOptions getDefaultDisplay() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.delayBeforeLoading(200)
			.resetViewBeforeLoading(true)
			.build();
		return options;
	}
	
	class Holder {
		TextView tvName;
		/** 商品内容 */
		TextView tvGoodContent;
		/** 商品价格 */
		TextView tvPrice;
		HListView hListView;

		FrameLayout frameLayout;
		View layoutFeedBottom;

		ImageView btnPraise, btnComment,
				btnChart;
		View btnShare;

		TextView tvPraiseCount, tvContent, tvCommentCount;

		/**
		 * Picture views in the same order as the item's pics, filled by initImages; left null when
		 * the row has no pictures.
		 */
		List<ImageView> imageViews;
	}
	
	/**
	 * The share case casts the constructor context to Activity, so sharing needs the adapter to be
	 * built with an Activity.
	 */
	class OnClickListener implements View.OnClickListener {
		Good item;
		int position;

		public OnClickListener(Good item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvPraiseCount: {
				IntentDao.openProductPraiseUserList(context, item.dsid);
			}
				break;

			case R.id.tvCommentCount: {
				Intent intent = new Intent(context, CommentListActivity.class);
				intent.putExtra("product_id", item.dsid);
				context.startActivity(intent);
			}
				break;

			// 赞
			case R.id.btnPraise: {
				if (item != null) {
					if (item.is_digg==1) {
						// On success the praise flag is cleared, and the current user is removed
						// by uid along with one from digg_count, but only if found in diggusers.
						serverDao.unDiggtProduct(item.dsid, null, new RequestCallBack<String>() {
							@Override
							public void finish(
									NetResponse<String> response) {
								if (response.netMsg.success) {
									item.is_digg=0;
									List<UserInfo> diggUsers = item.diggusers;
									// The current user comes from the cached user info; entries
									// are matched by uid equality.
									String uid = serverDao.getCacheUserInfo().uid;
									int index=-1;
									if(diggUsers!=null){
										for(int i=0;i<diggUsers.size();i++){
											if(uid.equals(diggUsers.get(i).uid)){
												index=i;
												break;
											}
										}
									}
									if(index>=0){
										diggUsers.remove(index);
										item.digg_count--;
									}
									
									notifyDataSetChanged();
								}
							}

							@Override
							public void start() {
							}
						});
					}else{
						// On success the flag is set and a missing list is created; the cached
						// user is added and digg_count raised only if their uid is not already
						// listed.
						serverDao.diggProduct(item.dsid , new RequestCallBack<String>() {
							@Override
							public void finish(NetResponse<String> response) {
								if (response.netMsg.success) {
									item.is_digg=1;
									List<UserInfo> diggUsers = item.diggusers;
									if(diggUsers==null)
										diggUsers=new ArrayList<UserInfo>();
									
									UserInfo cacheUserInfo = serverDao.getCacheUserInfo();
									
									boolean isUserZan=false;
									if(diggUsers!=null)
										for(int i=0;i<diggUsers.size();i++){
											if(cacheUserInfo.uid.equals(diggUsers.get(i).uid)){
												isUserZan=true;
												break;
											}
										}
									
									if(!isUserZan){
										diggUsers.add(serverDao.getCacheUserInfo());
										// Assigned back because the list may have just been
										// created above.
										item.diggusers = diggUsers;
										item.digg_count++;
										notifyDataSetChanged();
									}
								}
							}

							@Override
							public void start() {
							}
						});
					}
				}
				break;
			}

			case R.id.btnComment: {
				Intent intent = new Intent(context,
						B4_CommentActivity.class);
				intent.putExtra("product_id", item.dsid);
				context.startActivity(intent);
			}
				break;
			case R.id.btnChart: {
				// Opens a chat with the shop owner, using its uid, name and small avatar.
				IntentDao.openChart(context , item.shop_uid, item.shop_uname, item.shop_avatar_small);
			}
				break;
			// 分享
			case R.id.btnShare: {
				// Sharing needs at least one picture; the first one is sent with the name and id.
				if (item != null && item.getPics() != null
						&& item.getPics().size() > 0) {
					IntentDao.shareProduct(((Activity) context), item.dsname ,item.getPics().get(0), item.dsid);
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/** 设置数据图片数据 */
	private void setImages(final Context context,  int position, Holder holder) {
		// Binds at most ten URLs to the holder's picture views by index; each tap opens
		// PhotoViewActivity with every URL and the tapped index.
		final Good good = getItem(position);
		if (good.getPics() != null) {
			int size = good.getPics().size();
			if (size > 10)
				size = 10;
			for (int i = 0; i < size; i++) {
				String url = good.getPics().get(i);
				// Index i is always within imageViews because the view type ties the row's slot
				// count to the same capped picture count.
				ImageView imageView = holder.imageViews.get(i);
				ImageLoader.getInstance().displayImage(url, imageView,  getDefaultDisplay());
				// Captured for the listener; tapping the third picture sends img_position 2.
				final int pos=i;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> pics = good.getPics();
						if (pics != null && pics.size() > 0) {
							// Built from the whole pics list at click time, so a photo viewer can
							// page past the ten shown.
							String[] strings = new String[pics.size()];
							for (int i = 0; i < strings.length; i++) {
								strings[i] = pics.get(i);
							}
							Intent intent = new Intent(context,PhotoViewActivity.class);
							intent.putExtra("img_urls", strings);
							intent.putExtra("img_position", pos);
							context.startActivity(intent);
						}
						
					}
				});
			}
		}
	}

	/** 初始化Item图片 */
	private void initImages(int position, Holder holder, Context context) {
		// Asks ImageLayoutUtils for one rectangle per picture, keyed from 1, and adds a positioned
		// view for each into the frame.
		Good goodItem = getItem(position);

		List<String> pics = goodItem.getPics();
		if (pics != null && pics.size() > 0) {
			int size = pics.size();
			if (size > 10) {
				size = 10;
			}
			Map<Integer, ImageLayout> layoutSizes = ImageLayoutUtils
					.getImageLayoutSizes(size);
			holder.imageViews = new ArrayList<ImageView>();

			if (layoutSizes != null) {
				for (int i = 0; i < size; i++) {
					// 获得对应Layout并绑定视图
					String url = pics.get(i);
					ImageLayout childImageLayout = layoutSizes.get(i + 1);
					// The parent width is set before any edge of this rectangle is read below.
					childImageLayout
							.setParentViewWidth(Constants.SCREEN_WIDTH);

					// A new view per slot, with its slot color behind it, center-crop scaling and
					// its URL as tag.
					ImageView image = new ImageViewTouch(context);
					image.setBackgroundResource(testColor[i]);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setTag(url);
					// Example: left 0 and right 360 give width 356; with the 1-pixel left margin
					// this leaves a gap to the next cell.
					int width = (int) (childImageLayout.right
							- childImageLayout.left - 4);
					int height = (int) (childImageLayout.bottom
							- childImageLayout.top - 4);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

					// leftMargin = left + 1
					layoutParams.leftMargin = (int) childImageLayout.left + 1;
					layoutParams.topMargin = (int) childImageLayout.top + 1;
					layoutParams.bottomMargin = 1;
					layoutParams.rightMargin = 1;

					// Added in picture order, which setImages relies on when matching URLs to
					// imageViews.
					holder.frameLayout.addView(image, layoutParams);

					holder.imageViews.add(image);
				}
			}
		}
	}

}
