/*
 * Keeps an ongoing status-bar notification showing today's weather, air quality, city name and
 * Chinese-calendar date for one saved location. Each start command spawns a worker thread that
 * waits for an available network and asks DataMgr to load weather data once. It then schedules a
 * one-shot TimerTask 3000 ms later, which builds a RemoteViews layout from DataMgr's weather info
 * and posts it under MY_NOTIFICATION_ID. The same start also re-arms an AlarmManager broadcast
 * carrying NOTIFICATION_ACTION. The worker, the timer task and onDestroy share the destroyed flag,
 * the timer, the manager and locIcon.
 */
package com.draralio.calendar.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.draralio.calendar.R;
import com.draralio.calendar.activities.WeatherDetailActivity_;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WeatherIconMgr;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    public static final String NOTIFICATION_ACTION = "com.draralio.calendar.NOTIFICATION_ACTION";
    /**
     * Fixed ID shared by cancel and notify, so each post replaces the earlier notification instead
     * of adding another.
     */
    public static final int MY_NOTIFICATION_ID = 1010;//通知栏消息的ID
    /**
     * Assigned only inside the timer task, so it stays null until the first task has run;
     * onDestroy checks for that.
     */
    private NotificationManager manager;
    /**
     * Holds only the most recently created timer; timers from earlier starts are not reachable
     * through it.
     */
    private Timer timer;
    /**
     * Written on the main thread in onDestroy and read by the worker's loop; volatile makes that
     * write visible to the worker.
     */
    private volatile boolean destroyed;
    private CalendarResponse.WeatherInfo weatherInfo;
    private AlarmManager am;
    /**
     * A matching weather entry replaces this default, and the new value carries into later posts
     * because the field is never reset.
     */
    private int locIcon = R.drawable.small_icon;
    /**
     * Every start command launches a new worker thread and re-arms the alarm, so repeated starts
     * can run several workers at once while only one alarm stays pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        //发送定时广播
        sendAlarmBroadcast();
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Returns null, so binding yields no interface; the service is driven only through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 显示一个通知栏消息
     */
    private void showNotification() {
        // Runs off the main thread because the loop below keeps looping until checkNetwork
        // succeeds.
        new Thread(new Runnable(){
            @Override
            public void run(){
                boolean waitingForNetwork = true;
                // The loop ends after checkNetwork returns true once, when it loads the data a
                // single time, or once the service is destroyed.
                while (waitingForNetwork && !destroyed) {
                    if(checkNetwork()){
                        waitingForNetwork = false;
                        // The task below reads DataMgr.getWeatherInfo 3000 ms after this call
                        // returns, not from this call's result.
                        DataMgr.instance.loadCalendarData(NotificationService.this, "weather");
                        // Each run keeps its own timer, so a second start does not cancel this one.
                        final Timer t = timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the
                                // same intent, so a tap opens WeatherDetailActivity_ through a
                                // fresh one.
                                PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0,new Intent(NotificationService.this, WeatherDetailActivity_.class), PendingIntent.FLAG_CANCEL_CURRENT);
                                final RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.notification);
                                VarStore vs = VarStore.getInstance();
                                String loc = vs.getString("LocaleGps", null);
                                String[] locs = vs.getStringArray("LocaleList");
                                // The GPS locale wins; otherwise the first saved city is used.
                                // With neither, the task stops its timer and returns without posting
                                // anything.
                                if(loc==null){
                                    if(locs==null||locs.length==0){
                                        t.cancel();
                                        return;
                                    }
                                    // Saved entries are comma-separated, and the second field is
                                    // the city key matched against cityInfo.city below. An entry
                                    // without a comma throws ArrayIndexOutOfBoundsException.
                                    loc = locs[0].split(",")[1];
                                }
                                String today = LangUtil.formatDate(new Date());
                                // Characters 0-3, 4-5 and 6-7 of the formatted date are read as
                                // year, month and day, with the month passed minus one. The same
                                // string is compared with weatherData.date, so both must share
                                // that layout.
                                ChineseCalendar cc = new ChineseCalendar(Integer.parseInt(today.substring(0, 4)), Integer.parseInt(today.substring(4, 6)) - 1, Integer.parseInt(today.substring(6, 8)));
                                weatherInfo = DataMgr.instance.getWeatherInfo();
                                // Without weather info nothing is posted, and the timer is still
                                // cancelled at the end.
                                if (weatherInfo != null) {
                                    CalendarResponse.CityInfo[] cityInfos = weatherInfo.city_list;
                                    // Only the first city whose key equals loc is used. If none
                                    // matches, the notification is still posted, showing the
                                    // layout's default location, date and weather.
                                    for (CalendarResponse.CityInfo cityInfo : cityInfos) {
                                        if (cityInfo.city.equals(loc)) {
                                            CalendarResponse.WeatherData[] weathers = cityInfo.weather_list;
                                            for (CalendarResponse.WeatherData weatherData : weathers) {
                                                // Only today's entry fills the weather views;
                                                // without one, the city name and date below are
                                                // still set.
                                                if (weatherData.date.equals(today)) {
                                                    locIcon = WeatherIconMgr.getWeahterSmallIconResId(weatherData.icon);
                                                    remoteViews.setImageViewResource(R.id.no_weather_pic,
                                                            WeatherIconMgr.getWeahterIconResId(weatherData.icon));
                                                    remoteViews.setTextViewText(R.id.no_wea_and_temprange, weatherData.weather + " " + weatherData.temperature_low + "°~" + weatherData.temperature_high + "°");
                                                    // The current temperature and its unit are shown
                                                    // only when the feed supplies one.
                                                    if (weatherData.temperature != null) {
                                                        remoteViews.setTextViewText(R.id.no_current_temp, weatherData.temperature);
                                                        remoteViews.setTextViewText(R.id.no_temp_fuhao, "℃");
                                                    }
                                                    // Air views are filled only when both values carry
                                                    // data: a grade that is empty or "-", or a PM2.5
                                                    // that is empty or "0", leaves the layout's
                                                    // defaults.
                                                    if (weatherData.air_quality != null && !weatherData.air_quality.equals("") && !weatherData.air_quality.equals("-")
                                                            && weatherData.pm2_5 != null && !weatherData.pm2_5.equals("") && !weatherData.pm2_5.equals("0")) {
                                                        // The six air_quality grade strings map in order to
                                                        // aqi_icon_1 through aqi_icon_6; an unrecognised
                                                        // grade gets the text but no icon.
                                                        if (weatherData.air_quality.equals(getString(R.string.air_quality_you))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_1);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else if (weatherData.air_quality.equals(getString(R.string.air_quality_liang))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_2);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else if (weatherData.air_quality.equals(getString(R.string.air_quality_qingdu))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_3);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else if (weatherData.air_quality.equals(getString(R.string.air_quality_zhong))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_4);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else if (weatherData.air_quality.equals(getString(R.string.air_quality_zhongdu))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_5);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else if (weatherData.air_quality.equals(getString(R.string.air_quality_yanzhong))) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_6);
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        } else {
                                                            remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5 + "  " + weatherData.air_quality);
                                                        }
                                                        // Above 250 the icon becomes aqi_icon_7 whatever the
                                                        // grade: PM2.5 "300" with the yanzhong grade first
                                                        // sets aqi_icon_6, then this replaces it. A
                                                        // non-numeric value makes parseInt throw, which ends
                                                        // the task before anything is posted.
                                                        if (Integer.parseInt(weatherData.pm2_5) > 250) {
                                                            remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_7);
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                            remoteViews.setTextViewText(R.id.no_location, DB.queryCityName(cityInfo.city));
                                            remoteViews.setTextViewText(R.id.no_date, cc.getChinese(ChineseCalendar.CHINESE_MONTH) + cc.getChinese(ChineseCalendar.CHINESE_DATE));
                                            break;
                                        }
                                    }
                                    // Removes the earlier notification before the new one is
                                    // posted under the same ID.
                                    manager.cancel(MY_NOTIFICATION_ID);
                                    //设置图片,如果图片是null，默认显示程序icon
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this);
                                    // setOngoing stops the user from swiping the notification
                                    // away, and the small icon is whatever locIcon holds now,
                                    // possibly a value from an earlier run.
                                    builder.setContent(remoteViews)
                                    .setSmallIcon(locIcon)
                                    .setOngoing(true)
                                    .setContentIntent(contentIntent)
                                    .setTicker("华人万年历");
                                    // Below API 16 the deprecated getNotification is used; from
                                    // API 16 on, build is used.
                                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                                        manager.notify(MY_NOTIFICATION_ID, builder.getNotification());
                                    }else{
                                        manager.notify(MY_NOTIFICATION_ID, builder.build());
                                    }
                                }
                                // Each timer carries a single task, so it is cancelled after the
                                // run whether or not a notification was posted.
                                t.cancel();
                            }
                        };
                        // One-shot delay of 3000 ms; the task never repeats.
                        t.schedule(task, 3000);
                    }
                }
            }
        }).start();
    }

    /**
     * 设置闹钟,六小时后发送广播刷新通知
     */
    public void sendAlarmBroadcast() {
        //AlarmManager发送广播
        Intent it = new Intent();
        it.setAction(NotificationService.NOTIFICATION_ACTION);
        // Request code 101 with the same action yields a matching PendingIntent on every call,
        // which lets cancel remove the previously set alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(NotificationService.this,101,it,0);
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        // 6 * 60 * 60 * 1000 = 21,600,000 ms from now in wall-clock time; RTC_WAKEUP wakes the
        // device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 6 * 60 * 60 * 1000,pendingIntent);
    }

    /**
     * 获取当天UTC零点的时间
     */
    public long getTodayEightClock(){
        long result = 0;
        Date date = new Date();
        // Subtracting the remainder modulo 86,400,000 ms drops the time of day: 129,600,000 ms
        // (1.5 days after the epoch) becomes 86,400,000 ms.
        result = date.getTime() - date.getTime()%(24 * 60 * 60 * 1000);
        return result;
    }


    /**
     * 检查网络是否可用
     */
    public boolean checkNetwork(){
        // A null manager or no active network gives false; only isAvailable is checked, not
        // whether the network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager!=null){
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 销毁Notification服务
     */
    @Override
    public void onDestroy() {
        // A worker still waiting or a notification still pending would outlive the service.
        destroyed = true;
        // Only the latest timer is reachable here, and cancelling it drops its pending task.
        if(timer != null){
            timer.cancel();
        }
        // manager is null if no task has run yet; cancelAll removes every notification this app
        // has posted, not just MY_NOTIFICATION_ID.
        if(manager != null){
            manager.cancelAll();
        }
        super.onDestroy();
    }
}
