/*
 * Shows one product's details as the header of a pull-to-refresh list that uses a CommentAdapter,
 * loading the product by an id taken from the launching Intent. setHeadView inflates the header
 * hidden and binds its views into two holders. initData then calls getData, and on success
 * bindData stores the product, fills the header and makes it visible. Follow updates the screen by
 * flipping isCollect locally, while praise and unpraise re-run getData. Buying goes checkOrder,
 * then payOrder with the server's Order, and the radioBtn2 path finishes in onActivityResult,
 * which reads the order field that payOrder kept.
 */
package com.torvero.oneshow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.alipay.AlipayUtil;
import com.heiyue.alipay.PaySuccessListener;
import com.heiyue.bean.Banner;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.ui.utils.GoodsUtils;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.CommentAdapter;
import com.torvero.oneshow.adapter.UserHeadAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.ImageInfo;
import com.torvero.oneshow.bean.Order;
import com.torvero.oneshow.bean.ProductDetail;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.PayPalUtil;
import com.torvero.oneshow.dao.WxPayUtil;

import it.sephiroth.android.library.widget.HListView;

/**
 * 产品详情
 */
public class D5_ProductDetailActivity extends BaseNormalBackRefreshActivity
		implements View.OnClickListener {
	/**
	 * Intent extra key that initData reads, so callers must put the product id under this name.
	 */
	public static final String PRODUCT_ID = "product_id";
	private BannerView bannerView;
	private EditText etProductDesc;
	private EditText etProductName;
	private EditText etProductNotes;
	private EditText etProductPriceMarket;
	private EditText etProductPriceNow;

	private View headView;

	/**
	 * Both holders are created in bindViews, before any data arrives, and the bind methods
	 * dereference them without null checks.
	 */
	private HeaderViewHolder holder;
	HeaderViewBottomHolder bottomHolder;
	/**
	 * Mirrors the shop's collect flag, where 1 means collected, and is flipped only after a
	 * successful collectTag call; it decides whether the next request sends "2" or "1".
	 */
	private boolean isCollect;

	private String productId;
	/**
	 * Stays null until the first successful load, which is why click handlers check it before
	 * using shop, pictures or digg state.
	 */
	ProductDetail product;

	/**
	 * Called once from setHeadView on the freshly inflated header, so every lookup is scoped to
	 * that view and not to the activity content.
	 */
	private void bindViews(View parent) {
		setActionBar();
		bannerView = (BannerView) parent.findViewById(R.id.bannerView);

		etProductName = (EditText) parent.findViewById(R.id.etProductName);
		etProductDesc = (EditText) parent.findViewById(R.id.etProductDesc);
		etProductNotes = (EditText) parent.findViewById(R.id.etProductNotes);
		etProductPriceNow = (EditText) parent
				.findViewById(R.id.etProductPriceNow);
		etProductPriceMarket = (EditText) parent
				.findViewById(R.id.etProductPriceMarket);
		etProductPriceMarket.getPaint().setAntiAlias(true);// 抗锯齿
		// OR-ing the strike-through flag into the current flags keeps the antialias flag set on
		// the line above, so the market price is drawn crossed out.
		etProductPriceMarket.getPaint().setFlags(
				etProductPriceMarket.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		parent.findViewById(R.id.btnPay).setOnClickListener(this);

		bindHeadViewTop(parent);
		bindHeadViewBottom(parent);
		// Outside China the first two pay options are hidden and radioBtn2 is shown and checked,
		// so payOrder takes the radioBtn2 branch; in China the layout's own defaults stay.
		boolean inChina = isInChina();
		if(!inChina){
			parent.findViewById(R.id.radioBtn0).setVisibility(View.GONE);
			parent.findViewById(R.id.radioBtn1).setVisibility(View.GONE);
			parent.findViewById(R.id.radioBtn2).setVisibility(View.VISIBLE);
			RadioGroup radioGroupPay = (RadioGroup) parent
					.findViewById(R.id.radioGroupPay);
			radioGroupPay.check(R.id.radioBtn2);
		}
		
	}

	@Override
	protected View setHeadView() {
		headView = getLayoutInflater().inflate(
				R.layout.d5_product_detail_head, null);
		// Kept hidden until bindData has a product, so an empty header does not show while loading
		// or after a failed request.
		headView.setVisibility(View.GONE);
		bindViews(headView);
		return headView;
	}

	private void setActionBar() {
	}

	@Override
	protected View setFootView() {
		return null;
	}

	
	@Override
	protected BaseAdapter setAdapter() {
		return new CommentAdapter(this);
	}

	@Override
	protected void initData() {
		// May be null if the extra is absent; it is passed on unchanged to the detail request.
		productId = getIntent().getStringExtra(PRODUCT_ID);
		getData();

	}

	private void bindData(ProductDetail item) {
		// A null item returns early, leaving any earlier data and the header's visibility as they
		// were.
		if(item == null){
			return ;
		}
		product = item;
		bannerView.setData(item.dspic);
		// The listener reads the product field, not item, so after a refresh it uses the latest
		// picture list; with three pictures, a tap on the second opens the photo browser with
		// three URLs at position 1.
		bannerView.setOnItemClickListener(new BannerView.OnBannerItemClick() {

			@Override
			public void onItemClick(Banner item, int position) {
				if (product == null || product.dspic == null
						|| product.dspic.size() <= 0) {
					return;
				}
				String[] urls = new String[product.dspic.size()];
				for(int i=0;i<product.dspic.size();i++){
					ImageInfo imageInfo = product.dspic.get(i);
					urls[i] = imageInfo.attach_url;
				}
				IntentDao.openPhotoBrow(context, position, urls );
			}
		});
		etProductName.setText(item.dsname);
		etProductDesc.setText(item.content);
		etProductNotes.setText(item.state);
		// Raw values get a 元 suffix, e.g. a dsmos of "99" shows as "99元".
		etProductPriceNow.setText(item.dsmos+"元");
		etProductPriceMarket.setText("市场价："+item.dsyuan+"元");
		bindHeadData(item);
		bindHeadViewBottomData(item);
		headView.setVisibility(View.VISIBLE);
		
		// The first picture serves as the thumbnail; with no pictures img stays null.
		String img = null ;
		if(item.dspic != null&&item.dspic.size() > 0 ){
			img = item.dspic.get(0).attach_url ;
		}
		// Only name and avatar come from the cached user, and all of them stay null when no user
		// is cached; the other contact fields are passed as null.
		UserInfo user = serverDao.getCacheUserInfo();
		String userName = null;
		String avatar = null ;
		String callNumber = null ;
		String email = null ;
		String qq = null ;
		String text = null ;
		if(user != null){
			userName = user.uname;
			avatar = user.avatar_small;
		}
		GoodsUtils.visitGoods(context, productId, item.dsname, item.dsmos, img,userName,avatar,callNumber,email,qq,text);
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy and pairs with the visitGoods call made in bindData.
		GoodsUtils.leaveGoods(this);
		super.onDestroy();
	}

	/**
	 * Used for the first load, for pull-down refresh and after a successful praise change; a
	 * failed result leaves the current header untouched.
	 */
	private void getData() {
		serverDao.getProductDetail(productId,
				new RequestCallBack<ProductDetail>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<ProductDetail> result) {
						// Done before the success check, so a failed request still stops the
						// refresh spinner and closes the dialog.
						refreshListView.onRefreshComplete();
						cancelProgressDialog();
						if (result.netMsg.success) {
							bindData(result.content);
						}
					}
				});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	private void setBtnFollow() {
		if (isCollect) {
			holder.btnFollow.setImageResource(R.drawable.btn_collect_done);
		} else {
			holder.btnFollow.setImageResource(R.drawable.btn_collect_add);
		}

	}

	private void bindHeadData(ProductDetail item) {
		// A product without a shop returns before any shop row is filled, so the follow and avatar
		// listeners are then not set here.
		if(item == null||item.shop == null){
			return ;
		}
		ImageLoader.getInstance().displayImage(item.shop.stpic,
				holder.ivIconHeader, CacheManager.getUserHeaderDisplay());
		holder.tvUserName.setText(item.shop.stname);
		holder.tvShopName.setText(item.shop.staddr);
		holder.tvDistance.setText(item.shop.juli);
		holder.tvTime.setText(item.dtime);
		// Any collect value other than 1 counts as not collected.
		isCollect = (item.shop.collect == 1);
		setBtnFollow();
		holder.btnFollow.setOnClickListener(this);
		holder.ivIconHeader.setOnClickListener(this);
	}

	private void bindHeadViewTop(View convertView) {
		holder = new HeaderViewHolder();
		holder.layoutTop = convertView.findViewById(R.id.layoutTop);
		holder.layoutTop.setOnClickListener(this);
		holder.tvUserName = (TextView) convertView
				.findViewById(R.id.tvUserName);
		holder.ivIconHeader = (ImageView) convertView
				.findViewById(R.id.ivIconHeader);
		holder.ivIconV = (ImageView) convertView.findViewById(R.id.ivIconV);
		holder.tvUserLv = (TextView) convertView.findViewById(R.id.tvUserLv);
		// The level, tag and sale views are hidden once here, and nothing in this class shows them
		// again.
		holder.tvUserLv.setVisibility(View.GONE);
		holder.tvUserTag = (TextView) convertView.findViewById(R.id.tvUserTag);
		holder.tvUserTag.setVisibility(View.GONE);
		holder.btnFollow = (ImageView) convertView.findViewById(R.id.btnFollow);
		holder.tvDistance = (TextView) convertView
				.findViewById(R.id.tvDistance);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.layoutLocalShop = convertView.findViewById(R.id.layoutLocalShop);
		holder.tvShopName = (TextView) convertView
				.findViewById(R.id.tvShopName);
		holder.tvShopSale = (TextView) convertView
				.findViewById(R.id.tvShopSale);
		holder.tvShopSale.setVisibility(View.GONE);
	}

	private void bindHeadViewBottomData(ProductDetail item) {
		// A new adapter is built on each bind, so a refresh replaces the whole row of praise
		// avatars; item is never null here because bindData checks it first.
		UserHeadAdapter userHeadAdapter = new UserHeadAdapter(context);
		userHeadAdapter.setData(item.diggusers);
		bottomHolder.hListView.setAdapter(userHeadAdapter);
		bottomHolder.tvPraiseCount.setText(item.digg_count + "");
		bottomHolder.tvPraiseCount.setOnClickListener(this);
		setIsDigg(item.is_digg);
		// The count goes through the comment_count format string rather than being set directly.
		bottomHolder.tvCommentCount.setText(String.format(
				context.getString(R.string.comment_count), item.comment_count));
		bottomHolder.tvCommentCount.setOnClickListener(this);
		bottomHolder.btnPraise.setOnClickListener(this);
		bottomHolder.btnComment.setOnClickListener(this);
		bottomHolder.btnChart.setOnClickListener(this);
	}
/**
 * 1 means praised and shows the blue icon on the button's left; any other value shows the gray
 * one.
 */
private void setIsDigg(int is_digg){
	if(is_digg == 1){
		bottomHolder.btnPraise
		.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
				R.drawable.ic_praise_blue_small), null, null, null);
	}else{
		bottomHolder.btnPraise
		.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
				R.drawable.ic_praise_gray_small), null, null, null);
	}
	
}
	private void bindHeadViewBottom(View parentView) {
		bottomHolder = new HeaderViewBottomHolder();
		bottomHolder.tvContent = (TextView) parentView
				.findViewById(R.id.tvContent);
		bottomHolder.tvContent.setVisibility(View.GONE);
		bottomHolder.hListView = (HListView) parentView
				.findViewById(R.id.listview_h);
		bottomHolder.tvPraiseCount = (TextView) parentView
				.findViewById(R.id.tvPraiseCount);
		bottomHolder.tvPraiseCount.setOnClickListener(this);
		bottomHolder.layoutFeedBottom = parentView
				.findViewById(R.id.layoutFeedBottom);
		bottomHolder.btnPraise = (Button) parentView
				.findViewById(R.id.btnPraise);
		bottomHolder.btnPraise.setOnClickListener(this);
		bottomHolder.btnComment = (Button) parentView
				.findViewById(R.id.btnComment);
		bottomHolder.btnComment.setOnClickListener(this);
		bottomHolder.btnChart = (Button) parentView.findViewById(R.id.btnChart);
		bottomHolder.btnChart.setOnClickListener(this);
		bottomHolder.tvCommentCount = (TextView) parentView
				.findViewById(R.id.tvCommentCount);
		bottomHolder.btnShare =  parentView.findViewById(R.id.btnShare);
		bottomHolder.btnShare.setOnClickListener(this);
		bottomHolder.btnYouke =  parentView.findViewById(R.id.btnYouke);
		// This button gets its own listener, so its clicks bypass the onClick switch;
		// tvCommentCount gets its listener only once data is bound.
		bottomHolder.btnYouke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsUtils.showChatActivity(context,null);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutTop:
		case R.id.ivIconHeader:
			if(product != null&&product.shop != null){
				IntentDao.openPlace(context, null,null, product.shop.stid );
			}
			break;
		case R.id.btnFollow:
			if(product == null||product.shop == null){
				return ;
			}
			// "2" is sent when already collected and "1" otherwise; the icon changes only on
			// success, so a failed request leaves it as it was.
			serverDao.collectTag(null, product.shop.stid,
					isCollect ? "2" : "1", null, new RequestCallBack<String>() {

						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if (result.netMsg.success) {
								isCollect = !isCollect;
								setBtnFollow();
							}
						}
					});

			break;
		case R.id.btnPay:
			checkOrder();
			
			break;
			
		case R.id.tvPraiseCount:
			if(productId != null){
				IntentDao.openProductPraiseUserList(context,productId);
			}
			break;
		case R.id.tvCommentCount:
			// Needs only productId, so it opens even before the product has loaded; the result
			// comes back under REQUEST_COMMENT, which onActivityResult routes to its default case.
			Intent intent = new Intent(context,CommentListActivity.class);
			intent.putExtra("product_id", productId);
			startActivityForResult(intent, REQUEST_COMMENT);
			break;
		case R.id.btnPraise:
			if(product == null){
				return ;
			}
			// Chooses unpraise or praise from the loaded is_digg; both paths reload through
			// getData instead of editing counts locally, so count, avatars and icon come from the
			// server.
			if(product.is_digg == 1){
				serverDao.unDiggtProduct(productId, null, new RequestCallBack<String>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelProgressDialog();
						if (result.netMsg.success) {
							getData();
						}
					}
				});
			}else{
				serverDao.diggProduct(productId, new RequestCallBack<String>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelProgressDialog();
						if (result.netMsg.success) {
							getData();
						}
					}
				});
			}
			
			break;
		case R.id.btnComment:
			if (product != null) {
				Intent commentIntent = new Intent(context,
						B4_CommentActivity.class);
				commentIntent.putExtra("product_id", productId);
				startActivityForResult(commentIntent, REQUEST_COMMENT);
			}
			
			break;
		case R.id.btnChart:
			if(product == null ||product.shop == null){
				return ;
			}
			IntentDao.openChart(context, product.shop.uid, product.shop.stname,product.shop.stpic);
			break;
		case R.id.btnShare:
			// Sharing uses the first picture, so a product with no pictures shares nothing.
			if(product == null||product.dspic == null||product.dspic.size()<=0){
				return ;
			}
			IntentDao.shareProduct(context, product.dsname, product.dspic.get(0).attach_url, productId);
			break;
		default:
			break;

		}

	}

	private void onPaySuccess(final Order order) {
		// The positive button closes the dialog and opens the order's details; the negative button
		// only dismisses it.
		new AlertDialog.Builder(context).setMessage("购买成功").setPositiveButton(
				"查看详情", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						IntentDao.openOrderInfo(context, order,0);
					}

				}).setNegativeButton("继续浏览", null).show();
	}

	private void payOrder(final Order order) {
		// Kept in a field because the radioBtn2 result arrives later in onActivityResult; if no
		// pay option is checked, the default case does nothing.
		this.order = order;
		RadioGroup radioGroupPay = (RadioGroup) findViewById(R.id.radioGroupPay);
		switch (radioGroupPay.getCheckedRadioButtonId()) {
		case R.id.radioBtn0:
			// 1、支付宝
			new AlipayUtil(context, new PaySuccessListener() {

				@Override
				public void paySuccess() {
					onPaySuccess(order);
				}

				@Override
				public void payGiveUp() {

				}

				@Override
				public void payError(Object msg) {

				}
			}).pay(order.title, order.title + "," + order.orders, order.price,
					order.orders);
			break;
		case R.id.radioBtn1:
			new WxPayUtil(context, new WxPayUtil.WXPayResult() {

				@Override
				public void paySuccess(boolean result) {
					// Only a true result counts as success here.
					if (result) {
						onPaySuccess(order);
					}
				}

				@Override
				public void payStart() {
				}
			}).pay(order.price, order.title, 1, serverDao.getCacheUserInfo().uid,
					order.orders);
			break;
		case R.id.radioBtn2:
			// Started with REQUEST_PAY_PAL so its result can be matched in onActivityResult; the
			// description is "订单支付：" followed by the price.
			PayPalUtil.pay(context, REQUEST_PAY_PAL, "订单支付：" + order.price,
					order.price);
			break;

		default:
			break;
		}

	}

	private void checkOrder() {
		// The order request needs the shop id, so nothing happens until a product with a shop has
		// loaded; payment starts only on success with a non-null Order.
		if(product == null||product.shop == null){
			return ;
		}
		serverDao.makeOrder(productId, product.shop.stid,
				new RequestCallBack<Order>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<Order> result) {
						cancelProgressDialog();
						if (result.netMsg.success && result.content != null) {
							payOrder(result.content);
						}
					}
				});
	}

	/**
	 * Set by payOrder and read in onActivityResult.
	 */
	private Order order;
	public static final int REQUEST_COMMENT = 1;
	private static final int REQUEST_PAY_PAL = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and success needs a non-null pay id plus a server
		// answer that is both successful and true.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PAY_PAL:
				String id = PayPalUtil.getPayIdFromIntent(data);
				if (id != null) {
					// 向服务器校验 PayPal 支付结果
					serverDao.checkPayPalOrder(order.orders, id,
							new RequestCallBack<Boolean>() {

								@Override
								public void start() {
									showProgressDialog("正在校验支付结果");
								}

								@Override
								public void finish(NetResponse<Boolean> result) {
									cancelProgressDialog();
									if (result.netMsg.success
											&& result.content.booleanValue()) {
										onPaySuccess(order);
									}
								}
							});
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Top header views, filled by bindHeadViewTop.
	 */
	class HeaderViewHolder {
		View layoutTop;
		ImageView ivIconHeader;
		ImageView ivIconV;
		TextView tvUserName;
		TextView tvUserLv;
		TextView tvUserTag;
		ImageView btnFollow;

		TextView tvDistance;
		TextView tvTime;
		View layoutLocalShop;
		TextView tvShopName;
		TextView tvShopSale;
	}

	/**
	 * Lower header views, filled by bindHeadViewBottom.
	 */
	class HeaderViewBottomHolder {
		HListView hListView;
		TextView tvPraiseCount;
		View pictureView;
		View layoutFeedBottom;
		Button btnPraise;
		TextView tvCommentCount;
		Button btnComment;
		Button btnChart;
		TextView tvContent;
		View btnShare;
		View btnYouke;
	}

}
