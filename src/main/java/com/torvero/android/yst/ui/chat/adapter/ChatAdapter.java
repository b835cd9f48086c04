/*
 * Binds a list of chat message beans to rows of one inflated layout. Each row goes to the left
 * side when its type is 2 and to the right side otherwise, and inside that side it shows text,
 * image, audio, video or a goods card. getView reuses a holder (AdaWrap) kept in the row's tag,
 * wires click and long-click handlers through initEvent, then fills the views through initViews,
 * which hands off to the left or right helpers. Image loads and file downloads finish
 * asynchronously and can set a message's sendOK to 1 and call notifyDataSetChanged, so the row is
 * bound again. Long-clicks open a popup whose delete, send and save actions go to the DAO, the
 * owner's ICallback_chat, or a background download that reports to a Handler.
 */
package com.torvero.android.yst.ui.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.android.yst.libs.image_tools.ActivityImageView;
import com.torvero.android.yst.libs.image_tools.ImageData;
import com.torvero.android.yst.ui.chat.chatcs.AudioSoundPlay;
import com.torvero.android.yst.ui.chat.chatcs.ChatPop;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.android.yst.ui.chat.chatcs.TouchToLongClick;
import com.torvero.android.yst.ui.utils.Constant;
import com.torvero.android.yst.ui.video.VideoPlayerUtils;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.FileDownloadUtils;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Screen width cache shared by all instances. It is filled lazily by getScreenWidth, and 0
	 * means it has not been read yet.
	 */
	static int scrWidth = 0;

	/**
	 * Implemented by the owner of the adapter. showSettingInfo runs when the left avatar is
	 * tapped, and exec runs when the popup's send action fires.
	 */
	public static interface ICallback_chat {
		public void showSettingInfo();

		public void exec(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index);

	}

	Context context;
	LayoutInflater mInflater;

	/**
	 * The caller's list reference is kept as is, so getCount, getItem and deleteInfo all work on
	 * the same list the owner holds.
	 */
	List<ChatMsgBean> mList;

	ICallback_chat mCallback;

	/**
	 * Sets up two loaders with the same size (160) and default image. Chat images get rounded
	 * corners (8), and goods images get none. userImg is the avatar path drawn for incoming rows.
	 */
	public ChatAdapter(Context context, List<ChatMsgBean> mList, ICallback_chat mCallback, String userImg) {
		super();
		this.context = context;
		this.mList = mList;
		this.mCallback = mCallback;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloader = new ImageDownladUtils(context);
		downloader.mDefImgId = ResUtils.getDrawableId(context, "yst_def_img");
		downloader.setImageSize(160);
		downloader.setImageRound(8);

		downloader_goods = new ImageDownladUtils(context);
		downloader_goods.mDefImgId = ResUtils.getDrawableId(context, "yst_def_img");
		downloader_goods.setImageSize(160);
		downloader_goods.setImageRound(0);

		dao_chat = new ChatMsgListDao(context);
		play = new AudioSoundPlay(context);
		this.userImg = userImg;
	}

	/**
	 * The new avatar is only used when the next incoming row is bound.
	 */
	public void setUserImg(String img) {
		this.userImg = img;
	}

	ImageDownladUtils downloader;
	ImageDownladUtils downloader_goods;

	/**
	 * Releases bitmaps of the chat and goods loaders. The avatar loader is released separately by
	 * freeeUserImg.
	 */
	public void freeeBmp() {
		downloader.freeBmp();
		downloader_goods.freeBmp();
	}

	ImageDownladUtils downUserImg;

	/**
	 * The avatar loader is created on first use as a circular, size 150 loader with its own
	 * default image, then reused for every incoming row.
	 */
	private void loadUserImg(ImageView img, String f) {

		if (downUserImg == null) {
			downUserImg = new ImageDownladUtils(context);
			downUserImg.mDefImgId = ResUtils.getDrawableId(context, "yst_def_userimg");
			downUserImg.setImageSize(150);
			downUserImg.setImageCircle(true);
		}

		downUserImg.loadAndShowImage(f, img);

	}

	public void freeeUserImg() {
		downUserImg.freeBmp();
	}

	ChatMsgListDao dao_chat;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatMsgBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when deleteInfo removes an earlier item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap = null;
		if (convertView == null) {
			convertView = mInflater.inflate(ResUtils.getLayoutId(context, "yst_activity_chat_new_item"), null);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();

		}
		initEvent(vAdaWrap, position);
		initViews(vAdaWrap, position);
		return convertView;
	}

	private void initViews(final AdaWrap wrapper, int position) {
		final ChatMsgBean info = getItem(position);
		String sendUser = info.sendUser, recUser = info.recUser, message = info.message;
		int type = info.type;

		String modifyDate = info.modifyDate;
		String soundTimes = info.soundTime + "''";
		int vSoundTime = info.soundTime;

		int imgSoundType = info.imgSoundType;

		int diffTime = info.diffTime;
		int sumTime = info.sumTime;

		int isDoing = info.isDoing;
		int sendOK = info.sendOK;
		int percent = info.doPercent;
		int isGoods = info.isGoods;

		String soundTime;
		// When the bean has no duration, the duration is parsed from the message and cached on the
		// bean. Empty or "0" leaves it at 0. Example: getAudioTimes returns "7", so soundTime
		// becomes 7 and the label becomes "7''".
		if (vSoundTime == 0 && ChatProtocol.isAudioFile(info.message)) {

			soundTime = ChatProtocol.getAudioTimes(info.message);
			if (soundTime != null && soundTime.length() > 0 && !"0".equals(soundTime)) {
				info.soundTime = Integer.valueOf(soundTime);
			}
			soundTimes = info.soundTime + "''";
		} else if (vSoundTime == 0 && ChatProtocol.isVideoFile(info.message)) {

			soundTime = ChatProtocol.getVideoTimes(info.message);
			if (soundTime != null && soundTime.length() > 0 && !"0".equals(soundTime)) {
				info.soundTime = Integer.valueOf(soundTime);
			}
			soundTimes = info.soundTime + "''";
		}

		// The date header shows for the first row, when sumTime is 0, or when diffTime is at least
		// 60. Example: position 3 with diffTime 45 and sumTime 120 hides it.
		if (diffTime >= 60 || position == 0 || sumTime == 0) {
			wrapper.yst_txt_date.setText(ChatAdapterUtil.getDateFormat(context, modifyDate));
			wrapper.yst_txt_date.setVisibility(View.VISIBLE);
		} else {
			wrapper.yst_txt_date.setVisibility(View.GONE);
		}

		// Any sendOK other than 1 shows the error icon. This includes 0 while an incoming file is
		// still downloading.
		if (sendOK == 1) {
			wrapper.yst_iv_img_error.setVisibility(View.GONE);
		} else {
			wrapper.yst_iv_img_error.setVisibility(View.VISIBLE);
		}

		// The percentage text is only written when percent is above 0. At 0, the text view keeps
		// whatever it held before.
		if (isDoing == 1) {// 进行中
			wrapper.yst_progress.setVisibility(View.VISIBLE);
			wrapper.txt_progress.setVisibility(View.VISIBLE);
			if (percent > 0) {
				wrapper.txt_progress.setText(percent + "%");
			}
		} else {
			wrapper.yst_progress.setVisibility(View.GONE);
			wrapper.txt_progress.setVisibility(View.GONE);
		}

		// Only incoming rows get an avatar loaded here. Outgoing rows leave yst_img_right as the
		// layout or a previous bind set it.
		if (type == 2) {
			doLeftForSendToMe(wrapper, info);
			loadUserImg(wrapper.yst_img_left, userImg);
		} else {
			doRightSendOut(wrapper, info);
		}
	}

	/**
	 * Every media view is first set to GONE so a recycled row drops the previous message's state.
	 * Then only the views for this message's kind are shown, checked in this order: video, image,
	 * audio, then text or map position.
	 */
	private void doRightSendOut(AdaWrap wrapper, ChatMsgBean info) {

		wrapper.yst_layout_right.setVisibility(View.VISIBLE);

		// isGoods 0 gives the normal bubble. Any other value swaps in the goods card, filled from
		// stored preferences.
		if (info.isGoods == 0) {
			wrapper.yst_layout_right_1.setVisibility(View.VISIBLE);
			wrapper.yst_layout_right_2.setVisibility(View.GONE);
		} else {
			wrapper.yst_layout_right_2.setVisibility(View.VISIBLE);
			wrapper.yst_layout_right_1.setVisibility(View.GONE);
			setGoodsInfo(wrapper);
		}

		wrapper.yst_contain_right.setVisibility(View.VISIBLE);
		wrapper.yst_layout_left.setVisibility(View.GONE);

		wrapper.yst_iv_img_right.setVisibility(View.GONE);
		wrapper.yst_video_contain_right.setVisibility(View.GONE);
		wrapper.yst_video_thum_play_right.setVisibility(View.GONE);

		wrapper.yst_iv_aud_right.setVisibility(View.GONE);

		wrapper.yst_video_play_right.setVisibility(View.GONE);
		wrapper.yst_iv_aud_len_right.setVisibility(View.GONE);
		wrapper.txt_send_failed.setVisibility(View.GONE);
		wrapper.txt_aud_time_right.setVisibility(View.GONE);
		if (ChatProtocol.isVideoFile(info.message)) {// video
			wrapper.yst_video_play_right.setVisibility(View.VISIBLE);
			wrapper.yst_iv_aud_len_right.setVisibility(View.VISIBLE);
			String videoUrl = ChatProtocol.getVideoFile(info.message);
			String videoFile = FileUtils.getLocalFileName(context, videoUrl);

			// The thumbnail path is the local video path with its last four characters replaced.
			// Example: ".../a.mp4" becomes ".../a.jpg". This assumes a four-character extension.
			String imageFile = videoFile.substring(0, videoFile.length() - 4) + ".jpg";
            // With no thumbnail yet, the bubble is sized with duration 0 and thumbnail creation is
            // requested. The image views stay hidden until a later bind finds the file.
            if (!new File(imageFile).exists()) {
     
                ChatAdapterUtil.analyseBg_right(context, wrapper, 0);
                ChatAdapterUtil.createVideoImg(videoFile, imageFile);
            } else {
           
                wrapper.yst_contain_right.setVisibility(View.GONE);
                wrapper.yst_iv_img_right.setVisibility(View.VISIBLE);
                wrapper.yst_video_contain_right.setVisibility(View.VISIBLE);
                wrapper.yst_video_thum_play_right.setVisibility(View.VISIBLE);
                double rate = getImageRate_WH(imageFile);
                initImgWH(wrapper.yst_iv_img_right, rate);
                downloader.loadAndShowImage(imageFile, wrapper.yst_iv_img_right);
            }
		
            // The video download is requested on every bind of this row, with no listener, so
            // nothing here reacts when it ends.
            ChatAdapterUtil.downFile(context, ChatProtocol.getVideoFile(info.message), null, null);

		} else if (ChatProtocol.isImgFile(info.message)) {

			wrapper.yst_contain_right.setVisibility(View.GONE);
			wrapper.yst_iv_img_right.setVisibility(View.VISIBLE);
			wrapper.yst_video_contain_right.setVisibility(View.VISIBLE);

			String imageUrl = ChatProtocol.getImgFile(info.message);
			// The aspect ratio comes from a local copy when one exists, otherwise it is 1, so the
			// image is square.
			double rate = getImageRate_WH(imageUrl);
			initImgWH(wrapper.yst_iv_img_right, rate);
			downloader.loadAndShowImage(imageUrl, wrapper.yst_iv_img_right);
			// Clears the text so a recycled row does not keep text from an earlier message.
			wrapper.yst_txt_right.setText("");
		} else if (ChatProtocol.isAudioFile(info.message)) {// 语音
			wrapper.yst_iv_aud_right.setVisibility(View.VISIBLE);
			wrapper.yst_iv_aud_len_right.setVisibility(View.VISIBLE);
			wrapper.txt_aud_time_right.setVisibility(View.VISIBLE);

			// The bubble appearance is derived from the duration in soundTime, which may have just
			// been parsed from the message in initViews.
			ChatAdapterUtil.analyseBg_right(context, wrapper, info.soundTime);
			ChatAdapterUtil.downFile(context, ChatProtocol.getAudioFile(info.message), null, null);
		} else {
			wrapper.yst_contain_right.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_iv_chat_right9"));

			// Map position messages show a fixed resource string instead of the raw message.
			if (ChatProtocol.isMapPos(info.message)) {
				wrapper.yst_txt_right.setText(context.getResources()
						.getString(ResUtils.getStringId(context, "yst_poshassend")));
			} else {
				// Any "[" in the text sends it through the face-image parser. Text without one is
				// shown as is.
				if (info.message.indexOf("[") == -1) { // no emoji
					wrapper.yst_txt_right.setText(info.message);
				} else {
					wrapper.yst_txt_right.setText(FaceImageUtils.getImageFromSDCARD(context, info.message));
				}
				// Progress is hidden only for plain text. The map branch leaves it as initViews
				// set it.
				wrapper.txt_progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same reset-then-show pattern as the right side. A hidden-protocol message has its bubble
	 * hidden, but the kind checks below still run afterwards.
	 */
	private void doLeftForSendToMe(final AdaWrap wrapper, final ChatMsgBean info) {
		wrapper.yst_layout_left.setVisibility(View.VISIBLE);
		wrapper.yst_contain_left.setVisibility(View.VISIBLE);
		wrapper.yst_layout_right.setVisibility(View.GONE);

		wrapper.yst_iv_img_left.setVisibility(View.GONE);
		wrapper.yst_video_contain_left.setVisibility(View.GONE);
		wrapper.yst_video_thum_play_left.setVisibility(View.GONE);
		wrapper.yst_iv_aud_left.setVisibility(View.GONE);
		wrapper.yst_iv_aud_len_left.setVisibility(View.GONE);
		wrapper.yst_video_play_left.setVisibility(View.GONE);
		wrapper.txt_aud_time_left.setVisibility(View.GONE);
		if (ChatProtocol.isHideProtocol(info.message)) {
			wrapper.yst_layout_left.setVisibility(View.GONE);
			wrapper.yst_contain_left.setVisibility(View.GONE);
		}
		if (ChatProtocol.isVideoFile(info.message)) {

			doLeftRecVideo(wrapper, info);

		} else if (ChatProtocol.isImgFile(info.message)) {
			doLeftRecImg(wrapper, info);
		} else if (ChatProtocol.isAudioFile(info.message)) {

			wrapper.yst_iv_aud_left.setVisibility(View.VISIBLE);
			wrapper.txt_aud_time_left.setVisibility(View.VISIBLE);
			wrapper.yst_iv_aud_len_left.setVisibility(View.VISIBLE);
			ChatAdapterUtil.analyseBg_left(context, wrapper, info.soundTime);
			// When the audio download ends, a message still at sendOK 0 is marked 1 in memory
			// only, without updateToDb. The list is refreshed so the error icon goes away.
			ChatAdapterUtil.downFile(context, ChatProtocol.getAudioFile(info.message), null, new ChatAdapterUtil.IDownloadListener() {
				@Override
				public void onDownloadEnd(String f) {
					if (info.sendOK == 0) {
						info.sendOK = 1;
						ChatAdapter.this.notifyDataSetChanged();
					}
				}
			});
		} else {
			wrapper.yst_contain_left.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_iv_chat_left9"));
			if (info.message.indexOf("[") == -1) { // no emoji
				wrapper.yst_txt_left.setText(info.message);
			} else {
				wrapper.yst_txt_left.setText(FaceImageUtils.getImageFromSDCARD(context, info.message));
			}
		}
	}

	/**
	 * The progress spinner stays visible until sendOK becomes 1, either from an earlier load or
	 * from the loadImg callback below.
	 */
	private void doLeftRecImg(final AdaWrap wrapper, final ChatMsgBean info) {
		wrapper.yst_contain_left.setVisibility(View.GONE);
		wrapper.yst_iv_img_left.setVisibility(View.VISIBLE);
		wrapper.yst_video_contain_left.setVisibility(View.VISIBLE);
		wrapper.yst_video_thum_play_left.setVisibility(View.GONE);

		if (info.sendOK == 1) {
			wrapper.yst_progress_left.setVisibility(View.GONE);
		} else {
			wrapper.yst_progress_left.setVisibility(View.VISIBLE);
		}

		String imageUrl = ChatProtocol.getImgFile(info.message);
		// The ratio is read before the download. The refresh triggered by the callback binds the
		// row again, and that bind reads the ratio from the local file if it exists by then.
		final double rate = getImageRate_WH(imageUrl);
		initImgWH(wrapper.yst_iv_img_left, rate);

		loadImg(imageUrl, wrapper.yst_iv_img_left, info, wrapper.yst_progress_left, new ImageDownladUtils.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap) {
				initImgWH(wrapper.yst_iv_img_left, rate);
				ChatAdapter.this.notifyDataSetChanged();
			}
		});
		wrapper.yst_txt_left.setText("");
	}

	/**
	 * The listener makes the thumbnail once the video is downloaded, if it is missing. It then
	 * marks the message sent in memory and refreshes, so a later bind takes the thumbnail branch
	 * below.
	 */
	private void doLeftRecVideo(final AdaWrap wrapper, final ChatMsgBean info) {
		wrapper.yst_video_play_left.setVisibility(View.VISIBLE);
		wrapper.yst_iv_aud_len_left.setVisibility(View.VISIBLE);
		String videoUrl = ChatProtocol.getVideoFile(info.message);
		final String videoFile = FileUtils.getLocalFileName(context, videoUrl);

		final String imageFile = videoFile.substring(0, videoFile.length() - 4) + ".jpg";

		if (info.sendOK == 1) {
			wrapper.yst_progress_left.setVisibility(View.GONE);
		} else {
			wrapper.yst_progress_left.setVisibility(View.VISIBLE);
		}
		ChatAdapterUtil.downFile(context, ChatProtocol.getVideoFile(info.message), null, new ChatAdapterUtil.IDownloadListener() {
			@Override
			public void onDownloadEnd(String f) {
				if (!new File(imageFile).exists()) {
					ChatAdapterUtil.analyseBg_left(context, wrapper, 0);
					ChatAdapterUtil.createVideoImg(videoFile, imageFile);
				}
				if (info.sendOK == 0) {
					info.sendOK = 1;
					ChatAdapter.this.notifyDataSetChanged();
				}
			}
		});
		// With no thumbnail, the image container and play overlay are shown without loading any
		// image, and the text bubble stays visible.
		if (!new File(imageFile).exists()) {

			wrapper.yst_iv_img_left.setVisibility(View.VISIBLE);
			wrapper.yst_video_contain_left.setVisibility(View.VISIBLE);
			wrapper.yst_video_thum_play_left.setVisibility(View.VISIBLE);

		} else {

			wrapper.yst_contain_left.setVisibility(View.GONE);
			wrapper.yst_iv_img_left.setVisibility(View.VISIBLE);
			wrapper.yst_video_contain_left.setVisibility(View.VISIBLE);
			wrapper.yst_video_thum_play_left.setVisibility(View.VISIBLE);
			final double rate = getImageRate_WH(imageFile);
			initImgWH(wrapper.yst_iv_img_left, rate);

			loadImg(imageFile, wrapper.yst_iv_img_left, info, wrapper.yst_progress_left, new ImageDownladUtils.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap) {
					initImgWH(wrapper.yst_iv_img_left, rate);
					ChatAdapter.this.notifyDataSetChanged();
				}
			});
		}

		wrapper.yst_txt_left.setText("");
	}

	/**
	 * The goods title, price and image come from stored preferences with empty defaults, so every
	 * goods row shows the same values whatever its message. The price gets a yen sign, so "12.5"
	 * is shown as "¥12.5".
	 */
	private void setGoodsInfo(AdaWrap wrapper) {
		String goodsTitle = XmlUtils.getFromXml(context, "GOODS_TITLE", "");
		String goodsPrice = XmlUtils.getFromXml(context, "GOODS_PRICE", "");
		String goodsImg = XmlUtils.getFromXml(context, "GOODS_IMG", "");

		downloader_goods.loadAndShowImage(goodsImg, wrapper.iv_goods_img);
		wrapper.txt_goods_title.setText(goodsTitle);
		wrapper.txt_goods_price.setText("" + "\u00A5" + goodsPrice);
	}

	/**
	 * The URL is stored as the view tag. The placeholder is shown when no local copy exists, and
	 * the progress bar is hidden when one does. The first callback marks the message as sent,
	 * writes that to the database, runs the given callback and refreshes the list.
	 */
	private void loadImg(final String imageUrl, final ImageView imageView, final ChatMsgBean info, final ProgressBar yst_prog,
			final ImageDownladUtils.onImageLoaderListener callback) {
		if (imageView != null) {
			imageView.setTag(imageUrl);
		}
		String localFile = FileUtils.getLocalFileName(context, imageUrl);
		if (!new File(localFile).exists()) {
			imageView.setImageResource(ResUtils.getDrawableId(context, "yst_def_img"));
			imageView.setBackgroundDrawable(null);
		} else {
			yst_prog.setVisibility(View.GONE);
		}
		imageView.setTag(imageUrl);
		downloader.downloadImage(imageUrl, new ImageDownladUtils.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap) {
				// The tag check skips the image update when the ImageView has since been recycled
				// for another URL. The sent-flag handling below still runs for the original
				// message.
				if (imageUrl.equals(imageView.getTag())) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(ResUtils.getDrawableId(context, "yst_def_img"));
						imageView.setBackgroundDrawable(null);
					}
					yst_prog.setVisibility(View.GONE);
				}
				// sendOK stays 1 after the first completion. Later loads for the same message
				// therefore skip the database write, the callback and the refresh, so bind, load
				// and refresh do not repeat endlessly.
				if (info.sendOK == 0) {
					info.sendOK = 1;
					updateToDb(info);
					if (callback != null) {
						callback.onImageLoader(bitmap);
					}
					refresh();
				}
			}
		});
	}

	protected void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Marks the message sent in the database by its msgId. The in-memory flag is set by the
	 * caller.
	 */
	protected void updateToDb(ChatMsgBean info) {
		getDaoMsg().updateSendStatus(info.msgId);

	}

	private ChatMsgListDao getDaoMsg() {
		return dao_chat;
	}

	/**
	 * The width is one third of the screen, and the height is that width divided by the
	 * width/height ratio. Example: a 1080 screen with ratio 1.5 gives 360 by 240. The layout
	 * params are changed in place.
	 */
	private void initImgWH(ImageView yst_iv_img, double rate) {
		yst_iv_img.getLayoutParams().width = getScreenWidth() * 1 / 3;
		yst_iv_img.getLayoutParams().height = (int) (getScreenWidth() * 1 / 3 / rate);

	}

	/**
	 * Cached the first time getMyImg reads the "user_image" preference, empty by default.
	 */
	private String myImg;

	private String getMyImg() {
		if (null == myImg) {
			myImg = XmlUtils.getFromXml(context, "user_image", "");
		}
		return myImg;
	}

	/**
	 * Only the bounds are decoded, so no pixels are loaded. Example: an 800x600 file gives about
	 * 1.333. A missing file or FileNotFoundException leaves the ratio at 1. The path is the
	 * project folder plus the URL's short name, like getLocalImageFile.
	 */
	private double getImageRate_WH(String imageUrl) {
		double rate = 1;
		String localFile = Const.getProjectPath(context) + File.separator + FileUtils.getShortName(imageUrl);
		if (new File(localFile).exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 只读取图片尺寸
				options.inJustDecodeBounds = true;
				// 读取图片
				FileInputStream in = new FileInputStream(new File(localFile));
				try {
					BitmapFactory.decodeStream(in, null, options);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				// 原始图片的宽
				int width_tmp = options.outWidth;
				// 原始图片的高
				int height_tmp = options.outHeight;
				rate = (1.0f * width_tmp) / height_tmp;
			} catch (FileNotFoundException e) {
			}
		}
		return rate;

	}

	/**
	 * New listener objects are created on every bind so they capture this row's current bean and
	 * position. Plain clicks on six views go to doClick. TouchToLongClick gets the holder and
	 * routes long clicks to doLongClick and its own clicks to doClick.
	 */
	private void initEvent(final AdaWrap vAdaWrap, final int position) {
		final ChatMsgBean info = getItem(position);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_img_left, info, position);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_img_right, info, position);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_contain_left, info, position);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_contain_right, info, position);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_iv_img_left, info, position);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_iv_img_right, info, position);

		TouchToLongClick touch = new TouchToLongClick(context, new TouchToLongClick.ITouchCallback() {
			@Override
			public void onLongClickEvent(AdaWrap vAdaWrap, View v, ChatMsgBean info, int position) {
				doLongClick(vAdaWrap, v, info, position);
			}

			@Override
			public void onClickEvent(AdaWrap vAdaWrap, View v, ChatMsgBean info, int position) {
				doClick(vAdaWrap, v, info, position);
			}
		});

		touch.setLongClickEvent(vAdaWrap, info, position);

	}

	private void setOnClickEvent(final AdaWrap vAdaWrap, View v, final ChatMsgBean info, final int position) {
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick(vAdaWrap, v, info, position);
			}
		});
	}

	/**
	 * Checked in order: the left avatar opens settings, and taps on the left layout or right_1 do
	 * nothing. Otherwise the action depends on the message kind, whichever other wired view was
	 * tapped. Text only acts when it contains a link.
	 */
	protected void doClick(final AdaWrap vAdaWrap, View v, final ChatMsgBean info, final int position) {
		Lg.debug("  click:" + v.getId());

		if (v.getId() == getId("yst_img_left")) {
			mCallback.showSettingInfo();
		} else if (v.getId() == getId("yst_layout_left") || v.getId() == getId("yst_layout_right_1")) {

		} else if (ChatProtocol.isImgFile(info.message)) {
			showBigImg(info.message);
		} else if (ChatProtocol.isAudioFile(info.message)) {
			play.play(info, vAdaWrap);
		} else if (ChatProtocol.isVideoFile(info.message)) {
			//play video 
			String url = ChatProtocol.getVideoFile(info.message);
			VideoPlayerUtils.play(context, url);
			Lg.debug("视频.");
			//重新生成视频缩略图
			String videoUrl = ChatProtocol.getVideoFile(info.message);
			String videoFile = FileUtils.getLocalFileName(context, videoUrl);
			String imageFile = videoFile.substring(0, videoFile.length() - 4) + ".jpg";
			File f = new File(imageFile);
			// The thumbnail is rebuilt on every video tap, whether or not the file already exists.
			if (!f.exists()) {
				ChatAdapterUtil.createVideoImg(videoFile, imageFile);
			} else {

				// A thumbnail under 500 bytes is deleted before it is generated again.
				// createVideoImg runs in both branches.
				if (f.length() < 500) {
					Lg.error("delete error image,size=" + f.length());
					f.delete();
				}
				ChatAdapterUtil.createVideoImg(videoFile, imageFile);
			}
		} else {
			if (isHtml(info.message)) {// html
				openHtml(info.message);
			}
		}

	}

	private void openHtml(String message) {
		Lg.debug("open with html:" + message);

		int start = message.toLowerCase().indexOf("http://");
		if (start == -1) {
			start = message.toLowerCase().indexOf("https://");
		}
		if (start != -1) {
			String endUrl = message.substring(start);
			// The substring starts at the scheme, so a space can never be at index 0, and a
			// positive index means the URL ends before the rest of the text.
			if (endUrl.indexOf(" ") > 0) {
				endUrl = endUrl.substring(0, endUrl.indexOf(" ")).trim();
			}
			showWeb((Activity) context, endUrl);
		}
	}

	/**
	 * Builds an ACTION_VIEW intent, so the system picks which app opens the URL.
	 */
	public static Intent getWebIntent(String url) {
		Lg.debug("goto web:" + url);
		Uri uri = Uri.parse(url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}
	public static void showWeb(Activity context, String url) {

		context.startActivity(getWebIntent(url));
	}

	/**
	 * The check ignores case, matching how openHtml finds the start of the link.
	 */
	private boolean isHtml(String message) {
		return message != null && (message.toLowerCase().indexOf("http://") >= 0 || message.toLowerCase().indexOf("https://") >= 0);
	}

	/**
	 * Left-side ids anchor the popup on the left image with way 0. Right-side ids anchor on the
	 * right image with way 1. Any other id falls back to the right image with way 0.
	 */
	protected void doLongClick(AdaWrap vAdaWrap, View v, ChatMsgBean info, int position) {
		Lg.debug("  doLongClick:" + v.getId());
		if (v.getId() == getId("yst_layout_left") || v.getId() == getId("yst_contain_left") || v.getId() == getId("yst_img_left")
				|| v.getId() == getId("yst_iv_img_left")) {
			Lg.debug("left pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_left, info, position, 0);
		} else if (v.getId() == getId("yst_layout_right_1") || v.getId() == getId("yst_contain_right") || v.getId() == getId("yst_img_right")
				|| v.getId() == getId("yst_iv_img_right")) {
			Lg.debug("right pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_right, info, position, 1);

		} else {
			Lg.debug("right pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_right, info, position, 0);
		}
	}

	/**
	 * Delete goes to deleteInfo. Send is passed to the owner only if a callback was given. Save
	 * picks the URL by message kind and uses saveImg for images, audio and video alike. A save
	 * that throws is logged and shown as a failure toast, and other message kinds are ignored.
	 */
	protected void showPop(final AdaWrap vAdaWrap, View view, final ChatMsgBean info, final int position, int way) {
		ChatPop.showPopView((Activity) context, view, info, way, new ChatPop.IChatCallbackPop() {
			@Override
			public void onDelete(View v) {
				deleteInfo(info);
			}

			@Override
			public void onSend(View v) {
				if (mCallback != null) {
					mCallback.exec(vAdaWrap, v, info, position);
				}
			}

			@Override
			public void onSave(View v) {
				String failMsg = context.getResources().getString(ResUtils.getStringId(context, "yst_save_failed"));
				if (ChatProtocol.isImgFile(info.message)) {
					String url = ChatProtocol.getImgFile(info.message);
					try {
						saveImg(url);
					} catch (Exception e) {
						Lg.error(e);
						ToastUtils.show(context, failMsg);
					}
				} else if (ChatProtocol.isAudioFile(info.message)) {
					String url = ChatProtocol.getAudioFile(info.message);
					try {
						saveImg(url);
					} catch (Exception e) {
						Lg.error(e);
						ToastUtils.show(context, failMsg);
					}
				} else if (ChatProtocol.isVideoFile(info.message)) {
					String url = ChatProtocol.getVideoFile(info.message);
					try {
						saveImg(url);
					} catch (Exception e) {
						Lg.error(e);
						ToastUtils.show(context, failMsg);
					}
				}
			}
		});

	}

	/**
	 * The msgId is escaped as an SQL string literal before it goes into the where clause. The bean
	 * is then removed from the shared list and the view refreshed.
	 */
	protected void deleteInfo(ChatMsgBean info) {
		dao_chat.deleteSqlWhere("msgId=" + DatabaseUtils.sqlEscapeString(String.valueOf(info.msgId)));
		mList.remove(info);
		ChatAdapter.this.notifyDataSetChanged();
	}

	/**
	 * An existing local copy is copied straight away. Otherwise a waiting toast is shown and the
	 * copy happens after the background download succeeds.
	 */
	protected void saveImg(String url) throws Exception {
		String localFile = FileUtils.getLocalFileName(context, url);
		File file = new File(localFile);
		if (file.exists()) {
			saveToLocal(file);
		} else {
			ToastUtils.show(context, context.getResources().getString(ResUtils.getStringId(context, "yst_waiting")));
			downLoadFile(url);
		}
	}

	/**
	 * Copies into the image root folder under the same short name. The toast appends the folder
	 * path to the saved message.
	 */
	private void saveToLocal(File file) throws Exception {
		String path = Constant.getImgRoot(context);
		String shortName = FileUtils.getShortName(file.getAbsolutePath());
		File toFile = new File(path, shortName);
		FileUtils.copyFile(file.getAbsolutePath(), toFile.getAbsolutePath());
		ToastUtils.show(context, context.getResources().getString(ResUtils.getStringId(context, "yst_hassaveto")) + path);
	}

	protected void showBigImg(String message) {
		String imgFile = ChatProtocol.getImgFile(message);
		ImageData imageData = new ImageData();
		addAllImg(imageData, imgFile);
		Intent intent = new Intent(context, ActivityImageView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ImageData", imageData);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * The index counts only image messages, so it is the position among images. Example: [text,
	 * img A, audio, img B] with current B gives index 1. If the same URL appears twice, the later
	 * match sets the index.
	 */
	private void addAllImg(ImageData imageData, String curImg) {

		int index = 0;
		for (ChatMsgBean s : mList) {
			if (ChatProtocol.isImgFile(s.message)) {
				String imgFile = ChatProtocol.getImgFile(s.message);
				imageData.add(getLocalImageFile(imgFile), imgFile);
				if (curImg.equals(imgFile)) {
					imageData.setIndex(index);
				}
				index++;
			}
		}

	}

	/**
	 * Uses the same project-folder plus short-name form as getImageRate_WH.
	 */
	protected String getLocalImageFile(String imgFile) {
		return Const.getProjectPath(context) + File.separator + FileUtils.getShortName(imgFile);
	}

	/**
	 * The Handler is built on the calling thread's Looper, which is the UI thread when this is
	 * reached from the popup. The download runs on a new thread, and its callbacks post what 0 for
	 * success or what 1 for failure. Success copies the file, and failure shows a download-failed
	 * toast.
	 */
	protected void downLoadFile(final String urlFile) {
		final String saveToFile = FileUtils.getLocalFileName(context, urlFile);
		if (new File(saveToFile).exists()) {
			try {
				saveToLocal(new File(saveToFile));
			} catch (Exception e) {
				Lg.error(e);
			}
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						try {
							saveToLocal(new File(saveToFile));
						} catch (Exception e) {
							Lg.error(e);
							ToastUtils.show(context,
									context.getResources().getString(ResUtils.getStringId(context, "yst_save_failed")));
						}
					} else if (msg.what == 1) {
						ToastUtils.show(context,
								context.getResources().getString(ResUtils.getStringId(context, "yst_download_failed")));
					}
				};
			};

			new Thread() {
				@Override
				public void run() {
					try {
						FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile, new FileDownloadUtils.ICallbackDownload() {

							@Override
							public void sucess(String savedFile) {
								handler.sendMessage(handler.obtainMessage(0, savedFile));
							}

							@Override
							public void failed_noFindFile(String msg) {
								Lg.error(msg);
								handler.sendMessage(handler.obtainMessage(1, msg));
							}

							@Override
							public void failed(String msg) {
								Lg.error(msg);
								handler.sendMessage(handler.obtainMessage(1, msg));
							}

							@Override
							public void dowloading(String msg, int percent) {

							}

							@Override
							public void connecting(String temp) {

							}
						});

					} catch (Exception e) {
						Lg.error(e);
					}

				};
			}.start();

		}
	}

	/**
	 * Resolves a view id from its resource name at run time. It is used both for findViewById and
	 * for comparing clicked view ids.
	 */
	public int getId(String tag) {
		return ResUtils.getId(context, tag);
	}

	AudioSoundPlay play;

	String userImg;

	/**
	 * One holder per inflated row, kept in the row's tag. It is an inner class so initView can use
	 * the adapter's getId and context.
	 */
	public class AdaWrap {

		public TextView yst_txt_date;
		public TextView txt_send_failed;
		public View yst_layout_left;
		public View yst_contain_left;
		public ImageView yst_img_left;
		public ImageView yst_iv_img_left;

		public View yst_video_contain_left;
		public View yst_video_thum_play_left;
		public ImageView yst_iv_aud_left;
		public ImageView yst_video_play_left;
		public View yst_iv_aud_len_left;
		public TextView yst_txt_left;
		public TextView txt_aud_time_left;
		public View yst_layout_right;
		public View yst_layout_right_1;
		public View yst_layout_right_2;
		public View yst_contain_right;
		public ImageView yst_img_right;
		public ImageView yst_iv_img_right;

		public View yst_video_contain_right;
		public View yst_video_thum_play_right;
		public ImageView yst_iv_aud_right;
		public ImageView yst_video_play_right;
		public View yst_iv_aud_len_right;
		public TextView yst_txt_right;
		public TextView txt_aud_time_right;
		public ImageView yst_iv_img_error;
		public ProgressBar yst_progress;
		public ProgressBar yst_progress_left;
		public TextView txt_progress;

		public ImageView iv_goods_img;
		public TextView txt_goods_title;
		public TextView txt_goods_price;

		/**
		 * Lookups happen once per inflation. Recycled rows reuse these references through the tag.
		 */
		public void initView(View v) {
			yst_txt_date = (TextView) v.findViewById(getId("yst_txt_date"));

			txt_send_failed = (TextView) v.findViewById(getId("txt_send_failed"));
			yst_layout_left = v.findViewById(getId("yst_layout_left"));
			yst_contain_left = v.findViewById(getId("yst_contain_left"));
			yst_img_left = (ImageView) v.findViewById(getId("yst_img_left"));
			yst_iv_img_left = (ImageView) v.findViewById(getId("yst_iv_img_left"));

			yst_video_contain_left = v.findViewById(getId("yst_video_contain_left"));
			yst_video_thum_play_left = v.findViewById(getId("yst_video_thum_play_left"));

			yst_iv_aud_left = (ImageView) v.findViewById(getId("yst_iv_aud_left"));
			yst_video_play_left = (ImageView) v.findViewById(getId("yst_video_play_left"));
			yst_iv_aud_len_left = v.findViewById(getId("yst_iv_aud_len_left"));
			yst_txt_left = (TextView) v.findViewById(getId("yst_txt_left"));
			txt_aud_time_left = (TextView) v.findViewById(getId("txt_aud_time_left"));

			yst_layout_right = v.findViewById(getId("yst_layout_right"));

			yst_layout_right_1 = v.findViewById(getId("yst_layout_right_1"));
			yst_layout_right_2 = v.findViewById(getId("yst_layout_right_2"));

			yst_contain_right = v.findViewById(getId("yst_contain_right"));
			yst_img_right = (ImageView) v.findViewById(getId("yst_img_right"));
			yst_iv_img_right = (ImageView) v.findViewById(getId("yst_iv_img_right"));

			yst_video_contain_right = v.findViewById(getId("yst_video_contain_right"));
			yst_video_thum_play_right = v.findViewById(getId("yst_video_thum_play_right"));

			yst_iv_aud_right = (ImageView) v.findViewById(getId("yst_iv_aud_right"));
			yst_video_play_right = (ImageView) v.findViewById(getId("yst_video_play_right"));
			yst_iv_aud_len_right = v.findViewById(getId("yst_iv_aud_len_right"));
			yst_txt_right = (TextView) v.findViewById(getId("yst_txt_right"));
			txt_aud_time_right = (TextView) v.findViewById(getId("txt_aud_time_right"));

			yst_iv_img_error = (ImageView) v.findViewById(getId("yst_iv_img_error"));
			yst_progress = (ProgressBar) v.findViewById(getId("yst_progress"));
			yst_progress_left = (ProgressBar) v.findViewById(getId("yst_progress_left"));
			txt_progress = (TextView) v.findViewById(getId("txt_progress"));

			iv_goods_img = (ImageView) v.findViewById(getId("iv_goods_img"));
			txt_goods_title = (TextView) v.findViewById(getId("txt_goods_title"));
			txt_goods_price = (TextView) v.findViewById(getId("txt_goods_price"));

		}

	}

	/**
	 * Read once per process through the static field, because 0 is treated as not yet read.
	 */
	public int getScreenWidth() {
		if (scrWidth == 0) {
			scrWidth = ScreenUtils.getInstance((Activity) context).getWidth();
		}

		return scrWidth;
	}
}
