/*
 * Shows the follow feed by inflating the b1_home_view_1 layout into the frameLayout container of
 * the generic v2_fragment_activity layout; the static startActivity opens it with no extras.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class V2_FollowFeedActivity extends BaseNormalBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_fragment_activity);
		
		ViewGroup frameLayout = (ViewGroup) findViewById(R.id.frameLayout);
		View view = getLayoutInflater().inflate(R.layout.b1_home_view_1, null);
		frameLayout.addView(view);
		
		
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, V2_FollowFeedActivity.class);
		context.startActivity(intent);
	}
	
}
