/*
 * Edits one profile text, a nickname or a description chosen by the TYPE extra and prefilled from
 * the CONTENT extra. The Save button calls save, which sends the text to serverDao with this
 * activity as the callback. The start and finish callbacks show and hide the progress dialog, and
 * on success the text goes back to the caller under CONTENT with RESULT_OK.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class G1_ModifyContentActivity extends BaseNormalBackActivity implements
		RequestCallBack<String> {

	public static final String TYPE = "type";
	public static final String CONTENT = "content";

	public static final int TYPE_MODIFY_NAME = 1;
	public static final int TYPE_MODIFY_DESC = 2;

	private EditText etContent;
	private String content;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g1_modify_user_name_activity);
		content = getIntent().getStringExtra(CONTENT);
		etContent = (EditText) findViewById(R.id.etContent);

		if (!TextUtils.isEmpty(content)) {
			etContent.setText(content);
		}
		setActionDetail();
	}

	private void setActionDetail() {
		// A missing extra means nickname editing. Any other value keeps the layout's title and
		// hint but still saves as a description, because save tests only for TYPE_MODIFY_NAME.
		type = getIntent().getIntExtra(TYPE, TYPE_MODIFY_NAME);
		switch (type) {
		case TYPE_MODIFY_NAME:
			tvTitle.setText("修改昵称");
			etContent.setHint("请输入用户昵称");
			break;
		case TYPE_MODIFY_DESC:
			tvTitle.setText("修改简介");
			etContent.setHint("请输入用户简介");
			etContent.setMinLines(5);
			break;
		default:
			break;
		}
		rightBtnText.setText("保存");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String content = etContent.getText().toString();
		// For a nickname the text fills the first of eleven value slots, and for a description the
		// tenth; every other slot is null.
		if (type == TYPE_MODIFY_NAME) {
			serverDao.modifyUserInfo(content, null, null, null, null, null,
					null, null, null, null, null, this);
		} else {
			serverDao.modifyUserInfo(null, null, null, null, null, null, null,
					null, null, content, null, this);
		}
	}

	@Override
	public void start() {
		showProgressDialog();
	}

	@Override
	public void finish(NetResponse<String> result) {
		cancelProgressDialog();
		// On failure only the dialog closes, and the screen stays open so the user can try again.
		if (result.netMsg.success) {
			sendBroadcast(new Intent("action_user_info_change"));
			Intent intent = new Intent();
			intent.putExtra(CONTENT, etContent.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
