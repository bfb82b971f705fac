/*
 * Shows the latest draw of three lottery types on one card, each as a row of balls with a draw
 * date and issue number, plus a "more" link. afterViews binds from the lists in CommonConfig when
 * any of them has entries and passes lotterystate 1. Otherwise it parses the JSON stored under
 * "LotteryLastInfo" into static lists with loadLocleInfo and binds those with lotterystate 2.
 * Tapping a section opens LotteryDetail with that lottery's name and the state value. Changes to
 * "LotteryLastInfo" rebind from CommonConfig only.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.activities.LotteryDetail;
import com.draralio.calendar.activities.OpenWebPage;
import com.draralio.calendar.net.HttpUtil;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Lottery;
import com.draralio.calendar.utils.VarStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.lottery_card)
public class LotteryCard extends LinearLayout implements AndroidAnnotationsUI,
        SharedPreferences.OnSharedPreferenceChangeListener {
    @ViewById(R.id.main_fc3d)
    LinearLayout fc3d;
    @ViewById(R.id.main_3d_ball_1)
    TextView fc3d_ball_1;
    @ViewById(R.id.main_3d_ball_2)
    TextView fc3d_ball_2;
    @ViewById(R.id.main_3d_ball_3)
    TextView fc3d_ball_3;
    @ViewById(R.id.main_3d_opentime)
    TextView fc3d_opentime;
    @ViewById(R.id.main_3d_expect)
    TextView fc3d_expect;
    @ViewById(R.id.main_ssq)
    LinearLayout ssq;
    @ViewById(R.id.main_ssq_ball_1)
    TextView ssq_ball_1;
    @ViewById(R.id.main_ssq_ball_2)
    TextView ssq_ball_2;
    @ViewById(R.id.main_ssq_ball_3)
    TextView ssq_ball_3;
    @ViewById(R.id.main_ssq_ball_4)
    TextView ssq_ball_4;
    @ViewById(R.id.main_ssq_ball_5)
    TextView ssq_ball_5;
    @ViewById(R.id.main_ssq_ball_6)
    TextView ssq_ball_6;
    @ViewById(R.id.main_ssq_ball_7)
    TextView ssq_ball_7;
    @ViewById(R.id.main_ssq_opentime)
    TextView ssq_opentime;
    @ViewById(R.id.main_ssq_expect)
    TextView ssq_expect;
    @ViewById(R.id.main_dlt)
    LinearLayout dlt;
    @ViewById(R.id.main_dlt_ball_1)
    TextView dlt_ball_1;
    @ViewById(R.id.main_dlt_ball_2)
    TextView dlt_ball_2;
    @ViewById(R.id.main_dlt_ball_3)
    TextView dlt_ball_3;
    @ViewById(R.id.main_dlt_ball_4)
    TextView dlt_ball_4;
    @ViewById(R.id.main_dlt_ball_5)
    TextView dlt_ball_5;
    @ViewById(R.id.main_dlt_ball_6)
    TextView dlt_ball_6;
    @ViewById(R.id.main_dlt_ball_7)
    TextView dlt_ball_7;
    @ViewById(R.id.main_dlt_opentime)
    TextView dlt_opentime;
    @ViewById(R.id.main_dlt_expect)
    TextView dlt_expect;
    @ViewById(R.id.lottery_container)
    LinearLayout lotteryContainer;
    @ViewById(R.id.lottery_card_more)
    TextView moreinfo;

    /**
     * Set by loadLocleInfo from the stored "morelink" key. It stays null until that succeeds, and
     * a null url hides the "more" link.
     */
    private String lotteryUrl;
    /**
     * Static, so these lists are shared by every LotteryCard. A later loadLocleInfo replaces them
     * for all instances, and a card may bind lists an earlier instance loaded.
     */
    public static List<Lottery> lotteryFc3d, lotterySsq, lotteryDlt;

    /**
     * Each section binds only the first element of its list. A null or empty list hides that
     * section.
     */
    public void bindView(List<Lottery> lotteryF, List<Lottery> lotteryS,
                         List<Lottery> lotteryD, String url, final int lotterystate) {

        // Formats the draw date as month and day in the device's default locale and time zone. The
        // single Calendar is reused for all three sections, and each section sets its time before
        // formatting.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Calendar cal = Calendar.getInstance();

        if (lotteryD != null && lotteryD.size() > 0) {
            Lottery dl = lotteryD.get(0);
            dlt.setVisibility(View.VISIBLE);
            // Splits on either ',' or '+', so "01,02,03,04,05+06,07" gives seven parts. Fewer than
            // seven parts throws ArrayIndexOutOfBoundsException at the first missing index, after
            // some balls are already set.
            String[] dball = dl.getOpencode().split("\\,|\\+");
            this.dlt_ball_1.setText(dball[0]);
            this.dlt_ball_2.setText(dball[1]);
            this.dlt_ball_3.setText(dball[2]);
            this.dlt_ball_4.setText(dball[3]);
            this.dlt_ball_5.setText(dball[4]);
            this.dlt_ball_6.setText(dball[5]);
            this.dlt_ball_7.setText(dball[6]);
            // opentime must be decimal epoch milliseconds. Other text throws NumberFormatException
            // from Long.parseLong.
            cal.setTimeInMillis(Long.parseLong(dl.getOpentime()));
            this.dlt_opentime.setText("开奖日期：" + sdf.format(cal.getTime()));
            this.dlt_expect.setText(dl.getExpect());
        } else {
            dlt.setVisibility(View.GONE);
        }
        if (lotteryF != null && lotteryF.size() > 0) {
            Lottery fl = lotteryF.get(0);
            fc3d.setVisibility(View.VISIBLE);
            // This section splits on ',' only and needs at least three parts, for example "1,2,3".
            String[] fball = fl.getOpencode().split("\\,");
            this.fc3d_ball_1.setText(fball[0]);
            this.fc3d_ball_2.setText(fball[1]);
            this.fc3d_ball_3.setText(fball[2]);
            cal.setTimeInMillis(Long.parseLong(fl.getOpentime()));
            this.fc3d_opentime.setText("开奖日期：" + sdf.format(cal.getTime()));
            this.fc3d_expect.setText(fl.getExpect());
        } else {
            fc3d.setVisibility(View.GONE);
        }
        if (lotteryS != null && lotteryS.size() > 0) {
            Lottery sl = lotteryS.get(0);
            ssq.setVisibility(View.VISIBLE);
            // Same seven-part rule as the first section: a code with fewer than seven parts after
            // splitting on ',' or '+' throws.
            String[] sball = sl.getOpencode().split("\\,|\\+");
            this.ssq_ball_1.setText(sball[0]);
            this.ssq_ball_2.setText(sball[1]);
            this.ssq_ball_3.setText(sball[2]);
            this.ssq_ball_4.setText(sball[3]);
            this.ssq_ball_5.setText(sball[4]);
            this.ssq_ball_6.setText(sball[5]);
            this.ssq_ball_7.setText(sball[6]);
            cal.setTimeInMillis(Long.parseLong(sl.getOpentime()));
            this.ssq_opentime.setText("开奖日期：" + sdf.format(cal.getTime()));
            this.ssq_expect.setText(sl.getExpect());
        } else {
            ssq.setVisibility(View.GONE);
        }
        // A null or empty url hides the "more" link.
        moreinfo.setVisibility(url == null || url.equals("") ? View.GONE : View.VISIBLE);
        // "lotteryname" carries the string resource id as an int, not the text. "lotterystate" is
        // the value bindView was called with, 1 or 2 in this class's callers.
        this.fc3d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil
                        .buildRealClass(LotteryDetail.class));
                it.putExtra("lotteryname", R.string.lottery_3d);
                it.putExtra("lotterystate", lotterystate);

                getContext().startActivity(it);
            }
        });

        this.ssq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil
                        .buildRealClass(LotteryDetail.class));
                it.putExtra("lotteryname", R.string.lottery_ssq);
                it.putExtra("lotterystate", lotterystate);

                getContext().startActivity(it);
            }
        });

        this.dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil
                        .buildRealClass(LotteryDetail.class));
                it.putExtra("lotteryname", R.string.lottery_dlt);
                it.putExtra("lotterystate", lotterystate);
                getContext().startActivity(it);
            }
        });
        this.moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), AndroidAnnotationsUtil
                        .buildRealClass(OpenWebPage.class));
                it.putExtra("WebUrl", url);
                getContext().startActivity(it);
            }
        });
        // The container is shown even if all three sections ended up hidden. Both callers bind
        // only when at least one list has entries.
        this.lotteryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Registers for preference changes first, so a later write of "LotteryLastInfo" reaches
     * onSharedPreferenceChanged even when nothing could be bound now.
     */
    @AfterViews
    public void afterViews() {
        VarStore.getInstance().registerOnSharedPreferenceChangeListener(this);
        // Because && binds tighter than ||, this reads as "any one of the three lists is non-null
        // and non-empty".
        if (CommonConfig.lottery3d != null && CommonConfig.lottery3d.size() > 0
                || CommonConfig.lotteryssq != null
                && CommonConfig.lotteryssq.size() > 0
                || CommonConfig.lotterydlt != null
                && CommonConfig.lotterydlt.size() > 0) {
            bindView(CommonConfig.lottery3d, CommonConfig.lotteryssq,
                    CommonConfig.lotterydlt, CommonConfig.lotteryUrl,
                    1);

        } else {
            // Falls back to the stored JSON. The check that follows looks at the static lists,
            // which may still hold data from an earlier load if this load failed.
            loadLocleInfo();
            if ((lotteryFc3d != null && lotteryFc3d.size() > 0)
                    || (lotterySsq != null && lotterySsq.size() > 0)
                    || (lotteryDlt != null && lotteryDlt.size() > 0)) {
                bindView(lotteryFc3d, lotterySsq, lotteryDlt, lotteryUrl,
                        2);
            }
        }

    }

    /**
     * Parses the stored "LotteryLastInfo" JSON into lotteryUrl and the three static lists. It
     * reads the "win" array under the "fc3d", "ssq" and "dlt" keys, and each section is parsed on
     * its own, so one bad section does not stop the others.
     */
    public void loadLocleInfo() {
        JSONObject json = null;
        VarStore vs = VarStore.getInstance();
        try {
            // An empty or non-JSON stored value throws here, json stays null and nothing below
            // runs, so all static lists and lotteryUrl keep their earlier values.
            json = new JSONObject(vs.getString(
                    "LotteryLastInfo", ""));
            if (json != null) {
                lotteryUrl = HttpUtil.jsonGetString(json, "morelink");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (json != null) {
            try {// 加载3D数据对象
                // If this key or its "win" array is missing, the catch skips the section before
                // its list is replaced, so the earlier static list stays.
                JSONArray fc3dJson = json.getJSONObject("fc3d").getJSONArray(
                        "win");
                try {
                    // The list is replaced before the entries are read. If an entry fails partway,
                    // only the entries parsed before it remain.
                    lotteryFc3d = new ArrayList<Lottery>();
                    for (int i = 0; i < fc3dJson.length(); i++) {
                        JSONObject fJson = fc3dJson.getJSONObject(i);
                        Lottery fl = new Lottery();
                        fl.setExpect(HttpUtil.jsonGetString(fJson, "expect"));
                        fl
                                .setOpencode(HttpUtil
                                        .jsonGetString(fJson, "opencode"));
                        fl
                                .setOpentime(HttpUtil
                                        .jsonGetString(fJson, "opentime"));
                        lotteryFc3d.add(fl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {// 加载双色球数据对象
                JSONArray ssqJson = json.getJSONObject("ssq")
                        .getJSONArray("win");
                try {
                    lotterySsq = new ArrayList<Lottery>();
                    for (int i = 0; i < ssqJson.length(); i++) {
                        JSONObject sJson = ssqJson.getJSONObject(i);
                        Lottery sl = new Lottery();
                        sl.setExpect(HttpUtil.jsonGetString(sJson, "expect"));
                        sl
                                .setOpencode(HttpUtil
                                        .jsonGetString(sJson, "opencode"));
                        sl
                                .setOpentime(HttpUtil
                                        .jsonGetString(sJson, "opentime"));
                        lotterySsq.add(sl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {// 加载超级大乐透数据对象
                JSONArray dltJson = json.getJSONObject("dlt").getJSONArray(
                        "win");
                try {
                    lotteryDlt = new ArrayList<Lottery>();
                    for (int i = 0; i < dltJson.length(); i++) {
                        JSONObject dJson = dltJson.getJSONObject(i);
                        Lottery dl = new Lottery();
                        dl.setExpect(HttpUtil.jsonGetString(dJson, "expect"));
                        dl
                                .setOpencode(HttpUtil
                                        .jsonGetString(dJson, "opencode"));
                        dl
                                .setOpentime(HttpUtil
                                        .jsonGetString(dJson, "opentime"));
                        lotteryDlt.add(dl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    public LotteryCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LotteryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryCard(Context context) {
        super(context);
    }

    /**
     * Rebinds with state 1 only when CommonConfig holds data. The stored JSON is not re-parsed
     * here, so a new stored value alone does not update the card.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (key.equals("LotteryLastInfo")) {
            if (CommonConfig.lottery3d != null && CommonConfig.lottery3d.size() > 0
                    || CommonConfig.lotteryssq != null
                    && CommonConfig.lotteryssq.size() > 0
                    || CommonConfig.lotterydlt != null
                    && CommonConfig.lotterydlt.size() > 0) {
                bindView(CommonConfig.lottery3d,
                        CommonConfig.lotteryssq, CommonConfig.lotterydlt,
                        CommonConfig.lotteryUrl, 1);
            }
        }
    }

}
