/*
 * Hosts a small in-app browser built on a WebView. onCreate tints the system bars with the saved
 * theme colour. afterViews then sets up the WebView, wires two clients that keep the progress bar
 * and the address field in step with the page, and wires the address field itself. Last, it passes
 * the intent's address to startNet, which turns typed text into a URL or a search query. The back
 * key and the back button step through history first; when there is none, the button tears the
 * WebView down and finishes.
 */
package com.draralio.calendar.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.utils.MyWebViewClient;
import com.draralio.calendar.utils.SystemBarTintManager;
import com.draralio.calendar.utils.VarStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings({"unused", "FieldCanBeLocal", "deprecation", "DefaultFileTemplate"})
@EActivity(R.layout.web_page)
public class OpenWebPage extends Activity implements AndroidAnnotationsUI{
    // Filled from the Extra_WebUrl intent extra only near the end of afterViews, after the embed
    // HTML below has already been built from it.
    private String url = "";
    public static final String Extra_WebUrl = "WebUrl";

	@ViewById(R.id.net_address)
	AutoCompleteTextView net_Address;
	@ViewById(R.id.webview_go_back)
	ImageView btn_goback;
	@ViewById(R.id.mProgress)
	ProgressBar mprogressBar;
	@ViewById(R.id.start)
	ImageView net_start;
	@ViewById(R.id.web_view)
	WebView webview;
	@ViewById(R.id.webview_holder)
	LinearLayout webViewHolder;
	@ViewById(R.id.webpage_title_bar)
	LinearLayout webViewTitle;
	private int color;
	// 当前加载的网页标题
	private String webTitle = "";
	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
        // The theme colour is read from the "ThemeColor" setting and kept in a field because
        // afterViews paints the title bar with it; AndroidAnnotations runs afterViews after this
        // onCreate, so the field is already set by then.
        color = VarStore.getInstance().getInt("ThemeColor", getResources().getColor(R.color.jieri));
		mTintManager.setTintColor(color);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR-ing sets only the translucent-status bit and AND-ing with its complement clears only
		// that bit, so any other window flags are left as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The flags are changed on a copy of the attributes, so they take effect only once they
		// are written back here.
		win.setAttributes(winParams);
	}

	@AfterViews
	protected void afterViews() {
		webViewTitle.setBackgroundColor(color);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条一点空间
		webview.getSettings().setJavaScriptEnabled(true);
		// 启用支持javascript
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true);

		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);// 是否显示缩放按钮
		webview.getSettings().setSupportZoom(true); // 支持缩放
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
		webview.getSettings().setUseWideViewPort(true);
		// GBK is only the fallback for pages that declare no charset of their own.
		webview.getSettings().setDefaultTextEncodingName("GBK");
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.getSettings().setDomStorageEnabled(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Each load replaces the one before it, so this image and the embed page below stay on
		// screen only until startNet loads a real address.
		webview.loadData("<img src='http://image.example'/>", "text/html",
				"utf8");
		String html = "<html><body bgcolor=\"black\"> <br/><embed src=\""
				+ url
				+ "\" width=\"100%\" height=\"90%\" scale=\"noscale\" type=\"application/x-shockwave-flash\"> </embed></body></html>";
		String mimeType = "text/html";
		String encoding = "utf-8";
		// The base URL here is the literal text "null", not a Java null.
		webview.loadDataWithBaseURL("null", html, mimeType, encoding, "");

		// On KitKat and newer this replaces the LOAD_DEFAULT mode set above, so a cached copy is
		// used whenever one exists, even if it is stale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webview.setWebViewClient(new MyWebViewClient(mprogressBar) {
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The title is stored so the focus listener can put it back into the address field
				// once editing ends.
				webTitle = view.getTitle();

                net_Address.setText(webview.getTitle());
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		});

		/**
		 * Provides WebView with capability to deal with JavaScript dialogs,
		 * favicons, titles, the progress, and so on. This is used with
		 * {@link WebView#setWebChromeClient(WebChromeClient)}. For performance
		 * reasons, only override the methods that you need here.
		 */
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressBar.setProgress(newProgress);
			}

			// Fires as soon as a title arrives, often before onPageFinished, so the field shows
			// the title early and onPageFinished sets it again.
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webTitle = title;
                net_Address.setText(webTitle);
			}

		});

        net_Address.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			// 事件处理
			public boolean onEditorAction(TextView v, int actionId,
                                          android.view.KeyEvent event) {
				// Returning true consumes the action so the keyboard does not handle it again.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(net_Address
							.getWindowToken(), 0);
					startNet(net_Address.getText().toString());
					return true;
				} else
					return false;
			}
		});
        net_Address
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // While the field has focus it shows the full URL for editing; when focus
                        // leaves, it shows the page title again and the keyboard is hidden.
                        if (hasFocus) {
                            net_Address.setText(webview.getUrl());
                        } else {
                            net_Address.setText(webTitle);
                            // 隐藏软键盘
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            boolean isOpen = inputManager.isActive();
                            if (isOpen) {
                                inputManager
                                        .hideSoftInputFromWindow(net_Address
                                                        .getWindowToken(),
                                                0);
                            }
                        }
                    }
                });
        // When the extra is missing or empty, startNet returns at once and the placeholder content
        // stays.
        url = this.getIntent().getStringExtra(Extra_WebUrl);
		startNet(url);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks back through the page history first; only when there is none does the
		// default handling run and close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is removed from its holder before destroy(); any exception during teardown
		// is caught and ignored, so super.onDestroy always runs.
		if (webview != null) {
			try {
				webViewHolder.removeView(webview);
				webview.removeAllViews();

				webview.clearCache(true);
				webview.clearHistory();
				webview.destroy();
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	@Click(R.id.webview_go_back)
	public void goBake() {
		// Does the same as the back key while there is history; on the first page it also tears
		// the WebView down before finishing, and onDestroy then repeats that teardown inside its
		// own try block.
		if (webview.canGoBack())
			webview.goBack(); // goBack()表示返回WebView的上一页面
		else {
			try {
				webViewHolder.removeView(webview);
				webview.removeAllViews();

				webview.clearCache(true);
				webview.clearHistory();
				webview.destroy();
			} catch (Exception e) {

			}
			finish();
		}
	}

	@Click(R.id.start)
	public void enterInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(
				net_Address.getWindowToken(), 0);
		startNet(net_Address.getText().toString());
	}
	private void startNet(String address) {
		if (address == null || "".equals(address)) {
			return;
		}

		if(!address.startsWith("http://") && !address.startsWith("https://")) {
			if(!address.contains("/")) {
				if(!address.startsWith("www.")
						&& !address.endsWith(".cn")
						&& !address.endsWith(".com")
						&& !address.endsWith(".cc")
						&& !address.endsWith(".tv")
						&& !address.endsWith(".co")
						&& !address.endsWith(".org")
						&& !address.endsWith(".net")) {
					try {
						// The query is URL-encoded as GB2312 for the search page; if that encoding
						// is unsupported, the trace is printed and nothing is loaded.
						webview.loadUrl("http://www.baidu.com.cn/s?wd="
								+ URLEncoder.encode(address, "gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					webview.loadUrl("http://" + address);
				}
			} else {
				// Only addr[0], the host part before the first slash, is checked, but the full
				// text is what gets loaded or searched. The suffix list repeats the one above, so
				// a change must be made in both places.
				String[] addr = address.split("\\/");
				if(!addr[0].startsWith("www.")
						&& !addr[0].endsWith(".cn")
						&& !addr[0].endsWith(".com")
						&& !addr[0].endsWith(".cc")
						&& !addr[0].endsWith(".tv")
						&& !addr[0].endsWith(".co")
						&& !addr[0].endsWith(".org")
						&& !addr[0].endsWith(".net")) {
					try {
						webview.loadUrl("http://www.baidu.com.cn/s?wd="
								+ URLEncoder.encode(address, "gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					webview.loadUrl("http://" + address);
				}
			}
		} else {
			webview.loadUrl(address);
		}
	}
}
