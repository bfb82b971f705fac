/*
 * A card that, when tapped, opens a fixed web page inside the app. The click handler builds an
 * intent for the class AndroidAnnotationsUtil.buildRealClass returns for OpenWebPage. It then puts
 * Url in the intent and starts the activity from the view's context.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.activities.OpenWebPage;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Card that opens the deals page in the in-app web page.
 */
@EViewGroup(R.layout.taobao)
public class TaoBaoCard extends LinearLayout implements AndroidAnnotationsUI {
	/**
	 * The page the card opens, passed to OpenWebPage as its Extra_WebUrl extra.
	 */
	public static final String Url = "http://ai.taobao.com/";

	@ViewById(R.id.taobao_card)
	LinearLayout taobao;

	public TaoBaoCard(Context context) {
		super(context);
	}

	public TaoBaoCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaoBaoCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The card has nothing to fill: its layout holds the picture and the words. */
	@AfterViews
	void afterViews() {
	}

	/**
	 * Tapping anywhere on the card's root layout opens the page.
	 */
	@Click(R.id.taobao_card)
	void onToTaoBaoPressed() {
		// The intent targets the class buildRealClass gives for OpenWebPage, not OpenWebPage
		// itself.
		Intent it = new Intent(getContext(), AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
		it.putExtra(OpenWebPage.Extra_WebUrl, Url);
		getContext().startActivity(it);
	}
}
