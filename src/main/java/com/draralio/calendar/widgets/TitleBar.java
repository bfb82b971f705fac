/*
 * Title bar whose fixed part comes from R.layout.titlebar. Once views are bound, any extra
 * children declared where the bar is used are moved into the image container, and pressing the
 * back view forwards to a GoBackHandler.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.titlebar)
public class TitleBar extends FrameLayout {

    @ViewById(R.id.titlebar_title)
    TextView title;

    @ViewById(R.id.titlebar_imgs)
    LinearLayout imgContainer;

    private GoBackHandler backHandler;
    private Logger logger = Logger.getLogger(TitleBar.class);
    
    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @AfterViews
    public void afterViews() {
        int n = this.getChildCount();
        // Children are gathered first and removed in a separate pass, because removing inside the
        // index loop would shift later children down and skip some.
        List<View> views = new ArrayList<View>(5);
        for (int i = 0; i < n; ++i) {
            View v = this.getChildAt(i);
            logger.info("View:%s", v);
            // Only the child with id titlebar_root stays, and every other child goes to
            // imgContainer in its original order.
            if (v.getId() != R.id.titlebar_root) {
                views.add(v);
            }
        }
        
        for (View v : views) {
            removeView(v);
        }
        
        for (View v : views) {
            imgContainer.addView(v);
        }
    }
    
    @Click(R.id.titlebar_back)
    public void goBack() {
        // Does nothing when no handler has been assigned.
        if (backHandler != null)
            backHandler.goBack();
    }
    
    public interface GoBackHandler {
        void goBack();
    }
}
