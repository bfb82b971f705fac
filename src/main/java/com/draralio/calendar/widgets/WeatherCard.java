/*
 * Card showing today's weather plus the next three days for one city, or an empty-state layer when
 * today is missing. After views are bound it fills itself and listens for preference changes.
 * fillData picks the city from the LocaleGps preference or else the first LocaleList entry, finds
 * it in the cached WeatherInfo from DataMgr and hands the match to bindData. When no cached info
 * exists and loading is allowed, a background load runs and then calls fillData(false) on the UI
 * thread, so an unsuccessful load does not repeat.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Logger;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WeatherIconMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.weather_card)
public class WeatherCard extends LinearLayout implements UpdateDataListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** 当前的日期天气 **/
    /** 天气图片 **/
    @ViewById(R.id.weather_card_img)
    ImageView img;
    /** 天气描述 **/
    @ViewById(R.id.weather_card_desc)
    TextView desc;
    /** 气温范围 **/
    @ViewById(R.id.weather_card_temp_range)
    TextView tempRange;
    /** 当前实时气温 **/
    @ViewById(R.id.weather_card_temp)
    TextView temp;
    /**所在的城市**/
    @ViewById(R.id.weather_card_city)
    TextView city;
    /**所在城市的空气质量**/
    @ViewById(R.id.weather_card_air_quality_value)
    TextView airQuality;
    /**所在城市风的级别**/
    @ViewById(R.id.weather_card_wind_value)
    TextView wind;
    /**所在城市的空气质量的小图片**/
    @ViewById(R.id.air_quality_img)
    ImageView airimg;
    
    /**
     * Shown when today's entry is found; emptyDataLayer is shown in its place otherwise.
     */
    @ViewById(R.id.weather_card_data)
    View dataLayer;
    
    @ViewById(R.id.weather_card_empty_data)
    View emptyDataLayer;

    /** 第一个将来的日期天气 **/
    /** 天气图片 **/
    @ViewById(R.id.weather_card_img_future1)
    ImageView img1;
    /** 天气描述 **/
    @ViewById(R.id.weather_card_future1)
    TextView future1;
    /** 气温范围 **/
    @ViewById(R.id.weather_card_future_temp_range1)
    TextView tempRange1;

    /** 第二个将来的日期天气 **/
    /** 天气图片 **/
    @ViewById(R.id.weather_card_img_future2)
    ImageView img2;
    /** 天气描述 **/
    @ViewById(R.id.weather_card_future2)
    TextView future2;
    /** 气温范围 **/
    @ViewById(R.id.weather_card_future_temp_range2)
    TextView tempRange2;

    /** 第三个将来的日期天气 **/
    /** 天气图片 **/
    @ViewById(R.id.weather_card_img_future3)
    ImageView img3;
    /** 天气描述 **/
    @ViewById(R.id.weather_card_future3)
    TextView future3;
    /** 气温范围 **/
    @ViewById(R.id.weather_card_future_temp_range3)
    TextView tempRange3;

    private Logger logger = Logger.getLogger(WeatherCard.class);

    public WeatherCard(Context context) {
        this(context, null);
    }

    public WeatherCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * city is bound only after views exist, so this must not be called earlier.
     */
    public void showCity(boolean show) {
        city.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindData(long updateTime, CalendarResponse.CityInfo city) {
        Context ctx = getContext();

        String today = LangUtil.formatDate(new Date());
        CalendarResponse.WeatherData[] datas = city.weather_list;

        final List<CalendarResponse.WeatherData> list = new ArrayList<CalendarResponse.WeatherData>();
        boolean bindSucc = false;

        // One pass over weather_list: today's entry fills the main area, and the first three
        // entries dated after today, in list order, fill the future rows.
        for (CalendarResponse.WeatherData data : datas) {
            // Dates are compared as strings against LangUtil.formatDate output, so both must use
            // the same format, and for the later-day check it must be one whose string order
            // matches date order.
            if (data.date.equals(today)) {
                img.setImageResource(WeatherIconMgr.getWeahterIconResId(data.icon));
                desc.setText(data.weather);
                tempRange.setText(data.temperature_low + "°/" + data.temperature_high + "°");
                
                if (data.temperature != null) {
                	temp.setText(data.temperature + "°");
                }
                
                // The city parameter shadows the field, hence this.city; the shown name comes from
                // DB by city code.
                this.city.setText(DB.queryCityName(city.city));
                
                // Air data is shown only when the level is set and not "-" and pm2_5 is set and
                // not "0"; otherwise airQuality and airimg keep what they showed before.
                if ((data.air_quality!=null && !data.air_quality.equals("")) && !data.air_quality.equals("-") && (data.pm2_5 != null && !data.pm2_5.equals("") && !data.pm2_5.equals("0"))) {
                	// Each of six level strings from resources maps to icons 1 to 6, and an
                	// unknown level shows its text with the icon unchanged.
                	if (data.air_quality.equals(ctx.getString(R.string.air_quality_you))) {
                		airimg.setBackgroundResource(R.drawable.aqi_icon_1);
                        airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else if (data.air_quality.equals(ctx.getString(R.string.air_quality_liang))) {
                    	airimg.setBackgroundResource(R.drawable.aqi_icon_2);
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else if (data.air_quality.equals(ctx.getString(R.string.air_quality_qingdu))) {
                    	airimg.setBackgroundResource(R.drawable.aqi_icon_3);
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else if (data.air_quality.equals(ctx.getString(R.string.air_quality_zhong))) {
                    	airimg.setBackgroundResource(R.drawable.aqi_icon_4);
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else if (data.air_quality.equals(ctx.getString(R.string.air_quality_zhongdu))) {
                    	airimg.setBackgroundResource(R.drawable.aqi_icon_5);
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else if (data.air_quality.equals(ctx.getString(R.string.air_quality_yanzhong))) {
                    	airimg.setBackgroundResource(R.drawable.aqi_icon_6);
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    } else {
                    	airQuality.setText(data.pm2_5+"  "+data.air_quality);
                    }
                	
                	// PM2.5 above 250 forces the most severe icon whatever the level text says: a
                	// level that picked icon 2 with pm2_5 "300" ends with icon 6. A non-integer
                	// value such as "35.5" makes parseInt throw NumberFormatException.
                	if(Integer.parseInt(data.pm2_5) > 250){
                		airimg.setBackgroundResource(R.drawable.aqi_icon_6);
                	}   
                	
                }
                wind.setText(data.wind_level);

                bindSucc = true;
            } else if (list.size() < 3 && data.date.compareTo(today) >= 1) {
                list.add(data);
            } else if (list.size() >= 3) {
                // Stops the scan once three later days are collected.
                break;
            }
        }

        // Rows are filled only when there are three later days; with fewer they keep their earlier
        // text.
        if (list != null && list.size() > 2) {
            // Shortens the weekday label by replacing 星期 with 周.
            future1.setText(list.get(0).week.replaceAll("星期", "周"));
            img1.setImageResource(WeatherIconMgr.getWeahterSmallIconResId(list.get(0).icon));
            tempRange1.setText(list.get(0).temperature_low + "°/" + list.get(0).temperature_high + "°");

            future2.setText(list.get(1).week.replaceAll("星期", "周"));
            img2.setImageResource(WeatherIconMgr.getWeahterSmallIconResId(list.get(1).icon));
            tempRange2.setText(list.get(1).temperature_low + "°/" + list.get(1).temperature_high + "°");

            future3.setText(list.get(2).week.replaceAll("星期", "周"));
            img3.setImageResource(WeatherIconMgr.getWeahterSmallIconResId(list.get(2).icon));
            tempRange3.setText(list.get(2).temperature_low + "°/" + list.get(2).temperature_high + "°");
        }

        // bindSucc is set only by the today branch, so later days alone still show the empty
        // layer.
        if (bindSucc) {
        	this.dataLayer.setVisibility(VISIBLE);
        	this.emptyDataLayer.setVisibility(GONE);
        }
        else {
        	this.dataLayer.setVisibility(GONE);
        	this.emptyDataLayer.setVisibility(VISIBLE);
        }
        
        // The card itself is shown in both cases, with one of the two layers visible.
        this.setVisibility(VISIBLE);
    }

    @AfterViews
    public void afterViews() {
        fillData();

        final VarStore vs = VarStore.getInstance();
        // From here on, preference changes arrive in onSharedPreferenceChanged.
        vs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a LocaleGps change refills, with loading allowed, since that key decides which city
        // is shown.
        if (key.equals("LocaleGps")) {
            fillData(true);
        }
    }

    @Background
    protected void loadWeatherData() {
        // Runs off the UI thread; fillData(false) is called after loadCalendarData returns and
        // runs on the UI thread, and false stops another load if data is still missing.
        DataMgr.instance.loadCalendarData(getContext(), "weather");

        fillData(false);
    }

    /**
     * REUSE runs the call at once when already on the UI thread and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void fillData() {
        fillData(true);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void fillData(final boolean load) {
        final VarStore vs = VarStore.getInstance();
        final DataMgr dm = DataMgr.instance;

        final String gpsLoc = vs.getString("LocaleGps", null);
        final String[] locs = vs.getStringArray("LocaleList");
        // With no location at all, nothing changes.
        if (gpsLoc != null || (locs != null && locs.length != 0)) {
            final CalendarResponse.WeatherInfo info = dm.getWeatherInfo();
            if (info != null) {
                // GPS location wins; otherwise the second comma-separated field of the first
                // LocaleList entry is used, so "a,b" gives "b", and an entry without a comma
                // throws ArrayIndexOutOfBoundsException.
                String loc = gpsLoc;
                if (loc == null) {
                    loc = locs[0].split(",")[1];
                }

                long updateTime = info.update_time;
                CalendarResponse.CityInfo[] citys = info.city_list;
                // The first city whose code equals loc is bound; with no match the card is left as
                // is and no load starts.
                for (CalendarResponse.CityInfo ci : citys) {
                    if (ci.city.equals(loc)) {
                        bindData(updateTime, ci);
                        return;
                    }
                }
            } else if (load) {
                // Loading is triggered only when no cached info exists, not when the city is
                // missing from it.
                loadWeatherData();
            }
        }
    }

    @Override
    public void updateData() {
        fillData();
    }
}
