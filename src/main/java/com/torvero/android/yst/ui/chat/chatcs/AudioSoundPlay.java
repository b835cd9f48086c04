package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.io.File;

/**
 * 播放语音消息：已下载的本地文件优先，否则播放网络地址。同一时间只播一条，
 * 再点正在播放的那条就停止。播放中语音图标换成 yst_chat_aud_playing。
 */
public class AudioSoundPlay {

	Context context;
	MediaPlayer mPlayer;
	String mPlayingMsgId;
	ImageView mPlayingView;

	public AudioSoundPlay(Context context) {
		this.context = context;
	}

	public void play(ChatMsgBean info, ChatAdapter.AdaWrap wrap) {
		boolean same = info.msgId != null && info.msgId.equals(mPlayingMsgId);
		stop();
		if (same) {
			return;
		}
		String url = ChatProtocol.getAudioFile(info.message);
		if (url == null || url.length() == 0) {
			return;
		}
		String source = url;
		String localFile = FileUtils.getLocalFileName(context, url);
		if (localFile != null && new File(localFile).exists()) {
			source = localFile;
		}
		ImageView view = null;
		if (wrap != null) {
			view = info.type == 2 ? wrap.yst_iv_aud_left : wrap.yst_iv_aud_right;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(source);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mp == mPlayer) {
						mp.start();
					}
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mPlayer) {
						stop();
						ToastUtils.show(context, "语音播放失败");
					}
					return true;
				}
			});
			mPlayer.prepareAsync();
			mPlayingMsgId = info.msgId;
			mPlayingView = view;
			setIcon(mPlayingView, "yst_chat_aud_playing");
		} catch (Exception e) {
			Lg.error(e);
			stop();
			ToastUtils.show(context, "语音播放失败");
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				Lg.error(e);
			}
			mPlayer.release();
			mPlayer = null;
		}
		setIcon(mPlayingView, "yst_chat_aud");
		mPlayingView = null;
		mPlayingMsgId = null;
	}

	private void setIcon(ImageView view, String name) {
		if (view != null) {
			view.setImageResource(ResUtils.getDrawableId(context, name));
		}
	}
}
