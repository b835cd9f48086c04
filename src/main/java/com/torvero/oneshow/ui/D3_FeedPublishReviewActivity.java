/*
 * Previews a feed before it is published. Local image paths from the launching intent are shown as
 * views in a draggable frame, and dropping one view onto another swaps their pictures and path
 * tags. On send, the paths are read back from the views in layout order and handed to the image
 * upload helper. The combined image result is then posted as a plain feed or, when a video path
 * was passed, posted as a video feed after the video itself uploads. A successful post broadcasts
 * a success action, sets RESULT_OK, closes this screen and opens the share screen.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.FrameImageView;
import com.heiyue.ui.TouchDragFrameLayout;
import com.heiyue.util.LogOut;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.ImageLayout;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.config.ImageLayoutUtils;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.UploadImgsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发表feed前查看类
 * 
 */
public class D3_FeedPublishReviewActivity extends BaseActivity implements
		TouchDragFrameLayout.OnDragListener {
	/**
	 * Keys for the launching intent's extras, read in onCreate and initImgs.
	 */
	public static final String IMG_URLS = "img_urls";
	public static final String POIITEM = "poi_item";
	public static final String SHOP_ID = "shop_id";
	public static final String VIDEO_PATH = "video_path";
	public static final String FEED_CONTENT = "feed_content";
	public static final String FEED_PLACE = "feed_place";
	private ArrayList<String> imgUrls;
	private PoiItem poiItem;
	private String place;
	private String videoPath;
	private String shopId;
	private String feedContent;
	/**
	 * Holds the full URL returned for the image at upload position 0.
	 */
	private String feedIdSend;
	private String imgUrlSend;

	private TouchDragFrameLayout dragFrameLayout;
	/**
	 * Views in layout order. After drags, their tags, not imgUrls, hold the order that is sent.
	 */
	private List<View> imageViews;
	/**
	 * The view the finger was over at the last drag move, remembered so its frame can be cleared
	 * once the finger moves on or the drag ends.
	 */
	private View lastPositionView;
	/**
	 * The view where the current drag began. Its bitmap is cleared while dragging and reloaded in
	 * onDragFinish.
	 */
	private View dragStartView;
	/**
	 * Built on the first send and reused after that, so a later send calls upLoad again with the
	 * path list captured the first time.
	 */
	private UploadImgsUtil uploadImgsUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d3_feed_publish_review_activity);
		dragFrameLayout = (TouchDragFrameLayout) this
				.findViewById(R.id.touchDragFrameLayout);
		// The listener is attached before initImgs runs, because initImgs clears the touch
		// listener again when there is at most one image.
		dragFrameLayout.setOnDraListener(this);

		initImgs();
		// Only the POI title is copied into place; the posting calls receive the whole poiItem,
		// which may be null.
		poiItem = getIntent().getParcelableExtra(POIITEM);
		if (poiItem != null) {
			place = poiItem.getTitle();
		}
		shopId = getIntent().getStringExtra(SHOP_ID);
		videoPath = getIntent().getStringExtra(VIDEO_PATH);
		feedContent = getIntent().getStringExtra(FEED_CONTENT);
		if (feedContent != null)
			((TextView) findViewById(R.id.tvContent)).setText(feedContent);
		initActionBar();
		findViewById(R.id.btnEditContinue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btnMakeSend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						send();
					}
				});

	}

	private void initActionBar() {
		leftBtnText.setText(R.string.cancel);
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtnText.setText(R.string.send);
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed at activity level, so dragging is handled by
		// the frame layout's own listener.
		return false;
	}
	/**
	 * Every send starts with the image upload. The video, if there is one, is uploaded only after
	 * all images succeed.
	 */
	private void send() {
		uploadImgs();
	}

	private void postFeed(String picinfo) {
		serverDao.postFeed(feedContent, picinfo, poiItem,
				shopId, new RequestCallBack<String>() {

					@Override
					public void start() {
						// Network callbacks can arrive after the user has closed the screen, so UI
						// work is skipped once it is finishing.
						if (!context.isFinishing()) {
							showProgressDialog(getString(R.string.sending_feed));
						}
					}

					@Override
					public void finish(NetResponse<String> result) {
						if (!context.isFinishing()) {
							cancelProgressDialog();
							Intent intent = new Intent(
									"action_send_feed_success");
							sendBroadcast(intent);
							// The result is set before finishing so the caller receives RESULT_OK.
							// The share screen is then opened with the server's response content.
							setResult(RESULT_OK);
							context.finish();
							IntentDao.openFeedInfoShare(context, result.content);
						}
					}
				});
	}

	/**
	 * 发送视频动态
	 */
	private void postVideoFeed(String picinfo, String video_url) {
		// Follows the same flow as postFeed, with the uploaded video URL added to the request.
		serverDao.postVideoFeed(feedContent, picinfo, poiItem,
				shopId, video_url, new RequestCallBack<String>() {

					@Override
					public void start() {
						if (!context.isFinishing()) {
							showProgressDialog(getString(R.string.sending_feed));
						}
					}

					@Override
					public void finish(NetResponse<String> result) {
						if (!context.isFinishing()) {
							cancelProgressDialog();
							Intent intent = new Intent(
									"action_send_feed_success");
							sendBroadcast(intent);
							setResult(RESULT_OK);
							context.finish();
							IntentDao.openFeedInfoShare(context, result.content);
						}
					}
				});
	}

	/**
	 * 上传视频
	 */
	private void uploadVideo(final String picInfo) {
		new PostYunUtils().post(videoPath, 1,
				new PostYunUtils.OnUploadListener() {
					@Override
					public void onStart() {
						showProgressDialog("上传中，请稍候...");
					}

					@Override
					public void onEnd(ResultInfo result) {
						cancelProgressDialog();
						// A null result posts nothing. The dialog is simply closed and no message
						// is shown.
						if (result != null)
							postVideoFeed(picInfo, result.url);
					}
				});
	}

	private void uploadImgs() {
		// If the IMG_URLS extra was missing, imageViews stays null and sending does nothing.
		if (imageViews != null) {
			int size = imageViews.size();
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				View view = imageViews.get(i);
				// Tags are read rather than imgUrls so that drag swaps count. For example, with
				// paths A, B, C and A dropped onto C, the tags become C, B, A and so does the
				// list.
				urls.add(view.getTag().toString());
			}
			if (uploadImgsUtil == null) {// 上传图片
				uploadImgsUtil = new UploadImgsUtil(urls,
						new UploadImgsUtil.OnUploadListener() {
							@Override
							public void onUploadSuccess(int position,
									String fileUrl, String fullUrl,
									String pathUrl) {
								// Position 0 is the first view in layout order, so this records
								// the lead image.
								if (position == 0)
									imgUrlSend = fullUrl;
							}

							@Override
							public void onUploadStart(int position,
									String localUrl) {
								if (!context.isFinishing()) {
									// Image mode shows a 1-based counter, so position 0 reads as
									// image 1. Video mode shows a single generic message instead.
									if (videoPath == null)
										showProgressDialog(String
												.format(getString(R.string.uploading_imgs),
														position + 1));
									else
										showProgressDialog("上传中，请稍候...");
								}

							}

							@Override
							public void onUploadSuccessAll(String result) {
								LogOut.d(TAG, "文件上传成功--result:" + result);
								if (!context.isFinishing()) {
									cancelProgressDialog();
									// The result string from the helper is passed on as picinfo to
									// whichever posting path is used.
									if (videoPath != null)
										uploadVideo(result);
									else
										postFeed(result);
								}
							}

							@Override
							public void onUploadFail(String error) {
								// Nothing is posted after a failure. Tapping send again reuses the
								// same helper.
								cancelProgressDialog();
								showToast(error);
							}
						});
			}
			uploadImgsUtil.upLoad();
		}
	}

	@Override
	public void finish() {
		// Flags the running upload helper to stop before the activity closes.
		if (uploadImgsUtil != null)
			uploadImgsUtil.setStop(true);
		super.finish();
	}

	private void initImgs() {
		imgUrls = getIntent().getStringArrayListExtra(IMG_URLS);
		if (imgUrls != null) {
			int size = imgUrls.size();
			// With a single image there is nothing to swap, so touch dragging is switched off.
			if (size <= 1) {// 当只有一张图片时，不提供切换
				dragFrameLayout.setOnTouchListener(null);
			}
			// The returned map is keyed from 1, which is why the loop looks up i + 1.
			Map<Integer, ImageLayout> layoutSizes = ImageLayoutUtils
					.getImageLayoutSizes(size);
			imageViews = new ArrayList<View>();
			if (layoutSizes != null) {
				for (int i = 0; i < size; i++) {
					String url = imgUrls.get(i);
					ImageLayout item = layoutSizes.get(i + 1);
					item.setParentViewWidth(Constants.SCREEN_WIDTH);
					FrameImageView imageView = new FrameImageView(context);
					imageView.setBackgroundResource(R.color.Gray);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setTag(url);
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(new File(url)).toString(), imageView,
							CacheManager.getLocalDisplayerOptions4Upload());
					// Each cell is shrunk by 4 px and offset by 1 px to leave a visible gap. For
					// example, a slot with left 0 and right 360 becomes 356 px wide with
					// leftMargin 1.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							(int) (item.right - item.left - 4),
							(int) (item.bottom - item.top - 4));
					params.leftMargin = (int) item.left + 1;
					params.topMargin = (int) item.top + 1;
					params.bottomMargin = 1;
					params.rightMargin = 1;
					dragFrameLayout.addView(imageView, params);
					imageViews.add(imageView);
				}
			}
		}

	}

	@Override
	public void onDragStart(View dragStartView) {
		this.dragStartView = dragStartView;
		if (dragStartView != null) {
			// Blanking the start view lets the dragged picture appear lifted out of its slot.
			ImageView imageInfoView = (ImageView) dragStartView;
			imageInfoView.setImageBitmap(null);
		}

	}

	@Override
	public void onDragMove(View positionView) {
		FrameImageView img = (FrameImageView) positionView;
		// A frame is drawn only on a hovered view that differs from the view being dragged.
		if (img != null && img != dragStartView && dragStartView != null) {
			if (!img.showFrame)
				img.setFrame(true);
		}
		// Clears the frame on the previously hovered view when the finger moves onto a different
		// view or off all views.
		if (lastPositionView != null && lastPositionView != img) {
			FrameImageView lastFrame = (FrameImageView) lastPositionView;
			if (lastFrame.showFrame) {
				lastFrame.setFrame(false);
			}
		}
		lastPositionView = img;
	}

	@Override
	public void onDragFinish(View positionView) {

		FrameImageView imgLast = (FrameImageView) positionView;
		FrameImageView imgStart = (FrameImageView) dragStartView;
		if (imgStart != null && imgLast != null) {
			// Swaps the path tags between the two views. Only the target view is reloaded here;
			// the start view reloads just below from its new tag.
			if (imgStart != positionView) {
				String startUrl = (String) imgStart.getTag();
				String lastUrl = (String) imgLast.getTag();
				imgLast.setTag(startUrl);
				imgStart.setTag(lastUrl);
				imgLast.setFrame(false);
				ImageLoader.getInstance().displayImage(
						Uri.fromFile(new File(startUrl)).toString(), imgLast,
						CacheManager.getLocalDisplayerOptions4Upload());
			}
		}
		// Reloading the start view from its tag restores the picture cleared in onDragStart, even
		// when it was dropped on itself or outside every view.
		if (imgStart != null)
			ImageLoader.getInstance().displayImage(
					Uri.fromFile(new File((String) imgStart.getTag()))
							.toString(),
					imgStart, CacheManager.getLocalDisplayerOptions4Upload());
		if (lastPositionView != null) {
			FrameImageView lastFrame = (FrameImageView) lastPositionView;
			if (lastFrame.showFrame) {
				lastFrame.setFrame(false);
			}
		}
		// Resets the drag state so the next drag starts fresh.
		dragStartView = null;
		lastPositionView = null;
	}
}
