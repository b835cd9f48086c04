package com.torvero.oneshow.ui.pub;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

/**
 * 内置浏览器：标题 title，地址 load_url
 */
public class WebViewActivity extends BaseNormalBackActivity {
	public static final String TITLE = "title";
	public static final String LOAD_URL = "load_url";

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_web_view_activity);
		String title = getIntent().getStringExtra(TITLE);
		String url = getIntent().getStringExtra(LOAD_URL);
		if (tvTitle != null && title != null) {
			tvTitle.setText(title);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面内的链接仍在本页打开
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// 没有传标题时显示网页标题
				if (tvTitle != null && TextUtils.isEmpty(getIntent().getStringExtra(TITLE))) {
					tvTitle.setText(pageTitle);
				}
			}
		});
		if (TextUtils.isEmpty(url)) {
			showToast("链接无效");
			return;
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
