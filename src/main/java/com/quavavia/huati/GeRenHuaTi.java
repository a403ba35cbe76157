/*
 * Shows one user's profile header and a grid of that user's topics, loaded page by page from one
 * POST endpoint. initUI reads the user id from the intent, sets up the adapter and
 * pull-to-refresh, then asks for the first page. Each successful response fills the header and
 * adds topics to huatiArray, which the adapter reads directly. pageIndex and isRefresh are shared
 * by the refresh listener, both response handlers, the follow call and onActivityResult: a refresh
 * asks for page 1 and rebuilds the list, while a pull-up asks for the next page and appends to it.
 */
package com.quavavia.huati;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeRenHuaTi extends BaseActvity implements View.OnClickListener {

    private TextView tbiejingdianji;

    /**
     * One-based page number. A pull-up raises it before the request, a failed pull-up lowers it
     * again, and every full refresh sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Id of the profile being viewed. It is compared as a string with the stored "usrId" int, so a
     * missing extra (null) never matches and the viewer is treated as someone else.
     */
    private String yonghuId;
    private PullToRefreshScrollView ScrollView;
    private GridView listView;
    /**
     * The adapter's only data. A refresh response swaps in a new array rather than emptying this
     * one, and the adapter reads the field on every call, so it always sees the current instance.
     */
    private JSONArray huatiArray = new JSONArray();
    private MyAdapter myAdapter;
    private ImageView touxiang, biejingdianji;
    private TextView nicheng, gaunzhushu, fenshishu;
    /**
     * True means the next response replaces the list and scrolls to the top, false means it
     * appends. It starts true so the first load acts as a refresh.
     */
    private boolean isRefresh = true;

    /**
     * Copied from the last response's isAttention. It only chooses the icon and label for a
     * visitor.
     */
    private boolean isguanzhu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gerenhuati);
        initUI();
    }

    private void initUI() {
        yonghuId = getIntent().getStringExtra("useId");
        findViewById(R.id.gerenhuati_back).setOnClickListener(this);
        listView = (GridView) findViewById(R.id.lv_htyh);
        findViewById(R.id.rl_grht_fabu).setOnClickListener(this);
        touxiang = (ImageView) findViewById(R.id.ima_grzy_touxiang);
        nicheng = (TextView) findViewById(R.id.tv_grzy_nicheng);
        ScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_gerenzhuye);
        biejingdianji = (ImageView) findViewById(R.id.iv_grzy_beijingdianji);
        findViewById(R.id.rl_gerenzhuye_fabu).setOnClickListener(this);
        tbiejingdianji = (TextView) findViewById(R.id.tv_grzy_beijingdianji);
        gaunzhushu = (TextView) findViewById(R.id.tv_grzy_guanzhushu);
        fenshishu = (TextView) findViewById(R.id.tv_grzy_fensishu);
        // The response handler calls myAdapter.notifyDataSetChanged, so the adapter must be
        // created before the first request is sent.
        listviewchushihua();
        shujuqingqiu();
        scrollView();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gerenhuati_back:
                finish();
                break;
            case R.id.rl_grht_fabu:

                // With no token the login screen opens instead. Both screens use request code 0,
                // so onActivityResult reloads page 1 when either returns data.
                if (TextUtils.isEmpty(SPrefUtils.getToken())) {
                    Intent intent = new Intent(this, DengLu.class);
                    intent.putExtra("panduan", "0");
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(this, FaBuhuati.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.rl_gerenzhuye_fabu:
                // With no stored id the default -1 becomes "-1". For example, stored id 42 and
                // yonghuId "42" opens publishing; any other pair sends a follow request, whatever
                // isguanzhu holds.
                if (String.valueOf(SPrefUtils.getInt("usrId", -1)).equals(
                        yonghuId)) {
                    Intent intent = new Intent(this, FaBuhuati.class);
                    startActivityForResult(intent, 0);
                } else {
                    gerenguanzhu();
                }
                break;

        }
    }

    // 下拉刷新，上拉加载
    private void scrollView() {
        // BOTH allows pull-down (refresh page 1) and pull-up (load the next page).
        ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isRefresh = true;
                pageIndex = 1;
                shujuqingqiu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isRefresh = false;
                // The page is raised before the request; onErrorResponse lowers it again if the
                // call fails.
                pageIndex++;
                shujuqingqiu();
            }
        });
    }

    // 数据请求
    private void shujuqingqiu() {
        // The token is sent only when present, so the profile can still be requested without a
        // login.
        HashMap<String, String> map = MyUtils.getMap();
        if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
            map.put("token", SPrefUtils.getToken());
        }
        map.put("userId", yonghuId);
        map.put("pageIndex", String.valueOf(pageIndex));
        HTTPUtils.postVolley(GeRenHuaTi.this, "https://www.app.example/webservice//xnyx/personal/uzone", map,
                new VolleyListener() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh indicator is stopped first, so it stops even when parsing
                        // later throws.
                        if (ScrollView != null) {
                            ScrollView.onRefreshComplete();
                        }
                        try {
                            // On a refresh the array is replaced before the state flag is checked.
                            if (isRefresh) {
                                huatiArray = new JSONArray();
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // When state is false, control skips this block and falls through to
                            // the msg toast below.
                            if (jsonObject.getBoolean("state")) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONObject("topic").getJSONArray(
                                                "data");
                                nicheng.setText(jsonObject
                                        .getString("nickName"));
                                gaunzhushu.setText("关注   "
                                        + jsonObject.getString("attentionNum"));
                                fenshishu.setText("粉丝   "
                                        + jsonObject.getString("fansNum"));

                                isguanzhu = jsonObject
                                        .getBoolean("isAttention");

                                // An empty pic shows the default avatar. Otherwise the value is
                                // treated as a path and appended to the upload base URL.
                                if (TextUtils.isEmpty(jsonObject
                                        .getString("pic"))) {
                                    touxiang.setImageResource(R.drawable.yonghutouxiang);
                                } else {
                                    UILUBtils.displayImage(GeRenHuaTi.this,
                                            "http://www.app.example:8888/upload/"
                                                    + jsonObject
                                                    .getString("pic"),
                                            touxiang);
                                }
                                // New topics are appended in server order. An empty page adds
                                // nothing, but pageIndex stays raised.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    huatiArray.put(jsonArray.getJSONObject(i));
                                }
                                // Uses the same owner test as onClick, so the label matches what a
                                // tap will do: publish for the owner, follow state for visitors.
                                if (String.valueOf(
                                        SPrefUtils.getInt("usrId", -1)).equals(
                                        yonghuId)) {
                                    biejingdianji
                                            .setImageResource(R.drawable.gerenzhuyefabu);
                                    tbiejingdianji.setText("发布");
                                } else {
                                    if (isguanzhu) {
                                        biejingdianji
                                                .setImageResource(R.drawable.gerenhutiyiguanzhu);
                                        tbiejingdianji.setText("已关注");
                                    } else {
                                        biejingdianji
                                                .setImageResource(R.drawable.gerenhuatijiaguanzhu);
                                        tbiejingdianji.setText("关注");
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                                // Only refreshes jump to the top; a load-more keeps the scroll
                                // position so the new rows appear below.
                                if (isRefresh) {
                                    ScrollView.getRefreshableView()
                                            .smoothScrollTo(0, 0);
                                }
                                // Returning here means the msg toast is shown only when state is
                                // false.
                                return;
                            }
                            ToastUtils.showCustomToast(GeRenHuaTi.this,
                                    jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (ScrollView != null) {
                            ScrollView.onRefreshComplete();
                        }
                        // A failed pull-down stays on page 1. A failed pull-up steps back so the
                        // next pull asks for the same page: pageIndex 3 becomes 2, and the next
                        // pull-up asks for 3 again.
                        if (!isRefresh) {
                            pageIndex--;
                        }
                    }
                });

    }

    // 话题列表适配器
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return huatiArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when no recycled view is passed in; otherwise the old
            // row is reused and each field is set again below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_gerenzhuye, null);
            }
            TextView tvr = MyUtils.getViewFromVH(convertView, R.id.tv_gezy_r);
            TextView yue = MyUtils.getViewFromVH(convertView, R.id.tv_gezy_yue);
            ImageView tupian = MyUtils
                    .getViewFromVH(convertView, R.id.iv_gezy_tupian);
            TextView biaoti = MyUtils.getViewFromVH(convertView, R.id.tv_gezy_biaoti);
            try {
                // The time string is read by fixed positions in a yyyy-MM-dd layout: month at
                // indexes 5–6, day at 8–9. Month "04" shows as "4月" and "11" as "11月". The day
                // keeps its leading zero, e.g. "07".
                String shijian = huatiArray.getJSONObject(position).getString(
                        "time");
                // 月份十位为0时只显示个位

                if (Integer.parseInt((String) shijian.subSequence(5, 6)) == 0) {
                    yue.setText(shijian.subSequence(6, 7) + "月");
                } else {
                    yue.setText(shijian.subSequence(5, 7) + "月");
                }

                tvr.setText(shijian.subSequence(8, 10));
                // With no pictures the image view is hidden. Otherwise only the first picture in
                // picList is shown.
                if (huatiArray.getJSONObject(position).getJSONArray("picList")
                        .length() == 0) {
                    tupian.setVisibility(View.GONE);
                } else {
                    tupian.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(huatiArray.getJSONObject(position)
                            .getJSONArray("picList").getJSONObject(0)
                            .getString("pic"))) {
                        tupian.setImageResource(R.drawable.yonghutouxiang);
                    } else {
                        UILUBtils.displayImage(GeRenHuaTi.this,
                                "http://www.app.example:8888/upload/"
                                        + huatiArray.getJSONObject(position)
                                        .getJSONArray("picList")
                                        .getJSONObject(0).getString("pic"),
                                tupian);
                    }
                }

                // An empty title, or the text "null" that org.json's getString returns for a JSON
                // null, means only the plain introduce text is shown, with no emoji conversion.
                if (TextUtils.isEmpty(huatiArray.getJSONObject(position).getString(
                        "title"))
                        || "null".equals(huatiArray.getJSONObject(position)
                        .getString("title"))) {
                    biaoti.setText(huatiArray.getJSONObject(position).getString(
                            "introduce"));
                } else {
                    SpannableString spannableString = FaceConversionUtil
                            .getInstace().getExpressionString(
                                    GeRenHuaTi.this,
                                    huatiArray.getJSONObject(position).getString(
                                            "introduce"));
                    biaoti.setText(spannableString);
                    // The title is wrapped in '#' marks and coloured, then the emoji-converted
                    // introduce text is appended after it.
                    biaoti.setText(textIndexOf("#"
                            + huatiArray.getJSONObject(position).getString("title")
                            + "#"));
                    biaoti.append(spannableString);

                }
            } catch (JSONException e1) {

                e1.printStackTrace();
            }

            return convertView;
        }
    }

    // listview初始化
    private void listviewchushihua() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // A tap opens the detail screen with the tapped topic's "id", read from huatiArray at the
        // same position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    Intent intent = new Intent(GeRenHuaTi.this, JuTihuaTi.class);
                    intent.putExtra("huatiId", huatiArray.getJSONObject(position)
                            .getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 指定字符串变色
    private SpannableString textIndexOf(String s) {
        // The span runs from the first '#' to the next '#' after it, both included. "#abc#" gives
        // first 0 and last 4, so chars 0–4 are coloured. A title that itself contains '#' ends the
        // colour early: "#a#b#" colours only "#a#".
        int first = s.indexOf("#");
        int last = s.indexOf("#", first + 1);
        SpannableString spannableString = new SpannableString(s);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                Color.parseColor("#56b76f"));
        spannableString.setSpan(colorSpan, first, last + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // 关注
    private void gerenguanzhu() {
        HashMap<String, String> map = MyUtils.getMap();
        // The token is always added here; this call is reached only when the viewer is not the
        // profile's owner.
        map.put("token", SPrefUtils.getToken());
        map.put("addAttentionPerson", yonghuId);
        HTTPUtils.postVolley(this, "https://www.app.example/webservice//xnyx/personal/addAttentionPerson", map, new VolleyListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // After a successful follow, page 1 is reloaded so the button is redrawn from
                    // the server's new isAttention value.
                    if (jsonObject.getBoolean("state")) {
                        isRefresh = true;
                        pageIndex = 1;
                        shujuqingqiu();
                        ToastUtils.showCustomToast(GeRenHuaTi.this,
                                jsonObject.getString("msg"));
                    } else {
                        ToastUtils.showCustomToast(GeRenHuaTi.this,
                                jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            // Network errors do nothing here, so the button keeps its current icon and label.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    // 回调判断
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data does not reload.
        if (data == null) {
            return;
        }
        // Both the login and publish screens use request code 0, so returning from either with
        // data reloads page 1 from the top.
        if (requestCode == 0) {
            isRefresh = true;
            pageIndex = 1;
            shujuqingqiu();
        }
    }
}
