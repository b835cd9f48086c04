/*
 * Test screen that logs the index and text of every direct child of the layoutFrame group when it
 * is created. It also offers bringToFont as a click handler, which raises the clicked view above
 * its siblings.
 */
package com.torvero.oneshow.test;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class TestLayoutMatix extends BaseNormalBackActivity {
	private ViewGroup veGroup;
	
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_layout_matix);
		veGroup = (ViewGroup) findViewById(R.id.layoutFrame);
		
		int childCount = veGroup.getChildCount();
		for (int i = 0; i <childCount; i++) {
			LogOut.d("TestLayoutMatix","index:"+i);
			View childView = veGroup.getChildAt(i);
			if (childView instanceof TextView) {
				TextView tView=(TextView) childView;
				LogOut.d("TestLayoutMatix","index:"+tView.getText().toString());
			}
		}
	}
	
	/**
	 * The cast assumes the clicked view is a TextView. bringChildToFront moves v to the end of the
	 * group's child list, so it is drawn last and appears on top.
	 */
	public void bringToFont(View v){
		LogOut.d(TAG,((TextView)v).getText().toString());
		v.invalidate();
		veGroup.bringChildToFront(v);
		veGroup.invalidate();
	}

}
