/*
 * FrameLayout that decides per gesture whether to take touch events from its children and turn
 * vertical drags into scrolling through a SwitchViewTypeHandler. The scroll callback sets the
 * state: a top offset of zero makes the layout wait for the gesture's direction, and any other
 * offset leaves touches to the children. onInterceptTouchEvent records the DOWN position and, once
 * a MOVE passes the touch slop, takes over downward drags and gives up on upward ones. While it
 * intercepts, onTouchEvent feeds vertical steps to the handler.
 */
package com.draralio.calendar.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.draralio.calendar.utils.Logger;

public class TouchableFrameLayout extends FrameLayout implements
		ScrollViewListener {

	/**
	 * Raw screen coordinates of the last DOWN, or of the last event handled in onTouchEvent.
	 */
	private float lastX, lastY;
	
	// 该view/viewGroup是否拦截touch事件
	// InterceptFlag_None: 不拦截
	// InterceptFlag_Intercept: 拦截
	// InterceptFlag_IfNecessary: 检测move事件之后方向拦截
	public static final int InterceptFlag_None			= 0;
	public static final int InterceptFlag_Intercept		= 1;
	public static final int InterceptFlag_IfNecessary	= 2;
	
	private int interceptFalg = InterceptFlag_None;
	
	private int touchSlop;
	
	private static Logger logger = Logger.getLogger(TouchableFrameLayout.class);
	
	private SwitchViewTypeHandler handler;
	
	public TouchableFrameLayout(Context context) {
		super(context);
		
		init();
	}

	public TouchableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchableFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public void setSwitchViewTypeHandler(SwitchViewTypeHandler handler) {
		this.handler = handler;
	}
	
	private void init() {
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		touchSlop = vc.getScaledTouchSlop();
		
		// Squared so isMove can compare squared distances without a square root; with a slop of 8
		// the limit is 64, and a move of 3 by 7 (9 + 49 = 58) does not count.
		touchSlop *= touchSlop;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt, boolean top) {
		// An Intercept decision made mid-gesture is not undone by scroll reports.
		if (interceptFalg != InterceptFlag_Intercept) {
			int inter = (t == 0) ? InterceptFlag_IfNecessary : InterceptFlag_None;
			setInterceptFalg(inter);
		}
	}
	
	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
		boolean result = false;
		final int act = ev.getActionMasked();
		
		final float curX = ev.getRawX();
		final float curY = ev.getRawY();
		
		switch (act) {
		case MotionEvent.ACTION_DOWN:
			lastX = curX;
			lastY = curY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY are not updated here, so distance and direction are measured from
			// DOWN; a mostly horizontal drag leaves the flag at IfNecessary, and later moves check
			// again.
			if (interceptFalg == InterceptFlag_IfNecessary && isMove(ev)) {
				int dir = parseDirection(ev);
				if (dir == 1) { // up
					setInterceptFalg(InterceptFlag_None);
				}
				else if (dir == 2) { // down
					setInterceptFalg(InterceptFlag_Intercept);
				}
			}
			// Returning true takes the rest of the gesture from the child and sends it to
			// onTouchEvent.
			result = interceptFalg == InterceptFlag_Intercept;
			break;
			
		default:
			result = interceptFalg == InterceptFlag_Intercept;
			break;
		}
		
        return result;  
    }

	private boolean isMove(MotionEvent ev) {
    	final float x = ev.getRawX();
    	final float y = ev.getRawY();
    	
    	float disX = x - lastX;
    	float disY = y - lastY;
    	
    	return disX * disX + disY * disY > touchSlop;
    }
	
	// 0: none, 1: up, 2: down, 3: left, 4: right
    private int parseDirection(MotionEvent curev) {
    	// The larger axis wins and ties go to the vertical branch: dx 5, dy -20 gives 1 (up), and
    	// no movement gives 0.
    	float disX = curev.getRawX() - lastX;
    	float disY = curev.getRawY() - lastY;
    	
    	if (Math.abs(disX) > Math.abs(disY)) {
			if (disX > 0f) {
				return 4;
			}
			else if (disX < 0) {
				return 3;
			}
		} else {
			if (disY > 0f) {
				return 2;
			} else if (disY < 0) {
				return 1;
			}
		}
    	
    	return 0;
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		boolean consumer = false;
		final float curX = event.getRawX();
		final float curY = event.getRawY();
		int act = event.getActionMasked();
		
		if (interceptFalg != InterceptFlag_None) {
			switch (act) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 触摸事件结束，检查最孩子的切换工作
				handler.adaptScreenForSwitchViewType(0);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Incremental step since the last event, positive when the finger moves up: lastY
				// 500 and curY 480 give 20.
				final int dis = (int)(lastY - curY);
				
				handler.scrollByForSwitchViewType(dis);
				break;
			}
			
			lastX = curX;
			lastY = curY;
			
			consumer = true;
		}
		
		return consumer;  
	}

	public int getInterceptFalg() {
		return interceptFalg;
	}

	public void setInterceptFalg(int interceptFalg) {
		this.interceptFalg = interceptFalg;
	}
}
