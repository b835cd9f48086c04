/*
 * Lets the user pick filters for a user list and passes them to a listener. After XML inflation,
 * initViews adds a 0 to 50 range seek bar that copies its two ends into text views, then bindViews
 * sends every button's clicks to onClick. Some clicks only change the stored sale, gender and time
 * filters. The quick-filter buttons and OK instead close the panel through OnCloseListener and
 * report all five values through OnChooseListener, with the ages read back from the text views.
 */
package com.torvero.oneshow.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heiyue.ui.RangeSeekBar;
import com.torvero.oneshow.R;
import com.torvero.oneshow.dao.OnCloseListener;

public class C1_FindMenuUserFilterView extends LinearLayout implements View.OnClickListener{
	/**
	 * Receives one full filter set. A null value is what the "all" button of a group stores.
	 */
	public interface OnChooseListener
	{
		void choose(String sale,String gender,String timeType,String ageMin,String ageMax);
	}
	OnChooseListener onChooseListener;
	OnCloseListener onCloseListener;
	
	public C1_FindMenuUserFilterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	
	}
	public C1_FindMenuUserFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}


	public C1_FindMenuUserFilterView(Context context) {
		super(context);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();


	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();	
		initViews();
	}
	private TextView tvAgeMax;
	private TextView tvAgeMin;
	private void bindViews()
	{
		findViewById(R.id.radioBtn0).setOnClickListener(this);
		findViewById(R.id.radioBtn1).setOnClickListener(this);
		findViewById(R.id.radioBtn2).setOnClickListener(this);
		findViewById(R.id.radioBtn3).setOnClickListener(this);
		findViewById(R.id.radioBtn4).setOnClickListener(this);
		findViewById(R.id.radioBtn5).setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		
		findViewById(R.id.radioBtnGender0).setOnClickListener(this);
		findViewById(R.id.radioBtnGender1).setOnClickListener(this);
		findViewById(R.id.radioBtnGender2).setOnClickListener(this);
		
		findViewById(R.id.radioBtnTime0).setOnClickListener(this);
		findViewById(R.id.radioBtnTime0_0).setOnClickListener(this);
		findViewById(R.id.radioBtnTime1).setOnClickListener(this);
		findViewById(R.id.radioBtnTime2).setOnClickListener(this);
		findViewById(R.id.radioBtnTime3).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);//确定
	}
	private void initViews()
	{
		tvAgeMin = (TextView) findViewById(R.id.tvAgeMin);
		tvAgeMax = (TextView) findViewById(R.id.tvAgeMax);
		ViewGroup rangerSeekBarLayout = (ViewGroup) findViewById(R.id.rangerSeekBarLayout);
		// The range is 0 to 50. The listener copies each end into tvAgeMin and tvAgeMax, and those
		// text views are the only place the chosen ages are kept, which is why onClick reads them
		// back as text.
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(0, 50, getContext(), getResources().getColor(R.color.GrayLight), getResources().getColor(R.color.main_blue), getResources().getColor(R.color.GrayLight), R.drawable.point_blue, R.drawable.point_blue);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				tvAgeMin.setText("" + minValue);
				tvAgeMax.setText("" + maxValue);
			}
		});
		rangerSeekBarLayout.addView(seekBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bindViews();
	}
	
	public void setOnChooseListener (OnChooseListener onChooseListener)
	{
		this.onChooseListener =onChooseListener;
	}
	public void setOnCloseLitener(OnCloseListener onCloseListener)
	{
		this.onCloseListener = onCloseListener;
	}

	/**
	 * Last chosen filter values, kept between clicks, so a gender picked earlier is still sent
	 * when OK is pressed later.
	 */
	public String ageMin;
	public String ageMax;
	public String timeType;
	public String gender;
	public String sale;

	@Override
	public void onClick(View v) {

		// Set only by radioBtn0 to radioBtn4 and by OK. The gender and time buttons just update
		// state and wait for OK.
		boolean loadData = false;
		switch (v.getId()) {
		
		// Quick filters set sale and gender together, clearing the other one, but leave timeType
		// as it was. Example: time "3" then radioBtn1 sends sale null, gender "1", time "3".
		case R.id.radioBtn0:
			//所有达人
			sale = null;
			gender = null;
			loadData = true;
			break;
		case R.id.radioBtn1:
			//男神达人
			gender = "1";
			sale = null;
			loadData = true;
			break;
		case R.id.radioBtn2:
			//女神达人
			gender = "2";
			sale =null;
			loadData = true;
			break;
		case R.id.radioBtn3:
			//热卖
			sale ="2";
			gender =null;
			loadData = true;
			break;
		case R.id.radioBtn4:
			//推荐
			sale =  "1";
			gender = null;
			loadData = true;
			break;
		// Cancel closes the panel without reporting a choice.
		case R.id.tvCancel:
			if(onCloseListener!=null)
				onCloseListener.colse();
			break;
		// In the gender group, radioBtnGender1 stores "2" and radioBtnGender2 stores "1". Nothing
		// is sent until OK.
		case R.id.radioBtnGender0:
			gender = null;
			break;
		case R.id.radioBtnGender1:
			gender = "2";
			break;
		case R.id.radioBtnGender2:
			gender = "1";
			break;
		case R.id.radioBtnTime0_0://全部
			timeType  =null;
			break;
		case R.id.radioBtnTime0:
			timeType  ="1";
			break;
		case R.id.radioBtnTime1:
			timeType  ="2";
			break;
		case R.id.radioBtnTime2:
			timeType  ="3";
			break;
		case R.id.radioBtnTime3:
			timeType  ="4";
			break;
		case R.id.radioBtn5:
			break ;
		case R.id.btnOk:
			loadData = true;
			break ;
		default:
			break;
		}
		// The panel closes before the listener is called. The ages are read at this moment, so
		// they show the last seek bar movement or, if the bar was never moved, the layout's
		// initial text.
		if(onCloseListener!=null&&loadData)
			onCloseListener.colse();
		if(this.onChooseListener!=null&&loadData)
		{
			ageMin = tvAgeMin.getText().toString();
			ageMax = tvAgeMax.getText().toString();
			this.onChooseListener.choose(sale,gender,timeType,ageMin,ageMax);
		}
	}
}
