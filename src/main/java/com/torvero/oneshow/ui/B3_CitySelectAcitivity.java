/*
 * Lets the user pick a city from a lettered list, with hot cities in a grid header, and then
 * confirm a spot on MapAddressChooseActivity before returning. City data is first read from a
 * cached JSON string and fetched from the server only when the cache yields no rows, or when the
 * list is pulled down. bindData fills the adapter and rebuilds the letter-to-row map that the
 * alphabet bar uses, while the search box filters the full list held in citys. Each city tap
 * stores the name in selectCity and starts the map picker. The map result is then returned to the
 * caller with that name as its city.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.QuickAlphabeticBar;
import com.heiyue.util.ColorUtils;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B3_CityHotAdapter;
import com.torvero.oneshow.adapter.B3_CitySelectAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.CityBean;
import com.torvero.oneshow.bean.CityBeanJson;
import com.torvero.oneshow.bean.Localtion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class B3_CitySelectAcitivity extends BaseNormalBackActivity
{
    private PullToRefreshListView refreshListView;
    private B3_CitySelectAdapter adapter;
    private B3_CityHotAdapter cityHotAdapter;
    private View headView;
    private ListView listView;
    private QuickAlphabeticBar btnQuckBar;
    private TextView tvLetter;
    private View layoutHotCity;
    /**
     * Full, unfiltered list from the last cache or server load. It stays null until one of them
     * succeeds, and searching does nothing while it is null.
     */
    public List<CityBean> citys;
    private TextView tvGpsCity;
    private Handler handler;
    public static final int REQUEST_MAP_LOCAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b3_city_select_activity);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
        headView = getLayoutInflater().inflate(R.layout.b3_city_select_header, null);
        tvGpsCity = (TextView) findViewById(R.id.tvGpsCity);
        // Shows the stored location's city name followed by a grey label.
        tvGpsCity.setText(Html.fromHtml(serverDao.getUserLocation().cityName + ColorUtils.addHtmlTag("&nbsp;&nbsp;&nbsp;&nbsp;gps定位", "#bcbcbc")));

        tvGpsCity.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, MapAddressChooseActivity.class);
            	// Only the name is remembered; this path starts the map picker without a city
            	// extra.
            	selectCity = serverDao.getUserLocation().cityName;
                startActivityForResult(intent, REQUEST_MAP_LOCAL);
            }
        });
        // Hot-city section of the header, hidden while a search term is entered.
        layoutHotCity = headView.findViewById(R.id.layoutHotCity);
        GridView gridView = (GridView) headView.findViewById(R.id.gridView);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(10);
        gridView.setVerticalSpacing(10);
        cityHotAdapter = new B3_CityHotAdapter(this);
        gridView.setAdapter(cityHotAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				CityBean item = (CityBean) parent.getItemAtPosition(position);
				if (item != null) {
					Intent intent = new Intent(context, MapAddressChooseActivity.class);
					selectCity = item.cname;
					intent.putExtra("city", item.cname);
					startActivityForResult(intent, REQUEST_MAP_LOCAL);
				}
			}
        });
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
                // Positions include the header row. The header's item is null, so the null check
                // skips taps on it.
                CityBean item = (CityBean) parent.getItemAtPosition(position);
                if (item != null)
                {
                	selectCity = item.cname;
                    Intent intent = new Intent(context, MapAddressChooseActivity.class);
                    intent.putExtra("city", item.cname);
                    startActivityForResult(intent, REQUEST_MAP_LOCAL);
                }
			}
        });
        // Added before refreshListView.setAdapter, because ListView on older platform versions
        // rejects header views added after an adapter is set.
        listView.addHeaderView(headView);
        listView.setHeaderDividersEnabled(false);
        adapter = new B3_CitySelectAdapter(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getCitys();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }
        });
        btnQuckBar = (QuickAlphabeticBar) findViewById(R.id.btnQuckBar);
        btnQuckBar.setOnLetterTouchListener(new QuickAlphabeticBar.OnLetterTouchListener()
        {

            @Override
            public void touchOver()
            {
                tvLetter.setVisibility(View.GONE);
            }

            @Override
            public void touchLetter(String letter)
            {
                tvLetter.setVisibility(View.VISIBLE);
                // Looks up the first row for the letter; letters missing from the current list do
                // nothing. The header count is added because setSelection counts header rows: a
                // letter starting at row 5 with one header selects position 6.
                Integer posi = lettersPosi.get(letter);
                if (posi != null && posi < adapter.getCount())
                {
                    listView.setSelection(posi + listView.getHeaderViewsCount());
                }
                tvLetter.setText(letter);
            }
        });

        tvLetter = (TextView) findViewById(R.id.tvLetter);
        EditText etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Filtering needs the full list, so typing before any data has loaded has no
                // effect.
                if (B3_CitySelectAcitivity.this.citys == null)
                {
                    return;
                }

                int size = citys.size();
                String str = s.toString();
                if (!TextUtils.isEmpty(str))
                {
                	layoutHotCity.setVisibility(View.GONE);
                    List<CityBean> temp = new ArrayList<CityBean>();
                    for (int i = 0; i < size; i++)
                    {
                        CityBean cityBean = citys.get(i);
                        // A city matches if its cname contains the text, its cszm starts with the
                        // upper-cased text, or its cquanpin starts with the lower-cased text. For
                        // example, typing bj tests cszm against BJ and cquanpin against bj.
                        if (cityBean.cname.contains(str) || cityBean.cszm.startsWith(str.toUpperCase(Locale.getDefault())) || cityBean.cquanpin.startsWith(str.toLowerCase(Locale.getDefault())))
                        {
                            temp.add(cityBean);
                        }
                    }
                    bindData(temp);
                }
                else
                {
                	// Clearing the text brings back the hot cities and the full list.
                	layoutHotCity.setVisibility(View.VISIBLE);
                    bindData(citys);
                }

            }
        });

        getCacheCitys();
        // The network is called at start only when the cache gave no rows.
        if (adapter.getCount() <= 0)
        {
            getCitys();
        }
    }

    private void getCitys()
    {
        serverDao.getCitys(new RequestCallBack<CityBeanJson>()
        {

            @Override
            public void start()
            {
            }

            @Override
            public void finish(NetResponse<CityBeanJson> result)
            {
                // The refresh spinner is stopped before the result is checked, so it also stops on
                // failure.
                refreshListView.onRefreshComplete();
                if (result.netMsg.success)
                {
                    if (result.content != null)
                    {
                        // A successful response replaces the hot cities, the full list and the
                        // shown rows. A failure leaves the current data in place.
                        cityHotAdapter.setData(result.content.remen);
                        citys = result.content.data;
                        bindData(result.content.data);
                    }
                }
            }
        });
    }

    private void getCacheCitys()
    {
        // A null string makes Gson return null, and a malformed one throws; either way the list
        // stays as it was.
        String json = serverDao.getCacheString("sp_hot_citys", "sp_hot_citys");
        Gson gson = new Gson();
        try
        {
            CityBeanJson cityBeanJson = gson.fromJson(json, CityBeanJson.class);
            if (cityBeanJson != null)
            {
                cityHotAdapter.setData(cityBeanJson.remen);
                citys = cityBeanJson.data;
                bindData(cityBeanJson.data);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps an upper-case letter to the index of its first row in the last bound list.
     * LinkedHashMap keeps the letters in list order.
     */
    private Map<String, Integer> lettersPosi = new LinkedHashMap<String, Integer>();
    /**
     * Name of the city tapped last. It replaces the city name in the location the map picker
     * returns.
     */
    private String selectCity;

    private void bindData(List<CityBean> data)
    {
        if (data != null)
        {
            lettersPosi.clear();
            String preStr = "";
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                // A row is recorded only when its letter differs from the previous row's, ignoring
                // case. Letters A,A,B,B,C give A→0, B→2, C→4. If a letter reappears later in the
                // list, its entry is overwritten with the later index.
                String az = data.get(i).cdx + "";
                if (!az.equalsIgnoreCase(preStr))
                {
                    preStr = az;
                    lettersPosi.put(preStr.toUpperCase(Locale.getDefault()), i);
                }
            }
            adapter.setLetterPos(lettersPosi);
        }
        // Null data skips the map rebuild but is still passed on to the adapter.
        adapter.setData(data);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
			case REQUEST_MAP_LOCAL:
				if (data != null) {
					Localtion localtion = (Localtion) data.getSerializableExtra("choose_result");
		            // The map's location is kept, except that its city name becomes the city
		            // tapped here. It is then passed back to the caller under the same extra key.
		            localtion.cityName = selectCity;
		            Intent intent = new Intent();
		            intent.putExtra("choose_result", localtion);
		            setResult(RESULT_OK, intent);
		            finish();
				}
				break;
			}
    	}
    }
}
