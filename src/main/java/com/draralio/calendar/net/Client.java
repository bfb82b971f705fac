/*
 * Sends requests to fixed endpoints and turns each reply into a Response subclass, through a
 * single shared instance. Every request method follows the same path: check connectivity, send the
 * call, read the body into one string, keep that string in a public static field, then parse it
 * into the wanted class. A failure becomes a response made by createFailResponse, with status -1
 * when no network is up, the HTTP code for a reply other than 200, or -999 when an exception is
 * thrown. All calls share one HttpClient, created lazily in getHttpClient and dropped by
 * shutdownHttpClient. init must run before createRequest, which reads the stored context.
 */
package com.draralio.calendar.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.draralio.calendar.Env;
import com.draralio.calendar.R;
import com.draralio.calendar.utils.APICompatUtil;
import com.draralio.calendar.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;

public class Client {
	public static final String BaseUrl = "http://api.service.example";

	private static Logger logger = Logger.getLogger(Client.class);

	/**
	 * The constructor is private, so this eagerly built object is the only instance.
	 */
	public static Client instance = new Client();

	/**
	 * Stores the context that createRequest reads; if createRequest is called before this, it
	 * throws NullPointerException on the null context.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Each of these strings keeps the last raw body of one kind of reply. It is set on every 200
	 * reply before parsing, so it still holds the text when parsing then fails, and it stays empty
	 * until the first such reply.
	 */
	public static String newsContentJsonString = ""; 
	public static String newsCategoryJsonString = ""; 
	public static String restJsonString = ""; 
	public static String vacationString = "";
	//下载图标缓存
	public static void downloadBitmap(String iconUrl, File iconFile){
		// A null or empty URL returns at once without touching the network or the file.
		if (iconUrl == null || iconUrl.length() == 0){
			return;
		}
		// Only a 200 reply writes iconFile; other codes leave it untouched. Any exception is only
		// logged, so the caller cannot tell a failed download from a skipped one; a copy that
		// fails partway removes iconFile, so no cut-off icon is kept.
		try{
			HttpClient httpClient = instance.getHttpClient();
			HttpGet iconGet = new HttpGet(iconUrl);
			HttpResponse iconResponse = httpClient.execute(iconGet);
			if(iconResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = iconResponse.getEntity().getContent();
				FileOutputStream fos = new FileOutputStream(iconFile);
				try {
					byte[] buf = new byte[1024];
					int len = 0;
					while(true){
						len = inputStream.read(buf);
						if(len == -1){
							break;
						}
						fos.write(buf, 0, len);
					}
					fos.flush();
				} catch (Exception e) {
					iconFile.delete();
					throw e;
				} finally {
					fos.close();
					inputStream.close();
				}
			}
		}catch(Exception e){
			logger.error("下载图片异常",e);
		}
	}
	/**
	 * Builds a new Request and fills its device info: the version name from resources, the channel
	 * and push id from Env, and the device's ANDROID_ID from secure settings.
	 */
	public Request createRequest() {
		Request req = new Request();
		Request.DeviceInfo dev = req.device_info;
		dev.app_version = context.getString(R.string.app_versionName);
		dev.channel = Env.channel;
		dev.identifier = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		dev.uuid = Env.PushUUID;
		return req;
	}
	
	/**
	 * Posts to the weather endpoint, at the address Env.url returns, through request, so the raw
	 * reply lands in restJsonString.
	 */
	public CalendarResponse requestCalendar(Context context, Request req) {
		return this.request(context, Env.url("http://app.host.example:8080/beastat/wnl/weather.jsp"), req, CalendarResponse.class);
	}
	/**
	 * Its raw reply is kept in newsCategoryJsonString.
	 */
	public CalendarResponse requestNewsCat(Context context, Request req) {
		return this.requestNewsData(context, Env.url("http://app.host.example:8080/beastat/wnl/newscate.jsp"), req, CalendarResponse.class);
	}
	/**
	 * Its raw reply is kept in vacationString.
	 */
	public CalendarResponse requestVacation(Context context, Request req) {
		return this.requestVacationData(context, Env.url("http://app.host.example:8080/beastat/wnl/vacationlist.jsp"), req, CalendarResponse.class);
	}

	/**
	 * When the system gives no ConnectivityManager, the network check is skipped and the request
	 * is still sent.
	 */
	private <RES extends Response> RES requestVacationData(Context context,
			String url, Request req, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}

		GsonIO gio = new GsonIO();
		RES response = null;
		try {
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", url);
			HttpPost postMethod = new HttpPost(url);
			// The request body is written by the producer from GsonIO when the client sends the
			// post, not built beforehand.
			postMethod.setEntity(new EntityTemplate(gio.createContentProducer(req)));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				// readLine strips line breaks, so the lines are joined with no separator; a reply
				// of "{\"a\":\n1}" becomes "{\"a\":1}".
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				// The text is stored before parsing, so it is kept even if readFromString throws.
				vacationString = buffer.toString();
				reader.close();
				response = gio.readFromString(resClass, vacationString);
			} else {
				logger.info("HTTP Status Code:" + code);
				// A non-200 reply is not read; its HTTP code becomes the status, for example 404.
				response = createFailResponse(code, "服务器返回错误信息", resClass);
			}
		} catch (Exception e) {
			logger.error("联网异常", e);
			// Any exception, from sending, reading or parsing, ends here, so a parse failure
			// reports -999 as a network error.
			response = createFailResponse(-999, "联网异常", resClass);
		}
		return response;

	}

	/**
	 * Same steps as requestVacationData, but the body goes to newsCategoryJsonString.
	 */
	private <RES extends Response> RES requestNewsData(Context context,
			String url, Request req, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}

		GsonIO gio = new GsonIO();
		RES response = null;
		try {
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", url);
			HttpPost postMethod = new HttpPost(url);
			postMethod.setEntity(new EntityTemplate(gio.createContentProducer(req)));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				newsCategoryJsonString = buffer.toString();
				reader.close();
				response = gio.readFromString(resClass, newsCategoryJsonString);

			} else {
				logger.info("HTTP Status Code:" + code);
				response = createFailResponse(code, "服务器返回错误信息", resClass);
			}
		} catch (Exception e) {
			logger.error("联网异常", e);
			response = createFailResponse(-999, "联网异常", resClass);
		}
		return response;

	}

	/**
	 * Same steps again, used by requestCalendar, with the body stored in restJsonString.
	 */
	private <RES extends Response> RES request(Context context,
			String url, Request req, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}

		GsonIO gio = new GsonIO();
		RES response = null;
		try {
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", url);
			HttpPost postMethod = new HttpPost(url);
			postMethod.setEntity(new EntityTemplate(gio.createContentProducer(req)));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				restJsonString = buffer.toString();
				reader.close();
				response = gio.readFromString(resClass, restJsonString);
			} else {
				logger.info("HTTP Status Code:" + code);
				response = createFailResponse(code, "服务器返回错误信息", resClass);
			}
		} catch (Exception e) {
			logger.error("联网异常", e);
			response = createFailResponse(-999, "联网异常", resClass);
		}
		return response;

	}
	
	
	/**
	 * Fetches the news list for the given category id and parses it as a NewsResponse.
	 */
	public NewsResponse requestNews(Context context, String id) {
		return this.requestNewsContent(context, Env.url("http://app.host.example:8080/beastat/wnl/newslist.jsp"), id, NewsResponse.class);
	}
	
	/**
	 * Unlike the other request methods this sends a GET with no body. The category id goes in a
	 * "cateids" request header, and the body is stored in newsContentJsonString.
	 */
	private <RES extends Response> RES requestNewsContent(Context context,
			String url, String id, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}

		GsonIO gio = new GsonIO();
		RES response = null;
		try {
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", url);
			HttpGet getMethod = new HttpGet(url);
			getMethod.addHeader("cateids", id);
			HttpResponse httpResponse = httpClient.execute(getMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				newsContentJsonString = buffer.toString();
				reader.close();
				response = gio.readFromString(resClass, newsContentJsonString);
				
			} else {
				logger.info("HTTP Status Code:" + code);
				response = createFailResponse(code, "服务器返回错误信息", resClass);
			}
		} catch (Exception e) {
			logger.error("联网异常", e);
			response = createFailResponse(-999, "联网异常", resClass);
		}
		return response;

	}

	
	/**
	 * Builds the reply through the public no-argument constructor of resClass. If that fails, the
	 * error is only logged and null is returned, so callers of the request methods can receive
	 * null.
	 */
	private <RES extends Response> RES createFailResponse(int code,
			String msg, Class<RES> resClass) {
		RES response = null;
		try {
			response = resClass.newInstance();
			response.status = code;
			response.text = msg;
		} catch (Exception ee) {
			logger.error("异常之后的异常", ee);
		}
		return response;
	}

	/**
	 * The first check avoids taking the lock once a client exists. The second check, inside the
	 * lock, stops two threads that both saw null from creating two clients.
	 */
	public HttpClient getHttpClient(){
		if(httpClientCache != null){
			return httpClientCache;
		}
		synchronized(this){
			if(httpClientCache != null){
				return httpClientCache;
			}
			httpClientCache = APICompatUtil.createHttpClient();
		}
		return httpClientCache;
	}

	/**
	 * Shuts down the connection manager and then closes the client. Clearing the cache afterwards
	 * makes the next getHttpClient build a new client; this holds the same monitor as creation, so
	 * the two cannot interleave.
	 */
	public synchronized void shutdownHttpClient(){
		if(httpClientCache != null){
			if(httpClientCache.getConnectionManager() != null){
				httpClientCache.getConnectionManager().shutdown();
			}
			APICompatUtil.closeHttpClient(httpClientCache);
			httpClientCache = null;
		}
	}
	
	private Client(){
	}
	
	@Override
	protected void finalize()throws Throwable{
		this.shutdownHttpClient();
		super.finalize();
	}

	private Context context;
	/**
	 * Volatile, so a thread on the unlocked path of getHttpClient sees a fully assigned reference;
	 * it is static, so all callers share it.
	 */
	private static volatile HttpClient httpClientCache;
}
