/*
 * Activity base that shows the action bar's left button and makes it close the current screen.
 */
package com.torvero.oneshow.base;

import android.os.Bundle;
import android.view.View;

public class BaseNormalBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// leftBtn exists only when the base class installed the custom action bar.
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
