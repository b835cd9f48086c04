/*
 * Drives a list of posts with sticky headers: each Feed gets a header row (author, follow button,
 * place) from getHeaderView and a body row (pictures, text, praise avatars, tag chips, action
 * buttons) from the holder that getHolder returns. The body picks one of ten picture-grid layouts
 * by attachment count and fills up to three slots each for @users, topics and brands. Clicks go to
 * the shared OnClickListener class, which dispatches on the clicked view's id. The follows map,
 * keyed by author uid and filled by setData and addData, sets the follow icon and is updated after
 * follow requests. lastShowTag records the tag row that was last slid open, and hidenAll slides it
 * back; ServerDao results change the item or the map and then call notifyDataSetChanged to redraw.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.AnimationUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Brand;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.ImageInfo;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.Talk;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.B4_CommentActivity;
import com.torvero.oneshow.ui.D2_SearchAtUserActivity;
import com.torvero.oneshow.ui.D2_TagListActivity;
import com.torvero.oneshow.ui.pub.PhotoViewActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class B_PictureWallAdapter extends BaseSimpleAdapter<Feed> implements StickyListHeadersAdapter , SectionIndexer{
	/**
	 * Grid layouts indexed by picture count minus one: a post with 3 attachments inflates res[2],
	 * item_image_3. bindData caps the count at 10, so the index stays within 0..9.
	 */
	public static final int res[] = { R.layout.item_image_1,
			R.layout.item_image_2,
			R.layout.item_image_3,
			R.layout.item_image_4,
			R.layout.item_image_5,
			R.layout.item_image_6,
			R.layout.item_image_7,
			R.layout.item_image_8,
			R.layout.item_image_9,
			R.layout.item_image_10
	};

	private LayoutInflater inflater;

	private DisplayImageOptions options;
	private BaseActivity context;

	/**
	 * Author uid to follow state string, shared by every post from the same author, so a follow
	 * toggled on one post shows on all of that author's posts after the redraw. The shown code
	 * sets "1" and "2" itself, and getHeaderView shows "1" and "3" as followed.
	 */
	private Map<String,String> follows = new LinkedHashMap<String,String>();
	private ServerDao serverDao;//网络相关控制类

	public B_PictureWallAdapter(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = CacheManager.getDefaultDisplay();
		serverDao = new ServerDao(context);
		// The Context passed in must be a BaseActivity or this cast throws; that activity shows
		// the progress dialogs and starts every screen opened from this adapter.
		this.context = (BaseActivity) context;
	}
	
	@Override
	public void setData(List<? extends Feed> mList) {
		super.setData(mList);
		if(mList != null){
			for (Feed item : mList) {
				follows.put(item.uid, item.is_follow);
			}
		}
	}
	
	@Override
	public void addData(List<? extends Feed> mList) {
		super.addData(mList);
		if(mList != null){
			for (Feed item : mList) {
				follows.put(item.uid, item.is_follow);
			}
		}
	}

	@Override
	protected BaseHolder<Feed> getHolder() {
		// bindViews runs once per inflated row and bindData on every bind, including recycled
		// rows, so bindData must reset any state a previous post left behind. Each set of three
		// arrays holds the fixed slots for one tag category.
		return new BaseHolder<Feed>() {
			private ViewGroup picturesLayout;
			private TextView tvContent;
			HListView hListView;
			private View layoutAt;
			private View layoutAtTvMore;
			View layoutAtViews[] = new View[3];
			ImageView layoutAtItemIvs[] = new ImageView[3];
			TextView layoutAtTvs[] = new TextView[3];

			private View layoutTalk;
			private TextView tvTalkMore;
			TextView tvTalks[] = new TextView[3];

			private View layoutBrand;
			private TextView tvBrandMore;
			TextView tvBrands[] = new TextView[3];

			TextView tvPraiseCount;
			private View layoutFeedBottom;
			private ImageView btnPraise;
			private ImageView btnComment;
			private ImageView btnChart;
			private TextView tvCommentCount;
			private View btnShare;

			@Override
			public void bindViews(View parentView) {
				picturesLayout = (ViewGroup) parentView.findViewById(R.id.layoutPictureWall);
				// Sets the picture area's height to the screen width, so the area is square when
				// the row spans the screen.
				picturesLayout.getLayoutParams().height = Constants.SCREEN_WIDTH;
				tvContent = (TextView) parentView.findViewById(R.id.tvContent);

				hListView = (HListView) parentView.findViewById(R.id.listview_h);
				layoutAt = parentView.findViewById(R.id.layoutAt);
				layoutTalk = parentView.findViewById(R.id.layoutTalk);
				layoutBrand = parentView.findViewById(R.id.layoutBrand);
				layoutAtViews[0] = parentView.findViewById(R.id.layoutAtItem0);
				layoutAtViews[1] = parentView.findViewById(R.id.layoutAtItem1);
				layoutAtViews[2] = parentView.findViewById(R.id.layoutAtItem2);

				layoutAtItemIvs[0] = (ImageView) parentView.findViewById(R.id.layoutAtItemIv0);
				layoutAtItemIvs[1] = (ImageView) parentView.findViewById(R.id.layoutAtItemIv1);
				layoutAtItemIvs[2] = (ImageView) parentView.findViewById(R.id.layoutAtItemIv2);
				layoutAtTvs[0] = (TextView) parentView.findViewById(R.id.layoutAtTv0);
				// The @user names start hidden. setTags still writes text into them, but nothing
				// in the shown code makes them visible, so only the avatars appear.
				layoutAtTvs[0].setVisibility(View.GONE);
				layoutAtTvs[1] = (TextView) parentView.findViewById(R.id.layoutAtTv1);
				layoutAtTvs[1].setVisibility(View.GONE);
				layoutAtTvs[2] = (TextView) parentView.findViewById(R.id.layoutAtTv2);
				layoutAtTvs[2].setVisibility(View.GONE);
				layoutAtTvMore = parentView.findViewById(R.id.layoutAtTvMore);

				tvTalks[0] = (TextView) parentView.findViewById(R.id.tvTalk0);
				tvTalks[1] = (TextView) parentView.findViewById(R.id.tvTalk1);
				tvTalks[2] = (TextView) parentView.findViewById(R.id.tvTalk2);
				tvTalkMore = (TextView) parentView.findViewById(R.id.tvTalkMore);

				tvBrands[0] = (TextView) parentView.findViewById(R.id.tvBrand0);
				tvBrands[1] = (TextView) parentView.findViewById(R.id.tvBrand1);
				tvBrands[2] = (TextView) parentView.findViewById(R.id.tvBrand2);
				tvBrandMore = (TextView) parentView.findViewById(R.id.tvBrandMore);

				View layoutTags = parentView.findViewById(R.id.layoutTags);
				// Touching the tag area slides back any open tag row. hidenAll returns true while
				// a row is open or still animating, which consumes the touch; otherwise it returns
				// false and normal touch handling goes on.
				layoutTags.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return hidenAll();
					}
				});

				tvPraiseCount = (TextView) parentView.findViewById(R.id.tvPraiseCount);
				layoutFeedBottom = parentView.findViewById(R.id.layoutFeedBottom);
				btnPraise = (ImageView) parentView.findViewById(R.id.btnPraise);
				btnComment = (ImageView) parentView.findViewById(R.id.btnComment);
				btnChart = (ImageView) parentView.findViewById(R.id.btnChart);
				tvCommentCount = (TextView) parentView.findViewById(R.id.tvCommentCount);
				btnShare = parentView.findViewById(R.id.btnShare);
			}

			@Override
			public void bindData(final Feed item, final int position) {
				String content = item.content;
				// Text from the marker onward is dropped and the post is flagged as having video;
				// for example "hello###***abc" displays as "hello". Because contains() succeeded,
				// indexOf is not negative here.
				if (content != null && content.contains("###***")) {
					try {
						content = content.substring(0, content.indexOf("###***"));
						item.hasVideo = true;
					} catch (Exception e) {
					}
				}
				tvContent.setText(IntentDao.onContentLinkClick(context, content, tvContent));

				// Recycled rows still hold the previous post's grid, so it is removed before a new
				// one is added.
				picturesLayout.removeAllViews();
				// For example, 12 attachments are capped to 10 and use res[9], while a null or
				// empty list adds no grid at all.
				int imgCout = item.attach == null ? 0 : item.attach.size();
				if (imgCout > 10) {
					imgCout = 10;
				}
				if (imgCout > 0) {
					View pictureView = inflater.inflate(res[imgCout - 1], null);
					picturesLayout.addView(pictureView, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					loadImgs(item, pictureView, item.attach);
				}

				// A fresh avatar adapter is built on every bind, so the praise avatars always
				// reflect item.diggusers as it is now, including after a praise toggle and redraw.
				UserHeadAdapter userHeadAdapter = new UserHeadAdapter(context);
				userHeadAdapter.setData(item.diggusers);
				hListView.setAdapter(userHeadAdapter);

				tvPraiseCount.setText(item.digg_count + "");
				tvPraiseCount.setOnClickListener(new OnClickListener(item, position));
				// The rows may have been slid open by a tap on a previous post, so each is reset
				// to its base margin with tag false ("not open") before its click handler is
				// attached.
				clearShow(layoutAt);
				clearShow(layoutTalk);
				clearShow(layoutBrand);
				setOnTagLayoutOnclick(layoutAt);
				setOnTagLayoutOnclick(layoutTalk);
				setOnTagLayoutOnclick(layoutBrand);
				layoutFeedBottom.setOnClickListener(new OnClickListener(item, position));
				setTags(item, position);

				// is_digg 1 means the current user has praised the post; the praise handler sets
				// it to 1 or 2 after each request succeeds.
				if (item.is_digg == 1) {
					btnPraise.setImageResource(R.drawable.home_btn_parse_s);
				} else {
					btnPraise.setImageResource(R.drawable.home_btn_parse);
				}
				tvCommentCount.setText(String.format(context.getString(R.string.comment_count_look), item.comment_count));
				tvCommentCount.setOnClickListener(new OnClickListener(item, position));

				btnPraise.setOnClickListener(new OnClickListener(item, position));
				btnComment.setOnClickListener(new OnClickListener(item, position));
				btnChart.setOnClickListener(new OnClickListener(item, position));
				btnShare.setOnClickListener(new OnClickListener(item, position));
			}

			// Each of the three categories is shown only when its list is non-empty, and a "more"
			// link appears only above three entries. Slots are filled by index, and get(i) past
			// the end throws, which the catch turns into a hidden slot. For example, two brands
			// show slots 0 and 1, while get(2) throws and slot 2 is set to GONE.
			private void setTags(final Feed item, final int position) {

				if (item.tdname != null && item.tdname.size() > 0) {
					layoutAt.setVisibility(View.VISIBLE);
					if (item.tdname.size() > 3) {
						layoutAtTvMore.setVisibility(View.VISIBLE);
						layoutAtTvMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, D2_SearchAtUserActivity.class);
								// The full user list reaches the next screen through a static
								// field set just before startActivity, not through an intent
								// extra.
								D2_SearchAtUserActivity.userList = item.tdname;
								context.startActivity(intent);
							}
						});
					} else {
						layoutAtTvMore.setVisibility(View.GONE);
					}

					int length = layoutAtViews.length;
					for (int i = 0; i < length; i++) {
						try {
							UserInfo userInfo = item.tdname.get(i);
							layoutAtViews[i].setVisibility(View.VISIBLE);
							// Stores the user on the slot so the shared listener can read it back
							// in its layoutAtItem cases.
							layoutAtViews[i].setTag(userInfo);
							layoutAtViews[i].setOnClickListener(new OnClickListener(item, position));
							ImageLoader.getInstance().displayImage(userInfo.avatar_small, layoutAtItemIvs[i], options);
							layoutAtTvs[i].setText(userInfo.uname);
						} catch (Exception e) {
							layoutAtViews[i].setVisibility(View.GONE);
						}
					}
				} else {
					layoutAt.setVisibility(View.GONE);
				}
				if (item.record != null && item.record.size() > 0) {
					layoutTalk.setVisibility(View.VISIBLE);
					if (item.record.size() > 3) {
						tvTalkMore.setVisibility(View.VISIBLE);
						tvTalkMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Topics become Tag objects with type 1 and brands use type 2, the
								// same numbers passed to openTagDetail for single topic and brand
								// clicks.
								List<Talk> record = item.record;
								List<Tag> tags = new ArrayList<Tag>();
								for (Talk talk : record) {
									Tag tag = new Tag();
									tag.type = 1;
									tag.topic_name = talk.tname;
									tags.add(tag);
								}
								Intent intent = new Intent(context, D2_TagListActivity.class);
								D2_TagListActivity.tagList = tags;
								context.startActivity(intent);
							}
						});
					} else {
						tvTalkMore.setVisibility(View.GONE);
					}

					int length = tvTalks.length;
					for (int i = 0; i < length; i++) {
						try {
							Talk talk = item.record.get(i);
							tvTalks[i].setVisibility(View.VISIBLE);
							tvTalks[i].setTag(talk);
							// Topics are prefixed with "#" and brands with "&".
							tvTalks[i].setText("#" + talk.tname);
							tvTalks[i].setOnClickListener(new OnClickListener(item, position));
						} catch (Exception e) {
							tvTalks[i].setVisibility(View.GONE);
						}
					}
				} else {
					layoutTalk.setVisibility(View.GONE);
				}

				if (item.brands != null && item.brands.size() > 0) {
					layoutBrand.setVisibility(View.VISIBLE);
					if (item.brands.size() > 3) {
						tvBrandMore.setVisibility(View.VISIBLE);
						tvBrandMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								List<Brand> bs = item.brands;
								List<Tag> tags = new ArrayList<Tag>();
								for (Brand b : bs) {
									Tag tag = new Tag();
									tag.type = 2;
									tag.topic_name = b.bname;
									tags.add(tag);
								}
								Intent intent = new Intent(context, D2_TagListActivity.class);
								D2_TagListActivity.tagList = tags;
								context.startActivity(intent);
							}
						});
					} else {
						tvBrandMore.setVisibility(View.GONE);
					}

					int length = tvBrands.length;
					for (int i = 0; i < length; i++) {
						try {
							Brand brand = item.brands.get(i);
							tvBrands[i].setVisibility(View.VISIBLE);
							tvBrands[i].setTag(brand);
							tvBrands[i].setText("&" + brand.bname);
							tvBrands[i].setOnClickListener(new OnClickListener(item, position));
						} catch (Exception e) {
							tvBrands[i].setVisibility(View.GONE);
						}
					}
				} else {
					layoutBrand.setVisibility(View.GONE);
				}
			}

			// Requires the view's parent to be a LinearLayout, or the cast throws. It resets the
			// right margin to the slide distance and tags the view false; setOnTagLayoutOnclick
			// and hidenAll read that Boolean tag as "slid open".
			private void clearShow(View v) {
				LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.layout_picture_wallow_tags_marginRight);
				v.setLayoutParams(layoutParams);
				v.setTag(false);
			}

			// Toggles a tag row's slide, and only while lastShowTag has no running animation, so
			// taps during a slide are ignored. Another open row is first slid back by the negative
			// distance. For example, tapping the topic row while the @ row is open slides the @
			// row back, slides the topic row out and makes it lastShowTag. lastShowTag belongs to
			// the adapter, so only one row across all posts is tracked.
			private void setOnTagLayoutOnclick(View v) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();

						if (lastShowTag == null
								|| lastShowTag.getAnimation() == null
								|| lastShowTag.getAnimation().hasEnded()
						) {
							if (lastShowTag != null
									&& lastShowTag != v
									&&
									lastShowTag.getTag() != null &&
									(Boolean) lastShowTag.getTag()
							) {
								AnimationUtil.moveLeftOrRight(lastShowTag, -context.getResources().getDimension(R.dimen.layout_picture_wallow_tags_marginRight));
								lastShowTag.setTag(false);
							}
							// A tag of true means this row is open, so it closes. Otherwise it
							// opens and becomes the tracked row.
							if (tag != null && (Boolean) tag) {
								AnimationUtil.moveLeftOrRight(v, -context.getResources().getDimension(R.dimen.layout_picture_wallow_tags_marginRight));
								v.setTag(false);
							} else {
								AnimationUtil.moveLeftOrRight(v, context.getResources().getDimension(R.dimen.layout_picture_wallow_tags_marginRight));
								v.setTag(true);
								lastShowTag = v;
							}
						}
					}
				});
			}

			// Walks the image ids by integer arithmetic from pictureWallowTv1, which requires the
			// ten ids to be consecutive in R and present in the inflated layout. Each image's tag
			// is its 0-based index; with 3 images, the ids Tv1, Tv1+1 and Tv1+2 get tags 0, 1 and
			// 2.
			private void loadImgs(final Feed item, View parent, final List<ImageInfo> urls) {
				if(urls != null){
					int size = urls.size();
					if (size > 10){
						size = 10;
					}
					int j = 0;
					final int count = size;
					for (int i = R.id.pictureWallowTv1; i < R.id.pictureWallowTv1 + size; i++) {
						ImageView imageView = (ImageView) parent.findViewById(i);
						imageView.setTag(j);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.setMargins(1, 1, 1, 1);
						// The grid shows the attach_middle image, while a click passes the
						// attach_url of each attachment to the viewer.
						ImageLoader.getInstance().displayImage(urls.get(j).attach_middle, imageView, options);
						j++;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Several pictures open the photo viewer at the tapped index. A
								// single picture opens the feed detail instead.
								if (count != 1) {
									int position = (Integer) v.getTag();
									Intent intent = new Intent(context, PhotoViewActivity.class);
									// The array is sized from the full list rather than the capped
									// count, so a post with 12 attachments passes all 12 URLs even
									// though the grid shows 10.
									String[] uris = new String[urls.size()];
									for (int i = 0; i < urls.size(); i++) {
										uris[i] = urls.get(i).attach_url;
									}
									intent.putExtra("img_urls", uris);
									intent.putExtra("img_position", position);
									context.startActivity(intent);
								} else {
									IntentDao.openFeedInfo(context, item.feed_id,null);
								}
							}
						});
					}
				}
			}
		};
	}

	/**
	 * The tag row last slid open, shared by every bound row. The Boolean in its view tag says
	 * whether it is currently open.
	 */
	private View lastShowTag;

	/**
	 * Returns false when no row is open. When the open row's animation has ended or never ran, it
	 * slides the row back, marks it closed and returns true. While the row is still animating, it
	 * returns true and changes nothing.
	 */
	public synchronized boolean hidenAll() {
		if (!(lastShowTag != null && (Boolean) lastShowTag.getTag())) {
			return false;
		}
		if (lastShowTag.getAnimation() == null || lastShowTag.getAnimation().hasEnded()) {
			AnimationUtil.moveLeftOrRight(lastShowTag, -context.getResources().getDimension(R.dimen.layout_picture_wallow_tags_marginRight));
			lastShowTag.setTag(false);
			return true;
		} else {
			return true;
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_picure_wall;
	}

	/**
	 * One listener type for every clickable view in a row and its header, dispatching on the view
	 * id. Each instance keeps the Feed it was bound with, so the handlers act on that post even
	 * after scrolling.
	 */
	class OnClickListener implements android.view.View.OnClickListener {

		Feed item;
		int position;

		public OnClickListener(Feed item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			index: switch (v.getId()) {
			//头像
			case R.id.ivIconHeader:			
				IntentDao.openUserCenter(context, item.uid,null);			
				break index;
			//关注
			case R.id.btnFollow:
				// Only "2" sends a follow request. Every other value, including null for a uid not
				// in the map, sends an unfollow.
				String is_follow = follows.get(item.uid);
				if ("2".equals(is_follow)) {
					serverDao.doFollow(item.uid, new RequestCallBack<String>() {

						@Override
						public void start() {
							context.showProgressDialog();
					
						}

						@Override
						public void finish(NetResponse<String> result) {
							context.cancelProgressDialog();
							if (result.netMsg.success) {
								// On success the map is set to "1" and the list redraws, so every
								// header for this author switches to the followed icon; on failure
								// nothing changes.
								follows.put(item.uid, "1");
								notifyDataSetChanged();
							}
							
						}
					});				
				} else {
					serverDao.unFollow(item.uid, new RequestCallBack<String>() {

						@Override
						public void start() {
							context.showProgressDialog();
					
						}

						@Override
						public void finish(NetResponse<String> result) {
							context.cancelProgressDialog();
							if (result.netMsg.success) {
								follows.put(item.uid, "2");
								notifyDataSetChanged();
							}
							
						}
					});		
					
				}
				break index;
			case R.id.layoutFeedBottom://进入feed详情
				IntentDao.openFeedInfo(context, item.feed_id, item);
				break index;
			case R.id.tvPraiseCount://打开赞我的人列表
				IntentDao.openPraiseUserList(context, item.feed_id);
				break index;
			case R.id.tvCommentCount://打开评论列表
				IntentDao.openCommentList(context, null, item.feed_id, 1);
				break index;
				//点赞OR取消点赞
			case R.id.btnPraise:
				// Removing a praise: on success is_digg becomes 2, and the current user (matched
				// by the cached uid) is removed from the avatars. digg_count drops only if that
				// user was found, which keeps the count and the avatar list in step.
				if (item.is_digg == 1) {	
					serverDao.delDigg(item.feed_id, item.uid, new RequestCallBack<String>() {

						@Override
						public void start() {
							context.showProgressDialog();
					
						}

						@Override
						public void finish(NetResponse<String> result) {
							context.cancelProgressDialog();
							if (result.netMsg.success) {
								item.is_digg = 2;
								List<UserInfo> diggusers = item.diggusers;
								String uid = serverDao.getCacheUserInfo().uid;
								int pos = -1;
								if (diggusers != null) {
									for (int i = 0; i < diggusers.size(); i++) {
										if (uid.equals(diggusers.get(i).uid)) {
											pos = i;
											break;
										}
									}
								}
								if (pos >= 0) {
									diggusers.remove(pos);
									item.digg_count--;
								}
								notifyDataSetChanged();
							}
							
						}
					});	
				
					
				} else {
					// Adding a praise creates the avatar list when it is null. It then appends the
					// cached user and increments digg_count only when that uid is not already
					// listed, so a repeated success cannot double-count. The redraw also happens
					// only in that branch.
					serverDao.addDigg(item.feed_id, item.uid, null, new RequestCallBack<String>() {

						@Override
						public void start() {
							context.showProgressDialog();
					
						}

						@Override
						public void finish(NetResponse<String> result) {
							context.cancelProgressDialog();
							if (result.netMsg.success) {
								item.is_digg = 1;
								List<UserInfo> diggusers = item.diggusers;
								if (diggusers == null) {
									diggusers = new ArrayList<UserInfo>();
								}
								UserInfo cacheUserInfo = serverDao.getCacheUserInfo();
								boolean has = false;
								if (diggusers != null) {
									for (int i = 0; i < diggusers.size(); i++) {
										if (cacheUserInfo.uid.equals(diggusers.get(i).uid)) {
											has = true;
											break;
										}
									}
								}
								if (!has) {
									diggusers.add(serverDao.getCacheUserInfo());
									item.diggusers = diggusers;
									item.digg_count++;
									notifyDataSetChanged();
								}
							}
							
						}
					});
				}
				break index;
				//打开评论界面
			case R.id.btnComment: 
				Intent intent2 = new Intent(context, B4_CommentActivity.class);
				intent2.putExtra("feed_id", item.feed_id);
				context.startActivity(intent2);			
				break index;
				//私信
			case R.id.btnChart:
				IntentDao.openChart(context, item.uid, item.uname, item.avatar_small);
				break index;
				//分享
			case R.id.btnShare:
				IntentDao.shareFeed(context, item);
				break index;
			// These slots carry the UserInfo stored by setTags; a slot hidden by setTags is never
			// clicked, so its tag is only read when set.
			case R.id.layoutAtItem0:
			case R.id.layoutAtItem1:
			case R.id.layoutAtItem2:
				UserInfo userInfo = (UserInfo) v.getTag();
				IntentDao.openUserCenter(context, userInfo.uid, null);
				break index;
			case R.id.tvTalk0:
			case R.id.tvTalk1:
			case R.id.tvTalk2:
				// Topics open the tag detail with type 1 and their tid, and brands with type 2 and
				// their bid.
				Talk tag = (Talk) v.getTag();
				IntentDao.openTagDetail(context, tag.tid, 1, null);
				break index;
			case R.id.tvBrand0:
			case R.id.tvBrand1:
			case R.id.tvBrand2:
				Brand brand = (Brand) v.getTag();
				IntentDao.openTagDetail(context, brand.bid, 2, null);
				break index;
			case R.id.layoutLocalShop:
				// The shop id is passed only when stid is non-empty and stauds is "1"; otherwise
				// only the place name is passed.
				if(!TextUtils.isEmpty(item.stid) && "1".equals(item.stauds)){
					IntentDao.openPlace(context, item.place, null, item.stid);
				}else{
					IntentDao.openPlace(context, item.place, null, null);
				}				
				break;
				
			}
		}

	}
    
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}
	

	/**
	 * Reuses the header's holder through the view tag, then rebinds every field, since headers are
	 * recycled across posts. The follow icon comes from the follows map rather than the feed, so
	 * it reflects changes made after loading.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {	
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.item_picure_top, parent,false);
			holder.tvUserName=(TextView) convertView.findViewById(R.id.tvUserName);
			holder.ivIconHeader=(ImageView) convertView.findViewById(R.id.ivIconHeader);
			holder.ivIconV=(ImageView) convertView.findViewById(R.id.ivIconV);
			holder.tvUserLv=(TextView) convertView.findViewById(R.id.tvUserLv);
			holder.tvUserTag=(TextView) convertView.findViewById(R.id.tvUserTag);
			holder.btnFollow=(ImageView) convertView.findViewById(R.id.btnFollow);
			holder.tvDistance=(TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);			
			holder.layoutLocalShop=convertView.findViewById(R.id.layoutLocalShop);
			holder.tvShopName=(TextView) convertView.findViewById(R.id.tvShopName);
			holder.tvShopSale=(TextView) convertView.findViewById(R.id.tvShopSale);
			
			
			convertView.setTag(holder);

		}else{       
		    holder = (HeaderViewHolder) convertView.getTag();  
		}  
		Feed item = getItem(position);
		String isFollow = follows.get(item.uid);
		// "1" and "3" both show the followed icon. Any other value, including null, shows the add
		// icon.
		if("1".equals(isFollow)){//已关注
	       holder.btnFollow.setImageResource(R.drawable.btn_follow_done);
	    }else if("3".equals(isFollow)){//互相关注
	       holder.btnFollow.setImageResource(R.drawable.btn_follow_done);
	    }else{//未关注
	    	 holder.btnFollow.setImageResource(R.drawable.btn_follow_add);
	    }
		// 如果当前内容是自己发布的，不显示关注
		UserInfo user = serverDao.getCacheUserInfo();
		// Hides the follow button on the current user's own posts, found by comparing with the
		// cached user's uid.
		if(item.uid.equals(user.uid)){
			holder.btnFollow.setVisibility(View.GONE);
		}else{
			holder.btnFollow.setVisibility(View.VISIBLE);
		}	
		holder.btnFollow.setOnClickListener(new OnClickListener(item,position));
		holder.ivIconHeader.setOnClickListener(new OnClickListener(item,position));
		holder.tvUserName.setText(item.uname);
		ImageLoader.getInstance().displayImage(item.avatar_small, holder.ivIconHeader, CacheManager.getUserHeaderDisplay());
		if ("1".equals(item.vip)) {
			holder.ivIconV.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.pert)) {
				holder.tvUserTag.setVisibility(View.VISIBLE);
				holder.tvUserTag.setText(item.pert);
			} else {
				holder.tvUserTag.setVisibility(View.GONE);
			}
		} else {
			holder.ivIconV.setVisibility(View.GONE);
			holder.tvUserTag.setVisibility(View.GONE);
		}
		if (item.grade != null) {
			holder.tvUserLv.setVisibility(View.VISIBLE);
			holder.tvUserLv.setText(item.grade.grade);
		} else {
			holder.tvUserLv.setVisibility(View.GONE);
		}		
		holder.tvDistance.setText(item.juli);
		holder.tvTime.setText(item.dtime);	
		//设置商店
		if(!TextUtils.isEmpty(item.place)){
			holder.layoutLocalShop.setVisibility(View.VISIBLE);
			holder.layoutLocalShop.setOnClickListener(new OnClickListener(item, position));
			holder.tvShopName.setText(item.place);
			// When stauds is "1", the shop gets the red mark and ivIconV is shown even for non-VIP
			// authors. The sale text appears only when it is non-empty and stauds is also "1".
			if("1".equals(item.stauds)){
				Drawable left = context.getResources().getDrawable(R.drawable.shop_mark_red);
				holder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
				holder.ivIconV.setVisibility(View.VISIBLE);
			}else{
				Drawable left = context.getResources().getDrawable(R.drawable.ic_local_blue_light);
				holder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);				
			}			
			if (!TextUtils.isEmpty(item.sale) && "1".equals(item.stauds)) {
				holder.tvShopSale.setText(item.sale);
				holder.tvShopSale.setVisibility(View.VISIBLE);
			} else {
				holder.tvShopSale.setVisibility(View.GONE);
			}
		
		}else{
			holder.layoutLocalShop.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return position;
	}
	/**
	 * Caches the header's child views so that recycled headers skip the findViewById lookups.
	 */
	class HeaderViewHolder{
		TextView tvUserName;
		ImageView ivIconHeader;
		ImageView ivIconV;
		TextView tvUserLv;
		TextView tvUserTag;
		ImageView btnFollow;
		TextView tvDistance;
		TextView tvTime;
		TextView tvShopName;
		TextView tvShopSale;
		View layoutLocalShop;
	}

}
