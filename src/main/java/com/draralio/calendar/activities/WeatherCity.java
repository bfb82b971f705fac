/*
 * Lets the user pick a weather city and returns its name and code to the caller with RESULT_OK. A
 * grid of hot cities is built from entries of the form "name|code", each cell tagged with its
 * code. Typing runs a DB.queryCity search whose results replace the grid in a list; each result
 * holds the name at index 0 and the code at index 1. A tap on either a grid cell or a result ends
 * in setCity.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.weather_city)
public class WeatherCity extends WithTitleActivity implements OnClickListener, AndroidAnnotationsUI {

	/**
	 * Result extras the caller reads after RESULT_OK.
	 */
	public static final String OutExtra_CityName = "CityName";
	public static final String OutExtra_CityCode = "CityCode";
	@ViewById(R.id.weather_city_search_list)
	ListView list;
	@ViewById(R.id.weather_city_hot)
	LinearLayout hotCityContainer;
	@ViewById(R.id.weather_city_name)
	EditText name;
	@ViewById(R.id.weather_city_del)
	ImageView clear;
	/**
	 * Each entry is a city name at index 0 and its code at index 1.
	 */
	private List<String[]> searchResult = new ArrayList<String[]>();
	private ListDataAdapter<String[]> adapter = new ListDataAdapter<String[]>(searchResult) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = createListItem();
			} else {
				tv = (TextView) convertView;
			}
			// Only the name is displayed; the code is read again on click.
			tv.setText(searchResult.get(position)[0]);
			return tv;
		}

		private TextView createListItem() {
			TextView tv;
			tv = new TextView(WeatherCity.this);
			tv.setPadding(listItemPadding, listItemPadding, listItemPadding, listItemPadding);
			tv.setTextColor(getResources().getColor(R.color.text_color_4));
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			return tv;
		}
	};
	private int listItemPadding;
	private String hotCitys[];
	/**
	 * Names checked by isHotHotCity while the grid is built.
	 */
	private String[] hotHotCity;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@AfterViews
	public void afterViews() {
		setTitle(R.string.weather_city_title);
		// The padding and both arrays must be loaded before initHotCitys, which reads all three.
		listItemPadding = getResources().getDimensionPixelSize(R.dimen.card_padding);
		hotCitys = getResources().getStringArray(R.array.hot_citys);
		hotHotCity = getResources().getStringArray(R.array.hot_hot_citys);
		list.setAdapter(adapter);
		initHotCitys();

	}

	/**
	 * Linear scan with equals, so names must match the array entries exactly.
	 */
	private boolean isHotHotCity(String name) {
		boolean isHotHotCity = false;
		for (String s : hotHotCity) {
			if (s.equals(name)) {
				isHotHotCity = true;
				break;
			}
		}
		return isHotHotCity;
	}

	private void initHotCitys() {
		// Seven rows of four cells read entries 0 to 27, so the array needs at least 28 entries,
		// each containing "|". For example, i = 2 and j = 3 give index 11. The bar is escaped
		// because split takes a regular expression.
		for (int i = 0; i < 7; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(llp);
			for (int j = 0; j < 4; j++) {
				int index = i * 4 + j;
				String sa[] = hotCitys[index].split("\\|");
				TextView tv = createHotCity(sa[0], sa[1], isHotHotCity(sa[0]));
				row.addView(tv);
			}
			hotCityContainer.addView(row);
		}
	}

	private TextView createHotCity(String name, String code, boolean hot) {
		TextView tv = new TextView(this);
		tv.setOnClickListener(this);
		tv.setText(name);
		tv.setTextSize(15.0f);
		tv.setTag(code);
		tv.setPadding(listItemPadding, listItemPadding, listItemPadding, listItemPadding);
		tv.setTextColor(getResources().getColor(R.color.text_color_3));
		tv.setGravity(Gravity.CENTER);
		if (hot) {
			tv.setTextColor(getResources().getColor(R.color.text_color_3));
		}
		// Zero width with weight 1 splits each row into four equal columns.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tv.setLayoutParams(llp);
		return tv;
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		String name = tv.getText().toString();
		// The code comes from the tag set in createHotCity, the name from the displayed text.
		String code = (String) tv.getTag();
		setCity(name, code);
	}

	@ItemClick(R.id.weather_city_search_list)
	public void onListItemClick(int position) {
		String sa[] = searchResult.get(position);
		setCity(sa[0], sa[1]);
	}

	private void setCity(String name, String code) {
		Intent data = new Intent();
		data.putExtra(OutExtra_CityName, name);
		data.putExtra(OutExtra_CityCode, code);
		setResult(RESULT_OK, data);
		// setResult must come before finish for the caller to receive the data.
		finish();
	}

	@TextChange(R.id.weather_city_name)
	public void inputChange() {
		String str = name.getText().toString();
		// Empty input hides the result list, shows the grid again and hides the clear icon.
		if (str == null || str.length() == 0) {
			showSearchResult(false);
			searchResult.clear();
			clear.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			clear.setVisibility(View.VISIBLE);
			showSearchResult(true);
			searchResult.clear();
			// The database is queried on each text change; no match shows a toast and an empty
			// list while the grid stays hidden.
			List<String[]> rst = DB.queryCity(str);
			if (rst == null || rst.size() == 0) {
				Toast.makeText(this, R.string.weather_city_search_result_empty, Toast.LENGTH_LONG).show();
			} else {
				searchResult.addAll(rst);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Click(R.id.weather_city_del)
	public void delInput() {
		name.setText("");
		// Shows the hot city grid again and hides the result list.
		showSearchResult(false);
	}

	private void showSearchResult(boolean show) {
		logger.info("showSearchResult %s", show);
		// The grid and the result list are never visible together.
		hotCityContainer.setVisibility(show ? View.GONE : View.VISIBLE);
		list.setVisibility(!show ? View.GONE : View.VISIBLE);
	}
}
