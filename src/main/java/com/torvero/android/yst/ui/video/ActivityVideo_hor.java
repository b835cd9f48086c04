package com.torvero.android.yst.ui.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * 横屏录视频：与 ActivityVideoRecord 相同，页面固定为横屏。
 */
public class ActivityVideo_hor extends ActivityVideoRecord {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
	}
}
