/*
 * Fragment base that logs its lifecycle callbacks under its class name and, on attach, builds a
 * server helper and keeps its host activity as a BaseActivity.
 */
package com.torvero.oneshow.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.heiyue.util.LogOut;
import com.torvero.oneshow.dao.ServerDao;

public class BaseFragment extends Fragment {

	protected String TAG = getClass().getName();
	protected BaseActivity context;
	protected ServerDao serverDao;
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Returns Fragment's default, which is no view, so subclasses override this to supply
		// their layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogOut.d(TAG, "setUserVisibleHint:"+ isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	};

	@Override
	public void onAttach(Activity activity) {
		LogOut.d(TAG, "onAttach:");
		serverDao = new ServerDao(activity);
		// The cast needs a host that extends BaseActivity; any other host throws
		// ClassCastException here.
		context = (BaseActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		LogOut.d(TAG, "onResume:");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		LogOut.d(TAG, "onPause:");
		super.onPause();
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogOut.d(TAG, "onHiddenChanged:,hidden:"+ hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStart() {
		LogOut.d(TAG, "onStart:");
		super.onStart();
		
	}

	@Override
	public void onDetach() {
		LogOut.d(TAG, "onDetach:");
		super.onDetach();

	}

	@Override
	public void onStop() {
		LogOut.d(TAG, "onStop:");
		super.onStop();
	}
}
