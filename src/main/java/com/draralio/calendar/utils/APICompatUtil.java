/*
 * Static helpers that choose between newer and older Android APIs by comparing a cached SDK level
 * with a version code. They cover view backgrounds, bitmap drawables, HTTP clients, spinners and
 * date pickers. newBitmapDrawable depends on a Context stored earlier through setContext. Clients
 * from createHttpClient are released with closeHttpClient, which picks the shutdown path that
 * matches the client type.
 */
package com.draralio.calendar.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class APICompatUtil {

	/**
	 * Read once when the class loads and compared in every helper.
	 */
	private static int CurrentSDK_INT = Build.VERSION.SDK_INT;
	/**
	 * Must be set through setContext before newBitmapDrawable runs on API 16 or later, because
	 * that branch reads its resources.
	 */
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
	public static void setImageViewBackground(ImageView iv, Drawable draw) {
		if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			iv.setBackground(draw);
		} else {
			iv.setBackgroundDrawable(draw);
		}
	}

	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static BitmapDrawable newBitmapDrawable(Bitmap bitmap) {
		// From API 16 the Resources-taking constructor is used, so the drawable gets the display
		// density; below that the older constructor is used.
		if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return new BitmapDrawable(context.getResources(), bitmap);
		} else {
			return new BitmapDrawable(bitmap);
		}
	}

	@TargetApi(value = Build.VERSION_CODES.FROYO)
	public static HttpClient createHttpClient(){
		HttpClient result = null;
		if(CurrentSDK_INT>=Build.VERSION_CODES.FROYO){
			// From API 8 the platform's AndroidHttpClient is returned.
			result  = AndroidHttpClient.newInstance("");
		}else{
			BasicHttpParams params = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			// Below API 8 a DefaultHttpClient is built by hand, with plain sockets on port 80, SSL
			// sockets on 443 and a thread-safe connection manager shared across threads.
			schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			// 120000 ms, two minutes, both for connecting and for waiting on socket data.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

			result = new DefaultHttpClient(cm, params);
		}
		return result;
	}

	@TargetApi(value = Build.VERSION_CODES.FROYO)
	public static void closeHttpClient(HttpClient client){
		// An AndroidHttpClient is closed through its own close, and any other client has its
		// connection manager shut down. A null client throws NullPointerException in the else
		// branch.
		if(CurrentSDK_INT>=Build.VERSION_CODES.FROYO && client instanceof AndroidHttpClient){
			((AndroidHttpClient)client).close();
		}else{
			client.getConnectionManager().shutdown();
		}
	}

	@TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
	public static Spinner newDialogModeSpinner(Context context) {
		Spinner sp;
		if (CurrentSDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sp = new Spinner(context, Spinner.MODE_DIALOG);
		} else {
			sp = new Spinner(context);
		}
		// Resource 0 clears the spinner's background.
		sp.setBackgroundResource(0);
		return sp;
	}

	@TargetApi(value=Build.VERSION_CODES.JELLY_BEAN)
	public static void setSpinnerGravityRigth(Spinner sp) {
		// Spinner.setGravity came with Jelly Bean; below it this does nothing, as
		// setCalendarViewShown does below Honeycomb.
		if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			sp.setGravity(Gravity.RIGHT);
		}
	}

	@TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
	public static void setCalendarViewShown(DatePicker picker, boolean show) {
		if (CurrentSDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.setCalendarViewShown(show);
		}
	}

}
