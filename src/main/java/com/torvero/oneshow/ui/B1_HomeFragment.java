/*
 * Hosts the home screen: a ViewPager filled by B1_HomePagerAdapter with a tab indicator, a left
 * drawer whose content changes with the selected page, and a city button. On page 0 the drawer
 * holds the A1_NearMenu, wired to the B1_HomeView0 page; on other pages it holds a category view
 * wired to the B1_HomeView3 page. Pages that implement OnLoadData start loading when they are
 * selected, and a delayed task binds and loads the first page. The city button opens
 * B3_CitySelectAcitivity, and the returned city is passed to the label and to both bound pages.
 * Either menu closes the drawer through the colse callback.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B1_HomePagerAdapter;
import com.torvero.oneshow.base.BaseFragment;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.comment.A1_NearMenu;
import com.torvero.oneshow.comment.B1_HomeView0;
import com.torvero.oneshow.comment.B1_HomeView3;
import com.torvero.oneshow.comment.C1_FindMenuTagCategoryView;
import com.torvero.oneshow.dao.OnCloseListener;
import com.torvero.oneshow.dao.OnLoadData;

public class B1_HomeFragment extends BaseFragment implements OnCloseListener
{
    private ViewPager pager;
    /**
     * The page view last picked by a page change or by the delayed first-page task; it may be
     * null.
     */
    private View currentView;
    private B1_HomePagerAdapter adapter;
    private DrawerLayout drawer_layout;
    private ViewGroup menu_layout_left;
    private A1_NearMenu a1_NearMenu;
    /**
     * Category menu for pages other than 0. It is created on first use and then reused, so its
     * listener stays bound to the page that was current when it was created.
     */
    private C1_FindMenuTagCategoryView categoryView0;
    private TextView btnRight;
    private Handler handler;

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    public static final int REQUEST_LOCAL = 0x01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.b1_home_fragment, null);
        initViews(v);
        return v;
    }

    private void initViews(View v)
    {
        drawer_layout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        menu_layout_left = (ViewGroup) v.findViewById(R.id.menu_layout_left);
        a1_NearMenu = new A1_NearMenu(getActivity());
        a1_NearMenu.setOnCloseLitener(this);
        menu_layout_left.addView(a1_NearMenu);
        pager = (ViewPager) v.findViewById(R.id.pager);
        // Keeps two pages on each side alive, so pages that have already loaded keep their views
        // while the user swipes.
        pager.setOffscreenPageLimit(2);
        adapter = new B1_HomePagerAdapter(getActivity());
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The child is looked up by index on the pager and can be null, hence the null
                // check before loading.
                View v = pager.getChildAt(position);
                currentView = v;
                if (v != null)
                {
                    if (v instanceof OnLoadData)
                    {
                        ((OnLoadData) v).startLoad();
                    }
                }
                // The drawer holds one menu at a time. It is emptied and then refilled with the
                // menu that matches the selected page.
                menu_layout_left.removeAllViews();
                if (position == 0)
                {
                    menu_layout_left.addView(a1_NearMenu);
                    // Page 0 is cast to B1_HomeView0 so the near menu forwards its choices to that
                    // page.
                    B1_HomeView0 v0view = (B1_HomeView0) currentView;
                    a1_NearMenu.setOnChooseListener(v0view);
                }
                else
                {
                    // Built only on the first non-zero selection; later selections re-add the same
                    // view.
                    if (categoryView0 == null)
                    {
                        categoryView0 = (C1_FindMenuTagCategoryView) getActivity().getLayoutInflater().inflate(R.layout.comment_c1_find_menu_tag_category, null);
                        categoryView0.setTagType(3);
                        categoryView0.setIsShopShow(true);
                        B1_HomeView3 v3view = (B1_HomeView3) currentView;
                        B1_HomeFragment.this.v3view = v3view;
                        categoryView0.setOnCategorySelectListener(v3view);
                        categoryView0.setOnCloseListener(B1_HomeFragment.this);
                    }
                    menu_layout_left.addView(categoryView0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
        btnRight = (TextView) v.findViewById(R.id.btnRight);
        // Caps the city label at three characters, so a longer city name is cut to its first
        // three.
        btnRight.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

        btnRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), B3_CitySelectAcitivity.class);
                startActivityForResult(intent, REQUEST_LOCAL);
            }
        });
        // Shows the stored city, or a locating placeholder while the city name is empty. With no
        // stored location, the label keeps its layout text.
        Localtion location = serverDao.getUserLocation();
        if (location != null)
        {
            btnRight.setText(TextUtils.isEmpty(location.cityName) ? "定位中" : location.cityName);
        }
        handler = new Handler();
        // Runs 100 ms after setup so the pager has laid out its first child. Page 0 gets no
        // onPageSelected call at start, so it is bound to the near menu and told to load here
        // instead.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                View theView = pager.getChildAt(0);
                currentView = theView;
                if (currentView instanceof B1_HomeView0)
                {
                    // Remembered so that onActivityResult can pass a newly chosen city to this
                    // page.
                    v0view = (B1_HomeView0) currentView;
                    a1_NearMenu.setOnChooseListener((B1_HomeView0) currentView);
                }
                if (theView != null)
                {
                    if (theView instanceof OnLoadData)
                    {
                        ((OnLoadData) theView).startLoad();
                    }
                }
            }
        }, 100);
        v.findViewById(R.id.btnAddFriend).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the drawer with whichever menu is attached to menu_layout_left at that
                // moment.
                drawer_layout.openDrawer(menu_layout_left);
            }
        });
    }

    private B1_HomeView0 v0view;
    private B1_HomeView3 v3view;

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored. On success, the label and each page bound so far receive
        // the chosen city; a page that is still null is skipped.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_LOCAL:
                    if (data != null)
                    {
                        Localtion local = (Localtion) data.getSerializableExtra("choose_result");
                        if (local != null)
                        {
                            btnRight.setText(local.cityName);
                        }
                        if (v0view != null )
                        {
                            v0view.chooseCity(local);
                        }
                        if (v3view != null )
                        {
                            v3view.chooseCity(local);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void colse()
    {
        // Called through OnCloseListener by either menu to close the drawer.
        drawer_layout.closeDrawers();
    }
}
