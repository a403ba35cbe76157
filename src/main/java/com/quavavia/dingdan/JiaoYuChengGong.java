/*
 * Screen shown after a successful transaction that offers "what you may like" product
 * recommendations. It reads the product id, order id and order number from the launching Intent.
 * It posts the stored token to a recommendation endpoint and fills a two-column grid from the
 * returned sellerWareList. The back, review and order-detail buttons route through one click
 * handler, and the review and order buttons both finish this screen after starting the next one.
 * The adapter reads shangpinArray on every bind, so replacing that array and calling
 * notifyDataSetChanged is how the grid refreshes.
 */
package com.quavavia.dingdan;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易成功(显示那些菜你喜欢)
 */

public class JiaoYuChengGong extends BaseActvity implements View.OnClickListener{

    private PullToRefreshScrollView scrollView;
    private MyGridView listview;
    /**
     * Starts as an empty array so getCount returns 0 until the response arrives; a successful
     * response replaces the reference rather than appending to it.
     */
    private JSONArray shangpinArray = new JSONArray();
    private MyAdater myAdater;
    private String shangpinId;
    private String dingdanId;
    private String dingdanhao;
    /**
     * Created in initUI before the request is sent, so it exists before any row is bound.
     */
    private DecimalFormat format;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoyuchenggong);
        initUI();
    }

    private void initUI() {
        // The "0.00" pattern always shows two decimals, e.g. 12.5 becomes "12.50".
        format = new DecimalFormat("0.00");
        // These extras are only forwarded to the review and order-detail screens; any that are
        // absent stay null and are passed on as null.
        shangpinId = getIntent().getStringExtra("shangpinId");
        dingdanId = getIntent().getStringExtra("dingdanId");
        dingdanhao = getIntent().getStringExtra("dingdanhao");
        findViewById(R.id.jiaoyuchenggong_back).setOnClickListener(this);
        listview = (MyGridView) findViewById(R.id.gv_jycg_cainixihuan);
        findViewById(R.id.tv_jycg_pingjia).setOnClickListener(this);
        findViewById(R.id.jiaoyuchenggong_back).setOnClickListener(this);
        findViewById(R.id.tv_jycg_dingdan).setOnClickListener(this);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_jycg_zhiding);
        // The adapter is attached before the request starts because onResponse calls
        // myAdater.notifyDataSetChanged.
        listViewchushihua();
        shujuqingqiu();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiaoyuchenggong_back:
                finish();
                break;
            case R.id.tv_jycg_pingjia:
                Intent intent = new Intent(this, FaBuPingLun.class);
                intent.putExtra("shangpinId",shangpinId);
                intent.putExtra("dingdanId",dingdanId);
                intent.putExtra("leibie","1");
                startActivity(intent);
                // Closing this screen means leaving the review screen does not return here.
                finish();
                break;
            case R.id.tv_jycg_dingdan:
                Intent ddIntent = new Intent(JiaoYuChengGong.this, DingDanXiangQing.class);
                // The launching Intent must carry "zhuangtai"; "1" marks a successful group order
                // and is sent on as a readable status text.
                if (getIntent().getStringExtra("zhuangtai").equals("1")) {//拼单成功
                    ddIntent.putExtra("zhuangtai", "拼团交易成功");
                } else {
                    // Any other value sends status code "15" to the detail screen.
                    ddIntent.putExtra("zhuangtai", "15");
                }
                ddIntent.putExtra("dingdanhao", dingdanhao);//订单号
                ddIntent.putExtra("leixing", "1");
                startActivity(ddIntent);
                finish();
                break;
        }
    }
    /**
     * 数据请求
     */
    private void shujuqingqiu() {
        // Starts from the shared parameter map from MyUtils, then adds the saved login token.
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        HTTPUtils.postVolley(
                this,
                "https://www.shop.example/webservice//xnyx/ware/like",
                map,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {}

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            // When "state" is true, the list is swapped in and the grid redrawn.
                            // The inner scroll view then jumps to the top so the page starts at
                            // its header rather than partway down the longer content.
                            if (jsonObject.getBoolean("state")) {
                                shangpinArray = jsonObject.getJSONArray("sellerWareList");
                                myAdater.notifyDataSetChanged();
                                scrollView.getRefreshableView().smoothScrollTo(
                                        0, 0);
                            } else {
                                // When "state" is false, the server's "msg" text is shown instead.
                                ToastUtils.showCustomToast(
                                        JiaoYuChengGong.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed body or missing key is only logged, and the grid keeps
                            // its previous contents.
                            e.printStackTrace();
                        }
                    }

                });

    }
    /**
     * 第2部分listview初始化
     */
    private void listViewchushihua() {
        myAdater = new MyAdater();
        listview.setAdapter(myAdater);
    }
    class MyAdater extends BaseAdapter {
        @Override
        public int getCount() {
            return shangpinArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns 0 for every position, because rows read shangpinArray directly by position
            // instead of through getItem.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_cainixihuan, null);
            }
            ImageView tupian = MyUtils.getViewFromVH(convertView,
                    R.id.iv_cnxh_tupian);
            android.view.ViewGroup.LayoutParams params = tupian
                    .getLayoutParams();
            // Image height is derived from screen width: subtract 30dp of margins, halve for two
            // columns, then scale by 100/142. For a 1080px screen at density 3, (1080-90)/2 = 495,
            // and 495*100/142 = 348 by integer division. Multiplying before dividing keeps the
            // rounding loss small.
            params.height = ((MyUtils.getScreenWidth() - MyUtils.Dp2Px(30)) / 2)
                    * 100 / 142;
            TextView mingcheng = MyUtils.getViewFromVH(convertView,
                    R.id.iv_cnxh_mingcheng);
            TextView jiage = MyUtils.getViewFromVH(convertView,R.id.iv_cnxh_jiage);
            TextView shichangjiage = MyUtils.getViewFromVH(convertView,R.id.iv_cnxh_shichanghngjia);//市场价钱
            // The strike-through is applied on every bind because rows are recycled.
            shichangjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                // An empty "pic" shows the bundled placeholder; otherwise the file name is
                // appended to the upload base URL.
                if (TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic"))) {
                    tupian.setImageResource(R.drawable.moren142);
                } else {
                    UILUtils.displayImage(JiaoYuChengGong.this,"http://www.shop.example:8888/upload/"+ shangpinArray.getJSONObject(position).getString("pic"),tupian);
                }
                mingcheng.setText(shangpinArray.getJSONObject(position).getString("introduceText"));
                boolean tuan =  shangpinArray.getJSONObject(position).getBoolean("isTg");
                boolean dan = shangpinArray.getJSONObject(position).getBoolean("isDg");
                boolean yuyue =  shangpinArray.getJSONObject(position).getBoolean("isYg");
                // The price shown depends on the three flags. With isTg and isDg true and isYg
                // false, tgPrice "9.9" shows as "9.90元/份". With only isDg true, dgPrice is used,
                // and with only isYg true, ygPrice is used. Any other combination leaves the price
                // text as it was.
                if (tuan && dan && !yuyue) {
                    jiage.setText(format.format(new BigDecimal(
                            shangpinArray.getJSONObject(position).getString(
                                    "tgPrice")))
                            + "元/份");
                } else if (!tuan && dan && !yuyue) {
                    jiage.setText(format.format(new BigDecimal(
                            shangpinArray.getJSONObject(position).getString(
                                    "dgPrice")))
                            + "元/份");
                } else if (!tuan && !dan && yuyue) {
                    jiage.setText(format.format(new BigDecimal(
                            shangpinArray.getJSONObject(position).getString(
                                    "ygPrice")))
                            + "元/份");
                }
                // The market price is shown as the raw string after the yuan sign, without the
                // two-decimal format.
                shichangjiage.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }
}
