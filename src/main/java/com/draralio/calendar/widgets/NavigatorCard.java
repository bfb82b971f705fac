/*
 * Shows a card with a grid of web-link tiles, each an icon over a name. Tapping a tile opens its
 * URL in OpenWebPage. afterViews runs once the containers are bound and records the screen width.
 * It takes its links from CommonConfig.weblink if that list is non-empty, and otherwise parses
 * JSON cached in VarStore. initWebLinks lays the links out in rows of four using createWebLink.
 * Each tile carries its URL as its tag and this card as its click listener, so onClick can read
 * the tag and pass it to openWebPage.
 */
package com.draralio.calendar.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.activities.OpenWebPage;
import com.draralio.calendar.cache.ImageLoader;
import com.draralio.calendar.net.HttpUtil;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WebLinkClass;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.navigator_card)
public class NavigatorCard extends LinearLayout implements AndroidAnnotationsUI,
        View.OnClickListener {
    @ViewById(R.id.navigator_container)
    LinearLayout navigatorContainer;
    @ViewById(R.id.weblink_container)
    LinearLayout webLinkContainer;

    private List<WebLinkClass> weblink;
    private int width;
    private ImageLoader mImageLoader;

    @AfterViews
    protected void afterViews() {
        // The context is cast to Activity, so this card must be created with an Activity context
        // or it throws ClassCastException.
        Display display = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Uses the full display width rather than the card's own width, which is not known yet. It
        // is later divided by four for each tile.
        width = size.x;
        if ((CommonConfig.weblink != null) && (CommonConfig.weblink.size() > 0)) {
            initWebLinks(CommonConfig.weblink);
        } else {
            loadLocleInfo();
            // If neither source yields any links, initWebLinks is skipped and navigatorContainer
            // keeps whatever visibility the layout gave it.
            if ((weblink != null) && (weblink.size() > 0)) {
                initWebLinks(weblink);
            }
        }
    }

    // Lays the links out four per row; the last row holds the remainder
    private void initWebLinks(List<WebLinkClass> links) {
        mImageLoader = new ImageLoader(getContext(), CommonConfig.cacheDir);
        WebLinkClass wlc = new WebLinkClass();
        // Example with 10 links: getWebLinkRow gives 3 rows. Rows 0 and 1 take indices 0-7, and
        // the last row takes 10 % 4 = 2 links, at indices 8 and 9.
        for (int i = 0; i < getWebLinkRow(links); i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(llp);

            // When the count is a multiple of four, the last row falls through to the else branch
            // and holds a full four. This avoids a zero-tile row.
            if ((i == (getWebLinkRow(links) - 1))
                    && (links.size() % 4 != 0)) {
                for (int j = 0; j < links.size() % 4; j++) {
                    wlc = links.get(i * 4 + j);
                    LinearLayout mLayout = createWebLink(wlc.getImgurl(),
                            wlc.getWeburl(), wlc.getWebname());
                    row.addView(mLayout);
                }
            } else {
                for (int j = 0; j < 4; j++) {
                    wlc = links.get(i * 4 + j);
                    LinearLayout mLayout = createWebLink(wlc.getImgurl(),
                            wlc.getWeburl(), wlc.getWebname());
                    row.addView(mLayout);
                }
            }
            webLinkContainer.addView(row);
        }
        // The container is revealed only after every row has been added.
        navigatorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a JSON object whose "link" array holds items with "iconurl", "linkurl" and "name".
     * If the stored text does not parse, the exception is printed and weblink stays an empty list.
     */
    private void loadLocleInfo() {
        JSONObject json = null;
        VarStore vs = VarStore.getInstance();
        weblink = new ArrayList<WebLinkClass>();
        try {
            json = new JSONObject(vs.getString("NavigatorLastInfo", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            try {
                // A missing "link" array throws here, is caught by the outer handler, and leaves
                // weblink empty.
                JSONArray weblinkJson = json.getJSONArray("link");
                try {
                    JSONObject wlcJson;
                    for (int i = 0; i < weblinkJson.length(); i++) {
                        wlcJson = weblinkJson.getJSONObject(i);
                        WebLinkClass wlc = new WebLinkClass();
                        wlc.setImgurl(HttpUtil.jsonGetString(wlcJson, "iconurl"));
                        wlc.setWeburl(HttpUtil.jsonGetString(wlcJson, "linkurl"));
                        wlc.setWebname(HttpUtil.jsonGetString(wlcJson, "name"));
                        weblink.add(wlc);
                    }
                } catch (JSONException e) {
                    // An item that fails to read ends the loop, but links added before it are
                    // kept.
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ceiling division by four: 8 links give 2 rows, 9 give 2 + 1 = 3, and 0 give 0.
     */
    private int getWebLinkRow(List<WebLinkClass> links) {
        int i = links.size() / 4;
        int j = links.size() % 4;
        if (j > 0) {
            i += 1;
        }
        return i;
    }

    private LinearLayout createWebLink(String imgurl, String weburl,
            String webname) {
        LinearLayout mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Each tile is a quarter of the screen width, so four tiles fill a row. For example, 1080
        // px gives 270 px per tile.
        LayoutParams llp = new LayoutParams(width / 4,
                LayoutParams.WRAP_CONTENT);
        mLayout.setLayoutParams(llp);
        mLayout.setBackgroundResource(R.drawable.settings_item_bg);
        // The URL is stored as the tag so that the shared onClick can tell which tile was tapped.
        mLayout.setTag(weburl);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setOnClickListener(this);

        ImageView iv = new ImageView(getContext());
        iv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.weblink_img_padding), 0, 0);
        LayoutParams ivlp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.weblink_img_size), getResources().getDimensionPixelSize(R.dimen.weblink_img_size));
        iv.setLayoutParams(ivlp);
        mImageLoader.DisplayImage(imgurl, iv, false);

        TextView tv = new TextView(getContext());
        tv.setText(webname);
        tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.weblink_img_padding), 0, getResources().getDimensionPixelSize(R.dimen.weblink_img_padding));
        tv.setTextColor(getResources().getColor(R.color.text_color_3));
        // The single-argument setTextSize interprets 11 as scaled pixels (sp).
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);
        LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvlp);

        mLayout.addView(iv);
        mLayout.addView(tv);

        return mLayout;
    }

    @Override
    public void onClick(View v) {
        // Only tiles from createWebLink register this listener, and every one of them is a
        // LinearLayout tagged with a String, so both casts hold.
        LinearLayout mLayout = (LinearLayout) v;
        String url = (String) mLayout.getTag();

        openWebPage(url);
    }

    public void openWebPage(String url) {
        Intent it = new Intent(getContext(),
                AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
        it.putExtra("WebUrl", url);
        getContext().startActivity(it);
    }

    /**
     * These constructors neither inflate nor bind views. NavigatorCard_ adds both steps and then
     * calls afterViews.
     */
    public NavigatorCard(Context context) {
        super(context);
    }

    public NavigatorCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigatorCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
