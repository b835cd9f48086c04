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
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.List;

/**
 * 客服列表：每行显示头像、名称、职位、在线状态、最后一条消息和未读数。
 */
public class ServiceUsersAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	List<ServiceUserBean> mList;
	ICallback_chat callback;

	public ServiceUsersAdapter(Context context, List<ServiceUserBean> list,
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

	public ServiceUserBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap;
		if (convertView == null) {
			convertView = mInflater.inflate(ResUtils.getLayoutId(context,
					"yst_activity_serviceusers_item"), null);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();
		}
		initEvent(vAdaWrap, position);
		analyse(vAdaWrap, position);
		return convertView;
	}

	private void analyse(AdaWrap wrapper, int position) {
		ServiceUserBean info = getItem(position);

		wrapper.yst_txt_name.setText(info.name);
		wrapper.yst_txt_job.setText(info.position == null ? "" : info.position);

		String msg = info.lastMsg == null ? "" : info.lastMsg;
		if (msg.indexOf("[") == -1) {
			if (ChatProtocol.isImgFile(msg)) {
				wrapper.yst_txt_remark.setText("图片");
			} else if (ChatProtocol.isAudioFile(msg)) {
				wrapper.yst_txt_remark.setText("语音");
			} else if (ChatProtocol.isVideoFile(msg)) {
				wrapper.yst_txt_remark.setText("视频");
			} else if (ChatProtocol.isMapPos(msg)) {
				wrapper.yst_txt_remark.setText("位置");
			} else {
				wrapper.yst_txt_remark.setText(msg);
			}
		} else {
			wrapper.yst_txt_remark.setText(FaceImageUtils.getImageFromSDCARD(context, msg));
		}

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

		loadImg(wrapper.yst_img_user, info.userPhoto);
	}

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

	public void freeeBmp() {
		if (downloader != null)
			try {
				downloader.freeBmp();
			} catch (Exception e) {
			}
	}

	public class AdaWrap {
		public View yst_layout_list_item;
		public TextView yst_txt_name;
		public TextView yst_txt_job;
		public TextView yst_txt_remark;
		public TextView yst_txt_num;
		public TextView yst_txt_status;
		public ImageView yst_img_user;

		public void initView(View convertView) {
			yst_layout_list_item = convertView.findViewById(getId("yst_layout_list_item"));
			yst_txt_name = (TextView) convertView.findViewById(getId("yst_txt_name"));
			yst_txt_job = (TextView) convertView.findViewById(getId("yst_txt_job"));
			yst_txt_remark = (TextView) convertView.findViewById(getId("yst_txt_remark"));
			yst_txt_num = (TextView) convertView.findViewById(getId("yst_txt_num"));
			yst_txt_status = (TextView) convertView.findViewById(getId("yst_txt_status"));
			yst_img_user = (ImageView) convertView.findViewById(getId("yst_img_user"));
		}

		public int getId(String id) {
			return ResUtils.getId(context, id);
		}
	}

	private void initEvent(final AdaWrap vAdaWrap, final int position) {
		final ServiceUserBean info = getItem(position);
		vAdaWrap.yst_layout_list_item.setClickable(true);
		vAdaWrap.yst_layout_list_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callback != null)
					callback.exec(vAdaWrap, v, info, position);
			}
		});
	}

	public interface ICallback_chat {
		public void exec(AdaWrap vAdaWrap, View v, ServiceUserBean info, int position);
	}
}
