// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
// BILLING STAND-IN: no payment is ever made. pay() answers "not paid" (payError) unless a test's
// own call to setTestAnswer() chose another answer; "paid" then also tells the shop's server
// (Keys.notify_url), as the payment service would.
package com.heiyue.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支付宝支付（替身：不接入支付宝，不付款）
 */
public class AlipayUtil {
	private static final String TAG = "AlipayUtil";

	/** 支付失败（默认回答） */
	public static final int ANSWER_ERROR = 0;
	/** 用户放弃支付 */
	public static final int ANSWER_GIVE_UP = 1;
	/** 已支付：只能由测试自己设置 */
	public static final int ANSWER_PAID = 2;

	private static int testAnswer = ANSWER_ERROR;

	private Context context;
	private PaySuccessListener listener;

	public AlipayUtil(Context context, PaySuccessListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * For tests only: chooses how the following pay() calls answer. Nothing in the app calls it.
	 */
	public static void setTestAnswer(int answer) {
		testAnswer = answer;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param orders 订单号
	 */
	public void pay(String subject, String body, String price, String orders) {
		Log.d(TAG, "pay subject=" + subject + " price=" + price + " orders=" + orders
				+ " notify_url=" + Keys.notify_url);
		final int answer = testAnswer;
		if (answer == ANSWER_PAID) {
			notifyPaid(orders, price);
			return;
		}
		// 和真正的支付一样，结果稍后在主线程回调
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (answer == ANSWER_GIVE_UP) {
					listener.payGiveUp();
				} else {
					String msg = "支付宝支付不可用，订单未支付";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					listener.payError(msg);
				}
			}
		});
	}

	/**
	 * 已支付（只在测试设置时）：像支付宝的服务器一样先把支付结果通知商户服务器（Keys.notify_url，
	 * 设置了 "oneshow.api.base" 时主机换成它），再在主线程回调 paySuccess。
	 */
	private void notifyPaid(final String orders, final String price) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = Keys.notify_url;
					String base = System.getProperty("oneshow.api.base");
					if (base != null) {
						url = url.replaceFirst("^https?://[^/]+/", base);
					}
					url += "&out_trade_no=" + URLEncoder.encode(orders, "UTF-8") + "&trade_status=TRADE_SUCCESS&total_fee="
							+ URLEncoder.encode(String.valueOf(price), "UTF-8");
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.getInputStream().close();
					c.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "notify_url: " + e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.paySuccess();
						}
					}
				});
			}
		}).start();
	}
}
