/*
 * Holds the behaviour shared by the app's activities. onCreate makes the status bar translucent on
 * KitKat and later and tints it with the shared CommonConfig.color, while onResume and onPause
 * re-tint it and forward lifecycle events to the push and analytics libraries. Subclasses also get
 * helpers: a centred custom toast, a launcher for the selection screen, background image loading
 * through a local file cache, and a share launcher that falls back to the app icon.
 */
package com.draralio.calendar.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;
import com.draralio.calendar.net.Client;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.AndroidUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Logger;
import com.draralio.calendar.utils.SystemBarTintManager;
import com.draralio.calendar.widgets.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseActivity extends Activity implements AndroidAnnotationsUI {

	@App
	public MyApp application; 

	public static final String ImagePath = "com.draralio.calendar/images/";
	public static final String SplashPath = "com.draralio.calendar/splashs/";
		
	protected Logger logger = Logger.getLogger(this.getClass());

	public SystemBarTintManager mTintManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, so older versions keep an opaque
		// bar but still create the tint manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setTintColor(CommonConfig.color);// 设置栏的颜色。
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The colour is read again on every resume, so a change made to CommonConfig.color while
		// another screen was showing appears on return.
		mTintManager.setTintColor(CommonConfig.color);
		//极光推送
		JPushInterface.onResume(this);
		//友盟统计
		MobclickAgent.onResume(this);
	}

	
	public void setMyTintColor() {
		mTintManager.setTintColor(CommonConfig.color);
	}
	
	/**
	 * Walks the view tree depth first, giving each TextView the bundled typeface and recursing
	 * into nested groups. A new Typeface is loaded from assets on every call, including each
	 * recursive one.
	 */
	public static void changeFont(ViewGroup root, Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"HELVETICA NEUE CE 55 ROMAN.TTF");

		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);

			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			}

			else if (v instanceof Button) {
				((Button) v).setTypeface(tf);
			}

			else if (v instanceof CheckBox) {
				((CheckBox) v).setTypeface(tf);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				changeFont((ViewGroup) v, context);
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//极光推送
		JPushInterface.onPause(this);
		//友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * The choices go in the SelectionItems extra, and the answer comes back in onActivityResult
	 * under the same requestCode.
	 */
	public void openSelectionActivity(String[] items, int requestCode) {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SettingsSelectionActivity.class));
		it.putExtra("SelectionItems", items);
		startActivityForResult(it, requestCode);
	}

	public void showToast(int resid) {
		showToast(getString(resid));
	}

	public void showToast(String message) {
		showToast(this, message);
	}

	public static void showToast(Context context, int resid) {
		showToast(context, context.getString(resid));
	}

	/**
	 * The toast layout's root must be a TextView for this cast to work.
	 */
	public static void showToast(Context context, String message) {
		Toast toast = new Toast(context);
		TextView tv = (TextView) View.inflate(context, R.layout.toast, null);
		tv.setText(message);
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setMargin(0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}
	
	/**
	 * Runs on a background thread. The cache name is the text after the last slash, so a URL
	 * ending in /img/a.png is cached as a.png. Existence is checked again after downloading
	 * because a failed download leaves no file, and in that case nothing is bound.
	 */
	@Background
	public void bindImageViewWithUrl(ImageView iv, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		int pos = url.lastIndexOf('/');
		String name = url.substring(pos + 1);
		File file = AndroidUtil.getLocalCacheFile(name);
		if (!file.exists()) {
			Client.downloadBitmap(url, file);
		}
		file = AndroidUtil.getLocalCacheFile(name);
		if (file.exists()) {
			bindImageView(iv, AndroidUtil.decodeBitmap(file));
		}
	}
	
	/**
	 * Only this call is posted back to the UI thread; decoding stays on the background thread.
	 */
	@UiThread
	protected void bindImageView(ImageView iv, Bitmap bmp) {
		iv.setImageBitmap(bmp);
	}
	
	
	/**
	 * Follows the same cache-and-download steps as the ImageView overload, but ends in
	 * MyImageView.setBitmap.
	 */
	@Background
	public void bindImageViewWithUrl(MyImageView iv, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		int pos = url.lastIndexOf('/');
		String name = url.substring(pos + 1);
		File file = AndroidUtil.getLocalCacheFile(name);
		if (!file.exists()) {
			Client.downloadBitmap(url, file);
		}
		file = AndroidUtil.getLocalCacheFile(name);
		if (file.exists()) {
			bindImageView(iv, AndroidUtil.decodeBitmap(file));
		}
	}

	@UiThread
	protected void bindImageView(MyImageView iv, Bitmap bmp) {
		iv.setBitmap(bmp);
	}
	
	/**
	 * When the path is null, the launcher icon is decoded and saved as the share image, and
	 * SharePanel receives that saved path instead.
	 */
	public void doShare(String title, String url, String bmpFilePath) {
		if (bmpFilePath == null) {
			bmpFilePath = AndroidUtil.saveShareBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		}
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SharePanel.class));
		it.putExtra("ShareTitle", title);
		it.putExtra("ShareUrl", url);
		it.putExtra("ShareBitmapFilePath", bmpFilePath);
		startActivity(it);
	}
	
}
