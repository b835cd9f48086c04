/*
 * Shows the "my collection" screen by inflating the b1_home_view_2 layout into the frame of a
 * generic fragment container layout.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

//我的收藏
public class V2_CollectionActivity extends BaseNormalBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_fragment_activity);
		ViewGroup vg_fragment = (ViewGroup) findViewById(R.id.frameLayout);
		View b1_home_view = getLayoutInflater().inflate(R.layout.b1_home_view_2,null);
		vg_fragment.addView(b1_home_view);
	}
	

	/**
	 * Static helper so callers can open this screen with only a Context and no extras.
	 */
	public static void startActivity(Context context) {
		Intent intent=new Intent(context, V2_CollectionActivity.class);
		context.startActivity(intent);
	}
}
