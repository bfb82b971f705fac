/*
 * Main settings screen. afterViews shows the app version and the two stored choices by reading an
 * index from VarStore and looking up its label in a string array. Clicks open other screens, with
 * an analytics event for most of them; the reminder and first-day-of-week items open a selection
 * list through openSelectionActivity with their own request codes. onActivityResult matches the
 * request code, saves the picked index and shows the picked text. The stored keys and their
 * offsets must agree between afterViews and onActivityResult.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.VarStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings({"unused", "DefaultFileTemplate", "ResultOfMethodCallIgnored"})
@EActivity(R.layout.settings)
public class Settings extends WithTitleActivity implements AndroidAnnotationsUI{
    // Request codes let onActivityResult tell which list a returned selection belongs to.
    private static final int RequestCode_Remain = 1;
    private static final int RequestCode_FirstInWeek = 2;

	private VarStore vs = VarStore.getInstance();

	@ViewById(R.id.settings_item_remind_value)
	TextView remainValue;
	@ViewById(R.id.settings_item_first_in_week_value)
	TextView firstInWeekValue;
	@ViewById(R.id.settings_item_my_order_new)
	ImageView myOrderNewFlag;
    @ViewById(R.id.settings_version_value)
    TextView version;

	@AfterViews
	public void afterViews() {
		setTitle(R.string.settings_title);

        version.setText(getResources().getString(R.string.settings_item_version,
                getResources().getString(R.string.app_versionName)));
		// FirstDayOfWeek is stored one-based with a default of 1, and ReaminIndex zero-based with
		// a default of 2; both must be valid indexes into their arrays, or the lookups below
		// throw.
		int fow = vs.getInt("FirstDayOfWeek", 1);
		int remainIndex = vs.getInt("ReaminIndex", 2);

		String[] items = getResources().getStringArray(R.array.event_alarm_items);
		remainValue.setText(items[remainIndex]);
		items = getResources().getStringArray(R.array.settings_first_in_week_items);
		// Subtracting 1 undoes the +1 added on save; for example, picking the second item stores
		// 2, and the label shown here is items[1].
		firstInWeekValue.setText(items[fow - 1]);
	}

	@Click(R.id.settings_item_bg_change)
	public void bgChangeClick() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(ChangeBackgroundActivity.class));
		startActivity(it);
		MobclickAgent.onEvent(this, "calendar_set_background");
	}

	@Click(R.id.settings_item_my_order)
	public void myOrderClick() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(CardSubscription.class));
		startActivity(it);
		MobclickAgent.onEvent(this, "calendar_dingyue");
	}

	@Click(R.id.settings_item_remind)
	public void remainClick() {
		String[] items = getResources().getStringArray(R.array.event_alarm_items);
		openSelectionActivity(items, RequestCode_Remain);
		MobclickAgent.onEvent(this, "calendar_default_wake_time");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled selection returns a result code other than RESULT_OK, so the stored values
		// stay unchanged.
		if(resultCode == RESULT_OK){
			int index = data.getIntExtra(SettingsSelectionActivity.OutExtra_SelectionIndex, -1);
			String text = data.getStringExtra(SettingsSelectionActivity.OutExtra_SelectionText);
			// -1 is the fallback used when the index extra is missing; in that case, or with no
			// text, nothing is saved.
			if(index != -1 && text != null){
				if(requestCode == RequestCode_Remain){
					setInt("ReaminIndex", index);
					remainValue.setText(text);
				} else if(requestCode == RequestCode_FirstInWeek){
					setInt("FirstDayOfWeek", index + 1);
					firstInWeekValue.setText(text);
				} else {
					// Any other request code throws, but only when the result is OK and both
					// extras are present.
					throw new RuntimeException();
				}
			}

		}
	}

	// Wraps VarStore's callback-style edit so a single int can be saved in one call.
	private void setInt(final String key, final int value) {
		vs.edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore vs) {
				vs.setInt(key, value);
			}
		});
	}

	@Click(R.id.settings_item_first_in_week)
	public void firstInWeekClick() {
		String[] items = getResources().getStringArray(R.array.settings_first_in_week_items);
		openSelectionActivity(items, RequestCode_FirstInWeek);
		MobclickAgent.onEvent(this, "calendar_week_startday");
	}

	@Click(R.id.settings_item_feedback)
    public void feedbackClick(){
    	// Opens the feedback screen provided by the feedback library.
    	FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
    }

	@Click(R.id.settings_item_about)
	public void aboutClick() {
      Intent it = new Intent();
      it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(AboutActivity.class));
      startActivity(it);
      MobclickAgent.onEvent(this, "calendar_aboutus");
	}

	// With its lower-case name this does not override Activity.onDestroy, so it runs only when
	// called; it finishes with a slide-out animation.
	public void ondestroy(){
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
