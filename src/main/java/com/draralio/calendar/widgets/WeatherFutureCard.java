/*
 * Lists one city's forecast, one equal-width column per day. bindViews shows the update time,
 * clears the old columns and sorts a copy of the city's days by their natural order. It then
 * inflates a column for each day from today on. The constructor inflates the layout first and
 * looks up the two views bindViews fills.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.WeatherIconMgr;

import java.util.Arrays;
import java.util.Date;

/**
 * The forecast of one city, a column per day from today on: weekday, weather, icon, temperatures
 * and wind.
 */
public class WeatherFutureCard extends LinearLayout {
    private TextView updateTime;
    private LinearLayout list;

    public WeatherFutureCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.weather_future_card, this);
        updateTime = (TextView) findViewById(R.id.future_weather_card_update_time);
        list = (LinearLayout) findViewById(R.id.future_weather_list);
    }

    public void bindViews(long updateTime, CalendarResponse.CityInfo city) {
        this.updateTime.setText(LangUtil.formatDateTime(new Date(updateTime)));
        // Rebinding replaces the columns instead of adding to them.
        list.removeAllViews();
        String today = LangUtil.formatDate(new Date());
        // The array is cloned so sorting leaves the city's own weather_list order untouched.
        CalendarResponse.WeatherData[] days = city.weather_list.clone();
        Arrays.sort(days);
        for (CalendarResponse.WeatherData day : days) {
            // Days whose date string sorts before today's formatted date are skipped, so no past
            // days show.
            if (day.date.compareTo(today) < 0) continue;
            // Inflating with a null root drops the item's own layout params; the ones added below
            // replace them.
            View item = inflate(getContext(), R.layout.weather_future_card_list_item, null);
            ((TextView) item.findViewById(R.id.future_weather_card_list_item_day)).setText(day.week.replaceAll("星期", "周"));
            ((TextView) item.findViewById(R.id.future_weather_card_list_item_desc)).setText(day.weather);
            ((ImageView) item.findViewById(R.id.future_weather_card_list_item_ico)).setImageResource(WeatherIconMgr.getWeahterSmallIconResId(day.icon));
            ((TextView) item.findViewById(R.id.future_weather_card_list_item_temperature_trend)).setText(day.temperature_high + "°\n" + day.temperature_low + "°");
            ((TextView) item.findViewById(R.id.future_weather_card_list_item_wind)).setText(day.wind_type + "\n" + day.wind_level);
            // Width 0 and weight 1 split the row evenly, so five days each get a fifth.
            list.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
