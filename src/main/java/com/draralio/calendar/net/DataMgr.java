/*
 * Holds the calendar's downloaded data (news categories, vacation entries, new-version info,
 * weather and subscribed news) in one shared instance. It restores that data from private cache
 * files or stored JSON strings, then refreshes it from server replies. Each load method builds a
 * Request, sends it through Client, copies the non-null parts of the reply into fields, writes the
 * affected cache file on an app background task, and notifies the listeners on updateDatas. Cache
 * files are opened through the context given to setContext, not the one passed to the load
 * methods. Until setContext is called, every cache read and write fails silently.
 */
package com.draralio.calendar.net;

import android.content.Context;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Logger;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.EventDispatcher;
import com.draralio.calendar.widgets.UpdateDataListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMgr {
	private Logger logger = Logger.getLogger(DataMgr.class);
	
	public static final String Module_Categories = "categories";
	

	private Context context;

	private static final String CacheFile_Category = "category.data";
	private CalendarResponse.Category[] category;
	/**
	 * Indexes each category by id, both top-level entries and their direct children. setCategory
	 * rebuilds it from scratch, so it always matches the current category array.
	 */
	private Map<Integer, CalendarResponse.Category> categoryMap = new HashMap<Integer, CalendarResponse.Category>();
	private NewsResponse newsData;

	public CalendarResponse.Category[] getCategory() {
		return category;

	}
	
	public Map<Integer, CalendarResponse.Category> getCategoryMap() {
		return categoryMap;
	}

	public static final String Module_Vacation = "vacation";

	private static final String CacheFile_Vacation = "vacation.data";
	private CalendarResponse.Vacation[] vacation;

	public CalendarResponse.Vacation[] getVacation() {
		return vacation;
	}

	private static final String CacheFile_NewVersion = "newVersion.data";
	private CalendarResponse.NewAppVersion newVersion;

	public CalendarResponse.NewAppVersion getNewVersion() {
		return newVersion;
	}

	public static final String Module_Weather = "weather";
	private static final String CacheFile_Weather = "weather.data";

	private CalendarResponse.WeatherInfo weatherInfo;

	public CalendarResponse.WeatherInfo getWeatherInfo() {
		return weatherInfo;
	}

	/**
	 * Shared instance used by callers. It is built with no context, so setContext must supply one
	 * before the caches work.
	 */
	public static DataMgr instance = new DataMgr();

	public void loadCalendarData(Context context) {
		loadCalendarData(context, new String[0]);
	}

	/**
	 * Restores cached data first, then asks the server for the named modules. An empty or null
	 * module list still sends an empty "modules" array, and the server reply then updates only
	 * version and weather fields.
	 */
	public void loadCalendarData(Context context, String... modules) {
		GsonIO g = new GsonIO();
		VarStore vs = VarStore.getInstance();
		//加载本地缓存
		loadCacheCalendarData(g);

		Request req = Client.instance.createRequest();
		if (modules != null && modules.length > 0) {
			List<String> mods = new ArrayList<String>(Arrays.asList(modules));
			// The weather module is sent only with a city list. That list combines the GPS city
			// code and the city IDs of the saved locations.
			if (LangUtil.contains(modules, Module_Weather)) {
				String localGpsCode = vs.getString("LocaleGps", null);
				String[] localList = vs.getStringArray("LocaleList");
				List<String> locals = new ArrayList<String>(5);
				if (localGpsCode != null)
					locals.add(localGpsCode);
				if (localList != null) {
					// Each saved location entry is read as comma-separated text with the city ID
					// second, so "A,B" contributes "B".
					for (String s : localList) {
						locals.add(s.split(",")[1]);// 只取城市ID
					}
				}
				// With no GPS city and no saved locations, weather is dropped from the modules
				// instead of being requested with an empty city list.
				if (locals.isEmpty()) {
					mods.remove(Module_Weather);
				} else {
					req.data.put("weather_city", locals.toArray());
				}
			}
			Object[] modAry = mods.toArray();
			req.data.put("modules", modAry);
		} else
			req.data.put("modules", new String[0]);

		// A null reply leaves every field as restored from cache and fires no update.
		final CalendarResponse newCalData = Client.instance.requestCalendar(context, req);
		logger.info("服务器返回JSON：" + g.toJson(newCalData));
		if (newCalData != null) {
			splitCalendarResponse(newCalData);
			// Only version and weather are persisted here, because splitCalendarResponse touches
			// only those two. The task reads the fields when it runs, so a later load may change
			// what gets written.
			MyApp.instance.execute(new Runnable() {

				@Override
				public void run() {
					writeCacheFile(g, newVersion, CacheFile_NewVersion);
					writeCacheFile(g, weatherInfo, CacheFile_Weather);
				}
			});
			fireUpdateData();
		}
	}

	/**
	 * Null data writes nothing. Any error, including a missing context, is swallowed so that a
	 * failed cache write never interrupts a load. The try block closes the stream after
	 * writeToFile flushes it.
	 */
	private void writeCacheFile(GsonIO g, Object data, String name) {
		if (data != null) {
			try (OutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE)) {
				g.writeToFile(data, os);
			} catch (Exception e) {//忽略文件错误
			}
		}

	}
	
	/**
	 * The raw reply text kept by Client is stored under "NewsCategoryLastInfo".
	 * loadCacheCalendarData parses it again when the category cache file is absent.
	 */
	public void loadNewsCatData(Context context, String modules) {
		GsonIO g = new GsonIO();
		VarStore vs = VarStore.getInstance();
		Request req = Client.instance.createRequest();
		req.data.put("modules", new String[]{modules});

		final CalendarResponse categoryData = Client.instance.requestNewsCat(context, req);
		if (categoryData != null && categoryData.data != null) {
			vs.edit(new VarStore.VarEdit() {

				@Override
				public void edit(VarStore vs) {
					vs.setString("NewsCategoryLastInfo", Client.newsCategoryJsonString);
				}
			});
			splitCalendarNewsResponse(categoryData);
			MyApp.instance.execute(new Runnable() {

				@Override
				public void run() {
					writeCacheFile(g, category, CacheFile_Category);
				}
			});
			fireUpdateData();
		}
	}

	/**
	 * Mirrors loadNewsCatData for holidays. The raw reply goes to "WorkOrRestInfo" as the fallback
	 * for the vacation cache file.
	 */
	public void loadVacationData(Context context, String modules) {
		GsonIO g = new GsonIO();
		VarStore vs = VarStore.getInstance();
		Request req = Client.instance.createRequest();
		req.data.put("modules", new String[]{modules});

		final CalendarResponse vacationData = Client.instance.requestVacation(context, req);
		if (vacationData != null && vacationData.data != null) {
			vs.edit(new VarStore.VarEdit() {

				@Override
				public void edit(VarStore vs) {
					vs.setString("WorkOrRestInfo", Client.vacationString);
				}
			});
			splitCalendarVacationResponse(vacationData);
			MyApp.instance.execute(new Runnable() {

				@Override
				public void run() {
					writeCacheFile(g, vacation, CacheFile_Vacation);
				}
			});
			fireUpdateData();
		}
	}

	/**
	 * Each part the reply omits keeps its previous value, so a partial reply does not erase cached
	 * data.
	 */
	private void splitCalendarResponse(CalendarResponse calData) {
		if (calData == null || calData.data == null)
			return;
		logger.info("splitCalendarResponse");

		// new version
		CalendarResponse.NewAppVersion newVersion = calData.data.new_app_version;
		if (newVersion != null) {
			this.newVersion = newVersion;
		}

		// weather
		CalendarResponse.WeatherInfo weatherInfo = calData.data.weather_data;
		if (weatherInfo != null) {
			this.weatherInfo = weatherInfo;
		}

	}
	
	private void splitCalendarNewsResponse(CalendarResponse calData) {
		if (calData == null || calData.data == null)
			return;

		setCategory(calData.data.news_categories);
	}

	/**
	 * A null array keeps the old categories. Otherwise the map is refilled with only one level of
	 * children, and a repeated id keeps the last entry seen. For example, category 1 with children
	 * 2 and 3 yields keys 1, 2 and 3.
	 */
	private void setCategory(CalendarResponse.Category[] category) {
		if (category != null) {
			logger.info("CalendarResponse.Category");
			this.category = category;
			categoryMap.clear();
			for (CalendarResponse.Category cat : category) {
				categoryMap.put(cat.id, cat);
				CalendarResponse.Category[] children = cat.children;
				if (children != null) {
					for (CalendarResponse.Category child : children) {
						categoryMap.put(child.id, child);
					}
				}
			}
		}
	}
	
	private void splitCalendarVacationResponse(CalendarResponse calData) {
		if (calData == null || calData.data == null)
			return;

		CalendarResponse.Vacation[] vacation = calData.data.vacation_data;
		if (vacation != null) {
			this.vacation = vacation;
		}
	}
	
	/** A cache file's content, or null when it is missing or unreadable, so each cache restores on its own. */
	private <T> T readCacheFile(GsonIO g, Class<T> cla, String name) {
		try (InputStream is = context.openFileInput(name)) {
			return g.readFromFile(cla, is);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Categories and vacations come from their cache file, or else from the last stored reply
	 * string. Version and weather come only from files. A null stored string parses to null, and
	 * the split methods then return early. Any other exception ends the method, skipping the steps
	 * after it.
	 */
	private void loadCacheCalendarData(GsonIO g) {
		try {
			// 新闻分类
			CalendarResponse.Category[] category = readCacheFile(g, CalendarResponse.Category[].class, CacheFile_Category);
			
			if(category!=null){
				setCategory(category);
			}else{
				// 新闻分类
				VarStore vs = VarStore.getInstance();
				CalendarResponse newCalData = g.readFromString(CalendarResponse.class, vs.getString("NewsCategoryLastInfo", null));
				splitCalendarNewsResponse(newCalData);
			}
			
			CalendarResponse.Vacation[] vacation = readCacheFile(g, CalendarResponse.Vacation[].class, CacheFile_Vacation);
			if(vacation!=null){
				this.vacation = vacation;
			}else{
				// 假日数据
				VarStore vs = VarStore.getInstance();
				CalendarResponse vacationData = g.readFromString(CalendarResponse.class, vs.getString("WorkOrRestInfo", null));
				splitCalendarVacationResponse(vacationData);
			}
			
			// 新版本信息
			CalendarResponse.NewAppVersion newVersion = readCacheFile(g, CalendarResponse.NewAppVersion.class, CacheFile_NewVersion);
			if(newVersion!=null){
				this.newVersion = newVersion;
			}
			
			// 天气
			CalendarResponse.WeatherInfo weatherInfo = readCacheFile(g, CalendarResponse.WeatherInfo.class, CacheFile_Weather);
			if (weatherInfo != null) {
				this.weatherInfo = weatherInfo;
			}
		} catch (Exception e) {
			// 出错忽略
		}
	}
	
	/**
	 * Parses the stored "NewsLastInfo" reply lazily. Parsing is retried on later calls while
	 * nothing usable is stored. The method returns the first entry whose cate_id matches, or null.
	 */
	public NewsResponse.NewsData getNewsData(int catid){
		if (newsData == null) {
			GsonIO g = new GsonIO();
			VarStore vs = VarStore.getInstance();
			newsData = g.readFromString(NewsResponse.class, vs.getString("NewsLastInfo", null));
		}
		
		if(newsData == null || newsData.data == null){
			return null;
		}
		
		for(NewsResponse.NewsData nd : newsData.data){
			if(nd.cate_id == catid){
				return nd;
			}
		}
		return null;
	}
	
	
	/**
	 * 仅读取用户关注的新闻内容
	 */
	public void loadNewsData(Context context) {
		// Requests news only for subscribed categories, joined with commas. For example,
		// ["1","5","9"] becomes the request {"cat":"1,5,9"}.
		GsonIO g = new GsonIO();
		VarStore vs = VarStore.getInstance();
		String[] catAry = vs
				.getStringArray("SubscribeNewsCatagories");
		// With no subscriptions, no request is made and nothing changes.
		if(catAry==null || catAry.length==0)
			return;
		
		String cat = "";
		for(int i=0;i<catAry.length;i++){
			if(i!=catAry.length-1)
				cat+=catAry[i]+",";
			else
				cat+=catAry[i];
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("cat", cat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final NewsResponse newData = Client.instance.requestNews(context, obj.toString());
		logger.info("服务器返回新闻信息JSON：" + g.toJson(newData) + obj.toString() );
		// Only a reply that carries data replaces the in-memory news and the stored raw string,
		// then notifies listeners.
		if (newData != null && newData.data != null) {
			newsData = newData;
			vs.edit(new VarStore.VarEdit() {

				@Override
				public void edit(VarStore vs) {
					vs.setString("NewsLastInfo", Client.newsContentJsonString);
				}
			});
			fireUpdateData();
		}
	}
	
	/**
	 * One-off fetch for a single category. It leaves newsData, the stored strings and the
	 * listeners untouched, and returns the reply or null.
	 */
	public NewsResponse getNewsResponse(Context context, String catid) {
		GsonIO g = new GsonIO();
		JSONObject obj = new JSONObject();
		try {
			obj.put("cat", catid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NewsResponse newData = Client.instance.requestNews(context, obj.toString());
		logger.info("服务器返回JSON：" + g.toJson(newData));
		if (newData == null) {
			return null;
		}else{
			return newData;
		}
	}

	/**
	 * Listeners registered here receive updateData after any load that accepted new server data.
	 */
	public EventDispatcher<UpdateDataListener> updateDatas = new EventDispatcher<UpdateDataListener>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fireUpdateData() {
		updateDatas.fireListener(updateDatas.new ListenerTrigger() {

			@Override
			public void trigger(UpdateDataListener t) {
				t.updateData();
			}
		});
	}

	public NewsResponse getNewsResponse() {
		return newsData;
	}
	
	/**
	 * Supplies the context used for every cache file read and write.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

}
