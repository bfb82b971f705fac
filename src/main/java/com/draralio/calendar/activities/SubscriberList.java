/*
 * Lists news categories in one of two modes chosen by the MyCategory extra: the user's subscribed
 * categories, or the children of one category given by CategoryId. The subscribed ids live in
 * subedId, which mirrors the stored string array "SubscribeNewsCatagories"; each add or remove
 * rewrites the whole array through writeVS. Each row's button toggles a subscription. In
 * subscribed mode it unsubscribes, disables the button and drops the row 3 s later through
 * deleteListItemDelay. Tapping a row opens NewsList for that category.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.net.CalendarResponse.Category;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.VarStore.VarEdit;
import com.draralio.calendar.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.subscriber_list)
public class SubscriberList extends WithTitleActivity {

	/**
	 * MyCategory defaults to false; CategoryId is required when MyCategory is false, and its -1
	 * default makes afterViews throw.
	 */
	public static final String Extra_MyCategory = "MyCategory";
	public static final String Extra_CategoryId = "CategoryId";
	@ViewById(R.id.subscriber_list_empty_prompt)
	TextView emptyView;
	@ViewById(R.id.subscriber_list)
	ListView list;
	private List<Category> dataList = new ArrayList<Category>();
	private ListDataAdapter<Category> adapter = new ListDataAdapter<Category>(dataList) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(SubscriberList.this, R.layout.subscriber_list_item, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.subscriber_list_item_img);
			TextView name = (TextView) v.findViewById(R.id.subscriber_list_item_name);
			TextView desc = (TextView) v.findViewById(R.id.subscriber_list_item_desc);
			TextView subed = (TextView) v.findViewById(R.id.subscriber_list_item_btn);

			Category cat = getItem(position);
			// In subscribed mode a stored id with no matching category gives a null entry, and its
			// row keeps whatever the inflated or recycled view already showed.
			if (cat != null) {
				bindImageViewWithUrl(iv, cat.icon);
				name.setText(cat.cate_name);
				desc.setText(cat.description);

				subed.setOnClickListener(subedClickListener);
				// The position tag lets the single subedClickListener find the category; it is
				// reset on every bind because row views are recycled across positions.
				subed.setTag(Integer.valueOf(position));
				// Re-enabled on each bind because a subscribed-mode click disables the button and
				// the view may later show another row.
				subed.setEnabled(true);
				if (subedId.contains(cat.id)) { //处于已订阅状态
					subed.setBackgroundResource(R.drawable.subscriber_btn_bg_pressed);
					subed.setText(R.string.subscriber_my_btn_subed);
				} else { //处于未订阅状态
					subed.setBackgroundResource(R.drawable.subscriber_btn_bg);
					subed.setText(R.string.subscriber_my_btn_sub);
				}
			}
			return v;
		}
	};
	private VarStore vs = VarStore.getInstance();
	/**
	 * Holds ids in stored order; addSubid is reached only for ids not already present, so no
	 * duplicates are added from clicks.
	 */
	private List<Integer> subedId = new ArrayList<Integer>(20);
	private boolean mySub = false;
	private OnClickListener subedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag position stays valid between the click and the delayed removal because
			// dataList is not changed until deleteListItemDelay runs.
			Integer position = (Integer) v.getTag();
			if (mySub) { //我的频道
				showToast(R.string.subscriber_del_toast);
				Category cat = dataList.get(position);
				deleteSubedId(cat.id);
				// Disabling blocks a second unsubscribe of the same row during the 3 s before it
				// disappears.
				v.setEnabled(false);
				deleteListItemDelay(cat);
			} else { //设置页面
				Category cat = dataList.get(position);
				if (subedId.contains(cat.id)) { //已经订阅，取消订阅
					deleteSubedId(cat.id);
					showToast(R.string.subscriber_del_toast);
				} else { //未订阅，添加订阅
					addSubid(cat.id);
					showToast(R.string.subscriber_add_toast);
				}
				// Rebinding every row updates the button text and background from the changed
				// subedId.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@AfterViews
	protected void afterViews() {
		Intent it = getIntent();
		mySub = it.getBooleanExtra(Extra_MyCategory, false);

		// Empty or null entries are skipped; a non-numeric entry makes parseInt throw. For
		// example, a stored array of "3", "" and "7" gives subedId [3, 7].
		String[] ids = vs.getStringArray("SubscribeNewsCatagories");
		if (ids != null) {
			for (String id : ids) {
				if (id == null || id.length() == 0) {
					continue;
				} else {
					subedId.add(Integer.valueOf(Integer.parseInt(id)));
				}
			}
		}
		// Rows follow stored order, so with the same stored array dataList becomes the map's
		// entries for 3 and then 7, with null for an id the map lacks.
		if (mySub) { //我的频道
			list.setEmptyView(emptyView);
			setTitle(R.string.subscriber_my_title);
			Map<Integer, Category> categoryMap = DataMgr.instance.getCategoryMap();

			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					if (id == null || id.length() == 0) {
						continue;
					} else {
						dataList.add(categoryMap.get(Integer.valueOf(Integer.parseInt(id))));
					}
				}
			}

		} else { //设置频道
			// Throws if the extra is missing or if no category has this id; if getCategory returns
			// null, nothing throws and the list stays empty.
			int id = it.getIntExtra(Extra_CategoryId, -1);
			if (id == -1) {
				throw new RuntimeException();
			}
			Category cats[] = DataMgr.instance.getCategory();
			Category showCat = null;
			if (cats != null) {
				for (Category cat : cats) {
					if (cat.id == id) {
						showCat = cat;
						break;
					}
				}
				if (showCat == null) {
					throw new RuntimeException();
				}
				setTitle(showCat.cate_name);
				if (showCat.children != null) {
					// The children are shown, not the chosen category itself.
					dataList.addAll(Arrays.asList(showCat.children));
				}
			}
		}
		// The adapter is attached only after dataList is filled.
		list.setAdapter(adapter);
	}

	private void deleteSubedId(int id) {
		// Boxing to Integer makes this remove(Object), which removes the value; with a plain int,
		// remove(3) would drop the element at index 3 instead.
		subedId.remove(Integer.valueOf(id));
		writeVS();
	}

	private void addSubid(int id) {
		subedId.add(Integer.valueOf(id));
		writeVS();
	}

	/**
	 * Writes the whole list as strings under the key afterViews reads, so [3, 7] is stored as "3"
	 * and "7".
	 */
	private void writeVS() {
		vs.edit(new VarEdit() {

			@Override
			public void edit(VarStore vs) {
				int n = subedId.size();
				String sa[] = new String[n];
				for (int i = 0; i < n; i++) {
					sa[i] = String.valueOf(subedId.get(i));
				}
				vs.setStringArray("SubscribeNewsCatagories", sa);
			}
		});

	}

	/**
	 * Runs on the UI thread 3000 ms after the click. The category is removed wherever earlier
	 * removals have moved it.
	 */
	@UiThread(delay = 3000)
	protected void deleteListItemDelay(Category cat) {
		dataList.remove(cat);
		adapter.notifyDataSetChanged();
	}

	@ItemClick(R.id.subscriber_list)
	protected void openNews(int position) {
		Category cat = dataList.get(position);
		// A stored id that the categories no longer hold leaves an unbound row with nothing to open.
		if (cat == null) return;
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(NewsList.class));
		// The literal key "CategoryId" is what NewsList receives for the category id.
		it.putExtra("CategoryId", cat.id);
		startActivity(it);
	}

}
