package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.chat.impl.tools.NotiRefreshViewTools;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseFragment;
import com.torvero.oneshow.comment.E1_MessageView0;

/**
 * 消息页：私信会话列表（E1_MessageView0）。
 * 显示期间登记为私信列表的刷新监听，收到新私信时（MyReceiver）从第一页重新加载。
 */
public class E1_MessagesFragment extends BaseFragment {
	private E1_MessageView0 messageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.e1_messages_fragment, null);
		ViewGroup frameLayout = (ViewGroup) v.findViewById(R.id.frameLayout);
		// E1_MessageView0 要求其 Context 是 BaseActivity
		messageView = new E1_MessageView0(getActivity());
		frameLayout.addView(messageView);
		messageView.startLoad();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		NotiRefreshViewTools.getInstance().setListener_MsgList(new NotiRefreshViewTools.IRefreshListener() {
			@Override
			public void onRefresh() {
				if (messageView != null) {
					messageView.onPullDownToRefresh(null);
				}
			}
		});
	}

	@Override
	public void onPause() {
		NotiRefreshViewTools.getInstance().setListener_MsgList(null);
		super.onPause();
	}
}
