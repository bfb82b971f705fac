/*
 * A View that draws a calendar grid, either a whole month with one row per week or a single week
 * row. Each cell shows a day number, a ChineseCalendar subtitle, an event dot and a rest/work tag.
 * RawGestureDetector callbacks feed scroll(), which moves horizontalOffset to swipe pages or
 * verticalOffset to switch between month and week. fly() then starts a Scroller animation that
 * handleMessage steps on the main looper. When a swipe settles, focusDate moves by whole pages,
 * the height animates through forceHeight and onMeasure, and listeners get copies of the new date.
 * drawCalendar is a shared scratch calendar repositioned by drawMonth, drawWeek, touchDate and
 * getMonthHeight, so these calls must not interleave.
 */
package com.draralio.calendar.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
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
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.calendar.EventMgr;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Logger;
import com.draralio.calendar.utils.VarStore;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CalendarView extends View implements Handler.Callback, ExOnGestureListener, SharedPreferences.OnSharedPreferenceChangeListener, SwitchViewTypeHandler {
	
	private Logger logger = Logger.getLogger(CalendarView.class);
	/**
	 * Messages serve as the animation tick: each handled message reposts itself while the Scroller
	 * is still running.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(),this);
	/**
	 * Flips only when a vertical animation settles in handleMessage, never during the drag itself.
	 */
	private boolean isMonthView = true;
	
	/**
	 * Indexed by DAY_OF_MONTH minus one, so cells draw their number without formatting a string.
	 */
	public static final String[] dayLabel = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12",
		"13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
	
	/**
	 * Every page is drawn relative to this date; it changes only when a swipe settles, a tap lands
	 * on a cell or goToDate is called.
	 */
	private ChineseCalendar focusDate = new ChineseCalendar();

	private TextPaint dayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint subDayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	//今日
	private Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	//焦点日期（点击日期）
	private Paint daysBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	//休假标示
	private TextPaint daysPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint eventPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Typeface face;
	private ChineseCalendar drawCalendar = new ChineseCalendar();
	
	private Scroller scroller;
	private RawGestureDetector gesture;
	/**
	 * Pixel offset of the current swipe, positive when content has moved right toward earlier
	 * pages. With viewWidth 700, an offset of 1500 means two pages back plus 100 px.
	 */
	private volatile int horizontalOffset;
	/**
	 * Negative while a month is collapsing toward a week, positive while a week expands; in month
	 * view a positive value means the drag belongs to the upper layer.
	 */
	private int verticalOffset;
	private int viewWidth, viewHeight;
	/**
	 * Cell metrics are fixed in onSizeChanged; monthHeidht is rows times dateHeight; forceHeight
	 * is nonzero only during a height animation and then overrides onMeasure.
	 */
	private int dateWidth,dateHeight,halfDateWidth,halfDateHeight,monthHeidht,weekHeight,forceHeight;
	
	/**
	 * Base alphas of the seven paints, captured in onSizeChanged. Slots 0 to 2 also serve as
	 * working values that drawDateText applies to each cell, and they are set back to 255 after a
	 * fade.
	 */
	private int[] paintsAlpha = new int[7];
	private boolean scrollTopLayer= false;	//是否需要向上层滚动
	/**
	 * 0 means the axis is not chosen yet, 1 locks the gesture horizontally, 2 vertically; it
	 * returns to 0 when an animation settles.
	 */
	private int scrollStatus = 0;
	/**
	 * Last drag deltas, kept so fly can tell whether the finger was heading back toward zero.
	 */
	public int yDistance = 0, xDistance = 0;
	/**
	 * Set by fly only when the vertical drag was heading back; handleMessage then sees the same
	 * sign as yDistance and skips the view-type flip.
	 */
	private int lastVerticalOffset = 0;
	
	public EventDispatcher<DateChangeListener> dateChangeListeners = new EventDispatcher<DateChangeListener>();
	public EventDispatcher<ShowViewTypeSwitchListener> showViewTypeSwitchListener = new EventDispatcher<>();
	
	/**
	 * Cell height is width divided by this, e.g. a 1080 px view gives dateWidth 154 and dateHeight
	 * 167.
	 */
	private static final double DateRate = 0.92;
	private static final int MaxCacheEventCount = 5;
	private static final int Msg_HorizontalScroll = 0;
	private static final int Msg_VerticalScroll = 1;
	private static final int Msg_AdjustHeight = 2;
	
	/**
	 * With access order (third argument true) and removeEldestEntry, this acts as an LRU holding
	 * at most five event-day sets; each get moves its entry to the newest end.
	 */
	private LinkedHashMap<Long, Set<Integer>> eventSetCache = new LinkedHashMap<Long, Set<Integer>>(MaxCacheEventCount, 0.75f, true){

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Set<Integer>> eldest) {
			return this.size() > MaxCacheEventCount;
		}
	};
	/**
	 * Event days of the page being drawn; drawDateText checks each cell's DAY_OF_MONTH against it.
	 */
	private Set<Integer> eventSet;
	private int themeColor = CommonConfig.color;

    /**
     * scroll and fly call the trigger without a null check once a month-mode drag goes upward, so
     * it has to be set before that can happen.
     */
    public void setYearViewSwitchTrigger(YearViewSwitchTrigger yearTrigger) {
		this.yearTrigger = yearTrigger;
	}

	private YearViewSwitchTrigger yearTrigger;
	
	
	/**
	 * All constructors funnel into init.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CalendarView(Context context) {
		this(context, null);
	}
	
	
	
	private void setHorizontalOffset(int val) {
		horizontalOffset = val;
	}
	
	private void addHorizontalOffset(int add) {
		horizontalOffset += add;
	}
	
	private int getHorizontalOffset() {
		return horizontalOffset;
	}
	
	/**
	 * Runs one animation step per message. All three cases read the same scroller, and each one
	 * reposts its own message until computeScrollOffset reports the end.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case Msg_HorizontalScroll:
			{
				if ( scroller.computeScrollOffset() ) {
					setHorizontalOffset(scroller.getCurrX());
					handler.sendEmptyMessage(Msg_HorizontalScroll);
				} else {
					// onDown can force-finish the scroller short of its target; the page is then
					// not committed, and clearing flying lets the drag go on from the current
					// offset.
					if ( scroller.getCurrX() == scroller.getFinalX() ) {
						if (goToDate) {
							focusDate.setTimeInMillis(goToDateValue);
							goToDate = false;
						} else {
							// Integer division truncates toward zero: an offset of -1400 at width
							// 700 gives page -2, so focusDate moves two months forward.
							final int page = getHorizontalOffset() / viewWidth;
							if (isMonthView) {
								focusDate.add(Calendar.MONTH, -page);
							} else {
								focusDate.add(Calendar.DAY_OF_YEAR, -page * 7);
							}
							MobclickAgent.onEvent(getContext(), "calendar_changemonth");
						}
						// Zeroed only after focusDate has moved, so the next draw sees page 0 on
						// the new month.
						setHorizontalOffset(0);
						flying = false;
						scrollStatus = 0;
						// Animates from the view's current height to the new month's rows, e.g.
						// 835 to 1002 px when a five-row month gives way to a six-row month at
						// dateHeight 167.
						monthHeidht = getMonthHeight();
						if ( isMonthView && monthHeidht != viewHeight ) {
							scroller.startScroll(0, viewHeight, 0, monthHeidht - viewHeight);
							handler.sendEmptyMessage(Msg_AdjustHeight);
						}
						fireDateChangeListener();
					} else {
						flying = false;
					}
				}
			}
			break;
			case Msg_VerticalScroll:
			{
				if ( scroller.computeScrollOffset() ) {
					verticalOffset = scroller.getCurrY();
					handler.sendEmptyMessage(Msg_VerticalScroll);
				} else {
					// A product of zero or less means the drag did not head back, so the view type
					// flips; a snap back recorded by fly keeps it unchanged.
					if( lastVerticalOffset * yDistance <= 0) {
						isMonthView = !isMonthView;
						lastVerticalOffset = 0;
						yDistance = 0;
					}
					
					fireShowViewTypeSwitchListener();

					verticalOffset = 0;
					flying = false;
					scrollStatus = 0;
				}
				// onMeasure derives the height from verticalOffset, so layout is requested on
				// every step.
				requestLayout();
			}
			break;
			case Msg_AdjustHeight:
			{
				if ( scroller.computeScrollOffset() ) {
					forceHeight = scroller.getCurrY();
					handler.sendEmptyMessage(Msg_AdjustHeight);
					requestLayout();
				} else {
					// Zero hands the height back to onMeasure's own computation.
					forceHeight = 0;
				}
			}
			break;
			default:
				throw new RuntimeException() ;
		}
		invalidate();
		return true;
	}

	/**
	 * While goToDate is true, handleMessage commits goToDateValue instead of counting pages,
	 * drawMonth and drawWeek draw it as the neighbour page, and onDown ignores touches.
	 */
	private long goToDateValue;
	private boolean goToDate;
	/**
	 * The target is truncated to a day. Both branches move focusDate; only a target outside the
	 * current page, as LangUtil.inRange judges for month or week, also animates the height.
	 */
	public void goToDate(long date) {
		long truncDate = LangUtil.truncDate(date);
		
		if(LangUtil.inRange(truncDate, focusDate.getTimeInMillis()
				, isMonthView))
		{
			focusDate.setTimeInMillis(truncDate);
			
			invalidate();
			
			fireDateChangeListener();
		} else {
			focusDate.setTimeInMillis(truncDate);
			
			invalidate();
			monthHeidht = getMonthHeight();
			if ( isMonthView && monthHeidht != viewHeight ) {
				scroller.startScroll(0, viewHeight, 0, monthHeidht - viewHeight);
				handler.sendEmptyMessage(Msg_AdjustHeight);
			}
			
			fireDateChangeListener();
		}
	}
	
	
	/**
	 * Passes Month or Week according to isMonthView at the moment of the call.
	 */
	private void fireShowViewTypeSwitchListener() {
		showViewTypeSwitchListener.fireListener(showViewTypeSwitchListener.new ListenerTrigger() {
			@Override
			public void trigger(ShowViewTypeSwitchListener t) {
				t.viewTypeSwitched(isMonthView?ShowViewTypeSwitchListener.ViewType.Month:ShowViewTypeSwitchListener.ViewType.Week);
			}
		});
	}

	private void fireDateChangeListener() {
		// This runs first because getMonthHeight repositions drawCalendar.
		if(isMonthView) monthHeidht = getMonthHeight();
		// focusDate is copied here, on the thread that changes it, as the listeners run later on a
		// worker thread.
		final ChineseCalendar date = new ChineseCalendar(focusDate);
		dateChangeListeners.fireListenerInBackground(dateChangeListeners.new ListenerTrigger() {
			@Override
			public void trigger(DateChangeListener t) {
				// Each listener gets its own copy.
				t.dateChanged(new ChineseCalendar(date));
			}
		});
	}
	
	/**
	 * Takes one of three paths: a settled month, a settled week, or a month/week transition drawn
	 * as a cross-fade.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		drawDateFocus(canvas);

		if(isMonthView || verticalOffset != 0)
		{
			// While the upper layer is scrolling, the month is drawn plainly without fading.
			boolean switchMonthWeek = (!scrollTopLayer && verticalOffset != 0);
			//切换月视图与周/当日视图
			if(switchMonthWeek)
			{
				float alphar = -1f;
				if(verticalOffset!=0)
				{
					// When collapsing, alpha is 1 - (|v| + dateHeight) / monthHeight, e.g. (334 +
					// 167) / 835 = 0.6 gives 0.4. When expanding it is v / (monthHeight -
					// dateHeight), e.g. 334 / 668 = 0.5.
					alphar = (float)(Math.abs(verticalOffset) + dateHeight) / (float)monthHeidht;
					if(verticalOffset < 0)
					{
						alphar = 1 - alphar;
					}else
					{
						alphar = (float)Math.abs(verticalOffset) / (float)(monthHeidht - dateHeight);
					}
					// Slots 0 to 2 are scaled in place here, which is why resetPaintsAlpha has to
					// run afterwards.
					setPaintsAlpha(alphar);
					subDayPaint.setAlpha((int)(paintsAlpha[1] * alphar));
				}

				// A collapsing month slides up by |v|. An expanding one starts a full collapse
				// above and slides down, e.g. v = 334 gives 334 + 167 - 835 = -334.
				if(verticalOffset<0)
					drawMonth(canvas,verticalOffset);
				else if(verticalOffset>0)
					drawMonth(canvas, verticalOffset + dateHeight - getMonthHeight());
				else
				{
					drawMonth(canvas,0);
					drawDateFocus(canvas);
				}

				if(verticalOffset != 0)
				{
					// Resets to full before the week's fade, which uses (1 - alpha) to the seventh
					// power: at 0.5, day text alpha becomes 255 * 0.0078 = 1.
					paintsAlpha[0] = paintsAlpha[1] = paintsAlpha[2] = 255;
					setWeekPaintsAlpha(1-alphar);
					drawWeek(canvas);
				}

				resetPaintsAlpha();
			}else
			{
				drawMonth(canvas,0);
			}
		}
		else
		{
			drawWeek(canvas);
		}
	}
	
	/**
	 * Slots 0 to 2 are rescaled and read later per cell. Slots 3 to 6 are applied straight to
	 * their paints and stay unchanged.
	 */
	private void setPaintsAlpha(float alpha)
	{
		paintsAlpha[0] = (int)(paintsAlpha[0] * alpha);
		paintsAlpha[1] = (int)(paintsAlpha[1] * alpha);
		paintsAlpha[2] = (int)(paintsAlpha[2] * alpha);
		daysPaint.setAlpha((int)(paintsAlpha[3] * alpha));
		eventPointPaint.setAlpha((int)(paintsAlpha[4] * alpha));
		todayPaint.setAlpha((int)(paintsAlpha[5] * alpha));
		focusPaint.setAlpha((int)(paintsAlpha[6] * alpha));
	}
	
	private void setWeekPaintsAlpha(float alpha)
	{
		paintsAlpha[0] = (int)(paintsAlpha[0] * alpha * alpha * alpha * alpha * alpha * alpha * alpha);
		paintsAlpha[1] = (int)(paintsAlpha[1] * alpha * alpha * alpha * alpha * alpha * alpha * alpha);
		paintsAlpha[2] = (int)(paintsAlpha[2] * alpha * alpha * alpha * alpha * alpha * alpha * alpha);
		daysPaint.setAlpha((int)(paintsAlpha[3] * alpha * alpha * alpha * alpha * alpha * alpha * alpha));
		eventPointPaint.setAlpha((int)(paintsAlpha[4] * alpha * alpha * alpha * alpha * alpha * alpha * alpha));
		todayPaint.setAlpha((int)(paintsAlpha[5] * alpha * alpha * alpha * alpha * alpha * alpha * alpha));
		focusPaint.setAlpha((int)(paintsAlpha[6] * alpha * alpha * alpha * alpha * alpha * alpha * alpha));
	}
	
	
	/**
	 * Slots 0 to 2 go back to a fixed 255, not to the captured values.
	 */
	private void resetPaintsAlpha()
	{
		paintsAlpha[0] = paintsAlpha[1] = paintsAlpha[2] = 255;
		daysPaint.setAlpha(paintsAlpha[3]);
		eventPointPaint.setAlpha(paintsAlpha[4]);
		todayPaint.setAlpha(paintsAlpha[5]);
		focusPaint.setAlpha(paintsAlpha[6]);
	}

	/**
	 * Draws the current page plus one neighbour. Offset 1500 at width 700 gives two months back
	 * drawn at x + 100, with the month before it at 100 - 700 = -600. Offset -1500 gives two
	 * months ahead at -100, with the next month at 600.
	 */
	private void drawMonth(Canvas canvas, int vOffset)
	{
		drawCalendar.setTimeInMillis(focusDate.getTimeInMillis());
		drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
		
		int page = getHorizontalOffset() / viewWidth;

		if ( page != 0 ) {
			drawCalendar.add(Calendar.MONTH, -page);
		}
		int offset = getHorizontalOffset() % viewWidth;
		
		// drawMonthDate moves drawCalendar forward, so its start is restored before stepping to
		// the neighbour.
		long savePoint = drawCalendar.getTimeInMillis();
		drawMonthDate(canvas,offset,vOffset);
		drawCalendar.setTimeInMillis(savePoint);
		
		boolean toRight = getHorizontalOffset() > 0;
		if (goToDate) {
			drawCalendar.setTimeInMillis(goToDateValue);
			drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			drawCalendar.add(Calendar.MONTH, toRight ? -1 : 1);
		}
		if ( toRight ) {
			drawMonthDate(canvas,offset-viewWidth,vOffset);
		} else {
			drawMonthDate(canvas,offset+viewWidth,vOffset);
		}
	}
	
	/**
	 * Same scheme as drawMonth with seven-day pages, starting from the first day of the focus
	 * week.
	 */
	private void drawWeek(Canvas canvas)
	{
		drawCalendar.setTimeInMillis(focusDate.getTimeInMillis());
		LangUtil.findFirstDayInWeek(drawCalendar);
		
		int page = getHorizontalOffset() / viewWidth;

		if ( page != 0 ) {
			drawCalendar.add(Calendar.DAY_OF_YEAR, -page * 7);
		}
		
		long savePoint = drawCalendar.getTimeInMillis();
		int offset = getHorizontalOffset() % viewWidth;
		drawWeekDate(canvas,offset);
		drawCalendar.setTimeInMillis(savePoint);
		
		boolean toRight = offset > 0;
		
		if (goToDate) {
			drawCalendar.setTimeInMillis(goToDateValue);
			LangUtil.findFirstDayInWeek(drawCalendar);
		} else {
			drawCalendar.add(Calendar.DAY_OF_YEAR, toRight ? -7 : 7);
		}
		if ( toRight ) {
			drawWeekDate(canvas,offset-viewWidth);
		} else {
			drawWeekDate(canvas,offset+viewWidth);
		}
	}
	
	/**
	 * Points eventSet at the event-day set for the page that starts at drawCalendar, calling
	 * EventMgr only on a cache miss. drawCalendar must already be on the page's first day.
	 */
	private void collectionEventDaysIfNecessary(int lastday) {
		// The key is drawCalendar's time at the first day of the month, or at the first day of the
		// week in week view, plus the number of days, so a week starting on the 1st keeps its own
		// set. Changing the week start changes the keys, so resetView clears the cache.
		long key = drawCalendar.getTimeInMillis() + lastday;
		Set<Integer> set = eventSetCache.get(key);
		if(set != null) {
			eventSet = set;
		} else {
			eventSet = new HashSet<Integer>();
			EventMgr.collectionEventDays(drawCalendar, lastday, eventSet);
			eventSetCache.put(key, eventSet);
		}
	}
	
	/**
	 * Finds the last day by moving one month forward and one day back. It then walks the first
	 * seven days, one per column, and drawMonthColumn fills each column downward.
	 */
	private void drawMonthDate(Canvas canvas,int xoffset, int vOffset)
	{
		drawCalendar.add(Calendar.MONTH, 1);
		drawCalendar.add(Calendar.DAY_OF_YEAR, -1);
		int lastday = drawCalendar.get(Calendar.DAY_OF_MONTH);
		drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
		
		collectionEventDaysIfNecessary(lastday);
		
		final int xlimit = viewWidth + halfDateWidth;
		
		int dw = drawCalendar.get(Calendar.DAY_OF_WEEK);
		
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For Monday-first weeks, subtracting
		// one puts Monday at 1 and turns Sunday's 0 into 7, i.e. the last column. A 1st on
		// Wednesday (4) lands in column 3 Sunday-first and in column 2 Monday-first.
		if ( (firstDayOfWeek == Calendar.MONDAY) && (--dw) == 0 ) {
			dw = 7;
		}
		int column = dw-1;
		
		int x = column * dateWidth;
		x += halfDateWidth + xoffset;
		int firstLineY = halfDateHeight + vOffset;
		for(int i = 1; i <= 7; ++i) {

			// x is a cell centre; cells more than half a cell outside the view are skipped.
			if ( x > -halfDateWidth && x < xlimit ) {
				drawMonthColumn(canvas,x,firstLineY,lastday);
			}
			drawCalendar.add(Calendar.DAY_OF_YEAR, 1);
			x += dateWidth;
			++column;
			// Wraps to the next row. A 1st in column 5 puts days 1 and 2 in row 0 and days 3 to 7
			// in row 1, columns 0 to 4.
			if ( column > 6 ) {
				column = 0;
				x -= 7 * dateWidth;
				firstLineY += dateHeight;
			}
		}
	}
	
	/**
	 * Draws seven cells left to right from drawCalendar, which ends up seven days further on.
	 */
	private void drawWeekDate(Canvas canvas,int xoffset)
	{
		int x = xoffset + halfDateWidth;
		final int xlimit = viewWidth + halfDateWidth;
		
		collectionEventDaysIfNecessary(7);

		for(int i = 0; i < 7; ++i) {
			if ( x > -halfDateWidth && x < xlimit ) {
				drawDateText(canvas,x,halfDateHeight,drawCalendar.isToday());
			}
			x += dateWidth;
			drawCalendar.add(Calendar.DAY_OF_YEAR, + 1);
		}
	}
	
	/**
	 * Steps by seven days until past lastday, e.g. starting on day 1 with lastday 31 it draws 1,
	 * 8, 15, 22 and 29, then restores drawCalendar so the caller's day-by-day walk continues.
	 */
	private void drawMonthColumn(Canvas canvas,int x,int y,int lastday)
	{
		long savePoint = drawCalendar.getTimeInMillis();
		for(int day = drawCalendar.get(Calendar.DAY_OF_MONTH); day <= lastday; day += 7) {
			// Skips rows that a collapse has slid completely above the top.
			if ( y > -dateHeight ) {
				drawDateText(canvas,x,y,drawCalendar.isToday());
			}
			y += dateHeight;
			drawCalendar.add(Calendar.DAY_OF_YEAR, + 7);
		}
		drawCalendar.setTimeInMillis(savePoint);
	}
	
	/**
	 * The focus check compares exact millis. This matches because drawCalendar is always derived
	 * from focusDate by whole-day steps and keeps its time of day.
	 */
	private void drawDateText(Canvas canvas,int x,int y,boolean isToday)
	{
		if ( isToday ) {
			// A square using halfDateWidth on both axes, inset 2 px, with corners of radius 10.
			RectF rF = new RectF(x-halfDateWidth+2, y-halfDateWidth+2, x+halfDateWidth-2, y+halfDateWidth-2);
			canvas.drawRoundRect(rF, 10, 10, todayPaint);
		}
		
		if ( focusDate.getTimeInMillis() == drawCalendar.getTimeInMillis() && !isToday ) {	//非从今天以外日期
			RectF rF = new RectF(x-halfDateWidth+2, y-halfDateWidth+2, x+halfDateWidth-2, y+halfDateWidth-2);
			canvas.drawRoundRect(rF, 10, 10, focusPaint);
		}
		
		//--------------------------------------------------------------------------------------------------
		String weekDay = drawCalendar.getChinese(Calendar.DAY_OF_WEEK);
		if( weekDay.equals("星期六") || weekDay.equals("星期日") ) {	//周六周日日期使用主题色
			dayPaint.setColor(themeColor);
		} else {
			dayPaint.setColor(dayColor);
		}
		
		dayPaint.setAlpha(paintsAlpha[0]);
		
		int d = drawCalendar.get(Calendar.DAY_OF_MONTH);
		// d is 1 to 31, so the index stays within dayLabel.
		canvas.drawText(dayLabel[d-1],x,y - dayPaint.descent() + 5,dayPaint);
		
		//--------------------------------------------------------------------------------------------------
		String subDay = drawCalendar.getChinese(ChineseCalendar.CHINESE_SUBTITLE);
		if ( isChineseDay(subDay) ) {
			subDayPaint.setColor(subDayColor);
		} else if ( isChineseTerm(subDay) ) {
			subDayPaint.setColor(themeColor);
		} else {
			subDayPaint.setColor(themeColor);
		}
		
		subDayPaint.setAlpha(paintsAlpha[1]);

		// ascent is negative, so the subtitle's baseline sits below y, under the day number.
		canvas.drawText(subDay,x,y - subDayPaint.ascent() + 3,subDayPaint);
		
		if(eventSet.contains(d)) {
			canvas.drawCircle(x, y + halfDateWidth - 8, 5, eventPointPaint);
		}
		
		// 0 draws no tag; 1 picks the rest colours and the first character, any other value the
		// work colours and the character at dayType - 1.
		int dayType = EventMgr.dayType(drawCalendar);
		if ( dayType != 0 ) {
			daysBgPaint.setColor(dayType == 1 ? restBgColor : workBgColor);
			daysPaint.setColor(dayType == 1 ? restColor : workColor);
			daysBgPaint.setAlpha(paintsAlpha[2]);
			daysPaint.setAlpha(paintsAlpha[2]);
			
			// Centres the tag glyph dayTagRadious in from the cell's top-left corner; the baseline
			// moves by half the text height minus the descent.
			x = x - halfDateWidth + dayTagRadious;
			y = y - halfDateHeight + dayTagRadious;
			y += (daysPaint.descent() - daysPaint.ascent()) / 2 - daysPaint.descent();
			canvas.drawText(tagLibels, dayType-1, 1, x, y, daysPaint);
		}
	}
	
	private static final char[] tagLibels = new char[]{'休','班'};
	
	private void drawDateFocus(Canvas canvas)
	{
	}
	
	/**
	 * Maps a tap to a cell, e.g. (400, 200) with 154 x 167 cells gives column 2 and row 1, i.e.
	 * Tuesday of week two in Sunday-first order. The month path first finds the month's first such
	 * weekday, then steps by weeks until WEEK_OF_MONTH reaches the row.
	 */
	private void touchDate(Point point)
	{
		final int row = point.y / dateHeight;
		final int column = point.x / dateWidth;
		
		int dayOfWeek = column + 1;
		// Monday-first shifts by one, so column 0 is Monday (2) and column 6 wraps from 8 to
		// Sunday (1).
		if ( firstDayOfWeek == Calendar.MONDAY && ++dayOfWeek > 7 ) {
			dayOfWeek = Calendar.SUNDAY;
		}
		int weekOfMonth = row + 1;
		
		boolean succ = false;
		drawCalendar.setTimeInMillis(focusDate.getTimeInMillis());
		if ( isMonthView ) {
			drawCalendar.set(Calendar.DAY_OF_MONTH, 1);

			date_check:
			for ( int i=0; i<7; ++i ) {
				if ( dayOfWeek == drawCalendar.get(Calendar.DAY_OF_WEEK) ) {
					for ( int j=0; j<6; ++j ) {
						int wm = drawCalendar.get(Calendar.WEEK_OF_MONTH);
						if ( wm < weekOfMonth ) {
							drawCalendar.add(Calendar.DAY_OF_YEAR, 7); 
							continue;
						}
						// An overshoot, e.g. a Tuesday cell in row 0 when the 1st is a Thursday,
						// leaves succ false. The inner loop is bounded at six steps, and the break
						// after it also leaves succ false.
						if(weekOfMonth == wm) {
							succ = true;
						} else {
							succ = false;
						}
						break date_check;
					}
					break;
				}
				drawCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		} else {
			// In week view the row is ignored, and the column's weekday is searched within the
			// focus week.
			LangUtil.findFirstDayInWeek(drawCalendar);
			for ( int i=0; i<7; ++i ) {
				if ( dayOfWeek == drawCalendar.get(Calendar.DAY_OF_WEEK) ) {
					succ = true;
					break;
				}
				drawCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		
		if(succ) {
			focusDate.setTimeInMillis(drawCalendar.getTimeInMillis());
			invalidate();
			
			fireDateChangeListener();
		}
	}
	
	/**
	 * Applies the week start to both calendars so that WEEK_OF_MONTH agrees with the drawn grid.
	 * It clears the cache because its keys depend on the week start.
	 */
	public void resetView(boolean requestLayout) {
		themeColor = todaySelectColor = CommonConfig.color;
		
		todayPaint.setColor(todaySelectColor);
		focusDate.setFirstDayOfWeek(firstDayOfWeek);
		drawCalendar.setFirstDayOfWeek(firstDayOfWeek);
		eventSetCache.clear();
		if ( requestLayout ) {
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * Linear match against lunar day and month names; matching subtitles are drawn in subDayColor,
	 * any other subtitle in themeColor.
	 */
	public boolean isChineseDay(String name) {
		for (int i = 0; i < ChineseCalendar.chineseDateNames.length; ++i) {
			if (name.equals(ChineseCalendar.chineseDateNames[i])) {
				return true;
			}
		}
		for (int i = 0; i < chineseMonthNames.length; ++i) {
			if (name.equals(chineseMonthNames[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isChineseTerm(String name) {
		for (int i = 0; i < ChineseCalendar.principleTermNames.length; ++i) {
			if (name.equals(ChineseCalendar.principleTermNames[i])) {
				return true;
			}
		}
		for (int i = 0; i < ChineseCalendar.sectionalTermNames.length; ++i) {
			if (name.equals(ChineseCalendar.sectionalTermNames[i])) {
				return true;
			}
		}
		return false;
	}
	
	private static final String[] chineseMonthNames = new String[]{ "正月", "二月", "三月", "四月", "五月", "六月", 
		"七月", "八月", "九月", "十月", "冬月", "腊月", "闰正月", "闰二月", "闰三月", "闰四月", "闰五月", "闰六月", "闰七月", "闰八月", "闰九月", "闰十月", 
		"闰冬月", "闰腊月"};
	
	/**
	 * The last day's WEEK_OF_MONTH is the row count: a 31-day month starting Saturday,
	 * Sunday-first, spans 6 rows, so 6 * 167 = 1002.
	 */
	private int getMonthHeight()
	{
		drawCalendar.setTimeInMillis(focusDate.getTimeInMillis());
		drawCalendar.set(Calendar.DAY_OF_MONTH, 1);
		drawCalendar.add(Calendar.MONTH, 1);
		drawCalendar.add(Calendar.DAY_OF_YEAR, -1);
		return dateHeight * (drawCalendar.get(Calendar.WEEK_OF_MONTH));
	}
	
	/**
	 * Metrics and paints are set only on the first sizing (oldw <= 0); later size changes update
	 * only viewWidth and viewHeight.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		
		if ( oldw <= 0 ) {
			dateWidth = w / 7;
			halfDateWidth = dateWidth / 2;

			dateHeight = (int) (dateWidth / DateRate);
			halfDateHeight = dateHeight / 2;
			dayTagRadious = (int) (dateWidth / 5.7);
			weekHeight = dateHeight;
			monthHeidht = getMonthHeight();

			dayPaint.setTextAlign(Paint.Align.CENTER);
			dayPaint.setStyle(Paint.Style.FILL);
			dayPaint.setColor(dayColor);
			dayPaint.setTextSize(dayTextSize);
			dayPaint.setTypeface(face);
			
			subDayPaint.setTextAlign(Paint.Align.CENTER);
			subDayPaint.setTextSize(subDayTextSize);
			
			todayPaint.setStrokeWidth(4);
			todayPaint.setColor(todaySelectColor);
			todayPaint.setStyle(Paint.Style.STROKE);
			
			focusPaint.setStrokeWidth(2);
			focusPaint.setColor(focusSelectColor);
			focusPaint.setStyle(Paint.Style.FILL);
			
			daysBgPaint.setStyle(Paint.Style.FILL);
			daysPaint.setTextAlign(Paint.Align.CENTER);
			daysPaint.setTextSize(dayTagRadious * 1.3f);

			eventPointPaint.setColor(subDayColor);
			eventPointPaint.setStyle(Paint.Style.FILL);
			
			// Read after the colours are set, since setColor also sets the alpha.
			paintsAlpha[0] = dayPaint.getAlpha();
			paintsAlpha[1] = subDayPaint.getAlpha();
			paintsAlpha[2] = daysBgPaint.getAlpha();
			paintsAlpha[3] = daysPaint.getAlpha();
			paintsAlpha[4] = eventPointPaint.getAlpha();
			paintsAlpha[5] = todayPaint.getAlpha();
			paintsAlpha[6] = focusPaint.getAlpha();
		}
	}
	
	/**
	 * The preferred height comes from forceHeight, else from the transition (month 835 with v =
	 * -334 gives 501), else from the row count. UNSPECIFIED takes it, AT_MOST caps it, and an
	 * exact size keeps the parent's value.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int hmod = MeasureSpec.getMode(heightMeasureSpec);
		final int wid = MeasureSpec.getSize(widthMeasureSpec);
		int hei = MeasureSpec.getSize(heightMeasureSpec);
		
		int newhei;
		if ( forceHeight > 0 ) {
			newhei = forceHeight;
		} else {
			if(verticalOffset != 0)
			{
				if(isMonthView)
				{
					newhei = monthHeidht + verticalOffset;
				}
				else
				{
					newhei = weekHeight + verticalOffset;
				}
			}else 
			{
				if(isMonthView)
				{
					newhei = getMonthHeight();
				}else
				{
					newhei = dateHeight;
				}	
			}
		}
		
		if ( hmod == MeasureSpec.UNSPECIFIED ) {
			hei = newhei;
		} else if ( hmod == MeasureSpec.AT_MOST ) {
			if ( newhei < hei ) {
				hei = newhei;
			}
		}
	
		setMeasuredDimension(wid,hei);
	}
	
	private int dayColor;
	private int dayTextSize;
	private int subDayColor;
	private int subDayTextSize;
	private int todaySelectColor;
	private int focusSelectColor;
	
	private int restBgColor;
	private int workBgColor;
	
	private int restColor;
	private int workColor;
	private int dayTagRadious;	//签底标示的半径
	
	private int firstDayOfWeek;	//一周第一天是星期几
	/**
	 * Order matters: the scroller, the gesture detector, firstDayOfWeek and todaySelectColor must
	 * all exist before resetView applies them.
	 */
	private void init() {
		face = Typeface.createFromAsset(this.getContext().getAssets(), "HELVETICA NEUE CE 55 ROMAN.TTF");
	
		scroller = new Scroller(getContext());
		gesture = new RawGestureDetector(getContext(),this);
		focusDate = new ChineseCalendar();	//设置默认日期为当天
		
		VarStore vs = VarStore.getInstance();
		vs.registerOnSharedPreferenceChangeListener(this);
		firstDayOfWeek = vs.getInt("FirstDayOfWeek", Calendar.SUNDAY);	//取默认值，周日为一周的第一天
		
		Resources res = getContext().getResources();
		dayColor = res.getColor(R.color.text_color_1);
		dayTextSize = res.getDimensionPixelOffset(R.dimen.calendar_day_size);
		
		subDayColor = res.getColor(R.color.text_color_3);
		subDayTextSize = res.getDimensionPixelOffset(R.dimen.calendar_subday_size);
		
		focusSelectColor = res.getColor(R.color.calendar_focusday_bg);
		todaySelectColor = themeColor;

		restBgColor = res.getColor(R.color.touming);
		workBgColor = res.getColor(R.color.touming);
		
		restColor = res.getColor(R.color.calendar_rest_bg);
		workColor = res.getColor(R.color.calendar_work_bg);
		
		resetView(false);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gesture.onTouchEvent(event);
	}
	
	/**
	 * Returning false ignores the gesture. During a horizontal animation a touch freezes it, and
	 * handleMessage then finds currX short of finalX.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if ( goToDate ) return false;
		
		if ( getHorizontalOffset() != 0 && !scroller.isFinished() ) {
			scroller.forceFinished(true);
			return true;
		}
		// A new gesture is accepted only when no vertical transition is in progress.
		return verticalOffset == 0;
	}

	/**
	 * Settles any leftover offset.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		if ( getHorizontalOffset() != 0 || verticalOffset != 0 ) {
			fly(0,0);
		}
	}

	/**
	 * Taps pick a date only at rest; otherwise they just snap the offsets.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if ( getHorizontalOffset() == 0 && verticalOffset == 0 ) {	//当日期滚动完成后才可点击日期
			final Point point = new Point((int)e.getX(),(int)e.getY());
			touchDate(point);
		} else {
			fly(0,0);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		xDistance = (int)distanceX;
		yDistance = (int)distanceY;
		return scroll((int)distanceX, (int)distanceY);
	}
	
	/**
	 * dx and dy are gesture distances (positive when the finger moves left or up), so the offsets
	 * shrink by them. The axis locks on the first call by the larger magnitude, with ties going
	 * horizontal.
	 */
	public boolean scroll(int dx,int dy) {
		if(scrollStatus == 0)
		{
			if(Math.abs(dx) >= Math.abs(dy))
			{
				scrollStatus = 1;
			}
			else
			{
				scrollStatus = 2;
			}
		}
		
		if(scrollStatus == 1)
		{
			addHorizontalOffset(-dx);
			invalidate();
		}
		else 
		{
			if(isMonthView)
			{
				// Keeps verticalOffset at least 1 so the drag stays with the upper layer, e.g. v =
				// 5 with dy = 8 becomes dy = 4 and v = 1; at v = 1 the check below passes the last
				// pixel up and returns to 0.
				if (verticalOffset > 0 && verticalOffset <= dy) {	//如果大于0 则为逐行向上滚动
					dy = verticalOffset-1;
				}
			}
			
			int oldVerticalOffset = verticalOffset;
			verticalOffset -= dy;
			
			// A week cannot collapse further, so the offset pins at 0 and listeners are notified.
			if(!isMonthView && verticalOffset<0)
			{
				verticalOffset = 0;
				
				fireShowViewTypeSwitchListener();
			}
			
			final boolean isVerticalScrollInMonthMode = isMonthView && verticalOffset > 0;	//月模式下大于0则交由上层滚动
			if ( isVerticalScrollInMonthMode ) {
				// Crossing from negative to positive in one step stops at 0 instead of handing the
				// drag to the upper layer.
				if ( oldVerticalOffset < 0 ) {
					verticalOffset = 0;
					requestLayout();
				} else {
					if ( dy == 0 && verticalOffset == 1 ) {
						dy = verticalOffset;
						verticalOffset = 0;
					}
					yearTrigger.scrollTopLayer(-dy);
					scrollTopLayer = true;
				}
			} else {
				scrollTopLayer = false;
			
				// Limits |v| to the distance between month and week heights, e.g. 835 - 167 = 668.
				int dif = monthHeidht - weekHeight;
				
				if ( dif < Math.abs(verticalOffset) ) {	//若已经达到滚动极限
					final int signed = (int) Math.signum(verticalOffset);
					verticalOffset = signed * dif;
				}
				requestLayout();
			}
		}
		
		return true;
	}
	
	private boolean flying;
	/**
	 * Horizontally, it snaps back to the current page when the fling opposes the offset or the
	 * last drag reduced it, and otherwise moves one page further. Offset 300 at width 700 with a
	 * last drag to the right targets 700, which handleMessage commits as the previous page.
	 */
	private void fly(int vx,int vy) {
		
		if ( !flying ) {	//未正在飞跃
			if ( getHorizontalOffset() != 0 || verticalOffset != 0 ) {	//水平方向移动了，或垂直方向进行了移动
				if(scrollStatus == 1)
				{
					int page = getHorizontalOffset() / viewWidth;
					
					int dest;
					
					if(getHorizontalOffset() * -vx<0 || 
							getHorizontalOffset() * xDistance > 0)
					{
						dest = viewWidth * page;
					}else
					{
						int addPage = (int) Math.signum(getHorizontalOffset());
						dest = viewWidth * (page + addPage);
					}
					
					xDistance = 0;
					scroller.startScroll( getHorizontalOffset(), 0, dest - getHorizontalOffset(), 0,500);
					handler.sendEmptyMessage(Msg_HorizontalScroll);
				} else {
					
					if(scrollTopLayer)
					{
						// The upper layer takes over the settle; this view's vertical state is
						// cleared without starting an animation.
						yearTrigger.autoScrollTopLayer(vy<300);
						verticalOffset = 0;	
						scrollTopLayer = false;
						scrollStatus = 0;
						return;
					}
					
					// The full switch distance is used: negative in month view to collapse,
					// positive in week view to expand. The target is 0 when the last drag headed
					// back toward zero.
					int dest = monthHeidht - weekHeight;
					if(verticalOffset * yDistance > 0)
					{
						lastVerticalOffset = verticalOffset;
						dest = 0;
					}else
					{
						if (isMonthView) {
							dest = -dest;
						}
					}
					
					scroller.startScroll(0, verticalOffset,0, dest - verticalOffset,500);

					handler.sendEmptyMessage(Msg_VerticalScroll);
				}
				flying = true;
            } else {
				// Nothing moved, so the axis lock is released.
				scrollStatus = 0;
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Negated so the velocities follow the same sign convention as the scroll distances.
		fly((int)-velocityX,(int)-velocityY);
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFinalTapUp(MotionEvent e) {
		fly(0,0);
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the week-start key is handled, and redrawing happens only if its value actually
		// changed.
		if ( key.equals("FirstDayOfWeek") ) {
			int newVal = VarStore.getInstance().getInt("FirstDayOfWeek", Calendar.SUNDAY);
			if ( newVal != firstDayOfWeek ) {
				firstDayOfWeek = newVal;
				resetView(true);	//resetView并重绘布局
			}
		}
	}
	
	/**
	 * Listeners receive a private copy of the new focus date, delivered through
	 * fireListenerInBackground.
	 */
	public interface DateChangeListener {
		void dateChanged(ChineseCalendar date);
	}
	
	/**
	 * Notified when a vertical animation settles and when a week view is pushed past its collapse.
	 */
	public interface ShowViewTypeSwitchListener {
		enum ViewType{
			Month,Week
		}
		
		void viewTypeSwitched(ViewType type);
	}

	@Override
	public void scrollByForSwitchViewType(int by) {
		// Lets another view drive the vertical switch; yDistance is set after scroll so that fly
		// reads the right direction.
		if(by != 0)
		{
			scroll(0, by);
			yDistance = by;
		}
	}

	@Override
	public void adaptScreenForSwitchViewType(int velocity) {
		fly(0, 0);
	}

}
