/*
 * Shows one shop's page: a header with the shop's logo, name, sign-in and collect buttons,
 * address, phone, group-buy products, admins, followers, red-packet and flash-sale blocks, a grid
 * that switches between a goods list and feed covers, and a camera bar placed outside the
 * scrolling list. initData reads the shop id from the intent and starts the shop request and the
 * goods request, which run independently. A successful shop response goes through bindData, which
 * stores the shop in a field; the camera, buy, menu and address handlers do nothing while that
 * field is still null. Both grid loaders share one request counter, so only the newest grid
 * response is drawn. Pulling down reloads only the shop info. Sign-in and collect change their
 * local flags only after the server reports success.
 */
package com.torvero.oneshow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.FeedCoverAdapter;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.adapter.ShopZoneAdminAdapter;
import com.torvero.oneshow.adapter.ShopZoneProductAdapter;
import com.torvero.oneshow.adapter.ShopZoneUserAdapter;
import com.torvero.oneshow.adapter.WXS_GoodListAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.FeedCover;
import com.torvero.oneshow.bean.Good;
import com.torvero.oneshow.bean.Product;
import com.torvero.oneshow.bean.ShopZone;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class F4_ShopZoneActivity extends BaseNormalBackRefreshActivity implements OnClickListener {

    // 定义一个传入主体id参数
    public static final String SHOP_ID = "shop_id";

    /**
     * Camera bar button. It lives outside the header and is shown only when the shop has a red
     * packet (see bindData).
     */
    private View btnCamera;

    // 主体Id
    private String shopId;

    // 主体信息
    private ShopZone shop;

    // 是否已经签到
    private boolean isSignIn;

    // 是否已经收藏主体
    private boolean isCollect;

    /**获取店铺展示的类型*/
    private int type = 2;

    // 主体Logo图片ImageView
    private ImageView ivShopPic;

    /**
     * Shown only when the shop has child shops; otherwise it is INVISIBLE, so it still takes up
     * its space in the layout.
     */
    private Button btnShopChild;

    // 签到按钮
    private Button btnSignIn;

    // 收藏按钮 收藏和取消切换
    private ImageView btnCollect;

    // 主体名称
    private TextView tvShopName;

    // 主体认证
    private TextView tvShopV;

    // 主体描述
    private TextView tvShopDesc;

    // 主体地址
    private TextView tvShopAddress;

    // 主体电话号码
    private TextView tvPhone;

    // 更多团购按钮
    private LinearLayout layoutMoreProduct;

    /**
     * Label inside layoutMoreProduct. setProductShow sets its text and arrow to match the
     * collapsed or expanded state.
     */
    private TextView tvMore;

    // 精品推荐
    private RadioGroup radioGroup;

    private RadioButton radioBtn0;

    private RadioButton radioBtn1;

    // 精品列表GridView
    private GridView gridViewFeed;

    // 精品推荐适配器
    private FeedCoverAdapter feedCoverAdapter;

    /**
     * Created in bindViews but not attached to gridViewFeed until a goods response arrives.
     */
    private WXS_GoodListAdapter goodAdapter;

    // 精品推荐ListView
    private ListView listViewProduct;

    // 精品推荐适配器
    private ShopZoneProductAdapter shopZoneProductAdapter;

    // 精品推荐
    private List<Product> allProduct;

    // 是否显示所有的精品推荐
    private boolean isShowAll;

    // 管理员列表ListView
    private HListView listViewShopAdmin;

    // 管理员适配器
    private ShopZoneAdminAdapter shopZoneAdminAdapter;

    // 关注用户列表
    private HListView listViewShopUsers;

    // 关注用户适配器
    private ShopZoneUserAdapter shopZoneUserAdapter;

    // 红包
    private View layoutHongbao;

    // 红包价格
    private TextView priceHongBao;

    /**
     * Flash-sale block. It and the three text views below are filled from shop.fastment and hidden
     * when fastment is null.
     */
    private View layoutShanGou;

    private TextView tvShanGou;

    private TextView tvShanGouTime;

    private TextView tvSellCount;

    // Counts grid requests so that only the latest response fills the grid.
    private int gridRequest;

    @Override
    protected View setHeadView() {
        // 获取下拉刷新列表的父容器
        ViewGroup parent = (ViewGroup) refreshListView.getParent();
        // Inflated with no parent so it can be added by hand to the container that holds the
        // refresh list, rather than to the list header.
        View child = getLayoutInflater().inflate(R.layout.f4_shop_zone_bottom_camera, null);
        btnCamera = child.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shop != null) {
                    // If parsing fails, the point is still built from the zeros, but the existing
                    // check below keeps it out of the intent.
                    double latitude = 0;
                    double longitude = 0;
                    boolean located = true;
                    // If a coordinate is null or not a number, the photo screen opens without the
                    // shop as its place.
                    try {
                        latitude = Double.parseDouble(shop.stlat);
                        longitude = Double.parseDouble(shop.stlong);
                    } catch (Exception e) {
                        located = false;
                    }
                    LatLonPoint point = new LatLonPoint(latitude, longitude);
                    PoiItem poiItem = new PoiItem(shop.stid, point, shop.stname, shop.staddr);
                    Intent intent = new Intent(context, D2_AddFeedInfoActivity.class);
                    intent.putExtra("pick_photo_type", 1);
                    if (located) {
                        intent.putExtra("poiItem", poiItem);
                    }
                    startActivity(intent);
                }
            }
        });
        // Adds the camera bar to the list's parent, so it stays in place while the header scrolls.
        // btnCamera must be assigned here before bindData runs, because bindData changes its
        // visibility.
        parent.addView(child);

        // Header views are bound here. Every later callback (bindData, both grid loaders and
        // setProductShow) writes to these fields.
        View headView = getLayoutInflater().inflate(R.layout.f4_shop_zone_activity, null);
        bindViews(headView);
        return headView;
    }

    private void bindViews(View parentView) {
        // 主体图片
        ivShopPic = (ImageView) parentView.findViewById(R.id.ivShopPic);
        // 签到按钮
        btnSignIn = (Button) parentView.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        // 收藏按钮 收藏和取消切换
        btnCollect = (ImageView) parentView.findViewById(R.id.btnCollect);
        btnCollect.setOnClickListener(this);

        // 主体名称
        tvShopName = (TextView) parentView.findViewById(R.id.tvShopName);
        // 主体认证
        tvShopV = (TextView) parentView.findViewById(R.id.tvShopV);
        // 分店按钮
        btnShopChild = (Button) parentView.findViewById(R.id.btnShopChild);
        // 主体描述
        tvShopDesc = (TextView) parentView.findViewById(R.id.tvShopDesc);
        // 主体地址
        tvShopAddress = (TextView) parentView.findViewById(R.id.tvShopAddress);
        tvShopAddress.setOnClickListener(this);
        // 主体电话号码
        tvPhone = (TextView) parentView.findViewById(R.id.tvPhone);

        // 精品推荐ListView
        listViewProduct = (ListView) parentView.findViewById(R.id.listViewProduct);
        // getItemAtPosition goes through the adapter set on this ListView. Positions that yield
        // null are ignored.
        listViewProduct.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getItemAtPosition(position);
                if (product != null) {
                    IntentDao.openProductDetail(context, product.dsid);
                }

            }
        });
        // 精品推荐适配器
        shopZoneProductAdapter = new ShopZoneProductAdapter(context);
        listViewProduct.setAdapter(shopZoneProductAdapter);
        // 更多团购按钮
        layoutMoreProduct = (LinearLayout) parentView.findViewById(R.id.layoutMoreProduct);
        layoutMoreProduct.setOnClickListener(this);
        tvMore = (TextView) parentView.findViewById(R.id.tvMore);

        // 精品推荐RadioGroup
        radioGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup);
        // Each radio change starts a new grid request. The counter in the loaders means a later
        // tap wins even if an earlier response arrives after it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn0:
                        getShopShow();
                        break;
                    case R.id.radioBtn1:
                        getShopShowGoods();
                        break;
                }
            }
        });
        radioBtn0 = (RadioButton) parentView.findViewById(R.id.radioBtn0);
        radioBtn1 = (RadioButton) parentView.findViewById(R.id.radioBtn1);

        // 精品推荐GridView
        gridViewFeed = (GridView) parentView.findViewById(R.id.gridViewFeed);
        // 精品推荐适配器
        feedCoverAdapter = new FeedCoverAdapter(context);
        // Subtracts two dp_5 margins from the screen width and splits the rest into three cells,
        // matching the three columns used by getShopShow. For example, 1080 px wide with dp_5 = 15
        // px gives (1080 − 30) / 3 = 350 px square covers.
        int size = (int) ((Constants.SCREEN_WIDTH - getResources().getDimension(R.dimen.dp_5) * 2) / 3);
        feedCoverAdapter.setImgSize(size, size);
        gridViewFeed.setAdapter(feedCoverAdapter);

        // 管理员列表ListView管理员适配器
        listViewShopAdmin = (HListView) parentView.findViewById(R.id.listViewShopAdmin);
        shopZoneAdminAdapter = new ShopZoneAdminAdapter(context);
        listViewShopAdmin.setAdapter(shopZoneAdminAdapter);

        // 关注用户列表
        listViewShopUsers = (HListView) parentView.findViewById(R.id.listViewShopUsers);
        // 关注用户适配器
        shopZoneUserAdapter = new ShopZoneUserAdapter(context);
        listViewShopUsers.setAdapter(shopZoneUserAdapter);

        // 红包
        layoutHongbao = parentView.findViewById(R.id.layoutHongbao);
        // 红包价格
        priceHongBao = (TextView) parentView.findViewById(R.id.priceHongBao);
        // 闪购
        layoutShanGou = parentView.findViewById(R.id.layoutShanGou);
        // 闪购文本
        tvShanGou = (TextView) parentView.findViewById(R.id.tvShanGou);
        tvShanGouTime = (TextView) parentView.findViewById(R.id.tvShanGouTime);
        tvSellCount = (TextView) parentView.findViewById(R.id.tvSellCount);
        // Flash-sale buy button. It does nothing until a shop has been bound, and then passes that
        // shop's fastment.
        parentView.findViewById(R.id.btnBuy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shop != null) {
                    V2_ShanGouActivity.startActivity(context, shop.fastment);
                }

            }
        });

        goodAdapter = new WXS_GoodListAdapter(context);

    }

    /**
     * 父类方法 设置列表底部视图为空 不需要
     */
    @Override
    protected View setFootView() {
        return null;
    }

    /**
     * 父类方法 设置列表适配器 一个边框简单列表适配器
     */
    @Override
    protected BaseAdapter setAdapter() {
        // Adapter for the pull-to-refresh list body below the header.
        return new G1_SettingsAdapter(context);
    }

    /**
     * 获取店铺商品列表
     */
    private void getShopShowGoods() {
        // Takes a new request number before sending. For example, if initData's goods request got
        // 1 and the user then taps radioBtn0 (request 2), the goods response finds 1 != 2 and is
        // dropped, so the covers stay shown.
        final int request = ++gridRequest;
        // Passes 1 and the cached user's uid. The uid is read when the request is sent, so the
        // cached user info must exist at that point.
        serverDao.listcoupons(shopId, 1, serverDao.getCacheUserInfo().uid,
                new RequestCallBack<List<Good>>() {

                    @Override
                    public void start() {

                    }

                    @Override
                    public void finish(NetResponse<List<Good>> result) {
                        // A failed response, or a response to an older request, leaves the grid as
                        // it was.
                        if (result.netMsg.success && request == gridRequest) {
                            goodAdapter.setData(result.content);
                            // gridViewFeed is shared between the goods list and the feed covers.
                            // Each callback sets its own column count and adapter, and only the
                            // response to the latest request is applied.
                            gridViewFeed.setNumColumns(1);
                            gridViewFeed.setAdapter(goodAdapter);

                        }

                    }
                });
    }

    /**
     * 界面初始化方法
     */
    @Override
    protected void initData() {
        rightBtn.setImageResource(R.drawable.ic_more_white);
        rightBtn.setVisibility(View.VISIBLE);
        // Opens a three-item menu. Items 0 and 1 need a bound shop.
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] items = new String[] {
                        "分享店铺", "店铺二维码", "取消"
                };
                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 2 (cancel) has no case, so choosing it only closes the dialog.
                        switch (which) {
                            case 0:
                                if (shop != null) {
                                    IntentDao.shareShop(context, shop.stname, shop.stpic, shop.stid);
                                }
                                break;
                            case 1:
                                if (shop != null) {
                                    Intent intent = new Intent(context, F2_UserBarcodeActivity.class);
                                    // The barcode screen receives the shop's id, name and picture
                                    // under these string keys.
                                    intent.putExtra("shop_id", shop.stid);
                                    intent.putExtra("shop_name", shop.stname);
                                    intent.putExtra("shop_pic", shop.stpic);
                                    startActivity(intent);
                                }
                                break;
                        }

                    }
                }).show();

            }
        });

        // 获取传入主体Id
        shopId = getIntent().getStringExtra(SHOP_ID);

        // 获取主体信息
        getShopZone();

        // 获取主体商品
        getShopShowGoods();

    }

    /**
     * 获取店铺精品
     */
    private void getShopShow() {
        // Shares the counter with getShopShowGoods. Whichever loader ran last owns the grid.
        final int request = ++gridRequest;
        serverDao.getShopShow(shopId, type, new RequestCallBack<List<FeedCover>>() {

            @Override
            public void start() {

            }

            @Override
            public void finish(NetResponse<List<FeedCover>> result) {
                if (result.netMsg.success && request == gridRequest) {
                    // The column count is set before the adapter is swapped in, because the same
                    // GridView also shows the one-column goods list.
                    gridViewFeed.setNumColumns(3);
                    feedCoverAdapter.setData(result.content);
                    gridViewFeed.setAdapter(feedCoverAdapter);

                }

            }
        });

    }

    /**
     * 绑定店铺信息
     */
    private void bindData(ShopZone shop) {
        // A null content leaves the previous shop and all its views unchanged.
        if (shop != null) {
            // The field is replaced before the views are filled, so click handlers always act on
            // the newest shop.
            this.shop = shop;
            // 店铺图片
            ImageLoader.getInstance().displayImage(shop.stpic, ivShopPic,
                    CacheManager.getDefaultDisplay());
            // 店铺名称
            tvShopName.setText(shop.stname);
            // 分店按钮
            if (shop.stonce != null && shop.stonce.size() > 0) {
                btnShopChild.setVisibility(View.VISIBLE);
                btnShopChild.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, G5_ShopListActivity.class);
                        // Reads the field at click time, not the parameter, so after a refresh it
                        // passes the latest child-shop list. The Serializable cast selects the
                        // putExtra overload.
                        intent.putExtra("child_shops", (Serializable) F4_ShopZoneActivity.this.shop.stonce);
                        context.startActivity(intent);
                    }
                });

            } else {
                btnShopChild.setVisibility(View.INVISIBLE);
            }

            tvShopDesc.setText(shop.stcase);

            // 是否已经签到
            isSignIn = shop.signes == 1 ? true : false;
            setSignInBtn();
            // 是否已经收藏
            isCollect = shop.collect == 1 ? true : false;
            setCollectBtn();
            tvShopAddress.setText(shop.staddr);
            tvPhone.setText(shop.stphone);
            // 如果店铺有电话则显示电话
            if (!TextUtils.isEmpty(shop.stphone)) {
                tvPhone.setVisibility(View.VISIBLE);
            } else {
                tvPhone.setVisibility(View.GONE);
            }
            shopZoneAdminAdapter.setData(shop.shopadmin);
            shopZoneUserAdapter.setData(shop.shopusers);
            allProduct = shop.shopdiscount;
            // Reapplies the current expand state, so a pull-to-refresh keeps the product list
            // expanded or collapsed as it was.
            setProductShow(isShowAll);
            // 有红包时显示红包和拍照按钮
            if (shop.shoppacket != null) {
                priceHongBao.setText("￥" + shop.shoppacket.tore_price);
                layoutHongbao.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.VISIBLE);
            } else {
                layoutHongbao.setVisibility(View.GONE);
                btnCamera.setVisibility(View.GONE);
            }

            if (shop.fastment != null) {
                // Builds the flash-sale line from two prices. For example, max_price 100 and
                // tore_price 20 give "每满100元减20元".
                tvShanGou.setText("每满" + shop.fastment.max_price + "元减" + shop.fastment.tore_price + "元");
                tvShanGouTime.setText("每天" + shop.fastment.s_time + "-" + shop.fastment.e_time);
                int sellCount = shop.fastment.getSellCount();
                // A count of zero or less shows no text rather than "已买0".
                if (sellCount > 0) {
                    tvSellCount.setText("已买" + (sellCount));
                } else {
                    tvSellCount.setText("");
                }
                layoutShanGou.setVisibility(View.VISIBLE);
            } else {
                layoutShanGou.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows at most two products while collapsed. For example, five products collapsed show the
     * first two and "查看更多3个团购"; expanded they show all five and "收起". With two or fewer the whole
     * list is shown and the toggle row is hidden. When the list is null or empty, only the toggle
     * row is hidden and the adapter keeps its earlier data.
     */
    private void setProductShow(boolean isShowAll) {
        if (allProduct != null && allProduct.size() > 0) {
            int size = allProduct.size();
            if (size > 2) {
                // The expanded branch does not change layoutMoreProduct's visibility. The row
                // stays as the collapsed branch left it, so the "收起" link keeps showing.
                if (!isShowAll) {
                    List<Product> showList = new ArrayList<Product>();
                    for (int i = 0; i < 2; i++) {
                        showList.add(allProduct.get(i));
                    }
                    shopZoneProductAdapter.setData(showList);
                    layoutMoreProduct.setVisibility(View.VISIBLE);
                    tvMore.setText("查看更多" + (size - 2) + "个团购");
                    tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.ic_arrow_down_gray), null);
                } else {
                    shopZoneProductAdapter.setData(allProduct);
                    tvMore.setText("收起");
                    tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.ic_arrow_up_gray), null);

                }
            } else {
                shopZoneProductAdapter.setData(allProduct);
                layoutMoreProduct.setVisibility(View.GONE);

            }
        } else {
            layoutMoreProduct.setVisibility(View.GONE);
        }


    }

    /**
     * 更改签到按钮
     */
    private void setSignInBtn() {
        // Once signed in, the button is disabled, so signIn cannot be sent again from this screen
        // until a shop response resets isSignIn.
        if (isSignIn) {
            btnSignIn.setText("已签到");
            btnSignIn.setEnabled(false);
        } else {
            btnSignIn.setText("签到");
            btnSignIn.setEnabled(true);
        }

    }

    /**
     * 更改收藏按钮
     */
    private void setCollectBtn() {
        if (isCollect) {
            btnCollect.setImageResource(R.drawable.btn_collect_done);
        } else {
            btnCollect.setImageResource(R.drawable.btn_collect_add);
        }

    }

    /**
     * 获取主体信息
     */
    private void getShopZone() {
        serverDao.getShopZone(shopId, new RequestCallBack<ShopZone>() {

            @Override
            public void start() {

                // The progress dialog opens for both the first load and each pull-down refresh.
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<ShopZone> result) {
                cancelProgressDialog();

                // Ends the pull-to-refresh animation on failure as well, so the list never stays
                // stuck refreshing.
                refreshListView.onRefreshComplete();
                if (result.netMsg.success) {
                    bindData(result.content);
                }

            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads only the shop header data. The grid keeps whatever it last showed.
        getShopZone();

    }

    /**
     * Pulling up has no effect on this screen.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 签到
     */
    private void signIn() {
        serverDao.signIn(shopId, new RequestCallBack<String>() {

            @Override
            public void start() {

                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<String> result) {
                cancelProgressDialog();
                // On success the local flag is set directly, with no reload of the shop.
                if (result.netMsg.success) {
                    isSignIn = true;
                    setSignInBtn();
                }
            }
        });

    }

    /**
     * 收藏店铺
     */
    private void collect() {
        // Sends "2" while the shop is collected and "1" otherwise. The choice is read from
        // isCollect when the request is sent.
        serverDao.collectTag(null, shopId, isCollect ? "2" : "1", null,
                new RequestCallBack<String>() {

                    @Override
                    public void start() {

                        showProgressDialog();
                    }

                    @Override
                    public void finish(NetResponse<String> result) {
                        cancelProgressDialog();
                        if (result.netMsg.success) {
                            // Toggles the local flag instead of reading the server's state. The
                            // icon therefore stays correct only if each request succeeds in the
                            // order it was sent.
                            isCollect = !isCollect;
                            setCollectBtn();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCollect:
                collect();
                break;
            case R.id.btnSignIn:
                signIn();
                break;
            case R.id.tvShopAddress:
                if (shop != null) {
                    // Passes the raw coordinate strings, longitude first. This happens only after
                    // a shop has been bound.
                    IntentDao.openMapGuide(context, shop.stlong, shop.stlat);
                }

                break;
            case R.id.layoutMoreProduct:
                // Flips the expand state and redraws the product list from allProduct, with no
                // network call.
                isShowAll = !isShowAll;
                setProductShow(isShowAll);
                break;

        }


    }

}
