/*
 * Generic editor screen that lets the user either pick from a list of strings or type free text,
 * then hands the outcome back to the caller as an activity result. Callers build the launching
 * intent with createInputIntent or crateSelectIntent. afterViews reads those extras and shows only
 * the list or only the text field. In list mode, selectedIndex is shared by item clicks and the
 * adapter, holding either a plain index or, when bitSelection is on, a bit set.
 */
package com.draralio.calendar.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

// 日程属性编辑
@EActivity(R.layout.event_property_edit)
public class EventPropertyEdit extends WithTitleActivity {
	public static final int Type_Select = 0;
	public static final int Type_Input = 1;
	public static final String Extra_Type = "Type";
	public static final String Extra_Title = "Title";
	public static final String Extra_SelectItems = "SelectItems";
	public static final String Extra_SelectedIndex = "SelectedIndex";
	public static final String Extra_BitSelection = "BitSelection";
	public static final String Extra_InputSize = "InputSize";
	public static final String Extra_InputInit = "InputInit";
	public static final String Extra_InputHint = "InputHint";
	
	/**
	 * Action is 0 for save and 1 for delete, and a save fills only the result key that matches the
	 * mode.
	 */
	public static final String OutExtra_Action = "Action";
	public static final String OutExtra_SelectResult = "SelectResult";
	public static final String OutExtra_InputResult = "InputResult";
	
	@ViewById(R.id.event_property_edit_select)
	ListView list;
	@ViewById(R.id.event_property_edit_input)
	EditText input;
	@ViewById(R.id.event_property_edit_menu_del)
	View delMenu;
	@ViewById(R.id.event_property_edit_menu_save)
	View saveMenu;
	private int type;
	private int selectedIndex;
	private boolean bitSelection;
	private List<String> listData;
	private ListAdapter adapter;
	
	/**
	 * Builds the intent for text input mode. A size of 1 makes the field five lines tall, a hint
	 * of 0 means no hint, and a null initContent keeps the delete menu hidden.
	 */
	public static Intent createInputIntent(Context context, int titleResId, int size, String initContent, int hint) {
		Intent intent = new Intent();
		intent.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(EventPropertyEdit.class));
		intent.putExtra(Extra_Title, titleResId);
		intent.putExtra(Extra_Type, Type_Input);
		intent.putExtra(Extra_InputSize, size);
		intent.putExtra(Extra_InputInit, initContent);
		intent.putExtra(Extra_InputHint, hint);
		return intent;
	}
	
	/**
	 * Builds the intent for list mode. With bitSelect true, defSelected is read as a mask where
	 * bit i marks item i; otherwise it is the index of the single selected item, with -1 for none.
	 */
	public static Intent crateSelectIntent(Context context, int titleResId, String[] items, int defSelected, boolean bitSelect) {
		Intent intent = new Intent();
		intent.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(EventPropertyEdit.class));
		intent.putExtra(Extra_Title, titleResId);
		intent.putExtra(Extra_Type, Type_Select);
		intent.putExtra(Extra_SelectItems, items);
		intent.putExtra(Extra_SelectedIndex, defSelected);
		intent.putExtra(Extra_BitSelection, bitSelect);
		return intent;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@AfterViews
	protected void afterViews() {
		Intent intent = getIntent();
		// A missing type or title means the intent did not come from the two factory methods, so
		// the screen fails at once rather than showing an empty editor.
		type = intent.getIntExtra(Extra_Type, -1);
		if (type == -1) {
			throw new RuntimeException();
		}
		int titleId = intent.getIntExtra(Extra_Title, 0);
		if (titleId == 0) {
			throw new RuntimeException();
		}
		setTitle(titleId);
		
		if (type == Type_Select) {
			list.setVisibility(View.VISIBLE);
			String[] items = intent.getStringArrayExtra(Extra_SelectItems);
			listData = Arrays.asList(items);
			selectedIndex = intent.getIntExtra(Extra_SelectedIndex, -1);
			bitSelection = intent.getBooleanExtra(Extra_BitSelection, false);
			list.setAdapter(adapter = new ListAdapter());
			saveMenu.setVisibility(View.VISIBLE);
			
		} else {
			input.setVisibility(View.VISIBLE);
			int size = intent.getIntExtra(Extra_InputSize, 0);
			if (size == 1) {
				input.setLines(5);
			}
			int hint = intent.getIntExtra(Extra_InputHint, 0);
			if (hint != 0) {
				input.setHint(hint);
			}
			String initContent = intent.getStringExtra(Extra_InputInit);
			if (initContent != null) {
				// The delete menu appears only when there is existing content to delete.
				input.setText(initContent);
				delMenu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@ItemClick(R.id.event_property_edit_select)
	protected void listItemSelected(int which) {
		// In bit mode a click flips that item's bit. With selectedIndex 5 (binary 101, items 0 and
		// 2 checked), clicking item 1 XORs in 2 and gives 7. In single mode the click replaces the
		// index. The adapter is then notified so the check marks redraw.
		if (bitSelection) {
			int mask = 1 << which;
			selectedIndex = selectedIndex ^ mask;
		} else {
			selectedIndex = which;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Click(R.id.event_property_edit_menu_del)
	protected void delMenuClick() {
		Dialog.openDialog(this,
				R.string.event_property_edit_del_dialog_title,
				R.string.event_property_edit_del_dialog_content,
				R.string.event_property_edit_del_dialog_btn_yes,
				R.string.event_property_edit_del_dialog_btn_no,
				new Dialog.DialogResult() {
					@Override
					public void result(int which) {
						// Only answer 0 from the dialog deletes; any other answer leaves the
						// screen open and unchanged.
						if (which == 0) {
							Intent intent = new Intent();
							intent.putExtra(OutExtra_Action, 1);
							EventPropertyEdit.this.setResult(RESULT_OK, intent);
							EventPropertyEdit.this.finish();
						}
					}
		});
	}
	
	@Click(R.id.event_property_edit_menu_save)
	protected void saveMenuClick() {
		Intent intent = new Intent();
		intent.putExtra(OutExtra_Action, 0);
		if (type == Type_Select) {
			intent.putExtra(OutExtra_SelectResult, selectedIndex);
		} else {
			intent.putExtra(OutExtra_InputResult, input.getText().toString());
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Draws the rows of listData and decides the check image from the same selectedIndex the click
	 * handler updates, so both must read it the same way, as a bit set or as an index.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Rows may be reused through convertView, so the check image's visibility is set
				// explicitly in both branches on every call.
				view = View.inflate(EventPropertyEdit.this, R.layout.event_property_edit_list_item, null);
			}
			TextView text = (TextView)view.findViewById(R.id.event_property_edit_list_item_text);
			ImageView checkedImage = (ImageView)view.findViewById(R.id.event_property_edit_list_item_selected);
			text.setText(listData.get(position));
			boolean showCheckedImg = false;
			if (bitSelection) {
				int mask = 1 << position;
				// This bit test matches the click toggle: with selectedIndex 5, positions 0 and 2
				// show the check and position 1 does not.
				showCheckedImg = (selectedIndex & mask) > 0;
			} else {
				if (selectedIndex > -1 && selectedIndex == position) {
					showCheckedImg = true;
				}
			}
			
			if (showCheckedImg) {
				checkedImage.setVisibility(View.VISIBLE);
			} else {
				checkedImage.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
