/*
 * Shows the user's messages in a pull-to-refresh list with paging and opens a detail screen when a
 * row is tapped. shujuqingqiu posts the token and pageIndex and appends each item of
 * pageResult.data to xiaoxiArray, which the adapter reads directly. Pulling down resets to page 1
 * and replaces the list. Pulling up asks for the next page and appends it, and a failed pull-up
 * steps pageIndex back. Tapping a row sends a mark-read request and then routes by msgType to
 * order details or group-buy details.
 */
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
import com.quavavia.dingdan.DingDanXiangQing;
import com.quavavia.shouye.PinTuanXiangQing;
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

public class DingDanXiaoXi extends BaseActvity implements View.OnClickListener {
    /**
     * The page that the next request asks for, starting at 1.
     */
    private int pageIndex=1;
    /**
     * When true, the next successful reply replaces the list instead of appending; initUI sets it
     * so the first load starts empty.
     */
    private boolean isRefresh;
    private PullToRefreshListView listView;
    /**
     * The only data source for the adapter; getCount returns its length.
     */
    private JSONArray xiaoxiArray=new JSONArray();
    private MyAdater  myAdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdanxiaoxi);
        initUI();
    }

    private void initUI() {
        this.isRefresh=true;
        findViewById(R.id.dingdanxiaoxi_back).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_dingdanxiaoxi);
        // Must run before shujuqingqiu, because the response handler calls
        // myAdater.notifyDataSetChanged.
        listViewchushihua();
        shujuqingqiu();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.dingdanxiaoxi_back:
            setResult(0, new Intent());
            finish();
            break;

        }
    }
    /**
     * 网络请求
     */
    private void shujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("items", "1");
        HTTPUtils.postVolley(this, "https://api.shop.example/webservice//xnyx/personal/getMessagesList", map, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // The list is cleared when the reply arrives, not when the pull starts, so old
                // rows stay on screen until then. A reply with state false after a refresh leaves
                // the list empty.
                if (isRefresh) {
                    xiaoxiArray=new JSONArray();
                    myAdater.notifyDataSetChanged();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        JSONArray jsonArray = jsonObject
                                .getJSONObject("pageResult").getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            xiaoxiArray.put(jsonArray.getJSONObject(i));
                        }
                        myAdater.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCustomToast(DingDanXiaoXi.this,
                                jsonObject.getString("msg"));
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
                // A failed pull-up undoes its increment. For example, from page 2 a pull asks for
                // 3 and fails, pageIndex goes back to 2, and the next pull asks for 3 again. A
                // refresh error leaves pageIndex at 1.
                if (!isRefresh) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * listView初始化
     */
    private void listViewchushihua() {
        myAdater = new MyAdater();
        listView.setAdapter(myAdater);
        // BOTH enables pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isRefresh = true;
                pageIndex = 1;
                shujuqingqiu();
            }
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase refreshView) {
                isRefresh = false;
                pageIndex++;
                shujuqingqiu();
            }
        });

    }

    /**
     * 标记消息
     */
    private void biaojixiaoxi(String id) {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("id", id);
        HTTPUtils.postVolley(this, "https://api.shop.example/webservice//xnyx/personal/markRead", map, new VolleyListener() {

            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * adapter
     */

    class MyAdater extends BaseAdapter {
        @Override
        public int getCount() {
            return xiaoxiArray.length();
        }

        /**
         * getItem and getItemId return fixed values, so row data is read only from xiaoxiArray by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_dingdanxiaoxi, null);
            }
            TextView shiijian = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_ddxx_shijian);
            TextView biaoti = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_ddxx_biaoti);
            TextView neirong = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_ddxx_neirong);
            ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_adapter_ddxx_tupian);
            RelativeLayout dianji=MyUtils.getViewFromVH(convertView, R.id.rl_adapter_dingdanxiaoxi);

            try {
                shiijian.setText(MyUtils.formatTime2(xiaoxiArray.getJSONObject(position).getString("sendTime")));
                neirong.setText(xiaoxiArray.getJSONObject(position).getString("content"));
                biaoti.setText(xiaoxiArray.getJSONObject(position).getString("title"));
                // An isRead of "0" shows the title and content in black; any other value uses
                // black9.
                if(xiaoxiArray.getJSONObject(position).getString("isRead").equals("0")){  
                    biaoti.setTextColor(getResources().getColor(R.color.black));
                    neirong.setTextColor(getResources().getColor(R.color.black));
                }else{
                    biaoti.setTextColor(getResources().getColor(R.color.black9));
                    neirong.setTextColor(getResources().getColor(R.color.black9));
                }
                // An empty pic shows the moren142 placeholder; otherwise the name is added to the
                // upload base path and loaded.
                if (TextUtils.isEmpty(xiaoxiArray.getJSONObject(position).getString("pic"))) {
                    tupian.setImageResource(R.drawable.moren142);
                } else {
                    UILUtils.displayImage(DingDanXiaoXi.this, "http://api.shop.example:8888/upload/" + xiaoxiArray.getJSONObject(position).getString("pic"), tupian);
                }
            // The listener is attached again on every bind because convertView is reused, and the
            // final position makes each tap act on the row currently bound.
            dianji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                    	biaojixiaoxi(xiaoxiArray.getJSONObject(position).getString("id"));
                    	// The mark-read request is sent before msgType is parsed, so a non-numeric
                    	// msgType still marks the message but opens nothing.
                    	int zhuangtai = Integer.valueOf(xiaoxiArray.getJSONObject(position).getString("msgType"));
                    	// msgType 1, 2 and 13 to 16, and separately 3 and 4, open DingDanXiangQing
                    	// with leixing "2", mark as dingdanhao and the type as zhuangtai. Types 5
                    	// and 6 open PinTuanXiangQing with mark as pintuanId and jiemian "2". Any
                    	// other type only marks the message.
                    	if (zhuangtai==1||zhuangtai==2||zhuangtai==13||zhuangtai==14||zhuangtai==15||zhuangtai==16) {
							Intent ddIntent = new Intent(DingDanXiaoXi.this, DingDanXiangQing.class);
							ddIntent.putExtra("leixing", "2");
							ddIntent.putExtra("dingdanhao", xiaoxiArray.getJSONObject(position).getString("mark"));
							ddIntent.putExtra("zhuangtai", String.valueOf(zhuangtai));
							startActivity(ddIntent);
						}else if (zhuangtai==3||zhuangtai==4) {
							Intent ddIntent = new Intent(DingDanXiaoXi.this, DingDanXiangQing.class);
							ddIntent.putExtra("dingdanhao", xiaoxiArray.getJSONObject(position).getString("mark"));
							ddIntent.putExtra("leixing", "2");
							ddIntent.putExtra("zhuangtai", String.valueOf(zhuangtai));
							startActivity(ddIntent);
						}else if (zhuangtai==5) {
							Intent ptIntent = new Intent(DingDanXiaoXi.this, PinTuanXiangQing.class);
							ptIntent.putExtra("pintuanId", xiaoxiArray.getJSONObject(position).getString("mark"));
							ptIntent.putExtra("jiemian", "2");
							startActivity(ptIntent);
						}else if (zhuangtai==6) {
							Intent ptIntent = new Intent(DingDanXiaoXi.this, PinTuanXiangQing.class);
							ptIntent.putExtra("jiemian", "2");
							ptIntent.putExtra("pintuanId", xiaoxiArray.getJSONObject(position).getString("mark"));
							startActivity(ptIntent);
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

}
