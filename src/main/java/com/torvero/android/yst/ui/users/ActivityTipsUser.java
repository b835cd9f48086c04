package com.torvero.android.yst.ui.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.ResUtils;

/**
 * 选择客服：显示两位客服(extras no/name/img/tell 与 no2/name2/img2/tell2)，
 * 点哪位就打开和他的聊天页面，然后关闭本页。
 */
public class ActivityTipsUser extends BaseActivity {

	private ImageDownladUtils downUserImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_tips_user"));
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		Intent intent = getIntent();
		((TextView) findViewById(getId("yst_txt_name1"))).setText(convert(intent.getStringExtra("name")));
		((TextView) findViewById(getId("yst_txt_name2"))).setText(convert(intent.getStringExtra("name2")));
		loadUserImg((ImageView) findViewById(getId("yst_img_user1")), intent.getStringExtra("img"));
		loadUserImg((ImageView) findViewById(getId("yst_img_user2")), intent.getStringExtra("img2"));
		findViewById(getId("yst_layout_user1")).setOnClickListener(this);
		findViewById(getId("yst_layout_user2")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getId("yst_layout_user1")) {
			openChat("");
		} else if (v.getId() == getId("yst_layout_user2")) {
			openChat("2");
		}
	}

	/** suffix "" 为第一位客服，"2" 为第二位 */
	private void openChat(String suffix) {
		Intent src = getIntent();
		Intent intent = new Intent(this, ActivityChat.class);
		intent.putExtra(ActivityChat.CONST_NO, src.getStringExtra("no" + suffix));
		intent.putExtra(ActivityChat.CONST_NAME, src.getStringExtra("name" + suffix));
		intent.putExtra(ActivityChat.CONST_IMG, src.getStringExtra("img" + suffix));
		intent.putExtra(ActivityChat.CONST_TELL, src.getStringExtra("tell" + suffix));
		intent.putExtra(ActivityChat.CONST_STATUS, src.getStringExtra("online"));
		startActivity(intent);
		finish();
	}

	private void loadUserImg(ImageView img, String imageFile) {
		if (downUserImg == null) {
			downUserImg = new ImageDownladUtils(this);
			downUserImg.mDefImgId = ResUtils.getDrawableId(this, "yst_def_userimg");
			downUserImg.setImageSize(150);
			downUserImg.setImageCircle(true);
		}
		downUserImg.loadAndShowImage(imageFile, img);
	}

	private String convert(String value) {
		return isEmpty(value) ? "" : value;
	}

	@Override
	public void onDestroy() {
		if (downUserImg != null) {
			downUserImg.freeBmp();
		}
		super.onDestroy();
	}
}
