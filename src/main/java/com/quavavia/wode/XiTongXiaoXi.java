package com.quavavia.wode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class XiTongXiaoXi extends BaseActvity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private int pageIndex = 1;
    private MyAdater myAdater;
    private JSONArray xiaoxiArray = new JSONArray();
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xitongxiaoxi);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.xitongxiaoxi_back).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_xitongxiaoxi);
        listViewchushihua();

        shujuqingqiu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xitongxiaoxi_back:
                setResult(0, new Intent());
                finish();
                break;

            default:
                break;
        }
    }

    private void shujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("pageIndex", String.valueOf(pageIndex ));
        map.put("items", "2");
        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/getMessagesList", map, new VolleyListener() {

            @Override
            public void onResponse(String response) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (isRefresh) {
                    xiaoxiArray = new JSONArray();
                    myAdater.notifyDataSetChanged();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("pageResult").getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            xiaoxiArray.put(jsonArray.getJSONObject(i));
                        }
                        myAdater.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCustomToast(XiTongXiaoXi.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (!isRefresh) {
                    pageIndex--;
                }
            }
        });
    }

    private void listViewchushihua() {
        myAdater = new MyAdater();
        listView.setAdapter(myAdater);
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 允许上拉加载下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) { // 下拉刷新操作
                isRefresh = true;
                pageIndex = 1;
                shujuqingqiu();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) { // 加载的操作
                isRefresh = false;
                pageIndex++;
                shujuqingqiu();
            }
        });

    }

    class MyAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return xiaoxiArray.length();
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_xitongxiaoxi, null);
            }
            TextView shiijian = MyUtils.getViewFromVH(convertView, R.id.tv_adaper_xtxx_shijian);
            TextView biaoti = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_xtxx_biaoti);
            TextView neirong = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_xtxx_neirong);
            ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_adapter_xtxx_tupian);
            RelativeLayout dianji = MyUtils.getViewFromVH(convertView, R.id.rl_adapter_xitongxiaoxi);

            tupian.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 142 - MyUtils.Dp2Px(40.0F) * 100 / 142;

            try {
                shiijian.setText(MyUtils.formatTime2(xiaoxiArray.getJSONObject(position).getString("sendTime")));
                neirong.setText(xiaoxiArray.getJSONObject(position).getString("content"));
                biaoti.setText(xiaoxiArray.getJSONObject(position).getString("title"));
                if (TextUtils.isEmpty(xiaoxiArray.getJSONObject(position).getString("pic"))) {
                    tupian.setImageResource(R.drawable.moren142);
                } else {
                    UILUtils.displayImage(XiTongXiaoXi.this, "http://www.shop.example:8888/upload/" + xiaoxiArray.getJSONObject(position).getString("pic"), tupian);
                }
                dianji.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            biaojixiaoxi(xiaoxiArray.getJSONObject(position).getString("id"));
                            int zhuangtai = Integer.valueOf(xiaoxiArray.getJSONObject(position).getString("msgType"));
                            if (zhuangtai == 7) {
                                Intent tIntent = new Intent(XiTongXiaoXi.this, ShangPinXiangQing.class);
                                tIntent.putExtra("shangpinId", xiaoxiArray.getJSONObject(position).getString("mark"));
                                startActivity(tIntent);
                            } else if (zhuangtai == 8) {
                                Intent intent = new Intent(XiTongXiaoXi.this, HuaTiXiangQing.class);
                                intent.putExtra("huayiId", xiaoxiArray.getJSONObject(position).getString("mark"));
                                startActivity(intent);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /** 标记已读*/
    private void biaojixiaoxi(String id) {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("id", id);
        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/markRead", map, new VolleyListener() {

            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
