/*
 * Draws a whole year as a grid of twelve month blocks, three across and four down, and lets the
 * user swipe sideways between years. Touch input goes through ExGestureDetector into onScroll,
 * onFling and onSingleTapUp. A horizontal drag changes horizontalOffset, and fly then starts a
 * Scroller whose progress handleMessage polls on the main looper until it rests on a whole page;
 * at that point focusDate moves by that many years and DateChangeListeners are told. Vertical
 * drags and month taps are passed to the YearViewSwitchTrigger. onDraw paints the current year
 * plus the neighbouring one being revealed, reusing per-column bitmaps of day numbers that are
 * built on the first draw.
 */
package com.draralio.calendar.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.draralio.calendar.R;
import com.draralio.calendar.activities.Main;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Logger;
import com.draralio.calendar.utils.VarStore;

import java.util.Calendar;

public class YearView extends View implements Handler.Callback, ExOnGestureListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private Logger logger = Logger.getLogger(YearView.class);
    private static int columnHeigth;
    /**
     * Seven bitmaps, one per possible top day of a column; bitmap i holds dayLabel entries i, i+7,
     * i+14 and so on, so a month column is drawn by cropping one image. The field is static, so it
     * is built once and shared by every YearView.
     */
    private static Bitmap[] columnPic;
    /**
     * Source crop for a column bitmap; its bottom is changed on each draw to show four or five
     * rows.
     */
    private static Rect columnPicRect;
    private static Rect columnPicDrawToRect = new Rect();
    private static final String[] dayLabel = CalendarView.dayLabel;
    private static final String[] monthLabel = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    private Typeface face;
    public EventDispatcher<CalendarView.DateChangeListener> dateChangeListeners;
    private int dateHeight;
    private int dateWidth;
    private int dayColor;
    private int dayTextSize;
    private boolean flying;
    private ExGestureDetector gesture;
    /**
     * Set by goToThisYear so that the settling scroll lands on today's year and onDraw paints
     * today's year as the incoming page.
     */
    private boolean goToday;
    private int halfDateHeight;
    private int halfDateWidth;

    private Handler handler;
    /**
     * Pixels the pages have been dragged, positive when dragged right, which shows the earlier
     * year. Whole multiples of viewWidth are pages already passed.
     */
    private volatile int horizontalOffset;
    private long lastClickTime;
    private int monthColor;
    private int monthHeaderHeight;
    private int monthHeight;
    private int monthMergin;
    private int monthWidth;
    private Scroller scroller;
    private int todaybgColor;
    private int viewWidth;
    private int yearPadding;
    private YearViewSwitchTrigger yearTrigger;
    private ChineseCalendar focusDate = new ChineseCalendar();
    private ChineseCalendar drawCalendar = new ChineseCalendar();
    private TextPaint monthPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint dayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint todayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 while the gesture's direction is undecided, 1 for horizontal, 2 for vertical; it is fixed
     * on the first move and reset when the gesture settles.
     */
    private int scrollStatus = 0;

    private int firstDayOfWeek;

    /**
     * 是否滚动了特定高度的仅小日历状态
     */
    private boolean scrollTopLayer = false;

    public YearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.dateChangeListeners = new EventDispatcher<>();
        this.handler = new Handler(Looper.getMainLooper(), this);
        init();
    }

    public YearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public YearView(Context context) {
        this(context, null);
        init();
    }

    public void setYearViewSwitchTrigger(YearViewSwitchTrigger yearTrigger) {
        this.yearTrigger = yearTrigger;
    }

    /**
     * Each message reads the Scroller, stores its x in horizontalOffset and posts the next message
     * until the Scroller finishes. If the Scroller ended at its target, the whole pages travelled
     * become a year change: an offset of -2*viewWidth adds 2 years. After a stop by forceFinished
     * in onDown, currX usually falls short of finalX, so only flying is cleared and the offset is
     * kept for the next drag.
     */
    public boolean handleMessage(Message msg) {
        if (this.scroller.computeScrollOffset()) {
            this.horizontalOffset = this.scroller.getCurrX();
            this.handler.sendEmptyMessage(0);
        } else if (this.scroller.getCurrX() == this.scroller.getFinalX()) {
            if (this.goToday) {
                this.focusDate.setToToday();
                this.goToday = false;
            } else {
                this.focusDate.add(Calendar.YEAR, -(this.horizontalOffset / this.viewWidth));
            }
            this.horizontalOffset = 0;
            this.flying = false;
            this.scrollStatus = 0;
            fireDateChangeListener();
        } else {
            this.flying = false;
        }
        invalidate();
        return true;
    }

    private void fireDateChangeListener() {
        // Each listener is given a new ChineseCalendar built from focusDate rather than focusDate
        // itself.
        this.dateChangeListeners.fireListener(this.dateChangeListeners.new ListenerTrigger() {
            public void trigger(CalendarView.DateChangeListener t) {
                t.dateChanged(new ChineseCalendar(YearView.this.focusDate));
            }
        });
    }

    /**
     * scroll(±1, 0) sets a one-pixel horizontal offset, so fly sees a horizontal, non-zero state
     * and snaps one full page toward today's year. Because goToday is set, handleMessage then sets
     * focusDate to today instead of counting pages.
     */
    public void goToThisYear() {
        if (!this.focusDate.isCurrentYear()) {
            boolean todayIsEarlier = !(ChineseCalendar.getToday().getTimeInMillis() > this.focusDate.getTimeInMillis());
            this.goToday = true;
            scroll(!todayIsEarlier ? 1 : -1, 0);
            fly(!todayIsEarlier ? 1 : -1, 0);
        }
    }

    /**
     * Each bitmap is dateWidth wide and five dateHeight rows tall. The text is centred
     * horizontally by dayPaint's CENTER alignment and lowered by half its height from each row's
     * middle. Indexes above 30 are skipped, so bitmap 3 gets only 3, 10, 17 and 24. The sizes come
     * from onSizeChanged.
     */
    private void drawBaseDateColumn() {
        columnPic = new Bitmap[7];
        float yoffset = this.dayPaint.descent() - this.dayPaint.ascent();
        yoffset /= 2.0f;
        columnHeigth = this.dateHeight * 5;
        for (int i = 0; i < 7; i++) {
            Bitmap col = Bitmap.createBitmap(this.dateWidth, columnHeigth, Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(col);
            can.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int x = this.halfDateWidth;
            int y = this.halfDateHeight + ((int) yoffset);
            for (int j = 0; j < 5; j++) {
                int d = i + (j * 7);
                if (d <= 30) {
                    can.drawText(dayLabel[d], x, y, this.dayPaint);
                }
                y += this.dateHeight;
            }
            columnPic[i] = col;
        }
        columnPicRect = new Rect(0, 0, this.dateWidth, columnHeigth);
    }

    /**
     * Starts at 1 January of focusDate's year, moved back by the whole pages in horizontalOffset,
     * and draws that year at the remaining offset. It then draws the neighbouring year one width
     * to the left when dragged right, or one width to the right otherwise. With viewWidth 1000 and
     * offset 1300, the previous year is drawn at 300 and the year before it at -700.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (columnPic == null) {
            drawBaseDateColumn();
        }
        this.drawCalendar.setTimeInMillis(this.focusDate.getTimeInMillis());
        this.drawCalendar.set(Calendar.MONTH, 0);
        this.drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int page = this.horizontalOffset / this.viewWidth;
        if (page != 0) {
            this.drawCalendar.add(Calendar.YEAR, -page);
        }
        int offset = this.horizontalOffset % this.viewWidth;
        long savePoint = this.drawCalendar.getTimeInMillis();
        drawYearData(canvas, offset);
        this.drawCalendar.setTimeInMillis(savePoint);
        boolean toRight = this.horizontalOffset > 0;
        if (this.goToday) {
            this.drawCalendar.setTimeInMillis(ChineseCalendar.getToday().getTimeInMillis());
            this.drawCalendar.set(Calendar.MONTH, 0);
            this.drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            this.drawCalendar.setTimeInMillis(savePoint);
            this.drawCalendar.add(Calendar.YEAR, toRight ? -1 : 1);
        }
        if (toRight) {
            drawYearData(canvas, offset - this.viewWidth);
        } else {
            drawYearData(canvas, this.viewWidth + offset);
        }
    }

    /**
     * Walks three columns. Column i starts at month i, and each row below adds three months, so
     * the first row reads January to March. Columns lying wholly outside the view are not drawn,
     * but the calendar still advances. drawCalendar is restored from save points because
     * drawMonthDate moves it.
     */
    private void drawYearData(Canvas canvas, int xoffset) {
        int x = this.yearPadding + xoffset;
        for (int i = 0; i < 3; i++) {
            long savepoint = this.drawCalendar.getTimeInMillis();
            if (x > (-this.monthWidth) && x < this.viewWidth) {
                int y = this.yearPadding;
                for (int j = 0; j < 4; j++) {
                    long savepoint2 = this.drawCalendar.getTimeInMillis();
                    drawMonthDate(canvas, x, y);
                    y += this.monthHeight + this.monthMergin;
                    this.drawCalendar.setTimeInMillis(savepoint2);
                    this.drawCalendar.add(Calendar.MONTH, 3);
                }
            }
            this.drawCalendar.setTimeInMillis(savepoint);
            this.drawCalendar.add(Calendar.MONTH, 1);
            x += this.monthWidth + this.monthMergin;
        }
    }

    /**
     * Finds the month's last day by going to the first of the next month and back one day, then
     * returns to day 1 and uses its weekday to choose the starting column. Each of the seven
     * passes draws the column whose top cell is day 1 through 7 and wraps to column 0, one row
     * lower, after column 6. For a month starting on Friday with Sunday first, day 1 sits in
     * column 5, day 2 in column 6 and day 3 in column 0 of row 1.
     */
    private void drawMonthDate(Canvas canvas, int left, int top) {
        int m = this.drawCalendar.get(Calendar.MONTH);
        canvas.drawText(monthLabel[m], left, (this.monthHeaderHeight + top) - this.monthPaint.descent(), this.monthPaint);
        this.drawCalendar.add(Calendar.MONTH, 1);
        this.drawCalendar.add(Calendar.DAY_OF_YEAR, -1);
        int lastday = this.drawCalendar.get(Calendar.DAY_OF_MONTH);
        this.drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int xlimit = this.viewWidth + this.dateWidth;
        // DAY_OF_WEEK runs 1 to 7 starting on Sunday. With a Monday-first setting,
        // Monday maps to column 0 and Sunday to column 6.
        int dw = this.drawCalendar.get(Calendar.DAY_OF_WEEK);
        if (this.firstDayOfWeek == Calendar.MONDAY) {
            dw--;
            if (dw == 0) {
                dw = 7;
            }
        }
        int column = dw - 1;
        int x = column * this.dateWidth;
        int firstLineY = this.monthHeaderHeight + top;
        for (int i = 1; i <= 7; i++) {
            if (x > (-this.halfDateWidth) && x < xlimit) {
                drawMonthColumn(canvas, left + x, firstLineY, lastday);
            }
            this.drawCalendar.add(Calendar.DAY_OF_YEAR, 1);
            x += this.dateWidth;
            column++;
            if (column > 6) {
                column = 0;
                x -= this.dateWidth * 7;
                firstLineY += this.dateHeight;
            }
        }
    }

    /**
     * The column's top day is drawCalendar's day (1 to 7). When isCurrnetMonth holds and today
     * minus the top day is a multiple of 7, a ring is drawn on that row: with top day 3 and today
     * the 17th, the ring goes on row 2.
     */
    private void drawMonthColumn(Canvas canvas, int x, int y, int lastday) {
        int day = this.drawCalendar.get(Calendar.DAY_OF_MONTH);
        if (this.drawCalendar.isCurrnetMonth()) {
            int todayDay = ChineseCalendar.getToday().get(Calendar.DAY_OF_MONTH);
            int dif = todayDay - day;
            if (dif % 7 == 0) {
                int row = dif / 7;
                canvas.drawCircle(this.halfDateWidth + x, ((this.dateHeight * row) + y) + (this.halfDateHeight + 3), this.halfDateWidth, this.todayPaint);
            }
        }
        Bitmap col = columnPic[day - 1];
        // In a 30-day month, column 2 shows 2, 9, 16, 23 and 30, but column 3 is cropped after 24.
        boolean hasFifthRow = day + 28 <= lastday;
        if (hasFifthRow) {
            columnPicRect.bottom = columnHeigth;
        } else {
            columnPicRect.bottom = columnHeigth - this.dateHeight;
        }
        columnPicDrawToRect.left = x;
        columnPicDrawToRect.top = y;
        columnPicDrawToRect.right = this.dateWidth + x;
        columnPicDrawToRect.bottom = columnPicRect.bottom + y;
        canvas.drawBitmap(col, columnPicRect, columnPicDrawToRect, null);
    }

    private void touchMonth(Point point) {
        // The blocks are found the way drawYearData lays them out: padding, then block and margin.
        int row = Math.max(0, Math.min(3, (point.y - this.yearPadding) / (this.monthHeight + this.monthMergin)));
        int column = Math.max(0, Math.min(2, (point.x - this.yearPadding) / (this.monthWidth + this.monthMergin)));
        // With rows and columns clamped to 0-3 and 0-2, a tap in the second row and third column
        // gives month index 5; the trigger then zooms to the first day of that month in
        // focusDate's year.
        int month = (row * 3) + column;
        this.drawCalendar.setTimeInMillis(this.focusDate.getTimeInMillis());
        this.drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
        this.drawCalendar.set(Calendar.MONTH, month);
        yearTrigger.zoomHidden(this.drawCalendar.getTimeInMillis(), new Rect(0, 0, 0, 0));
    }

    /**
     * Reapplies the values that can change at runtime: the ring colour from CommonConfig.color,
     * and firstDayOfWeek on both calendars.
     */
    public void resetView(boolean invalidate) {
        this.todaybgColor = CommonConfig.color;
        this.todayPaint.setColor(this.todaybgColor);
        this.focusDate.setFirstDayOfWeek(this.firstDayOfWeek);
        this.drawCalendar.setFirstDayOfWeek(this.firstDayOfWeek);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * The grid is derived only on the first layout (oldw <= 0); later size changes update
     * viewWidth alone. Each size is rounded up by one after integer division. Width 1080, padding
     * 20 and margin 10 give monthWidth (1080-40-20)/3+1 = 341 and dateWidth 341/7+1 = 49. Date
     * rows are one sixth of the block below the header.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        if (oldw <= 0) {
            this.monthWidth = ((this.viewWidth - (this.yearPadding * 2)) - (this.monthMergin * 2)) / 3;
            this.monthWidth++;
            this.monthHeight = ((h - (this.yearPadding * 2)) - (this.monthMergin * 3)) / 4;
            this.monthHeight++;
            this.dateWidth = this.monthWidth / 7;
            this.dateWidth++;
            this.dateHeight = (this.monthHeight - this.monthHeaderHeight) / 6;
            this.dateHeight++;
            this.halfDateWidth = this.dateWidth / 2;
            this.halfDateHeight = this.dateHeight / 2;

            this.monthPaint.setTextSize(monthHeaderHeight * 0.8f);
            this.monthPaint.setColor(Color.WHITE);
            this.monthPaint.setTextAlign(Paint.Align.LEFT);
            this.monthPaint.setColor(this.monthColor);
            this.monthPaint.setTypeface(this.face);
            this.dayPaint.setStyle(Paint.Style.FILL);
            this.dayPaint.setColor(this.dayColor);
            this.dayPaint.setTextSize(this.dayTextSize);
            this.dayPaint.setTextAlign(Paint.Align.CENTER);
            this.dayPaint.setTypeface(this.face);
            this.todayPaint.setStrokeWidth(3.0f);
            this.todayPaint.setColor(this.todaybgColor);
            this.todayPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return this.gesture.onTouchEvent(event);
    }

    /**
     * Loads the typeface and the colour and spacing resources. It reads the first-day-of-week
     * preference and registers for preference changes; the pixel sizes of the grid are set later
     * in onSizeChanged.
     */
    private void init() {
        this.face = Typeface.createFromAsset(getContext().getAssets(), "HELVETICA NEUE CE 55 ROMAN.TTF");
        this.scroller = new Scroller(getContext());
        this.gesture = new ExGestureDetector(getContext(), this);
        this.focusDate = new ChineseCalendar();
        VarStore vs = VarStore.getInstance();
        vs.registerOnSharedPreferenceChangeListener(this);
        // Defaults to Sunday first. Only MONDAY changes the column layout.
        this.firstDayOfWeek = vs.getInt("FirstDayOfWeek", Calendar.SUNDAY);
        Resources res = getContext().getResources();
        this.monthColor = res.getColor(R.color.text_color_1);
        this.dayColor = res.getColor(R.color.text_color_2);
        this.dayTextSize = res.getDimensionPixelOffset(R.dimen.year_day_size);
        this.todaybgColor = CommonConfig.color;
        this.yearPadding = res.getDimensionPixelSize(R.dimen.year_img_padding);
        this.monthMergin = res.getDimensionPixelSize(R.dimen.year_img_month_margin);
        this.monthHeaderHeight = res.getDimensionPixelSize(R.dimen.year_img_month_header_height);
        resetView(false);
    }

    /**
     * Returns false while the goToday animation runs. Otherwise, touching a moving page stops the
     * Scroller where it is, and handleMessage then keeps that offset for the new drag.
     */
    public boolean onDown(MotionEvent e) {
        if (this.goToday) {
            long d = System.currentTimeMillis();
            logger.error("走到onDown" + d);
            return false;
        } else if (this.horizontalOffset != 0 && !this.scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap while a page sits between years snaps it through fly(0,0). Otherwise, unless
     * Main.scrolling is set, a tap opens the tapped month only if more than 1000 ms have passed
     * since the previous tap.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.horizontalOffset != 0) {
            fly(0, 0);
        } else if (Main.scrolling) {
            return false;
        } else {
            long d = System.currentTimeMillis();
            if (d - this.lastClickTime > 1000 && !Main.scrolling) {
                // Remember the accepted tap so that a quick repeat is ignored
                this.lastClickTime = d;
                logger.error("走到onSingleTapUp" + d);
                touchMonth(new Point((int) e.getX(), (int) e.getY()));
            } else {
                // Every tap resets lastClickTime, so taps kept under a second apart never open a
                // month.
                this.lastClickTime = d;
            }
        }
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return scroll((int) distanceX, (int) distanceY);
    }

    /**
     * Fixes the gesture's direction on its first move: the larger of |dx| and |dy| wins, and a tie
     * counts as horizontal. Vertical drags are handed to the trigger's top layer, and
     * scrollTopLayer records this so fly can finish them.
     */
    private boolean scroll(int dx, int dy) {
        this.flying = false;
        if (this.scrollStatus == 0) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                this.scrollStatus = 1;
            } else {
                this.scrollStatus = 2;
            }
        }
        if (this.scrollStatus == 1) {
            this.horizontalOffset -= dx;
            invalidate();
        } else {
            this.yearTrigger.scrollTopLayer(-dy);
            this.scrollTopLayer = true;
        }
        return true;
    }

    /**
     * Horizontally, fly picks a whole-page target: it returns to the current page when the
     * velocity points back against the offset, and otherwise moves one page further in the
     * offset's direction. With viewWidth 1000, offset -400 and vx 0, the product is 0 and the
     * target is -1000, so the next year settles in. After a top-layer drag, the layer is expanded
     * only when vy is negative.
     */
    private void fly(int vx, int vy) {
        boolean expand = true;
        // Acts only after a top-layer drag, or when an offset remains and no animation is running.
        if (this.scrollTopLayer || (!this.flying && this.horizontalOffset != 0)) {
            int t;
            if (this.scrollStatus == 1) {
                int page = this.horizontalOffset / this.viewWidth;
                if (this.horizontalOffset * (-vx) < 0) {
                    t = this.viewWidth * page;
                } else {
                    int addPage = (int) Math.signum(this.horizontalOffset);
                    t = this.viewWidth * (page + addPage);
                }
                this.scroller.startScroll(this.horizontalOffset, 0, t - this.horizontalOffset, 0);
                this.handler.sendEmptyMessage(0);
                this.flying = true;
            } else {
                if (this.scrollTopLayer) {
                    if (vy >= 0) {
                        expand = false;
                    }
                    this.yearTrigger.autoScrollTopLayer(expand);
                    this.scrollTopLayer = false;
                }
                this.scrollStatus = 0;
            }
        } else {
            this.scrollStatus = 0;
        }
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        fly((int) (-velocityX), (int) (-velocityY));
        return true;
    }

    /**
     * Zero velocity moves a partly dragged page on to the next whole page and collapses a dragged
     * top layer.
     */
    public boolean onFinalTapUp(MotionEvent e) {
        fly(0, 0);
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * Only an actual change of FirstDayOfWeek, read again from VarStore, leads to resetView and a
     * redraw.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("FirstDayOfWeek")) {
            int newVal = VarStore.getInstance().getInt("FirstDayOfWeek", Calendar.SUNDAY);
            if (newVal != this.firstDayOfWeek) {
                this.firstDayOfWeek = newVal;
                resetView(true);
            }
        }
    }
}
