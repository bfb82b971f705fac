/*
 * A picker that returns either a date, with optional hour and quarter-hour wheels, or an index
 * into a list of strings. Callers build the intent with pickDate or pickIndex. afterViews reads
 * the extras and attaches one ContentHandler per visible wheel. Each handler maps an unbounded
 * wheel index to a value: day offsets from today, hour mod 24, quarter-hour mod 4 or list entry
 * mod length. It writes the selection into the shared resultDate or resultIndex. ok returns that
 * value as OutExtra_PickResult with RESULT_OK.
 */
package com.draralio.calendar.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.SystemBarTintManager;
import com.draralio.calendar.widgets.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.xpicker)
public class XPicker extends Activity implements AndroidAnnotationsUI {
    /**
     * One day in milliseconds; as a long it makes index * OneDay long arithmetic, so large offsets
     * do not overflow int.
     */
    public final static long OneDay = 24 * 3600 * 1000;
    private SimpleDateFormat dayFmt = new SimpleDateFormat("M月d日", Locale.getDefault());

    public static String Extra_Title = "Title";
    public static String OutExtra_PickResult = "PickResult";

    /**
     * 0 picks a date, 1 picks an index, and any other value makes afterViews throw.
     */
    public static String Extra_PickType = "PickType";

    // pickDate
    public static String Extra_IsPickTime = "IsPickTime";
    public static String Extra_IsBoundless = "IsBoundless";
    public static String Extra_BoundlessText = "BoundlessText";
    public static String Extra_InitDate = "InitDate";

    // pickIndex
    public static String Extra_IndexValues = "IndexValues";
    public static String Extra_SelectedIndex = "SelectedIndex";

    private int pickerType;
    private Date initDate;
    private boolean boundless;
    private String boundlessText;
    /**
     * Shared by all three date wheels: the day wheel shifts it by days, and the hour and minute
     * wheels set those fields.
     */
    private Calendar resultDate;
    private String[] values;
    private int initSelectedIndex;
    private int resultIndex;

    /**
     * The day offset the day wheel currently shows; -1 stands for the boundless entry when
     * boundless is on.
     */
    private int lastDayIndex;

    @ViewById(R.id.xpicker_title)
    TextView title;

    @ViewById(R.id.xpicker_title_bar)
    View xpickerTitleBar;

    @ViewById(R.id.xpicker_1)
    WheelView picker1;

    @ViewById(R.id.xpicker_2)
    WheelView picker2;

    @ViewById(R.id.xpicker_3)
    WheelView picker3;

    @Override
    protected void onCreate(Bundle onSavedInstance){
        super.onCreate(onSavedInstance);



        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setTintColor(CommonConfig.color);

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

    @Click(R.id.xpicker_close)
    public void close() {
        finish();
    }

    @Click(R.id.xpicker_ok)
    public void ok() {
        Intent data = new Intent();

        if (pickerType == 0) {
            // The boundless entry returns no date.
            data.putExtra(OutExtra_PickResult, boundless && lastDayIndex < 0 ? null : resultDate.getTime());
        }
        else {
            data.putExtra(OutExtra_PickResult, resultIndex);
        }

        setResult(RESULT_OK, data);
        close();
    }

    /**
     * The Date goes in as a Serializable extra; a null date later means the current time.
     */
    public static Intent pickDate(Context ctx, Date dt, boolean isPickTime, boolean boundless, String title, String boundlessText) {
        Intent it = new Intent(ctx, AndroidAnnotationsUtil.buildRealClass(XPicker.class));
        it.putExtra(Extra_PickType, 0);
        it.putExtra(Extra_InitDate, dt);
        it.putExtra(Extra_IsPickTime, isPickTime);
        it.putExtra(Extra_IsBoundless, boundless);
        it.putExtra(Extra_BoundlessText, boundlessText);
        it.putExtra(Extra_Title, title);
        return it;
    }

    public static Intent pickIndex(Context ctx, String title, String[] values, int selectedIndex) {
        Intent it = new Intent(ctx, AndroidAnnotationsUtil.buildRealClass(XPicker.class));
        it.putExtra(Extra_PickType, 1);
        it.putExtra(Extra_IndexValues, values);
        it.putExtra(Extra_SelectedIndex, selectedIndex);
        it.putExtra(Extra_Title, title);
        return it;
    }

    @AfterViews
    public void afterViews() {
        Intent it = getIntent();

        title.setText(it.getStringExtra(Extra_Title));
        xpickerTitleBar.setBackgroundColor(CommonConfig.color);

        pickerType = it.getIntExtra(Extra_PickType, 0);
        // Boundless mode needs its text; without it the mode is switched off.
        if (pickerType == 0) {
            boundless = it.getBooleanExtra(Extra_IsBoundless, false);
            if (boundless) {
                boundlessText = it.getStringExtra(Extra_BoundlessText);
                if (boundlessText == null) {
                    boundless = false;
                }
            }

            boolean pickTime = it.getBooleanExtra(Extra_IsPickTime, false);

            picker1.setContentHandler(new DatePickerHandler());

            // The hour and minute wheels are shown and wired only when a time is picked too.
            if (pickTime) {
                picker2.setVisibility(View.VISIBLE);
                picker3.setVisibility(View.VISIBLE);
                picker2.setContentHandler(new HourPickerHandler());
                picker3.setContentHandler(new MinutePickerHandler());
            }

            initDate = (Date)it.getSerializableExtra(Extra_InitDate);
            if (initDate == null) {
                initDate = new Date();
            }

            // Starts at the initial date; the wheels then change it relative to that value.
            resultDate = Calendar.getInstance(Locale.getDefault());
            resultDate.setTime(initDate);

        } else if (pickerType == 1) {
            values = (String[])it.getSerializableExtra(Extra_IndexValues);
            initSelectedIndex = it.getIntExtra(Extra_SelectedIndex, 0);
            resultIndex = initSelectedIndex;
            picker1.setContentHandler(new IndexPickerHandler());
        } else {
            // Neither a date nor an index pick; nothing is shown.
            throw new RuntimeException();
        }
    }

    /**
     * Gives the wheels the whole int range, so they scroll without limit; the subclasses wrap
     * indexes themselves.
     */
    private abstract class BaseDatePickerHandler implements WheelView.ContentHandler {
        @Override
        public int getMaxValue() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getMinValue() {
            return Integer.MIN_VALUE;
        }
    }

    private class DatePickerHandler extends BaseDatePickerHandler {
        @Override
        public int getMinValue() {
            // With boundless on, -1, the boundless entry, is the lowest index and no past days can
            // be reached; otherwise the wheel runs into the past without limit.
            return boundless ? -1 : super.getMinValue();
        }

        @Override
        public String format(int index) {
            String s;
            // Indexes 0–2 use fixed labels from pick_date_text; with boundless, -1 is the boundless
            // text. Any other index formats today plus that many days. For example, 5 gives the
            // date five days ahead. Because the multiplication uses the long OneDay, it is done in
            // long.
            if (boundless && index < 0) {
                s = boundlessText;
            }
            else if (index >= 0 && index <= 2) {
                String[] sa = getResources().getStringArray(R.array.pick_date_text);
                s = sa[index];
            }
            else {
                Date r = new Date(System.currentTimeMillis() + index * OneDay);
                s = dayFmt.format(r);
            }
            return s;
        }

        @Override
        public int getInitSelectedIndex() {
            // Both times are shifted to local time and divided into whole days, so day boundaries
            // fall at local midnight. An init date two days ahead gives 2.
            TimeZone tz = TimeZone.getDefault();
            long now = System.currentTimeMillis();
            int diff = (int) ((initDate.getTime() + tz.getOffset(initDate.getTime())) / OneDay - (now + tz.getOffset(now)) / OneDay);
            lastDayIndex = diff;

            // 由于离原始时间，可能已经过去了几个小时了，所以我们
            // 要用初始化时间的小时和分钟来计算真正的天数增减(因为今天即使被减到负数的天数时间，我们也得显示)
            int m = resultDate.get(Calendar.MINUTE);
            // The minute is rounded to a quarter as the minute wheel does: 53 gives (53 + 8) / 15
            // = 4, which is the next hour's :00, so 23:53 shows as the following day, matching the
            // hour wheel's 0.
            int mIdx = (m + 8) / 15;
            int h = resultDate.get(Calendar.HOUR_OF_DAY);
            if (mIdx == 4) {
                h++;
            }
            if (h >= 24) {
                lastDayIndex++;
            }

            // 如果设置了不定天数的限制，今天的之前的要显示成负数天，特殊出来不定
            if (boundless && lastDayIndex < 0) {
                // Any past day collapses onto the boundless entry.
                lastDayIndex = -1;
            }

            return lastDayIndex;
        }

        @Override
        public void selected(int index) {
            // Only the change from the previous index is applied, so the hour and minute stay put:
            // moving from 2 to 5 adds 3 days, and from the boundless -1 to 0 adds 1.
            int diff = index - lastDayIndex;
            lastDayIndex = index;

            resultDate.add(Calendar.DAY_OF_YEAR, diff);
        }
    }

    private class HourPickerHandler extends BaseDatePickerHandler {
        /**
         * Shows the hour as two digits, wrapping any index into 0–23.
         */
        @Override
        public String format(int index) {
            int h = parseRealHour(index);
            String s = String.valueOf(h);
            if (s.length() < 2) {
                s = "0" + s;
            }
            return s;
        }

        @Override
        public int getInitSelectedIndex() {
            // Rounds like the day wheel: 23:53 gives 24, which wraps to 0.
            int m = resultDate.get(Calendar.MINUTE);
            int mIdx = (m + 8) / 15;
            int h = resultDate.get(Calendar.HOUR_OF_DAY);
            if (mIdx == 4) {
                h++;
            }
            if (h >= 24) {
                h = 0;
            }
            return h;
        }

        @Override
        public void selected(int index) {
            int h = parseRealHour(index);
            resultDate.set(Calendar.HOUR_OF_DAY, h);
        }

        private int parseRealHour(int index) {
            // Java's % keeps the sign, so -1 gives -1 and adding 24 turns it into 23.
            int h = index % 24;
            if (h < 0) {
                h += 24;
            }
            return h;
        }
    }

    private class MinutePickerHandler extends BaseDatePickerHandler {
        @Override
        public String format(int index) {
            // Each step is 15 minutes, so indexes 0–3 show 00, 15, 30 and 45.
            int m = parseRealMinute(index) * 15;

            String s = String.valueOf(m);

            if (s.length() < 2) {
                s = "0" + s;
            }
            return s;
        }

        @Override
        public int getInitSelectedIndex() {
            int m = resultDate.get(Calendar.MINUTE);
            // Minutes 0–6 give 0 and 7–21 give 1; 53–59 give 4, which the wheel wraps to 0.
            return (m + 8) / 15;
        }

        @Override
        public void selected(int index) {
            int m = parseRealMinute(index) * 15;
            // Only the minute changes; a wrap from 45 to 00 does not move the hour.
            resultDate.set(Calendar.MINUTE, m);
        }

        private int parseRealMinute(int index) {
            int m = index % 4;
            if (m < 0) {
                m += 4;
            }
            return m;
        }
    }

    private class IndexPickerHandler extends BaseDatePickerHandler {

        @Override
        public String format(int index) {
            // The wheel cycles through the list; with three values, index -1 shows values[2] and
            // index 3 shows values[0].
            int idx = index % values.length;
            if (idx < 0) {
                idx += values.length;
            }

            return values[idx];
        }

        @Override
        public int getInitSelectedIndex() {
            return initSelectedIndex;
        }

        @Override
        public void selected(int index) {
            // Stores the wrapped index, so with three values index -1 returns 2.
            resultIndex = index % values.length;
            if (resultIndex < 0) {
                resultIndex += values.length;
            }
        }
    }
}
