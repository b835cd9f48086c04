/*
 * Lets the user write a comment on a product or a feed, with an emoji panel, an @-user picker and
 * a live count of remaining characters, then posts it and closes on success. onCreate reads the
 * target ids and an optional reply name from the Intent, then builds the action bar and the views.
 * The Send button calls send, which hands the text to serverDao with this activity as the
 * RequestCallBack, so start and finish below drive the progress dialog and the outcome. The emoji
 * panel is hidden when the text field is tapped or the keyboard opens.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.other.emoji.EmojiView;
import com.other.emoji.EmojiViewOnItemClickListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.UserInfo;

/**
 * 评论
 */
public class B4_CommentActivity extends BaseActivity implements RequestCallBack<String> {
	/**
	 * Intent extra keys: a caller passes PRODUCT_ID or FEED_ID to choose the target, and
	 * AT_USER_NAME to prefill a reply prefix.
	 */
	public static final String FEED_ID = "feed_id";
	public static final String PRODUCT_ID = "product_id";
	public static final String AT_USER_NAME = "at_user_name";

	private String feed_id;
	private String atUserName;
	private String productId;
	private EmojiView emojiView;
	private EmojiconEditText etContent;
	private TextView tvLimitText;
	/**
	 * Character budget shown in tvLimitText; the code here only displays the remaining count and
	 * does not block longer text.
	 */
	public static final int LIMIT_CONTENT = 250;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b4_comment_activity);

		feed_id = getIntent().getStringExtra(FEED_ID);
		productId = getIntent().getStringExtra(PRODUCT_ID);
		atUserName = getIntent().getStringExtra(AT_USER_NAME);

		initActionBar();
		initViews();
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

	/**
	 * Blank text shows a toast instead of sending. productId wins when both ids were passed, and
	 * if neither was passed nothing is sent.
	 */
	private void send() {
		LogOut.d("heiyue", etContent.getText().toString());
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			showToast(R.string.no_content);
		} else {
			if (productId != null) {
				serverDao.commentProduct(productId, etContent.getText().toString(), this);
			} else if (feed_id != null) {
				serverDao.addComment(feed_id, etContent.getText().toString(), this);
			}
		}
	}

	private void initViews() {
		etContent = (EmojiconEditText) findViewById(R.id.etContent);
		etContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiView.setVisibility(View.GONE);
			}
		});
		// Recomputes the remaining count after each edit; for example, 12 characters shows 238.
		// tvLimitText is looked up just below, which works because the watcher only runs on later
		// edits.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				tvLimitText.setText(String.format(getString(R.string.text_limit_250), (LIMIT_CONTENT - len)));
			}
		});
		tvLimitText = (TextView) findViewById(R.id.tvLimitText);
		tvLimitText.setText(String.format(getString(R.string.text_limit_250), LIMIT_CONTENT));

		emojiView = (EmojiView) findViewById(R.id.emojiview);
		emojiView.setOnItemClickListener(new EmojiViewOnItemClickListener() {

			@Override
			public void onItemClick(View v, int itemId, String str, int resId) {
				// The delete tile is sent as a backspace key-down so the editor handles it like a
				// normal delete; any other tile inserts its text at the cursor.
				if (resId == R.drawable.yst_emoji_del) {
					KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
					etContent.dispatchKeyEvent(event);
				} else {
					etContent.getEditableText().insert(etContent.getSelectionStart(), str);
					LogOut.d("", str);
				}
			}
		});

		// 监听软件盘的状态
		getWindow().getDecorView().findViewById(android.R.id.content)
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// The content view's bottom moving up means the keyboard opened, and
						// moving down from a nonzero old bottom means it closed; the oldBottom > 0
						// check skips the first layout, whose old bounds are zero.
						if (bottom < oldBottom) {
							onSoftInputShow();
						} else {
							if (oldBottom > 0 && bottom > oldBottom) {
								onSoftInputHiden();
							}
						}
					}
				});
		// Assigned here before any layout pass runs, so onSoftInputShow finds it set.
		handler = new Handler();
		// Reply mode inserts 回复@name and a space at the cursor, which also updates the counter
		// through the watcher.
		if (atUserName != null) {
			etContent.getEditableText().insert(etContent.getSelectionStart(), "回复@" + atUserName + " ");
		}
	}

	private Handler handler;

	/**
	 * The face button toggles the emoji panel, hiding the keyboard before showing it. The @ button
	 * opens the user search in choose mode, whose pick returns under REQUEST_USER.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFace:
			if (emojiView.getVisibility() == View.VISIBLE) {
				emojiView.setVisibility(View.GONE);
			} else {
				hidenInput();
				emojiView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnAt:
			Intent intent = new Intent(context, D2_SearchAtUserActivity.class);
			intent.putExtra("is_choose", true);
			startActivityForResult(intent, REQUEST_USER);
			break;
		}
	}

	private void onSoftInputShow() {
		LogOut.d("输入法：", "弹出了");
		// Hides the panel 100 ms later through handler rather than inside the layout callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (emojiView != null) {
					emojiView.setVisibility(View.GONE);
				}
			}
		}, 100);
	}

	private void onSoftInputHiden() {
		LogOut.d("输入法：", "隐藏了");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is used: the chosen UserInfo comes in the select_tag extra and
		// "@uname " is inserted at the cursor. A cancel or a missing extra leaves the text
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_USER:
				if (data != null) {
					UserInfo userInfo = (UserInfo) data.getSerializableExtra("select_tag");

					if (userInfo != null) {
						StringBuffer sb = new StringBuffer();
						sb.append("@").append(userInfo.uname).append(" ");
						etContent.getEditableText().insert(etContent.getSelectionStart(), sb.toString());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	public static final int REQUEST_USER = 8;

	@Override
	public void start() {
		showProgressDialog();
	}

	@Override
	public void finish(NetResponse<String> result) {
		cancelProgressDialog();
		if (result.netMsg.success && result.netMsg.success) {
			sendBroadcast(new Intent("comment_success"));
			setResult(RESULT_OK);
			context.finish();
		}
	}
}
