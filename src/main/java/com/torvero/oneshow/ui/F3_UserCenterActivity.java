/*
 * Hosts F1_UserFragment for the user given by the UID and UNAME extras. Both extras go straight
 * into the fragment, together with the flag false, and the fragment replaces whatever occupies
 * fragment_container.
 */
package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;

public class F3_UserCenterActivity extends BaseActivity {
	public static final String UID = "uid";
	public static final String UNAME = "uname";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f3_user_center_activity);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment newInstance = F1_UserFragment.newInstance(getIntent().getStringExtra(UID),getIntent().getStringExtra(UNAME), false);
		ft.replace(R.id.fragment_container, newInstance).commit();
	}

}
