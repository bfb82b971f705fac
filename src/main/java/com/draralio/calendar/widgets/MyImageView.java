/*
 * Draws one bitmap stretched over the whole view. The first time it draws with a bitmap, it
 * shrinks that bitmap to the view width while keeping its aspect ratio. setBitmap stores the
 * bitmap and asks for a new layout and a redraw, and onMeasure sets the height from the width only
 * while a bitmap is present.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.draralio.calendar.utils.Logger;

public class MyImageView extends View {
	private static final int ForceHeight = 320;
    private static Logger logger = Logger.getLogger(MyImageView.class);
	
	/**
	 * Set true after the first draw that has a bitmap. setBitmap does not clear it, so the
	 * shrinking step runs at most once for the life of the view.
	 */
	private boolean scaled;
	private Bitmap  bmp;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		
		// With a bitmap, height is three quarters of the given width times density / 2.
		// Width 480 at density 2.0 gives 360 * 2.0 / 2 = 360 px.
		if (bmp == null)
		    setMeasuredDimension(width, height);
		else
		    setMeasuredDimension(width, (int)((width * 3 / 4) * getContext().getResources().getDisplayMetrics().density / 2.0f));
	}

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp == null)
            return;
        if (!scaled)
        {
            // Shrink the bitmap once to the view width, keeping its aspect ratio
            int width = getWidth();
            int bmpw = bmp.getWidth();
            if (bmpw > width)
            {
                float r = (float)(width) / bmpw;
                int h = (int)(bmp.getHeight() * r);
                
                Bitmap nb = Bitmap.createScaledBitmap(bmp, width, h, true);
                // The caller's bitmap is recycled here and replaced by the scaled copy, so the
                // caller must not draw it afterwards. Example: a 960x600 bitmap in a 480 px view
                // gives r = 0.5, so h = 300 and the copy is 480x300.
                bmp.recycle();
                bmp = nb;
            }
            
            scaled = true;
        }
        // A null source rect takes the whole bitmap, and the destination is the full view, so the
        // image is stretched to the view's measured size whatever its own proportions.
        canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    public void setBitmap(Bitmap bmp)
    {
        this.bmp = bmp;
        requestLayout();
        invalidate();
    }
    
    public void recycleBitmap()
    {
        // Prevents a second recycle. The reference is dropped, so a later draw draws nothing.
        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
        }
        bmp = null;
    }
    
    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context) {
        super(context);
    }

}
