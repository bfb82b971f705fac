/*
 * Shows a list of choices and returns the one the user taps. afterViews builds one TextView row
 * per entry in the Extra_SelectionItems array, tagging each row with its index, and styles the
 * first, middle and last rows differently. A tap sets RESULT_OK with the row's index and text,
 * then finishes. Cancel or a tap on the background finishes without setting a result, so the
 * caller gets the default cancelled result.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.CommonConfig;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings({"DefaultFileTemplate", "unused"})
@EActivity(R.layout.settings_selection)
public class SettingsSelectionActivity extends BaseActivity implements View.OnClickListener {
    public static final String Extra_SelectionItems = "SelectionItems";

    public static final String OutExtra_SelectionIndex = "SelectionIndex";
    public static final String OutExtra_SelectionText = "SelectionText";

    @ViewById(R.id.selection_list)
    ViewGroup list;
    @ViewById(R.id.selection_cancel)
    Button cancel;

    @AfterViews
    public void afterViews(){
        // The items extra is required; with no extra, items is null and length throws.
        String[] items = getIntent().getStringArrayExtra(Extra_SelectionItems);
        int n = items.length;

        int textColor = getResources().getColor(R.color.text_color_2);
        int textSize = getResources().getDimensionPixelSize(R.dimen.selection_text_size);
        int textPadding = getResources().getDimensionPixelSize(R.dimen.selection_btn_padding);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.selection_item_margin);

        for(int i = 0; i < n; i++){
            TextView tv = new TextView(this);
            tv.setOnClickListener(this);
            tv.setTag(i);

            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setText(items[i]);
            tv.setTextColor(textColor);
            // The size is given in pixels because getDimensionPixelSize has already converted the
            // dimension; any other unit would scale it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setPadding(0, textPadding, 0, textPadding);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets the top background and the last row the bottom background, with
            // no bottom margin; rows in between get the middle background. A single item only
            // matches the first branch, so it gets the top background; two items give top then
            // bottom.
            if(i == 0){
                tv.setBackgroundResource(R.drawable.selection_item_top_bg);
                lp.bottomMargin = itemMargin;
            } else if(i == (n - 1)){
                tv.setBackgroundResource(R.drawable.selection_item_bottom_bg);
            } else {
                tv.setBackgroundResource(R.drawable.selection_item_mid_bg);
                lp.bottomMargin = itemMargin;
            }

            tv.setLayoutParams(lp);
            list.addView(tv);
        }
        // The cancel button uses the current shared theme colour.
        cancel.setTextColor(CommonConfig.color);
    }

    @Click({R.id.selection_cancel, R.id.selection_bg})
    public void cancel(){
        finish();
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView)v;
        // The tag set in afterViews is the row's position in the items array, and the caller reads
        // it back as the selected index.
        Integer i = (Integer)v.getTag();
        Intent data = new Intent();
        data.putExtra(OutExtra_SelectionIndex, i.intValue());
        data.putExtra(OutExtra_SelectionText, tv.getText().toString());
        // The result is set before cancel() finishes the activity, so it is delivered to the
        // caller.
        setResult(RESULT_OK, data);
        // These analytics events fire only when the tapped label matches one of these two strings
        // exactly; other labels send no event.
        if(tv.getText().toString().equals("周日")){
        	MobclickAgent.onEvent(this, "calendar_set_week_startday_sunday");
        }else if(tv.getText().toString().equals("周一")){
        	MobclickAgent.onEvent(this, "calendar_set_week_startday_monday");
        }
        cancel();
    }
}
