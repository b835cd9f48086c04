package com.torvero.chat.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.chat.impl.dao.ChatListMsgDao;
import com.torvero.chat.impl.dao.ChatUser;
import com.torvero.chat.impl.dao.DelMsgDao;
import com.torvero.chat.impl.dao.GetFollowStatusDao;
import com.torvero.chat.impl.dao.SendMsgDao;
import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.listener.NotiListener;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 私信：与一个用户（uid、uname、uimg）聊天，发送、接收文字、图片和语音。
 * 消息存在本地（收到的由 MyReceiver 存入），发送走 SendMsgDao，收到新消息由 ChatListenerManager 通知。
 */
public class ChatPreActivity extends BaseNormalBackActivity {
	public static final String UID = "uid";
	public static final String UNAME = "uname";
	public static final String UIMG = "uimg";

	private static final int REQUEST_IMAGE = 1;
	/** 语音最短时长(毫秒) */
	private static final int MIN_RECORD_TIME = 1000;

	private String uid;
	private String uname;
	private String uimg;
	private String myUid;

	private ChatMsgListDao msgDao;
	private SendMsgDao readDao;
	private ChatListMsgDao listDao;

	private ListView listView;
	private TextView tvMore;
	private EditText etContent;
	private Button btnRecord;
	private ImageView btnVoiceMode;
	private Button btnSend;
	private MsgAdapter adapter;
	private int page = 1;
	/** 对方是否未被我关注（get_follow_status 为 2） */
	private boolean notFollowed;

	private MediaRecorder recorder;
	private String recordPath;
	private long recordStart;
	private MediaPlayer player;
	private String playingMsgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pre_activity);
		uid = getIntent().getStringExtra(UID);
		uname = getIntent().getStringExtra(UNAME);
		uimg = getIntent().getStringExtra(UIMG);
		myUid = ChatUser.getUserId();
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(myUid)) {
			showToast(TextUtils.isEmpty(myUid) ? "请先登录" : "没有聊天对象");
			finish();
			return;
		}
		if (uid.equals(myUid)) {
			showToast("不能给自己发私信");
			finish();
			return;
		}
		ChatConst.sta_userNo = myUid;
		ChatApi.getInstance(this).onAppStart();
		msgDao = new ChatMsgListDao(this);
		readDao = new SendMsgDao(this, "1");
		listDao = new ChatListMsgDao(this);
		initActionBar();
		initViews();
		loadMsgs();
		markRead();
	}

	private void initActionBar() {
		if (tvTitle != null) {
			tvTitle.setText(TextUtils.isEmpty(uname) ? uid : uname);
		}
		if (rightBtn != null) {
			rightBtn.setImageResource(R.drawable.ic_more_white);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		tvMore = new TextView(this);
		tvMore.setText("查看更早的消息");
		tvMore.setGravity(android.view.Gravity.CENTER);
		tvMore.setPadding(0, 20, 0, 20);
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		listView.addHeaderView(tvMore);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);

		etContent = (EditText) findViewById(R.id.etContent);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast(R.string.no_content);
					return;
				}
				etContent.setText("");
				sendMsg(content, "");
			}
		});
		findViewById(R.id.btnImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentDao.openTakePhotoSingle(ChatPreActivity.this, false, REQUEST_IMAGE);
			}
		});
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					stopRecord(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord(false);
					break;
				default:
					break;
				}
				return true;
			}
		});
		btnVoiceMode = (ImageView) findViewById(R.id.btnVoiceMode);
		btnVoiceMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 文字 / 语音 输入切换
				boolean toVoice = btnRecord.getVisibility() != View.VISIBLE;
				btnRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
				etContent.setVisibility(toVoice ? View.GONE : View.VISIBLE);
				btnSend.setVisibility(toVoice ? View.GONE : View.VISIBLE);
				hidenInput();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 正在与该用户聊天：MyReceiver 不再累加未读数，并清掉通知
		NotiListener.mChatNotiID = uid;
		ChatListenerManager.getInstance().addListener(msgListener);
	}

	@Override
	protected void onPause() {
		NotiListener.mChatNotiID = null;
		ChatListenerManager.getInstance().removeListener(msgListener);
		stopRecord(false);
		stopPlay();
		super.onPause();
	}

	/** 收到推送的私信（已由 MyReceiver 存入本地） */
	private ChatListenerManager.IChatMsgListener msgListener = new ChatListenerManager.IChatMsgListener() {
		@Override
		public void onSingleChatMsg(final String from, final String msgId, final String msg, String date, String ext) {
			if (!uid.equals(from)) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChatMsgBean bean = msgDao.getMsg(msgId);
					if (bean != null && !adapter.contains(msgId)) {
						adapter.add(bean);
						listView.setSelection(adapter.getCount());
					}
					markRead();
				}
			});
		}
	};

	/** 本地最近一页消息 */
	private void loadMsgs() {
		page = 1;
		List<ChatMsgBean> list = msgDao.getData(uid, page);
		adapter.setData(list);
		tvMore.setVisibility(list.size() < msgDao.mPageSize ? View.GONE : View.VISIBLE);
		listView.setSelection(adapter.getCount());
	}

	/** 更早的一页 */
	private void loadMore() {
		List<ChatMsgBean> list = msgDao.getData(uid, page + 1);
		if (list.size() > 0) {
			page++;
			adapter.addFirst(list);
			listView.setSelection(list.size());
		}
		tvMore.setVisibility(list.size() < msgDao.mPageSize ? View.GONE : View.VISIBLE);
	}

	private void markRead() {
		readDao.updateHasRead(uid);
		listDao.clearNum(uid);
		getFollowStatus(); // the server counts the conversation read when it is asked for the follow state
	}

	/** 查询是否已关注对方，未关注时菜单里可以关注 */
	private void getFollowStatus() {
		final GetFollowStatusDao dao = new GetFollowStatusDao(this);
		dao.to = uid;
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				notFollowed = isSuccess && "2".equals(dao.ret_info);
			}
		});
	}

	private void showMenu() {
		final List<String> items = new ArrayList<String>();
		if (notFollowed) {
			items.add("关注TA");
		}
		items.add("清空聊天记录");
		showAlertDailog(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("关注TA".equals(items.get(which))) {
					follow();
				} else {
					showAlertDailogOk(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearChat();
						}
					}, "确定清空与TA的聊天记录？");
				}
			}
		});
	}

	private void follow() {
		serverDao.doFollow(uid, new RequestCallBack<String>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				if (result.netMsg.success) {
					notFollowed = false;
				}
			}
		});
	}

	/**
	 * 清空聊天记录：有服务器会话时先在服务器删除会话，再删本地消息
	 */
	private void clearChat() {
		String listId = listDao.getListId(uid);
		int iListId;
		int iUid;
		try {
			iListId = listId == null ? 0 : Integer.parseInt(listId);
			iUid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			LogOut.e(TAG, e.toString());
			iListId = 0;
			iUid = 0;
		}
		if (iListId == 0 || iUid == 0) {
			msgDao.deleteChat(uid);
			loadMsgs();
			return;
		}
		final DelMsgDao dao = new DelMsgDao(this);
		dao.list_id = iListId;
		dao.list_type = 1;
		final int delUid = iUid;
		showProgressDialog();
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				cancelProgressDialog();
				if (isSuccess) {
					dao.deleteListId(dao.list_id, delUid, dao.list_type);
					loadMsgs();
				} else {
					showToast("删除失败:" + returnMsg);
				}
			}
		});
	}

	/**
	 * 记下并发送一条消息
	 * 
	 * @param soundTime 语音时长(秒)，其他消息为 ""
	 */
	private void sendMsg(String content, String soundTime) {
		String msgId = String.valueOf(System.currentTimeMillis());
		msgDao.insertSendMsg(msgId, myUid, uid, content, soundTime);
		ChatMsgBean bean = msgDao.getMsg(msgId);
		if (bean == null) {
			showToast("发送失败");
			return;
		}
		adapter.add(bean);
		listView.setSelection(adapter.getCount());
		doSend(bean);
	}

	private void doSend(final ChatMsgBean bean) {
		final SendMsgDao dao = new SendMsgDao(this, "1");
		dao.msgId = bean.msgId;
		dao.content = IChatProtol.isAudioFile(bean.message) ? String.format(IChatProtol.CHAT_PRO_AUDIO_0,
				IChatProtol.getAudioFile(bean.message), bean.soundTime) : bean.message;
		dao.touid = uid;
		bean.isDoing = 1;
		adapter.notifyDataSetChanged();
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object returnMsg) {
				msgDao.updateSendOK(bean.msgId, isSuccess);
				bean.sendOK = isSuccess ? 1 : 0;
				bean.isDoing = 0;
				adapter.notifyDataSetChanged();
				if (!isSuccess) {
					showToast("发送失败:" + returnMsg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			String path = IntentDao.getTakePhotoPathResult(data);
			if (!TextUtils.isEmpty(path)) {
				upload(path, PostYunUtils.TYPE_IMAGE, null);
			}
		}
	}

	/**
	 * 上传图片或语音文件，成功后发送对应的消息
	 * 
	 * @param seconds 语音时长，图片为 null
	 */
	private void upload(String path, int type, final String seconds) {
		new PostYunUtils().post(path, type, new PostYunUtils.OnUploadListener() {
			@Override
			public void onStart() {
				showProgressDialog("上传中，请稍候...");
			}

			@Override
			public void onEnd(ResultInfo result) {
				cancelProgressDialog();
				if (isFinishing()) {
					return;
				}
				if (result == null || TextUtils.isEmpty(result.urlFull)) {
					showToast(seconds == null ? "图片上传失败" : "语音上传失败");
					return;
				}
				if (seconds == null) {
					sendMsg(String.format(IChatProtol.CHAT_PRO_IMAGE_0, result.urlFull), "");
				} else {
					sendMsg(String.format(IChatProtol.CHAT_PRO_AUDIO_0, result.urlFull, Integer.parseInt(seconds) + 1), seconds);
				}
			}
		});
	}

	private void startRecord() {
		stopPlay();
		recordPath = CacheManager.getImgDir(this) + "voice_" + System.currentTimeMillis() + ".amr";
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
			recordStart = System.currentTimeMillis();
			btnRecord.setText("松开 发送");
		} catch (Exception e) {
			LogOut.e(TAG, "录音失败:" + e);
			releaseRecorder();
			showToast("无法录音");
		}
	}

	/**
	 * @param send 是否发送（取消时丢弃）
	 */
	private void stopRecord(boolean send) {
		if (recorder == null) {
			return;
		}
		btnRecord.setText("按住 说话");
		long time = System.currentTimeMillis() - recordStart;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (Exception e) {
			ok = false;
		}
		releaseRecorder();
		if (!send || !ok || time < MIN_RECORD_TIME) {
			if (send) {
				showToast("录音时间太短");
			}
			new File(recordPath).delete();
			return;
		}
		// 发出整秒数，与收方（MyReceiver）一样显示为整秒数加一
		String seconds = String.valueOf(time / 1000);
		upload(recordPath, PostYunUtils.TYPE_VIDEO, seconds);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** 播放或停止一条语音 */
	private void play(ChatMsgBean bean) {
		boolean same = bean.msgId.equals(playingMsgId);
		stopPlay();
		if (same) {
			return;
		}
		String url = IChatProtol.getAudioFile(bean.message);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			player.prepareAsync();
			playingMsgId = bean.msgId;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogOut.e(TAG, "播放失败:" + e);
			stopPlay();
			showToast("无法播放");
		}
	}

	private void stopPlay() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
		if (playingMsgId != null) {
			playingMsgId = null;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 消息列表：左边对方，右边自己；相隔 5 分钟以上显示时间
	 */
	private class MsgAdapter extends BaseAdapter {
		private List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();

		void setData(List<ChatMsgBean> data) {
			list = data;
			notifyDataSetChanged();
		}

		void addFirst(List<ChatMsgBean> data) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}

		void add(ChatMsgBean bean) {
			list.add(bean);
			notifyDataSetChanged();
		}

		boolean contains(String msgId) {
			for (ChatMsgBean bean : list) {
				if (bean.msgId.equals(msgId)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ChatMsgBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatPreActivity.this).inflate(R.layout.chat_pre_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.bind(getItem(position), position);
			return convertView;
		}
	}

	private class Holder {
		TextView tvTime;
		View layoutLeft, layoutRight;
		ImageView ivIconLeft, ivIconRight, ivImgLeft, ivImgRight, ivFailed;
		TextView tvContentLeft, tvContentRight;
		View pbSending;

		Holder(View v) {
			tvTime = (TextView) v.findViewById(R.id.tvTime);
			layoutLeft = v.findViewById(R.id.layoutLeft);
			layoutRight = v.findViewById(R.id.layoutRight);
			ivIconLeft = (ImageView) v.findViewById(R.id.ivIconLeft);
			ivIconRight = (ImageView) v.findViewById(R.id.ivIconRight);
			ivImgLeft = (ImageView) v.findViewById(R.id.ivImgLeft);
			ivImgRight = (ImageView) v.findViewById(R.id.ivImgRight);
			tvContentLeft = (TextView) v.findViewById(R.id.tvContentLeft);
			tvContentRight = (TextView) v.findViewById(R.id.tvContentRight);
			ivFailed = (ImageView) v.findViewById(R.id.ivFailed);
			pbSending = v.findViewById(R.id.pbSending);
		}

		void bind(final ChatMsgBean bean, int position) {
			if (position == 0 || bean.diffTime > 5 * 60) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(bean.modifyDate);
			} else {
				tvTime.setVisibility(View.GONE);
			}
			boolean mine = bean.type == 1;
			layoutLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
			layoutRight.setVisibility(mine ? View.VISIBLE : View.GONE);
			ImageView ivIcon = mine ? ivIconRight : ivIconLeft;
			ImageView ivImg = mine ? ivImgRight : ivImgLeft;
			TextView tvContent = mine ? tvContentRight : tvContentLeft;
			String avatar = mine ? (ChatUser.userInfo == null ? null : ChatUser.userInfo.avatar_small) : uimg;
			ImageLoader.getInstance().displayImage(avatar, ivIcon, CacheManager.getUserHeaderDisplay());
			if (!mine) {
				ivIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(ChatPreActivity.this, uid, uname);
					}
				});
			}
			if (IChatProtol.isImgFile(bean.message)) {
				final String url = IChatProtol.getImgFile(bean.message);
				ivImg.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(url, ivImg, CacheManager.getDefaultDisplay());
				ivImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentDao.openPhotoBrow(ChatPreActivity.this, 0, new String[] { url });
					}
				});
			} else if (IChatProtol.isAudioFile(bean.message)) {
				ivImg.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				String times = IChatProtol.getAudioTimes(bean.message);
				boolean playing = bean.msgId.equals(playingMsgId);
				tvContent.setText((playing ? "■ " : "▶ ") + times + "″");
				tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						play(bean);
					}
				});
			} else {
				ivImg.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(bean.message);
				tvContent.setOnClickListener(null);
			}
			if (mine) {
				pbSending.setVisibility(bean.isDoing == 1 ? View.VISIBLE : View.GONE);
				ivFailed.setVisibility(bean.isDoing != 1 && bean.sendOK != 1 ? View.VISIBLE : View.GONE);
				ivFailed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 重发
						doSend(bean);
					}
				});
			}
		}
	}
}
