/*
 * Inflates a radio-button menu and turns each selection into an integer type for an
 * OnChooseListener, first asking an OnCloseListener to close. Buttons 0, 2, 3, 4 and 5 map to
 * types 0 to 4. Button 1 maps to -1 and is reported from a click handler instead, so it fires even
 * when already checked.
 */
package com.torvero.oneshow.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torvero.oneshow.R;
import com.torvero.oneshow.dao.OnCloseListener;

/**
 * 菜单
 */
public class A1_NearMenu extends LinearLayout{


	public A1_NearMenu(Context context) {
		super(context);
		initViews(context);
	}

	public A1_NearMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public A1_NearMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated with a null parent, so the layout params are given explicitly when the view is
		// added.
		View v = LayoutInflater.from(context).inflate(R.layout.comment_a1_near_menu, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bindViews(v);
	}

	private void bindViews(View v) {
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Close is requested on every check change, before the type is worked out, button
				// 1 included.
				if(onCloseListener!=null){
					onCloseListener.colse();
				}
				// An id matching no case leaves type at 0.
				int type = 0;
				switch (checkedId) {
				case R.id.radioBtn0:
					type = 0;
					break;
				case R.id.radioBtn1:
					type = -1;
					break;
				case R.id.radioBtn2:
					type = 1;
					break;
				case R.id.radioBtn3:
					type = 2;
					break;
				case R.id.radioBtn4:
					type = 3;
					break;
				case R.id.radioBtn5:
					type = 4;
					break;
				}
				//关注
				if(onChooseListener!=null&&type!=-1){
					onChooseListener.choose(type);
				}
			}
		});
		//关注
		findViewById(R.id.radioBtn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports -1 on every click, repeated taps included.
				if(onChooseListener!=null){
					onChooseListener.choose(-1);
				}
			}
		});
	}

	public interface OnChooseListener{
		public void choose(int type);
	}

	OnChooseListener onChooseListener;

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		this.onChooseListener = onChooseListener;
	}

	OnCloseListener onCloseListener;

	public void setOnCloseLitener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

}
