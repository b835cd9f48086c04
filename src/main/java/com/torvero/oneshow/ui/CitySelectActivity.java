/*
 * Lets the user pick a place from three cascading lists. Each level is fetched from the server by
 * the area_id of the item chosen one level up, starting from parent id 0. A click at one level
 * records the choice in city1, city2 or city3, clears every lower level and requests the next one.
 * The confirm button sets hasSelect and finishes. finish returns the three choices as extras only
 * when hasSelect is set, so the cancel button or any other call of finish returns no result.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.City;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CitySelectActivity extends BaseActivity {
	public static final String CITY_1="city_1";
	public static final String CITY_2="city_2";
	public static final String CITY_3="city_3";
	private CityAdapter cityAdapter1;
	private CityAdapter cityAdapter2;
	private CityAdapter cityAdapter3;
	private ListView listView2;
	private ListView listView3;
	/**
	 * Child lists keyed by parent area id. A non-null entry makes getCityData2 and getCityData3
	 * skip the server request.
	 */
	private Map<Integer, List<City>> citys=new LinkedHashMap<Integer, List<City>>();
	private City city1;
	private City city2;
	private City city3;
	/**
	 * Set only by the confirm button; finish reads it to decide whether a result is returned.
	 */
	private boolean hasSelect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		intActionBar();
		
		ListView listView1=(ListView) findViewById(R.id.city_select_listview1);
		listView2=(ListView) findViewById(R.id.city_select_listview2);
		listView3=(ListView) findViewById(R.id.city_select_listview3);
		
		cityAdapter1=new CityAdapter(this);
		// Each level highlights its selected row in a different gray.
		cityAdapter1.selectColor=R.color.Gray_light;
		cityAdapter2=new CityAdapter(this);
		cityAdapter2.selectColor=android.R.color.darker_gray;
		cityAdapter3=new CityAdapter(this);
		cityAdapter3.selectColor=R.color.Gray;
		listView1.setAdapter(cityAdapter1);
		listView2.setAdapter(cityAdapter2);
		listView3.setAdapter(cityAdapter3);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				cityAdapter1.setCorrentPos(position);
				City item = (City) arg0.getItemAtPosition(position);
				city1=item;
				
				// A new top-level choice invalidates both lower levels: their rows and highlights
				// are cleared, their choices reset, and the third list is hidden until a
				// second-level choice brings new items.
				cityAdapter2.setData(null);
				cityAdapter2.setCorrentPos(-1);
				city2=null;
				
				cityAdapter3.setData(null);
				cityAdapter3.setCorrentPos(-1);
				listView3.setVisibility(View.GONE);
				city3=null;
				
				getCityData2(item.area_id);
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				cityAdapter2.setCorrentPos(position);
				City item = (City) arg0.getItemAtPosition(position);
				city2=item;
				
				cityAdapter3.setData(null);
				cityAdapter3.setCorrentPos(-1);
				city3=null;
				
				getCityData3(item.area_id);
			}
		});
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				cityAdapter3.setCorrentPos(position);
				City item = (City) arg0.getItemAtPosition(position);
				city3=item;
			}
		});
		
		getCityData1();
	}
	private void intActionBar() {
		rightBtnText.setText("确定");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hasSelect=true;
				finish();
			}
		});
		leftBtnText.setText("取消");
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getCityData1(){
		// Parent id 0 requests the top level.
		serverDao.getCitys(0, new RequestCallBack<List<City>>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<City>> result) {
				cancelProgressDialog();
				cityAdapter1.setData(result.content);
			}
			
		});
	}
	@Override
	public void finish() {
		// When set, levels the user did not reach go out as null extras. For example, choosing
		// only at the first two levels leaves CITY_3 null.
		if(hasSelect){
			Intent intent=new Intent();
			intent.putExtra(CITY_1, city1);
			intent.putExtra(CITY_2, city2);
			intent.putExtra(CITY_3, city3);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}
	
	private void getCityData2( int pid){
		List<City> items = citys.get(pid);
		if(items!=null){
			// A cached list is shown only when non-empty. An empty one still returns without a
			// request, leaving the list as it was.
			if(items!=null&&items.size()>0){
				cityAdapter2.setData(items);
				listView2.setVisibility(View.VISIBLE);
			}
			return;
		}
		serverDao.getCitys(pid,new RequestCallBack<List<City>>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<City>> result) {
				cancelProgressDialog();
				cityAdapter2.setData(result.content);
				// The list is made visible only when the server returned children; otherwise it
				// keeps its earlier visibility.
				if(cityAdapter2.getCount()>0){
					listView2.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void getCityData3( int pid){
		List<City> items = citys.get(pid);
		if(items!=null){
			if(items!=null&&items.size()>0){
				cityAdapter3.setData(items);
				listView3.setVisibility(View.VISIBLE);
			}
			return;
		}
		serverDao.getCitys(pid,new RequestCallBack<List<City>>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<City>> result) {
				cancelProgressDialog();
				cityAdapter3.setData(result.content);
				if(cityAdapter3.getCount()>0){
					listView3.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	class CityAdapter extends BaseSimpleAdapter<City>{
		/**
		 * -1 means none in both fields: no highlight color, or no selected row.
		 */
		private int selectColor=-1;
		private int selectPos=-1;
		
		/**
		 * Redraws all rows so the old highlight is cleared and the new one drawn.
		 */
		public void setCorrentPos(int position){
			selectPos=position;
			notifyDataSetChanged();
		}
		public CityAdapter(Context context) {
			super(context);
		}

		@Override
		protected BaseHolder<City> getHolder() {
			return new BaseHolder<City>(){
				TextView name;
				View parentView;
				@Override
				public void bindViews(View parentView) {
					name=(TextView) parentView.findViewById(R.id.name);
					this.parentView=parentView;
				}

				@Override
				public void bindData(City item, int position) {
					name.setText(item.title);

					// Rows are recycled, so each non-selected row is reset to transparent or it
					// would keep a highlight from an earlier binding. A failing color lookup is
					// swallowed and leaves the selected row as it was.
					if(selectPos==position){
						try {
							if(selectColor!=-1){
								parentView.setBackgroundColor(context.getResources().getColor(selectColor));
							}
						} catch (Exception e) {}
					}else{
						parentView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					}
				}
			};
		}

		@Override
		protected int getLayoutResource() {
			return R.layout.cell_city_select;
		}
		
	}
}
