/*
 * Displays one news article in a WebView and lets the user share it. afterViews configures the
 * WebView, sets a cookie and loads the URL from the intent. If an image URL was passed, it also
 * starts a background download that turns the image into a saved share file. doShare passes the
 * title, URL and that file path on and sets the shared flag, which stops a download still in
 * progress from decoding the image afterwards. onDestroy detaches and destroys the WebView.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.draralio.calendar.Env;
import com.draralio.calendar.R;
import com.draralio.calendar.net.Client;
import com.draralio.calendar.utils.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_detail)
public class NewsDetail extends WithTitleActivity {
	public static final String Extra_NewsUrl = "NewsUrl";
	public static final String Extra_NewsTitle = "NewsTitle";
	public static final String Extra_ShareBitmap= "ShareBitmap";
	
	@ViewById(R.id.news_detail_view)
	WebView webview;
	@ViewById(R.id.news_webview_container)
	LinearLayout webview_container;
	private boolean shared = false;
	private Bitmap shareBmp;
	private String shareBmpPath;
	private String url;
	private String newsTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "calendar_news_detail");
	}


	@AfterViews
	protected void afterViews() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setUseWideViewPort(true);
		// Pages that do not declare their own encoding are decoded as GBK.
		webview.getSettings().setDefaultTextEncodingName("GBK");
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setDomStorageEnabled(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Once the page reports its own title, that title replaces the one set from the
				// intent.
				NewsDetail.this.setTitle(title);
			}
		});
		
		initCookies();
				
		Intent intent = getIntent();
		url = intent.getStringExtra(Extra_NewsUrl);
		if (url != null) {
			webview.loadUrl(url);
		}
		newsTitle = intent.getStringExtra(Extra_NewsTitle);
		if (newsTitle != null) {
			setTitle(newsTitle);
		}
		String imgurl=intent.getStringExtra(Extra_ShareBitmap);
		logger.info("share_img:"+imgurl);
		if(imgurl!=null&&imgurl.length()>0){
			downloadShareBitmap(imgurl);
		}
	}
	
	@Background
	protected void downloadShareBitmap(String url){
		// The cache file is named after the last path segment, so a URL ending in /img/a.jpg is
		// stored as a.jpg.
		int pos=url.lastIndexOf('/');
		String filename=url.substring(pos+1);
		File file=AndroidUtil.getLocalCacheFile(filename);
		Client.downloadBitmap(url, file);
		// Once doShare has run, the file is still downloaded but is no longer decoded or saved as
		// a share image.
		if(!shared){
			shareBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (shareBmp != null) {
				shareBmpPath = AndroidUtil.saveShareBitmap(this, shareBmp);
				shareBmp.recycle();
			}
		}
	
	}
	@SuppressWarnings("deprecation")
	private void initCookies(){
		CookieManager cookieManager = CookieManager.getInstance() ;
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared first, then a cookie carrying Env.PushUUID as wnl_uuid is
		// set for the news host.
		cookieManager.removeSessionCookie();
		
		String cookie = "wnl_uuid=" + Env.PushUUID + "; domain=t.news.example; path=/";
		cookieManager.setCookie("t.news.example", cookie);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (shareBmp != null) {
			shareBmp.recycle();
			shareBmp = null;
		}
		if (webview != null) {
			try {
				// The view is taken out of its container before being destroyed, and any error
				// during teardown is ignored.
				webview_container.removeView(webview);
				webview.removeAllViews();
				webview.clearCache(true);
				webview.clearHistory();
				webview.destroy();
			} catch(Exception e) {}
		}
	}

	@Click(R.id.news_detail_share)
	protected void doShare() {
		// shareBmpPath stays null until the background download has saved the image.
		super.doShare(newsTitle, url, shareBmpPath);
		shared = true;
	}
}
