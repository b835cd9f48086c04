/*
 * Shows one feed post as a header (author, place, text, images or video, likes) above a paged,
 * pull-to-refresh list of its comments. onCreate builds the list and looks up the header views
 * once; the feed then comes either from the intent's serialized Feed or from a fetch by id, and
 * bindData refills the header whenever a non-null Feed arrives. getFeedInfo and getCommentList
 * resolve the feed id the same way and share the page counter, which the comment callback advances
 * after a full page of ten. Header clicks go through the single onClick switch, and server actions
 * refresh the feed or comments when they succeed. When opened with the share flag, the first bind
 * starts a share and can then show a red-packet popup.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.CommentAdapter;
import com.torvero.oneshow.adapter.UserHeadAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.base.OnItemClick;
import com.torvero.oneshow.bean.Comment;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.ImageInfo;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.ui.pub.PhotoViewActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class B4_FeedInfoActivity extends BaseNormalBackActivity implements OnClickListener {
	/**
	 * Intent extra keys: NEED_SHARE makes the first bindData start a share, and NEED_SHOW_PACKET
	 * adds the red-packet popup after that share.
	 */
	public final static String NEED_SHARE="need_share";
	public final static String NEED_SHOW_PACKET="need_show_packet";
	/**
	 * Request code for B4_CommentActivity; a RESULT_OK return reloads the feed and the first
	 * comment page.
	 */
	public final static int REQUEST_COMMENT=1;
	/**
	 * Caller may pass a plain id here, a serialized Feed under FEED_INFO, or both; the loaders
	 * prefer this id and fall back to the Feed's feed_id.
	 */
	public final static String FEED_ID="feed_id";

	public final static String FEED_INFO="feed_info";

	private PullToRefreshListView refreshListView;
	/**
	 * Next comment page to request. It is reset to 1 before a full reload and advanced by the
	 * comment callback after a page of exactly ten items.
	 */
	private int page=1;
	private View headView;
	/**
	 * Last bound feed; null until the intent supplies one or a fetch returns content, and most
	 * click branches do nothing while it is null.
	 */
	private Feed feedInfo;
	private String feed_id;

	private CommentAdapter commentAdapter;

	/**
	 * Used only to delay the first load when the screen opens in share mode.
	 */
	private Handler handler;
	private boolean needShare;//是否要直接在profile就分享
	private boolean needShowPacket;//是否要分享完后显示红包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needShare=getIntent().getBooleanExtra(NEED_SHARE, false);
		needShowPacket=getIntent().getBooleanExtra(NEED_SHOW_PACKET, false);
		// The refreshable list is inflated without a parent and becomes the whole content view,
		// with the feed header added to it as a list header.
		refreshListView=(PullToRefreshListView) getLayoutInflater().inflate(R.layout.include_listview_refresh, null);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.setBackgroundColor(getResources().getColor(R.color.white));
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads both the feed and the comments; page is set to 1 before
				// getCommentList so its callback replaces the list instead of appending.
				getFeedInfo();
				page=1;
				getCommentList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the page the previous callback already advanced to.
				getCommentList();
			}
		});
		setContentView(refreshListView);
		// May be null; then FEED_ID must be present or nothing is loaded.
		feedInfo=(Feed) getIntent().getSerializableExtra(FEED_INFO);
		feed_id=getIntent().getStringExtra(FEED_ID);
		headView=getLayoutInflater().inflate(R.layout.b4_feed_info_header, null);
		// Header holders are filled before the header is attached; layoutPictures is looked up
		// here because bindData rebuilds the image views inside it.
		bindHeadViewTop(headView);
		bindHeadViewBottom(headView);
		layoutPictures=(ViewGroup) headView.findViewById(R.id.layoutImgs);
		refreshListView.getRefreshableView().addHeaderView(headView);
		commentAdapter=new CommentAdapter(this);
		commentAdapter.setOnItemClickListener(new OnItemClick() {
			@Override
			public void onItemClick(int position, final Object obj, View v) {
				try {
					final Comment item=(Comment) obj;
					// Own comments get a menu whose first item deletes the comment; other users'
					// comments get a menu whose first item opens the comment screen replying to
					// that author. Any exception in this handler is caught and ignored.
					if(serverDao.getCacheUserInfo().uid.equals(item.uid)){
						showAlertDailog(getResources().getStringArray(R.array.comment_event_own),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:
												// On success the first comment page and the feed are
												// reloaded, so the list and the comment count both
												// update.
												serverDao.deleteComment(item.comment_id, feedInfo.feed_id, new RequestCallBack<String>() {
													@Override
													public void start() {
														showProgressDialog();
													}

													@Override
													public void finish(NetResponse<String> result) {
														cancelProgressDialog();
														if(result.netMsg.success){
															page=1;
															getFeedInfo();
															getCommentList();
														}
													}
												});
												break;
											default:
												break;
										}
									}
								});
					}else{
						showAlertDailog(getResources().getStringArray(R.array.comment_event),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:{
												Intent intent=new Intent(context, B4_CommentActivity.class);
												intent.putExtra(FEED_ID, feedInfo.feed_id);
												// Passes the tapped comment's author name so the new
												// comment is addressed to them.
												intent.putExtra("at_user_name", item.uname);
												startActivityForResult(intent, REQUEST_COMMENT);
											}
											break;
											default:
												break;
										}
									}
								});
					}
				} catch (Exception e) {
				}

			}
		});
		refreshListView.setAdapter(commentAdapter);
		handler=new Handler();
		// In share mode the first bind or fetch waits 1000 ms; the share itself starts inside
		// bindData.
		if (needShare) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (feedInfo != null) {
						bindData(feedInfo);
					} else {
						getFeedInfo();
					}
					getCommentList();
				}
			}, 1000);
		} else {
			// A Feed passed in the intent is shown at once without a fetch here; a pull-down
			// fetches it again.
			if (feedInfo != null) {
				bindData(feedInfo);
			} else {
				getFeedInfo();
			}
			getCommentList();
		}
	}

	private void getFeedInfo(){
		// The id comes from feed_id first, then from the bound feed; with neither, no request is
		// made.
		String feedId=feed_id;
		if(feedId==null&&feedInfo!=null){
			feedId=feedInfo.feed_id;
		}
		if(feedId!=null){
			serverDao.getFeedInfo(feedId, new RequestCallBack<Feed>() {
				@Override
				public void start() {
					// The blocking progress dialog appears only when nothing is displayed yet;
					// with a feed already shown, the refresh runs behind it.
					if(feedInfo==null)
						showProgressDialog();
				}
				@Override
				public void finish(NetResponse<Feed> result) {
					cancelProgressDialog();
					// bindData ignores a null content, so a failed fetch leaves the header as it
					// was.
					bindData(result.content);
				}
			});
		}
	}
	private void getCommentList(){
		String feedId=feed_id;
		if(feedId==null&&feedInfo!=null){
			feedId=feedInfo.feed_id;
		}
		if(feedId!=null){
			serverDao.getCommentList(feedId, page,new RequestCallBack<List<Comment>>(){
				@Override
				public void start() {
				}
				@Override
				public void finish(NetResponse<List<Comment>> result) {
					// The pull indicator is stopped for every result, whether or not content
					// arrived.
					refreshListView.onRefreshComplete();
					List<Comment> content=result.content;
					// Page 1 replaces the adapter's data; later pages append to it.
					if(page==1){
						commentAdapter.setData(content);
					}else{
						commentAdapter.addData(content);
					}
					// A page size of ten is assumed. Example: the first load returns 10 items, so
					// page becomes 2 and pull-up is enabled; a pull-up then requests page 2, and
					// if it returns 4 they are appended, pull-up is switched off and page stays 2.
					if(content!=null&&content.size()==10){
						refreshListView.setMode(Mode.BOTH);
						page++;
					}else{
						refreshListView.setMode(Mode.PULL_FROM_START);
					}
				}
			});
		}
	}

	private ViewGroup layoutPictures;
	/**
	 * The parameter shadows the field. It is stored as the current feed and its id replaces
	 * feed_id, so later reloads use the bound feed's id.
	 */
	private void bindData(Feed feedInfo){
		if (feedInfo != null) {
			this.feedInfo=feedInfo;
			bindHeadData(feedInfo);
			bindHeadViewBottomData(feedInfo);
			feed_id=feedInfo.feed_id;
			// The image container is cleared before adding views, so a rebind does not duplicate
			// images.
			if (feedInfo.attach != null && feedInfo.attach.size() > 0) {
				int size = feedInfo.attach.size();
				layoutPictures.removeAllViews();
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(this);
					// The tag holds the attachment index, which the photo viewer uses as its start
					// position.
					imageView.setTag(i);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// This reads the feed passed to bindData. Without a video it opens
							// PhotoViewActivity with every attachment URL and the tapped index;
							// with a video it opens the video instead.
							if (feedInfo != null
									&& feedInfo.attach != null) {
								// videoUrl is set in bindHeadViewBottomData, which runs before
								// this loop, so it matches the bound content.
								if (videoUrl == null) {
									int position = (Integer) v.getTag();
									Intent intent = new Intent(B4_FeedInfoActivity.this, PhotoViewActivity.class);
									intent.putExtra("img_position", position);
									String[] uris = new String[feedInfo.attach.size()];
									for (int i = 0; i < feedInfo.attach.size(); i++) {
										uris[i] = feedInfo.attach.get(i).attach_url;
									}
									intent.putExtra("img_urls", uris);
									startActivity(intent);
								} else {
									IntentDao.openVideo(context, videoUrl);
								}
							}
						}
					});
					ImageInfo imageInfo = feedInfo.attach.get(i);
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Scales the image to screen width while keeping its aspect ratio. Example: a
					// 600x400 attachment on a 1080-wide screen gets 1080*400/600 = 720 px; the
					// multiplication comes first so the integer division loses little. Both sizes
					// must parse as integers.
					layoutParams.height = Constants.SCREEN_WIDTH
							* Integer.parseInt(imageInfo.attach_height)
							/ Integer.parseInt(imageInfo.attach_width);
					// For a video post the image is wrapped in a RelativeLayout, and its click
					// listener is replaced with one that opens the video.
					if (videoUrl != null) {
						RelativeLayout relativeLayout = new RelativeLayout(
								context);
						layoutPictures.addView(relativeLayout, layoutParams);
						relativeLayout.addView(imageView, layoutParams);
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								IntentDao.openVideo(context, videoUrl);
							}
						});
					} else {
						layoutPictures.addView(imageView, layoutParams);
					}
					// The image is loaded asynchronously with the shared default display options.
					ImageLoader.getInstance().displayImage(
							imageInfo.attach_url, imageView,
							CacheManager.getDefaultDisplay());
				}
			}
			headView.setVisibility(View.VISIBLE);
			// Both flags are cleared after first use, so later rebinds from refreshes or likes do
			// not share again.
			if(needShare){//正在直接分享
				IntentDao.shareFeed(context, feedInfo);
				needShare=false;
				if(needShowPacket){
					showPacketWindow();
					needShowPacket=false;
				}
			}
		}
	}

	//将要显示红包窗口
	PopupWindow popupWindow;
	/**
	 * The popup is created and shown on the first call only. It fills the screen and is focusable;
	 * any touch on it dismisses it, and tapping the packet image opens V2_MyRedPacketActivity. It
	 * is anchored to the base class's title view.
	 */
	private void showPacketWindow(){
		if(popupWindow==null){
			View packetView=getLayoutInflater().inflate(R.layout.b4_packet_layout, null);
			popupWindow=new PopupWindow(packetView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.Gray_30));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			packetView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch reach child views, so the packet image's
					// click still fires.
					popupWindow.dismiss();
					return false;
				}
			});
			packetView.findViewById(R.id.ivPacket).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					V2_MyRedPacketActivity.startActivity(context);
					popupWindow.dismiss();
				}
			});
			popupWindow.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Follow state code from the server: "1" and "3" show the followed image and anything else
	 * shows the add image; in onClick, "2" triggers follow and any other value triggers unfollow.
	 */
	private String isFollow;


	/**
	 * Views of the header's author and place section, looked up once by bindHeadViewTop.
	 */
	static class HeaderViewHolder {
		TextView tvUserName;
		TextView tvUserLv;
		TextView tvUserTag;
		TextView tvDistance;
		TextView tvTime;
		TextView tvShopName;
		TextView tvShopSale;
		ImageView btnFollow;
		ImageView ivIconHeader;
		ImageView ivIconV;
		View layoutLocalShop;
	}

	/**
	 * Relies on holder, so it must run after bindHeadViewTop.
	 */
	private void setBtnFollow() {
		if ("1".equals(isFollow)) {
			holder.btnFollow.setImageResource(R.drawable.btn_follow_done);
		} else if ("3".equals(isFollow)) {
			holder.btnFollow.setImageResource(R.drawable.btn_follow_done);
		} else {
			holder.btnFollow.setImageResource(R.drawable.btn_follow_add);
		}
	}
	private HeaderViewHolder holder;
	/**
	 * 绑定头部数据
	 * @param item
	 */
	private void bindHeadData(final Feed item) {
		// Besides the author fields, this sets the action bar's right button from the base class
		// as the "more" button handled in onClick.
		isFollow = item.is_follow;
		setBtnFollow();
		UserInfo cacheUserInfo=serverDao.getCacheUserInfo();
		rightBtn.setImageResource(R.drawable.ic_more_white);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		// On one's own post the follow button is INVISIBLE, which keeps its layout space but hides
		// it.
		if(cacheUserInfo.uid.equals(item.uid)){//说明若果本人，则不能关注
			holder.btnFollow.setVisibility(View.INVISIBLE);
		}else{
			holder.btnFollow.setVisibility(View.VISIBLE);
		}
		holder.btnFollow.setOnClickListener(this);
		holder.ivIconHeader.setOnClickListener(this);
		holder.tvUserName.setText(item.uname);
		ImageLoader.getInstance().displayImage(item.avatar_small,
				holder.ivIconHeader, CacheManager.getUserHeaderDisplay());
		// A vip value of "1" shows the V icon, and pert is shown as a tag only when it is
		// non-empty.
		if ("1".equals(item.vip)) {//如果是大V，显示描述
			holder.ivIconV.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(item.pert)){
				holder.tvUserTag.setVisibility(View.VISIBLE);
				holder.tvUserTag.setText(item.pert);
			}else{
				holder.tvUserTag.setVisibility(View.GONE);
			}
		} else {
			holder.ivIconV.setVisibility(View.GONE);
			holder.tvUserTag.setVisibility(View.GONE);
		}
		// The level text is shown only when a grade object is present.
		if(item.grade!=null){
			holder.tvUserLv.setVisibility(View.VISIBLE);
			holder.tvUserLv.setText(item.grade.grade);
		}else{
			holder.tvUserLv.setVisibility(View.GONE);
		}
		holder.tvDistance.setText(item.juli);
		holder.tvTime.setText(item.dtime);
		// The place row appears only when place is non-empty; otherwise the whole row is GONE.
		if(!TextUtils.isEmpty(item.place)){
			holder.layoutLocalShop.setVisibility(View.VISIBLE);
			holder.layoutLocalShop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When there is a store id and stauds is "1", the place is opened by store id;
					// otherwise it is opened by place name.
					if(!TextUtils.isEmpty(item.stid)&&"1".equals(item.stauds)){//判断是否认证商家店
						IntentDao.openPlace(context, null, null, item.stid);
					}else{
						IntentDao.openPlace(context, item.place, null, null);
					}
				}
			});
			holder.tvShopName.setText(item.place);
			if("1".equals(item.stauds)){//审核通过
				holder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shop_mark_red), null, null, null);
			}else{
				holder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_local_blue_light), null, null, null);
			}
			if(!TextUtils.isEmpty(item.sale)){
				holder.tvShopSale.setText(item.sale);
				holder.tvShopSale.setVisibility(View.VISIBLE);
			}else{
				holder.tvShopSale.setVisibility(View.GONE);
			}
		}else{
			holder.layoutLocalShop.setVisibility(View.GONE);
		}
	}
	/**
	 * Looks up the top header views into a new holder; called once from onCreate.
	 */
	private void bindHeadViewTop(View convertView){
		holder = new HeaderViewHolder();
		holder.tvUserName = (TextView) convertView
				.findViewById(R.id.tvUserName);
		holder.ivIconHeader = (ImageView) convertView.findViewById(R.id.ivIconHeader);
		holder.ivIconV = (ImageView) convertView.findViewById(R.id.ivIconV);
		holder.tvUserLv = (TextView) convertView.findViewById(R.id.tvUserLv);
		holder.tvUserTag = (TextView) convertView.findViewById(R.id.tvUserTag);
		holder.btnFollow = (ImageView) convertView.findViewById(R.id.btnFollow);
		holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.layoutLocalShop = convertView.findViewById(R.id.layoutLocalShop);
		holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
		holder.tvShopSale = (TextView) convertView.findViewById(R.id.tvShopSale);
	}

	/**
	 * 绑定点赞和评论的头部底部数据
	 * @param item
	 */
	private void bindHeadViewBottomData(Feed item){
		// Content may carry a six-character marker followed by a video path. Example: "nice" +
		// marker + "/a.mp4" shows "nice", and "/a.mp4" is appended to a fixed base URL to become
		// videoUrl.
		String text=item.content;
		if(text!=null&&text.contains("###***")){
			try {
				videoUrl=text.substring(text.indexOf("###***")+6, text.length());
				videoUrl="http://video-cdn.example"+videoUrl;
				text=text.substring(0, text.indexOf("###***"));
				if(feedInfo!=null){
					// feedInfo here is the field, which bindData has already set to this item
					// before calling.
					feedInfo.hasVideo=true;
				}
			} catch (Exception e) {
				LogOut.e(TAG, e.toString());
			}
		}
		// The text passes through IntentDao.onContentLinkClick, and its return value is what the
		// view displays.
		bottomHolder.tvContent.setText(IntentDao.onContentLinkClick(context, text, bottomHolder.tvContent));
		// A new adapter is created on each bind to show the users who liked the feed.
		UserHeadAdapter userHeadAdapter=new UserHeadAdapter(context);
		userHeadAdapter.setData(item.diggusers);
		bottomHolder.hListView.setAdapter(userHeadAdapter);
		bottomHolder.tvPraiseCount.setText(item.digg_count+"");
		bottomHolder.tvPraiseCount.setOnClickListener(this);
		setIsDigg(item.is_digg);
		// comment_count is formatted into the comment_count string resource.
		bottomHolder.tvCommentCount.setText(String.format(context.getString(R.string.comment_count),item.comment_count));
		bottomHolder.btnPraise.setOnClickListener(this);
		bottomHolder.btnComment.setOnClickListener(this);
		bottomHolder.btnChart.setOnClickListener(this);
	}

	/**
	 * 1 shows the liked image; any other value shows the unliked one.
	 */
	private void setIsDigg(int is_digg){//0 不赞 1为赞
		if(is_digg==1){
			bottomHolder.btnPraise.setImageResource(R.drawable.home_btn_parse_s);
		}else{
			bottomHolder.btnPraise.setImageResource(R.drawable.home_btn_parse);
		}
	}

	/**
	 * Views of the header's content, likes and action buttons, looked up once by
	 * bindHeadViewBottom.
	 */
	static class HeaderViewBottomHolder {
		TextView tvContent;
		HListView hListView;
		View layoutFeedBottom;
		ImageView btnPraise;
		ImageView btnComment;
		ImageView btnChart;
		TextView tvCommentCount;
		TextView tvPraiseCount;
		View btnShare;
		View pictureView;
	}

	HeaderViewBottomHolder bottomHolder;
	private String videoUrl;
	/**
	 * 头部底部内容(赞、评论等)
	 * @param convertView
	 */
	private void bindHeadViewBottom(View convertView){
		// Listeners are set here once, and again in bindHeadViewBottomData, both pointing to this
		// activity's onClick.
		bottomHolder=new HeaderViewBottomHolder();

		bottomHolder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
		bottomHolder.hListView=(HListView) convertView.findViewById(R.id.listview_h);
		bottomHolder.tvPraiseCount=(TextView) convertView.findViewById(R.id.tvPraiseCount);
		bottomHolder.tvPraiseCount.setOnClickListener(this);
		bottomHolder.layoutFeedBottom=convertView.findViewById(R.id.layoutFeedBottom);
		bottomHolder.btnPraise=(ImageView) convertView.findViewById(R.id.btnPraise);
		bottomHolder.btnPraise.setOnClickListener(this);

		bottomHolder.btnComment=(ImageView) convertView.findViewById(R.id.btnComment);
		bottomHolder.btnComment.setOnClickListener(this);

		bottomHolder.btnChart=(ImageView) convertView.findViewById(R.id.btnChart);
		bottomHolder.btnChart.setOnClickListener(this);

		bottomHolder.tvCommentCount=(TextView) convertView.findViewById(R.id.tvCommentCount);
		bottomHolder.tvCommentCount.setOnClickListener(this);
		bottomHolder.btnShare=convertView.findViewById(R.id.btnShare);
		bottomHolder.btnShare.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the comment screen reloads; any other result leaves the page
		// unchanged.
		if (resultCode== Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_COMMENT:
				page=1;
				getFeedInfo();
				getCommentList();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_right_btn://更多
			if(feedInfo!=null){
				// The owner is offered deletion of the feed; anyone else is offered a report.
				if(feedInfo.uid.equals(serverDao.getCacheUserInfo().uid)){
					showAlertDailogWithTitle(new String[]{"删除本条动态","取消"},"请选择操作", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									dialog.cancel();
									serverDao.deleteFeed(feedInfo.feed_id, new RequestCallBack<String>() {
										@Override
										public void start() {
											showProgressDialog();
										}

										@Override
										public void finish(NetResponse<String> result) {
											cancelProgressDialog();
											// After a successful delete the screen closes.
											if(result.netMsg.success){
												context.finish();
											}
										}
									});
									break;
								default:
									break;
							}
						}
					});
				}else{
					showAlertDailogWithTitle(new String[]{"举报","取消"},"请选择操作", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									dialog.cancel();
									showAlertDailogWithTitle(new String[]{"广告","色情","反动","其他","取消"},"请选择举报类型", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											String content=null;
											// Indices 0 to 3 map to report types; the last item
											// (cancel) leaves content null, so nothing is sent.
											switch (which) {
												case 0:
													content="广告";
													break;
												case 1:
													content="色情";
													break;
												case 2:
													content="反动";
													break;
												case 3:
													content="其他";
													break;
												default:
													break;
											}
											if(content!=null){
												// The result only closes the progress dialog.
												serverDao.reportFeed(feedInfo.uid, content, feedInfo.feed_id, new RequestCallBack<String>() {
													@Override
													public void start() {
														showProgressDialog();
													}

													@Override
													public void finish(NetResponse<String> result) {
														cancelProgressDialog();
													}
												});
											}
										}
									});

									break;
								default:
									break;
							}

						}
					});

				}

			}
			break;
		case R.id.btnFollow:
			if(feedInfo!=null){
				// Follow changes only the local code and the button image on success: following
				// sets "1" and unfollowing sets "2".
				if("2".equals(isFollow)){
					serverDao.doFollow(feedInfo.uid, new RequestCallBack<String>() {
						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if(result.netMsg.success){
								isFollow="1";
								setBtnFollow();
							}
						}
					});
				}else{
					serverDao.unFollow(feedInfo.uid, new RequestCallBack<String>() {
						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if(result.netMsg.success){
								isFollow="2";
								setBtnFollow();
							}
						}
					});
				}
			}
			break;
		case R.id.tvPraiseCount:
			if(feedInfo!=null){
				IntentDao.openPraiseUserList(context, feedInfo.feed_id);
			}
			break;
		case R.id.tvCommentCount:
			if(feedInfo!=null){
				IntentDao.openCommentList(context, null, feedInfo.feed_id, 1);
			}
			break;
		case R.id.btnPraise:
			if(feedInfo!=null){
				// Toggles the like based on is_digg; on success the feed is fetched again, so
				// bindData updates the count, button and user row.
				if(feedInfo.is_digg==1){
					serverDao.delDigg(feedInfo.feed_id, serverDao.getCacheUserInfo().uid, new RequestCallBack<String>() {
						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if(result.netMsg.success){
								getFeedInfo();
							}
						}
					});
				}else{
					serverDao.addDigg(feedInfo.feed_id, serverDao.getCacheUserInfo().uid, null, new RequestCallBack<String>() {
						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if(result.netMsg.success){
								getFeedInfo();
							}
						}
					});
				}
			}
			break;
		case R.id.btnComment:
			if(feedInfo!=null){
				// Opens a new comment with no reply target; REQUEST_COMMENT makes a successful
				// return reload the page.
				Intent intent=new Intent(context, B4_CommentActivity.class);
				intent.putExtra(FEED_ID, feedInfo.feed_id);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
			break;
		case R.id.btnChart:
			if(feedInfo!=null){
				IntentDao.openChart(context, feedInfo.uid, feedInfo.uname, feedInfo.avatar_small);
			}
			break;
		case R.id.btnShare:
			if(feedInfo!=null){
				IntentDao.shareFeed(context, feedInfo);
			}
			break;
		case R.id.ivIconHeader:
			if (feedInfo!=null) {
				IntentDao.openUserCenter(context, feedInfo.uid, null);
			}
			break;
		default:
			break;
		}
	}

}
