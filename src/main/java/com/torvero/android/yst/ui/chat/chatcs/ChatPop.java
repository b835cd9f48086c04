package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.ChatProtocol;

/**
 * 长按消息弹出的菜单：删除（yst_btn_delete）、重发（yst_btn_send，只对自己发出的消息）、
 * 保存（yst_btn_save，只对图片/语音/视频）。选中后关闭菜单，把被点的按钮交给回调。
 */
public class ChatPop {

	public interface IChatCallbackPop {
		public void onDelete(View v);

		public void onSend(View v);

		public void onSave(View v);
	}

	/**
	 * @param way 0:左边(收到的消息) 1:右边(发出的消息)
	 */
	public static void showPopView(Activity context, View view, ChatMsgBean info, int way,
			final IChatCallbackPop callback) {
		View popView = LayoutInflater.from(context).inflate(
				ResUtils.getLayoutId(context, "yst_chat_pop"), null);
		final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);

		View yst_btn_delete = popView.findViewById(ResUtils.getId(context, "yst_btn_delete"));
		View yst_btn_send = popView.findViewById(ResUtils.getId(context, "yst_btn_send"));
		View yst_btn_save = popView.findViewById(ResUtils.getId(context, "yst_btn_save"));

		// 收到的消息不能重发
		yst_btn_send.setVisibility(info.type == 2 ? View.GONE : View.VISIBLE);
		boolean isFile = ChatProtocol.isImgFile(info.message) || ChatProtocol.isAudioFile(info.message)
				|| ChatProtocol.isVideoFile(info.message);
		yst_btn_save.setVisibility(isFile ? View.VISIBLE : View.GONE);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (callback == null) {
					return;
				}
				if (v.getId() == ResUtils.getId(v.getContext(), "yst_btn_delete")) {
					callback.onDelete(v);
				} else if (v.getId() == ResUtils.getId(v.getContext(), "yst_btn_send")) {
					callback.onSend(v);
				} else if (v.getId() == ResUtils.getId(v.getContext(), "yst_btn_save")) {
					callback.onSave(v);
				}
			}
		};
		yst_btn_delete.setOnClickListener(listener);
		yst_btn_send.setOnClickListener(listener);
		yst_btn_save.setOnClickListener(listener);

		// 锚点不可见时(如文字消息的图片控件)，用可见的上层控件
		View anchor = view;
		while (anchor.getVisibility() != View.VISIBLE && anchor.getParent() instanceof View) {
			anchor = (View) anchor.getParent();
		}
		try {
			popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int xoff = 0;
			if (way == 1) {
				xoff = anchor.getWidth() - popView.getMeasuredWidth();
			}
			pop.showAsDropDown(anchor, xoff, -anchor.getHeight() - popView.getMeasuredHeight());
		} catch (Exception e) {
			Lg.error(e);
		}
	}
}
