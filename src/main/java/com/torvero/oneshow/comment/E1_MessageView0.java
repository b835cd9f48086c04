/*
 * Shows the message list: a header with add-friends and news entries and a news-count badge, chat
 * rows from the server, and an empty-data footer. getData fetches one page of ChatBean rows into
 * the adapter. Pull-down, deleting a chat and a "notify_num_change" broadcast all restart it from
 * page 1. The broadcast receiver is registered only while the view is attached to a window;
 * tapping a row opens its chat and a long press offers to delete it.
 */
package com.torvero.oneshow.comment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.E1_MessageNotifyAdapter;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.ChatBean;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.OnLoadData;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.E4_AddFrendsActivity;
import com.torvero.oneshow.ui.E6_MessageNewsActivity;

import java.util.List;

/**
 * 消息页面
 */
public class E1_MessageView0 extends FrameLayout implements OnLoadData, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private E1_MessageNotifyAdapter adapter;
	private ServerDao serverDao;
	private View rootView;
	private TextView tvNewsCount;
	/**
	 * The hosting context, which the constructor casts to BaseActivity, so this view must be
	 * created with one. It shows and hides the progress dialog during deletes.
	 */
	private BaseActivity context;

	public E1_MessageView0(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		listView = (PullToRefreshListView) inflater.inflate(R.layout.include_listview_refresh, null);
		listView.setBackgroundResource(R.color.white);
		addView(listView);
		rootView = inflater.inflate(R.layout.include_empty_data, null);
		listView.getRefreshableView().addFooterView(rootView);
		View headView = inflater.inflate(R.layout.e1_messages_view_0_head, null);
		headView.findViewById(R.id.tvAddFrends).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//邀请好友

				Intent intent = new Intent(getContext(), E4_AddFrendsActivity.class);
				getContext().startActivity(intent);
			}
		});
		headView.findViewById(R.id.tvOneShowNews).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//oneShow
				Intent intent = new Intent(getContext(), E6_MessageNewsActivity.class);
				getContext().startActivity(intent);
			}
		});
		tvNewsCount = (TextView) headView.findViewById(R.id.tvNewsCount);
		// The badge shows the system notice count from Constants.notiNum only when that count is
		// above zero. The receiver repeats this check on every broadcast.
		if (Constants.notiNum != null && Constants.notiNum.sys_num > 0) {
			tvNewsCount.setVisibility(View.VISIBLE);
			tvNewsCount.setText(Constants.notiNum.sys_num + "");
		} else {
			tvNewsCount.setVisibility(View.GONE);
		}
		this.context = (BaseActivity) getContext();
		listView.getRefreshableView().addHeaderView(headView);
		listView.setOnRefreshListener(this);
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer were added without data, so getItemAtPosition returns null for
				// them and the null check skips those rows. A row also needs from_uid and list_id
				// to open a chat.
				ChatBean item = (ChatBean) parent.getItemAtPosition(position);
				if (item != null && item.from_uid != null && item.list_id != null) {
					IntentDao.openChart(getContext(), item.from_uid, item.uname, item.avatar_small);
				}
			}
		});
		//设置长按事件
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//删除当前记录
				final ChatBean item = (ChatBean) parent.getItemAtPosition(position);
				if (item != null && item.list_id != null) {
					new AlertDialog.Builder(getContext()).setTitle("选择操作").setItems(new String[]{"删除当前聊天记录", "取消"}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 deletes the chat. Item 1, cancel, falls to default and does
							// nothing. On success the list reloads from page 1 so the deleted chat
							// disappears.
							switch (which) {
								case 0:
									serverDao.deleteMessage(item.list_id, new RequestCallBack<String>() {
										@Override
										public void start() {
											E1_MessageView0.this.context.showProgressDialog();
										}

										@Override
										public void finish(NetResponse<String> result) {
											E1_MessageView0.this.context.cancelProgressDialog();
											if (result.netMsg.success) {
												page = 1;
												getData();
											}
										}
									});
									break;

								default:
									break;
							}
						}
					}).show();
					// Returning true consumes the long press, so the item click doesn't also open
					// the chat. Rows without a list_id, including header and footer, return false.
					return true;
				} else {
					return false;
				}
			}
		});
		adapter = new E1_MessageNotifyAdapter(getContext());
		listView.setAdapter(adapter);
		serverDao = new ServerDao(getContext());
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("notify_num_change".equals(action)) {
				if (Constants.notiNum != null && Constants.notiNum.sys_num > 0) {
					tvNewsCount.setVisibility(View.VISIBLE);
					tvNewsCount.setText(Constants.notiNum.sys_num + "");
				} else {
					tvNewsCount.setVisibility(View.GONE);
				}
				// This reload starts again from page 1.
				page = 1;
				getData();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("notify_num_change");
		// Registered here and unregistered in onDetachedFromWindow, so each attach is paired with
		// one detach and broadcasts are not received while the view is detached.
		getContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Next page to request. It is reset to 1 by pull-down, delete and broadcast, and advanced only
	 * when a full page of 10 arrives.
	 */
	int page = 1;

	private void getData() {
		serverDao.getMessageList(page, new RequestCallBack<List<ChatBean>>() {

			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<List<ChatBean>> result) {
				listView.onRefreshComplete();
				List<ChatBean> content = result.content;
				if (page == 1) {
					adapter.setData(content);
				} else {
					adapter.addData(content);
				}
				// The footer follows the adapter's total count, not this page, so a later page
				// that returns nothing keeps the earlier rows and the footer hidden.
				if (adapter.getCount() == 0) {
					rootView.setVisibility(View.VISIBLE);
				} else {
					rootView.setVisibility(View.GONE);
				}
				// Exactly 10 rows enable pull-up and move page on. Fewer rows, or null, leave only
				// pull-down: 4 rows on page 2 end paging.
				if (content != null && content.size() == 10) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

			}
		});
	}

	boolean hasLoad;

	@Override
	public void startLoad() {
		// Only the first call fetches. Later reloads come from pull-down, deletes and broadcasts.
		if (!hasLoad) {
			getData();
			hasLoad = true;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fetches the page that was already advanced by the last full result.
		getData();
	}

}
