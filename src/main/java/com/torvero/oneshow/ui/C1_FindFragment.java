/*
 * Hosts a tabbed pager of discovery pages along with a left drawer whose menu follows the selected
 * page, a search box and a city button. Page selection is the hub. It stores the shown page view
 * in currentView and currentFindView, starts its load, swaps the drawer menu and toggles the city
 * button. Search text and the city returned from B3_CitySelectAcitivity are then routed to
 * whichever page view those fields hold. Selection callbacks do not fire for the first page, so a
 * delayed task does the same start-up for page 0.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.heiyue.util.InputTools;
import com.viewpagerindicator.TabPageIndicator;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.C1_FindPagerAdapter;
import com.torvero.oneshow.base.BaseFragment;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.comment.C1_FindMenuTagCategoryView;
import com.torvero.oneshow.comment.C1_FindMenuUserFilterView;
import com.torvero.oneshow.comment.C1_FindView0;
import com.torvero.oneshow.dao.OnCityChoosListener;
import com.torvero.oneshow.dao.OnCloseListener;
import com.torvero.oneshow.dao.OnLoadData;

public class C1_FindFragment extends BaseFragment implements OnCloseListener{
	private ViewPager pager;
	private DrawerLayout drawer_layout;
	private ViewGroup menu_layout_left;
	private Handler handler;
	C1_FindMenuTagCategoryView categoryView0;
	C1_FindMenuTagCategoryView categoryView2;
	C1_FindMenuTagCategoryView categoryView1;
	private TextView tvLeftFilter;
	C1_FindMenuUserFilterView userFilterView;
	private View currentView;
	EditText etSearch;
	private TextView btnRight;
	C1_FindView0 currentFindView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.c1_find_fragment, null);
		initViews(v);
		return v;
	}
	private void initViews(View v) {
		drawer_layout=(DrawerLayout) v.findViewById(R.id.drawer_layout);
		menu_layout_left=(ViewGroup) v.findViewById(R.id.menu_layout_left);
		pager = (ViewPager) v.findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one attached, so page views and the
		// listeners bound to them survive tab switches.
		pager.setOffscreenPageLimit(3);
		C1_FindPagerAdapter adapter=new C1_FindPagerAdapter(getActivity());
		
		pager.setAdapter(adapter);
		
		TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Drops the previous page's query so it is not carried over to the new page.
				etSearch.getText().clear();
				// The page view is taken from the pager's children by index. It is null if no such
				// child is attached, and then no load starts.
				View primaryItem = pager.getChildAt(arg0);
				currentView = primaryItem;
				if(primaryItem!=null&&primaryItem instanceof OnLoadData){
					((OnLoadData)primaryItem).startLoad();
				}
				
				// INVISIBLE rather than GONE keeps the button's space, so the bar layout does not
				// shift between pages.
				if(arg0==0||arg0==1){
					btnRight.setVisibility(View.VISIBLE);
				}else{
					btnRight.setVisibility(View.INVISIBLE);
				}
				C1_FindView0 findViewItem=(C1_FindView0) primaryItem;
			
				currentFindView =findViewItem;
				
				// The drawer holds one menu at a time. Removing the old one also lets a menu view
				// be added again later without already having a parent, which addView would
				// reject.
				menu_layout_left.removeAllViews();
				switch (arg0) {
				case 0:
					menu_layout_left.addView(userFilterView);
					break;
				case 1:
					// Category menus are inflated on first visit and reused afterwards. Their
					// select listener stays bound to the page view present at that first visit.
					// Pages 1, 2 and 3 use tag types 3, 1 and 2.
					if(categoryView0==null){
						categoryView0=(C1_FindMenuTagCategoryView )getActivity().getLayoutInflater().inflate(R.layout.comment_c1_find_menu_tag_category, null);
						categoryView0.setTagType(3);
						categoryView0.setOnCategorySelectListener(findViewItem);
						categoryView0.setOnCloseListener(C1_FindFragment.this);
					}
					menu_layout_left.addView(categoryView0);
					break;
				case 2:
					if(categoryView1==null){
						categoryView1=(C1_FindMenuTagCategoryView )getActivity().getLayoutInflater().inflate(R.layout.comment_c1_find_menu_tag_category, null);
						categoryView1.setTagType(1);
						categoryView1.setOnCategorySelectListener(findViewItem);
						categoryView1.setOnCloseListener(C1_FindFragment.this);
					}
					menu_layout_left.addView(categoryView1);
					break;
				case 3:
					if(categoryView2==null){
						categoryView2=(C1_FindMenuTagCategoryView )getActivity().getLayoutInflater().inflate(R.layout.comment_c1_find_menu_tag_category, null);
						categoryView2.setTagType(2);
						categoryView2.setOnCategorySelectListener(findViewItem);
						categoryView2.setOnCloseListener(C1_FindFragment.this);
					}
					menu_layout_left.addView(categoryView2);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		btnRight=(TextView) v.findViewById(R.id.btnRight);
		Localtion userLocation = serverDao.getUserLocation();
		if(userLocation!=null){
			btnRight.setText(userLocation.cityName);
		}
		// The length filter also applies to text set from code, so a city name longer than three
		// characters is cut to its first three.
		btnRight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), B3_CitySelectAcitivity.class);
				startActivityForResult(intent,REQUEST_LOCAL);
			}
		});
		tvLeftFilter=(TextView) v.findViewById(R.id.tvLeftFilter);
		tvLeftFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawer_layout.openDrawer(menu_layout_left);
			}
		});
		
		// Created once and put in the drawer at start to match page 0, which is shown first.
		userFilterView=(C1_FindMenuUserFilterView) getActivity().getLayoutInflater().inflate(R.layout.comment_c1_findmenu_user_filter, null);
		userFilterView.setOnCloseLitener(this);
		menu_layout_left.addView(userFilterView);
		
		etSearch=(EditText) v.findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result=false;
				// Only the keyboard's search action is consumed. Returning false for other actions
				// leaves them to default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					result=true;
					InputTools.HideKeyboard(v);
					if(currentFindView!=null){
						currentFindView.onSearch(v.getText().toString());
					}
				}
				return result;
			}
		});
		handler=new Handler();
		// Runs 100 ms later so the pager has had time to add its page views. If page 0 is still
		// not a child, nothing loads and currentFindView stays null, which the search handler
		// checks for. The user filter menu gets its choose listener only here.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View primaryItem = pager.getChildAt(0);
				currentView = primaryItem;
				if(primaryItem!=null&&primaryItem instanceof OnLoadData){
					((OnLoadData)primaryItem).startLoad();
					currentFindView =(C1_FindView0) primaryItem;
					userFilterView.setOnChooseListener(((C1_FindView0)primaryItem));
				}
			}
		},100);
	}
	@Override
	public void colse() {
		drawer_layout.closeDrawers();
	}
	public static final int REQUEST_LOCAL=1;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_LOCAL:
				if(data!=null){
					// The button text changes only when the extra is present, but the current page
					// is told in either case, so chooseCity may receive null.
					Localtion local =(Localtion) data.getSerializableExtra("choose_result");
					if(local!=null){
						btnRight.setText(local.cityName);
					}
					if(currentView instanceof OnCityChoosListener){
						OnCityChoosListener choosListener=(OnCityChoosListener) currentView;
						choosListener.chooseCity(local);
					} 
				}
				break;

			default:
				break;
			}
		}
	}
}
