/*
 * Device and storage helpers. A singleton caches the app's PackageInfo after init, and static
 * methods handle dp/px conversion, WebView setup and bitmap decoding. Further static methods build
 * paths under external storage or the app's files directory for caches, splash images, shared
 * images and downloads.
 */
package com.draralio.calendar.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidUtil {
    private static Logger logger = Logger.getLogger(AndroidUtil.class);
	/**
	 * Shared instance; init must run before getVersionName or getVersionCode, which read
	 * packageInfo.
	 */
	public static AndroidUtil instance = new AndroidUtil();
	
	private Context context;
	private PackageInfo packageInfo;
	
	public void init(Context ctx){
		context = ctx;
		try {
			// If this lookup fails, packageInfo stays null and both version getters throw
			// NullPointerException.
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("不应该出现的异常",e);
		}	
	}
	
    public static File getSDPath(){ 
        File sdDir = null; 
        // Returns null when external storage is not mounted. Callers pass the result as a File
        // parent, and a null parent makes the child path relative.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if(sdCardExist){                               
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
        }   
        return sdDir; 
    } 
	
	public String getVersionName(){
		return packageInfo.versionName; 
	}
	
	public int getVersionCode(){
		return packageInfo.versionCode;
	}
	
	private AndroidUtil(){}
	
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dp2px(Context context, float dpValue) {  
         final float scale = context.getResources().getDisplayMetrics().density;  
         // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
         // + 0.5 = 5 px.
         return (int) (dpValue * scale + 0.5f);  
    } 
    
    /** 
     * 根据手机的分辨率从  px(像素)的单位 转成为 dp
     */  
    public static int px2dp(Context context, float pxValue) {  
         final float scale = context.getResources().getDisplayMetrics().density;  
         // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3
         // dp.
         return (int) (pxValue / scale + 0.5f);  
    } 
    
	@SuppressLint("SetJavaScriptEnabled")
	public static void setupWebView(WebView webView){
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		//允许加载网络图片
		webView.getSettings().setBlockNetworkImage(false);
		//自动执行js
		webView.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		//调整客户端，不跳浏览器
		webView.setWebViewClient(client);
	}
	private static WebViewClient client = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	};
	/**
	 * Returns null if the file cannot be opened or BitmapFactory cannot decode it; the stream is
	 * closed either way.
	 */
	public static Bitmap decodeBitmap(final File file){
		Bitmap result = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			result = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			logger.error("解码图片异常",e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return result;
	}
    /**
     * 获取本地图片缓存文件
     */
    public static File getLocalCacheFile(String url){
    	// The result of mkdirs is ignored, so the returned File may point into a directory that
    	// could not be created.
    	File parent = new File(getSDPath(), "com.draralio.calendar/images/");
    	if(!parent.exists()){
    		parent.mkdirs();
    	}
    	return new File(parent,url);
    }
   
    public static File getLocalSplashFile(String url){
    	File parent = new File(getSDPath(), "com.draralio.calendar/splashs/");
    	if(!parent.exists()){
    		parent.mkdirs();
    	}
    	return new File(parent,url);
    }
	/**
	 * 保存分享的图片，保存并得到保存路径，如果失败得到的为null
	 */
	public static String saveShareBitmap(Context context, Bitmap bmp) {  
        try {  
        	File filesDir = new File(AndroidUtil.getSDPath(), "com.draralio.calendar");  
       	 	 filesDir.mkdirs();  
            File shareFile = new File(filesDir, "share.png");  
            // The stream is opened without append, so each call overwrites the same share.png; any
            // exception on the way leads to the null return below.
            FileOutputStream fos = new FileOutputStream(shareFile, false);  
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return shareFile.getAbsolutePath();
        } catch (Exception e) {  
        }  
        return null;
    }

    
    /**
     * 判断存储卡是否存在
     */
    public static boolean hasSDCard() {  
        String status = Environment.getExternalStorageState();  
        if (status.equals(Environment.MEDIA_MOUNTED)) {  
            return true;  
        }  
        return false;  
    }
    
    /**
     * 返回文件路径
     */
    public static String getRootFilePath(Context context) {  
        if (hasSDCard()) {  
            // Both branches end with a separator, so callers can append a file name directly.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;// filePath:/sdcard/  
        } else {  
            return context.getFilesDir().getAbsolutePath() + File.separator;  
        }  
    }
    
    /**
     * 返回下载安装包的路径
     */
    public static String getDownloadPath(Context context) {  
        // Makes the same choice as getRootFilePath and appends CommonConfig.downloadDir, which
        // already ends in a separator.
        if (hasSDCard()) {  
        	// filePath:/sdcard/
        	return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
        			+ CommonConfig.downloadDir;
        } else {
        	return context.getFilesDir().getAbsolutePath() + File.separator + CommonConfig.downloadDir; 
        }
    }
    
}
