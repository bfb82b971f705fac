/*
 * Shows the top-level news categories from DataMgr in a list. Tapping a row opens SubscriberList
 * for that category's children, and the my-subscriber button opens SubscriberList listing the
 * subscribed categories.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.net.CalendarResponse.Category;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.subscriber_setup)
public class SubscriberSetup extends WithTitleActivity {

	@ViewById(R.id.subscriber_setup_list_categary)
	ListView categaryList;
	private List<Category> dataList = new ArrayList<Category>();
	/**
	 * Rows come straight from the DataMgr array and are bound without a null check, so every entry
	 * must be a real Category.
	 */
	private ListDataAdapter<Category> adapter = new ListDataAdapter<Category>(dataList) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(SubscriberSetup.this, R.layout.subscriber_setup_categary_list_item, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.subscriber_setup_categary_list_item_img);
			TextView name = (TextView) v.findViewById(R.id.subscriber_setup_categary_list_item_name);
			TextView desc = (TextView) v.findViewById(R.id.subscriber_setup_categary_list_item_desc);
			Category cat = getItem(position);

			bindImageViewWithUrl(iv, cat.icon);
			name.setText(cat.cate_name);
			desc.setText(cat.description);
			return v;
		}
	};

	@AfterViews
	protected void afterViews() {
		setTitle(R.string.subscriber_setup_title);
		// A null array leaves the list empty; clearing first stops entries from doubling if
		// afterViews runs again.
		Category[] cats = DataMgr.instance.getCategory();
		if (cats != null) {
			dataList.clear();
			dataList.addAll(Arrays.asList(cats));

		}
		categaryList.setAdapter(adapter);
	}

	@Click(R.id.subscriber_setup_my_subscriber)
	protected void goMySubscriber() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SubscriberList.class));
		// Only MyCategory is set, because SubscriberList reads CategoryId only in the other mode.
		it.putExtra(SubscriberList.Extra_MyCategory, true);
		startActivity(it);
	}

	@ItemClick(R.id.subscriber_setup_list_categary)
	protected void openCategary(int position) {
		Category cat = dataList.get(position);
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SubscriberList.class));
		// SubscriberList throws a RuntimeException if this id matches no category in DataMgr.
		it.putExtra(SubscriberList.Extra_CategoryId, cat.id);
		startActivity(it);
	}
}
