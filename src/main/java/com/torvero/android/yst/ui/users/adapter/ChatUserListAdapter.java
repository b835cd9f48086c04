/*
 * Adapts a list of ChatUserListBean entries into chat-user list rows. getView inflates or recycles
 * a row, keeps its child views in an AdaWrap holder, binds a click handler and fills the row.
 * Filling covers the name, a preview of the last message, an unread-count badge, online status and
 * the avatar. Row clicks are forwarded to the ICallback_chat supplied by the owner. All avatars go
 * through one lazily created ImageDownladUtils, whose bitmaps freeeBmp releases.
 */
package com.torvero.android.yst.ui.users.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.List;

public class ChatUserListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	/**
	 * Kept by reference, so changes the owner makes to the list show after notifyDataSetChanged.
	 */
	List<ChatUserListBean> mList;
	ICallback_chat callback;

	public ChatUserListAdapter(Context context, List<ChatUserListBean> list,
			ICallback_chat callback) {
		this.context = context;
		this.mList = list;
		this.callback = callback;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mList.size();
	}

	public ChatUserListBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap;
		// A recycled row already carries its AdaWrap as tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(ResUtils.getLayoutId(context,
					"yst_activity_serviceusers_item"), null);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();
		}
		// The click handler is rebound on every bind, because a recycled row would otherwise
		// report the bean and position it showed before.
		initEvent(vAdaWrap, position);
		analyse(vAdaWrap, position);
		return convertView;
	}

	private void analyse(AdaWrap wrapper, int position) {
		ChatUserListBean info = getItem(position);

		wrapper.yst_txt_name.setText(info.name);
		wrapper.yst_txt_job.setText("");
		
		// Any "[" marks face text rendered by FaceImageUtils; otherwise media messages get a short
		// label (image, voice, video, location) and plain text is shown as is. lastMsg must be
		// non-null here.
		if(info.lastMsg.indexOf("[")==-1){
			String msg=info.lastMsg;
			if(ChatProtocol.isImgFile(msg)){
				wrapper.yst_txt_remark.setText("图片");
			} else if(ChatProtocol.isAudioFile(msg)){
				wrapper.yst_txt_remark.setText("语音");
			} else if(ChatProtocol.isVideoFile(msg)){
				wrapper.yst_txt_remark.setText("视频");
			} else if(ChatProtocol.isMapPos(msg)){
				wrapper.yst_txt_remark.setText("位置");
			} else{
				wrapper.yst_txt_remark.setText(info.lastMsg);
			}
		}else{
			wrapper.yst_txt_remark.setText(FaceImageUtils.getImageFromSDCARD(
					context, info.lastMsg));
		}

		// The badge shows only for a non-empty count other than "0", e.g. "3" shows 3, while null,
		// "" or "0" hide it.
		if (info.msgCnt != null && info.msgCnt.length() > 0
				&& !"0".equals(info.msgCnt)) {
			wrapper.yst_txt_num.setVisibility(View.VISIBLE);
			wrapper.yst_txt_num.setText(info.msgCnt);
		} else {
			wrapper.yst_txt_num.setVisibility(View.GONE);
			wrapper.yst_txt_num.setText("0");
		}

		Resources resource = context.getResources();
		ColorStateList csBlue = resource.getColorStateList(ResUtils.getColorId(context, "yst_blue"));
		ColorStateList csGray = resource.getColorStateList(ResUtils.getColorId(context, "yst_gray"));
		// Only "1" counts as online; any other value, null included, renders offline with the gray
		// style.
		if ("1".equals(info.online)) {
			wrapper.yst_txt_status.setText("在线");
			wrapper.yst_txt_status.setBackgroundResource(ResUtils.getDrawableId(context,
					"yst_online_bg_on"));
			wrapper.yst_txt_job.setTextColor(csBlue);
		} else {
			wrapper.yst_txt_status.setText("离线");
			wrapper.yst_txt_status.setBackgroundResource(ResUtils.getDrawableId(context,
					"yst_online_bg_off"));
			wrapper.yst_txt_job.setTextColor(csGray);
		}
		 
		String userImg = info.userPhoto;
		loadImg(wrapper.yst_img_user, userImg);
	}

	/**
	 * Shared by all rows and created on the first avatar load.
	 */
	ImageDownladUtils downloader;

	private void loadImg(ImageView img, String imageFile) {
		if (downloader == null) {
			downloader = new ImageDownladUtils(context);
			downloader.mDefImgId = ResUtils.getDrawableId(context,
					"yst_def_userimg");
			downloader.setImageSize(150);
			downloader.setImageCircle(true);
		}
		downloader.loadAndShowImage(imageFile, img);
	}

	/**
	 * Does nothing before any avatar was loaded, and any exception from freeBmp is swallowed.
	 */
	public void freeeBmp() {
		if (downloader != null)
			try {
				downloader.freeBmp();
			} catch (Exception e) {
			}
		;
	}

	/**
	 * Inner class so that getId can resolve ids with the adapter's context.
	 */
	public class AdaWrap {
		public View yst_layout_list_item;
		public TextView yst_txt_name;
		public TextView yst_txt_job;
		public TextView yst_txt_remark;
		public TextView yst_txt_num;
		public TextView yst_txt_status;
		public ImageView yst_img_user;

		public void initView(View convertView) {
			yst_layout_list_item = convertView
					.findViewById(getId("yst_layout_list_item"));
			yst_txt_name = (TextView) convertView
					.findViewById(getId("yst_txt_name"));
			yst_txt_job = (TextView) convertView
					.findViewById(getId("yst_txt_job"));
			yst_txt_remark = (TextView) convertView
					.findViewById(getId("yst_txt_remark"));
			yst_txt_num = (TextView) convertView
					.findViewById(getId("yst_txt_num"));
			yst_txt_status = (TextView) convertView
					.findViewById(getId("yst_txt_status"));
			yst_img_user = (ImageView) convertView
					.findViewById(getId("yst_img_user"));
		}

		public int getId(String id) {
			return ResUtils.getId(context, id);
		}
	}

	private void initEvent(AdaWrap vAdaWrap, final int position) {
		final ChatUserListBean info = getItem(position);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_layout_list_item, info,
				position);

	}

	/**
	 * With no callback a click does nothing; otherwise the holder, clicked view, bean and position
	 * are passed on.
	 */
	private void setOnClickEvent(final AdaWrap vAdaWrap, final View view,
			final ChatUserListBean info, final int position) {
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callback != null)
					callback.exec(vAdaWrap, view, info, position);
			}
		});

	}

	public interface ICallback_chat {
		public void exec(AdaWrap vAdaWrap, View v, ChatUserListBean info,
				int position);
	}

}
