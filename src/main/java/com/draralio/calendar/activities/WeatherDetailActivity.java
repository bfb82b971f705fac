/*
 * Shows the weather for one city code and hosts a city-manager panel that slides in over it.
 * afterViews reads the opening source from the intent and loads the saved "name,code" entries from
 * VarStore key LocaleList. It places the panel past the right edge on its first layout, then shows
 * the GPS code or else the first saved entry's code. Toggling the panel starts a Scroller whose
 * steps are driven by a chain of handler messages. Adding a city through the WeatherCity result or
 * deleting one through a row icon rewrites LocaleList, and updateData re-shows the current city
 * when DataMgr reports new data.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.recievers.JPushReceiver;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.ListDataAdapter;
import com.draralio.calendar.widgets.UpdateDataListener;
import com.draralio.calendar.widgets.WeatherCard;
import com.draralio.calendar.widgets.WeatherFutureCard;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.weather_detail)
public class WeatherDetailActivity extends WithTitleActivity implements Handler.Callback, UpdateDataListener {
    /**
     * Int extra read in afterViews: 1 and 2 pick the calendar and widget analytics events, and any
     * other value, including the default 0, takes the notification branch.
     */
    public static final String Extra_WeatherDetail = "WeatherDetail";
    /**
     * The only message code handleMessage acts on; each such message advances the panel animation
     * by one step.
     */
    private static final int Msg_Scroll_Root = 1;
    /**
     * onActivityResult handles only results carrying this code, which addCity uses when it opens
     * WeatherCity.
     */
    private static final int RequestCode_SelectCity = 1;

    /**
     * Scrolled horizontally by the panel animation; its width also becomes the panel's starting
     * left margin.
     */
    @ViewById(R.id.weather_detail_scroll_container)
    View scrollRoot;

    @ViewById(R.id.weather_detail_weather_card)
    WeatherCard weatherCard;

    @ViewById(R.id.weather_detail_weather_future_card)
    WeatherFutureCard futureCard;

    @ViewById(R.id.weather_detail_city_mgr_panel)
    ViewGroup cityMgrPanel;

    @ViewById(R.id.weather_detail_city_mgr)
    ImageView cityMgrImg;

    @ViewById(R.id.weather_detail_city_mgr_list)
    ListView cityList;

    @ViewById(R.id.weather_detail_left_mask)
    View leftMask;

    private Handler handler;
    private Scroller scroller;

    /**
     * True while the panel is open or opening; showCityMgr flips it and onBackPressed reads it.
     */
    private boolean showCityMgr;
    /**
     * Measured on the panel's first layout and used as the scroll distance; it stays 0 until then,
     * so an earlier toggle scrolls nothing.
     */
    private int cityMgrWidth;
    private VarStore vs;
    /**
     * The code last passed to showWeather, kept so updateData can redraw the same city when new
     * data arrives.
     */
    private String shownCity;
    private int gotoWeather = 0; // 1: opened from the calendar, 2: opened from the widget, otherwise from a notification

    /**
     * Each entry is "name,code"; the list backs the adapter and is written back to LocaleList
     * whenever it changes.
     */
    private List<String> cityListData = new ArrayList<String>(5);
    private ListDataAdapter<String> adapter = new ListDataAdapter<String>(cityListData) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(WeatherDetailActivity.this, R.layout.weather_detail_city_list_item, null);
            }

            TextView tv = (TextView) v.findViewById(R.id.weather_detail_city_list_item_name);
            ImageView iv = (ImageView) v.findViewById(R.id.weather_detail_city_list_item_del);

            String data = cityListData.get(position);
            // Only the part before the first comma is shown; an entry without a comma shows whole.
            tv.setText(data.split(",")[0]);

            // One listener serves all rows; the tag holding the full entry tells deleteCityItem
            // which one to remove.
            iv.setOnClickListener(delCity);
            iv.setTag(data);

            return v;
        }

    };

    /**
     * Guards the layout listener, because setting the layout params below triggers another layout
     * pass that would otherwise reset the margin again.
     */
    private boolean initCityMgrPanelPosition = false;
    private View.OnClickListener delCity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            deleteCityItem((String)v.getTag());
        }

    };

    /**
     * Each Msg_Scroll_Root message applies the scroller's current x and posts the next message
     * while the scroll is still running, so the animation is a chain of main-thread messages that
     * stops once computeScrollOffset returns false. Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == Msg_Scroll_Root) {
            if (scroller.computeScrollOffset()) {
                // compute and scroll
                int x = scroller.getCurrX();
                scrollRoot.scrollTo(x, 0);
                scrollRoot.postInvalidate();

                handler.sendEmptyMessage(Msg_Scroll_Root);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @AfterViews
    public void afterViews() {
        gotoWeather = getIntent().getIntExtra(Extra_WeatherDetail, 0);
        if( gotoWeather == 1){
            MobclickAgent.onEvent(this, "calendar_weather_detail");
        }else if( gotoWeather == 2){
            MobclickAgent.onEvent(this, "calendar_widget_weather_detail");
            // The theme colour is filled in only while it is still unset (0), from the stored
            // ThemeColor or the themecolor_14 resource; the calendar branch leaves it alone.
            if(CommonConfig.color == 0 ) {
                CommonConfig.color = VarStore.getInstance().getInt("ThemeColor", getResources().getColor(R.color.themecolor_14));
            }
        }else{
            MobclickAgent.onEvent(this, "calendar_notice_weather_detail");
            if(CommonConfig.color == 0 ) {
                CommonConfig.color = VarStore.getInstance().getInt("ThemeColor", getResources().getColor(R.color.themecolor_14));
            }
        }
        // Created before anything can call showCityMgr, which posts to this handler and starts
        // this scroller.
        handler = new Handler(Looper.getMainLooper(), this);
        scroller = new Scroller(this);

        vs = VarStore.getInstance();

        String[] sa = vs.getStringArray("LocaleList");
        if (sa != null) {
            cityListData.addAll(Arrays.asList(sa));
        }
        cityList.setAdapter(adapter);

        cityMgrPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!initCityMgrPanelPosition) {
                    // Saves the panel's measured width for the scroll distance before the margin
                    // moves it.
                    cityMgrWidth = right - left;

                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) cityMgrPanel.getLayoutParams();
                    // A left margin equal to the root's width puts the panel's left edge at the
                    // root's right edge, so scrolling the root by cityMgrWidth brings it into
                    // view.
                    flp.leftMargin = scrollRoot.getWidth();
                    cityMgrPanel.setLayoutParams(flp);
                    cityMgrPanel.requestLayout();
                    initCityMgrPanelPosition = true;
                }
            }

        });

        // An empty GPS code counts as missing; then the first saved entry's code, the text after
        // its first comma, is used. "name,code" gives "code", and an entry with no comma gives the
        // whole string, since indexOf returns -1.
        String code = vs.getString("LocaleGps", null);
        if ((code == null || code.length() == 0) && cityListData != null && cityListData.size() > 0) {
            String item = cityListData.get(0);
            if (item != null && item.length() > 0) {
                code = item.substring(item.indexOf(",")+1);
            }
        }

        if (code != null) {
            showWeather(code);
        }
        else {
            // With no code at all, the default title is shown and the panel opens after a delay so
            // the user can pick a city.
            setTitle(R.string.weather_detail_default_title);
            directShowCityMgr();
        }

        weatherCard.showCity(false);
        // Registered here and removed in onDestroy, so updateData only fires while the activity
        // exists.
        DataMgr.instance.updateDatas.addListener(this);
    }

    /** Fired on the loading thread: shows the new forecast of the city on screen. */
    @Override
    public void updateData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showWeather touches views, so it runs on the UI thread.
                if (shownCity != null) showWeather(shownCity);
            }
        });
    }

    @Override
    protected void onDestroy() {
        DataMgr.instance.updateDatas.removeListener(this);
        super.onDestroy();
    }

    /**
     * Runs on the UI thread 500 ms later.
     */
    @UiThread(delay=500)
    protected void directShowCityMgr() {
        showCityMgr();
    }

    /**
     * The title falls back to the default string when the code has no name in the DB. The cards
     * are rebound only if the cached weather info holds this city. Otherwise they keep what they
     * showed until updateData brings the city's forecast.
     */
    private void showWeather(String cityCode) {
        // Stored even when no forecast is cached yet, so a later updateData retries this city.
        shownCity = cityCode;
        String city = null;
        if (cityCode != null) {
            city = DB.queryCityName(cityCode);
        }

        if (city == null) {
            city = getString(R.string.weather_detail_default_title);
        }
        setTitle(city);

        CalendarResponse.WeatherInfo wi = DataMgr.instance.getWeatherInfo();
        if (wi != null) {
            CalendarResponse.CityInfo cityInfo = getCityInfo(cityCode, wi);
            if (cityInfo != null) {
                weatherCard.bindData(wi.update_time, cityInfo);
                futureCard.bindViews(wi.update_time, cityInfo);
            }
        }
    }

    /**
     * Returns the first city_list entry whose city field equals the code, or null if none does;
     * every caller passes a non-null code.
     */
    private CalendarResponse.CityInfo getCityInfo(String cityCode, CalendarResponse.WeatherInfo wi) {
        for (CalendarResponse.CityInfo city : wi.city_list) {
            if (cityCode.equals(city.city)) {
                return city;
            }
        }
        return null;
    }

    @Click({R.id.weather_detail_city_mgr_panel, R.id.weather_detail_city_mgr})
    public void showCityMgr() {
        showCityMgr = !showCityMgr;

        if (showCityMgr) {
            leftMask.setVisibility(View.VISIBLE);
            scroller.startScroll(0, 0, cityMgrWidth, 0);
            cityMgrImg.setImageResource(R.drawable.city_manage_pressed);
        }
        else {
            leftMask.setVisibility(View.GONE);
            scroller.startScroll(cityMgrWidth, 0, -cityMgrWidth, 0);
            cityMgrImg.setImageResource(R.drawable.weather_city_mgr);
        }

        // Starts the message chain that handleMessage keeps going until the scroll ends.
        handler.sendEmptyMessage(Msg_Scroll_Root);
    }

    @Click(R.id.weather_city_mgr_add)
    public void addCity() {
        Intent intent = new Intent();
        intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(WeatherCity.class));
        startActivityForResult(intent, RequestCode_SelectCity);
    }

    private void deleteCityItem(String cityInfo) {
        // Removes the first equal entry; the list is refreshed and saved only if something was
        // removed. The city on screen is left as it is.
        if (cityListData.remove(cityInfo)) {
            adapter.notifyDataSetChanged();
            saveCityListData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is stored as "name,code"; an entry already in the list is ignored, so
        // duplicates never reach LocaleList.
        if (resultCode == RESULT_OK && requestCode == RequestCode_SelectCity) {
            String name = data.getStringExtra("CityName");
            String code = data.getStringExtra("CityCode");

            String newStr = name + "," + code;
            if (!cityListData.contains(newStr)) {
                cityListData.add(newStr);

                fireLoadWeatherInfo();
                saveCityListData();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Background
    protected void fireLoadWeatherInfo() {
        DataMgr.instance.loadCalendarData(this, "weather");
        JPushReceiver.setJPushTags(this);
    }

    private void saveCityListData() {
        VarStore vs = VarStore.getInstance();
        vs.edit(new VarStore.VarEdit() {

            @Override
            public void edit(VarStore vs) {
                // The whole current list replaces the stored LocaleList array.
                String[] ary = cityListData.toArray(new String[cityListData.size()]);
                vs.setStringArray("LocaleList", ary);
            }

        });
    }

    @Click(R.id.weather_city_mgr_auto_loc)
    public void autoLoc() {
        vs.edit(new VarStore.VarEdit() {

            @Override
            public void edit(VarStore vs) {
                vs.clear("LocaleGps");
            }

        });

        vs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("LocaleGps")) {
                    String code = vs.getString("LocaleGps", null);
                    if (code != null) {
                        showWeather(code);
                    }
                }
            }

        });

        application.requestLocation();
        showCityMgr();
    }

    @ItemClick(R.id.weather_detail_city_mgr_list)
    public void listItemClick(int position) {
        // The code is the text after the first comma of the tapped entry; the panel is toggled
        // closed afterwards.
        showWeather(cityListData.get(position).split(",")[1]);
        showCityMgr();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the activity only when the panel is closed.
        if (showCityMgr) {
            showCityMgr();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // When Main is not active, Main_ is started before finishing, so leaving this screen lands
        // on the main screen; the title-bar back button takes this path too.
        if (!Main.activeIsWorking) {
            Intent intent = new Intent(this, Main_.class);
            startActivity(intent);
        }
        super.finish();

    }
}
