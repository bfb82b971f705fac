/*
 * Static helpers that call the app's JSP endpoints, all built from a base address passed through
 * Env.url. Device and ad payloads travel as JSON in a GET request header ("bheader" or "adinfo")
 * through Apache DefaultHttpClient. openHttpConnection(String) instead uses HttpURLConnection with
 * 5-second timeouts. The three connection methods return the response text, or an empty string
 * after a caught error. The JSON getters return null instead of throwing.
 */
package com.draralio.calendar.net;

import android.util.Log;

import com.draralio.calendar.Env;
import com.draralio.calendar.utils.CommonConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Written by the background thread in postClickEventToServer and returned by later calls, so
	 * it is shared across every caller.
	 */
	private static String result;
	private static String baseurl = Env.url("http://app01.calendar-api.example:8080/beastat/wnl/");
	public static final String navigatorurl = baseurl+"navigator.jsp";
	public static final String lotteryurl =  baseurl+"lottery.jsp";
	public static final String jokeurl = baseurl+"joke.jsp";
	public static final String posturl = baseurl + "hmad.jsp";
	public static final String splashurl = baseurl + "splash.jsp";
	public static final String tailRestrictionsUrl = baseurl + "carban.jsp";

	public static final String showCardsUrl =  Env.url("http://app01.calendar-api.example:8080/pipe/interface/getrule.jsp?rulekey=WNL_OPPO_SWITCH");
	
	/**
	 * 激活统计
	 */
	public static String activeUser() {
		// Sends the device identifiers from CommonConfig to updatewnl.jsp. If a put fails, the
		// fields added so far are still sent.
		String url = baseurl + "updatewnl.jsp";
		
		JSONObject obj= new JSONObject();
		try {
			obj.put("coop", CommonConfig.coop);
			obj.put("product", CommonConfig.product);
			obj.put("version", CommonConfig.version);
			obj.put("platform", CommonConfig.platform);
			obj.put("imei", CommonConfig.imei);
			obj.put("imsi", CommonConfig.imsi);
			obj.put("mobilenum", CommonConfig.mobilenum);
			obj.put("mac", CommonConfig.mac);
			obj.put("network", CommonConfig.network);
			obj.put("device", CommonConfig.device);
			obj.put("serialno", CommonConfig.serialNo);
			obj.put("androidid", CommonConfig.androidid);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return openUpdateHttpConnection(url,obj.toString());
	}
	
	/**
	 * A new client is built for each call, and its connection manager is shut down in finally. The
	 * status code only goes to standard output, and the body is decoded as UTF-8.
	 */
	public static String openUpdateHttpConnection(String url, String message) {


			HttpGet getMethod = new HttpGet(url);
			getMethod.addHeader("bheader", message);
			HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpResponse response = httpClient.execute(getMethod);
				System.out.println(response.getStatusLine().getStatusCode());
				return EntityUtils.toString(response.getEntity(), "utf-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return "";
		
	}
	
	/**
	 * 连接网络
	 * @param url
	 * @return a json String
	 */
	public static String openHttpConnection(String url) {

		String jsonString = "";
		URL uri = null;
		HttpURLConnection httpCon = null;
		try {

			uri = new URL(url);

			httpCon = (HttpURLConnection) uri.openConnection();
			//自动重定向
			httpCon.setInstanceFollowRedirects(true);
			httpCon.setDoOutput(true);
			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(5000);
			httpCon.setReadTimeout(5000);
			httpCon.setRequestMethod("GET");
			httpCon.connect();
			int responseCode = httpCon.getResponseCode();
			// A non-200 code is only logged. For error statuses, getInputStream then throws, the
			// catch prints the error, and the method returns "".
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e("responseCode:", "responseCode:" + responseCode);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpCon.getInputStream()));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			// readLine drops line breaks, so a multi-line body comes back as one concatenated
			// line.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			jsonString = buffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpCon != null) {
				httpCon.disconnect();
			}
		}
		
		return jsonString;
	}
	
	/**
	 * Sends the ad click with device identifiers to the ad endpoint on a new thread and returns
	 * without waiting. The returned value is whatever an earlier call stored in result, or null on
	 * the first call.
	 */
	public static String postClickEventToServer( String adid,String type,String mypackagename,String topackagename){
		final JSONObject obj= new JSONObject();
		try {
			obj.put("adid", adid);
			obj.put("type", type);
			
			obj.put("frompackagename", mypackagename);
			obj.put("topackagename", topackagename);
			
			//用户的设备id
			obj.put("imei", CommonConfig.imei);
			obj.put("imsi", CommonConfig.imsi);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 

        new Thread(new Runnable() {

            @Override
            public void run() {
                result = openHttpConnection(posturl,obj.toString());
            }
        }).start();
        return result;
	}

	public static String openHttpConnection(String url, String message) {

		String jsonString = "";
		HttpGet getMethod = new HttpGet(url);
		getMethod.addHeader("adinfo", message);
		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpResponse response = httpClient.execute(getMethod);
			jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return jsonString;
	}

	/**
	 * Returns null for a null object, a missing key, or a value that cannot be read as a string.
	 */
	public static String jsonGetString(JSONObject json, String name) {
		String s = null;
		if (json == null) {
			return null;
		}

		try {
			s = json.getString(name);
		} catch (JSONException e) {
			s = null;
		}
		return s;
	}

	/**
	 * Returns null for a null object or when the key is missing or not an array. In the missing or
	 * non-array case it also prints the stack trace.
	 */
	public static JSONArray jsonGetArray(JSONObject json, String name) {
		JSONArray array = null;
		if (json == null) {
			return null;
		}

		try {
			array = json.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
