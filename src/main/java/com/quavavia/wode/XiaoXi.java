package com.quavavia.wode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 *
 */
public class XiaoXi extends BaseActvity implements android.view.View.OnClickListener {
    private TextView ddshuliang, ddneirong, xtshuliang, xtneirong, hdshuliang, hdneirong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wodexiaoxi);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.xiaoxi_back).setOnClickListener(this);

        findViewById(R.id.rl_wd_xiaoxidingdan).setOnClickListener(this);
        findViewById(R.id.rl_wd_xiaoxixitong).setOnClickListener(this);
        findViewById(R.id.rl_wd_xiaoxihudong).setOnClickListener(this);

        ddshuliang = (TextView)findViewById(R.id.tv_wd_xiaoxi_dingdanshu);
        ddneirong = (TextView)findViewById(R.id.tv_wd_xiaoxi_neirong);
        xtshuliang = (TextView)findViewById(R.id.tv_wd_xiaoxi_xitongshu);
        xtneirong = (TextView)findViewById(R.id.tv_wd_xiaoxi_xitongneirong);
        hdshuliang = (TextView)findViewById(R.id.tv_wd_xiaoxi_hudongshu);
        hdneirong = (TextView)findViewById(R.id.tv_wd_xiaoxi_hudongneirong);

        shujuqingqiu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xiaoxi_back:
                {
                    setResult(0, new Intent());

                    finish();
                }
                break;
            case R.id.rl_wd_xiaoxidingdan:
                {
                    startActivityForResult(new Intent(XiaoXi.this, DingDanXiaoXi.class), 0);
                }
                break;
            case R.id.rl_wd_xiaoxixitong:
                {
                    startActivityForResult(new Intent(XiaoXi.this, XiTongXiaoXi.class), 0);
                }
                break;
            case R.id.rl_wd_xiaoxihudong:
                {
                    startActivityForResult(new Intent(XiaoXi.this, HuDongXiaoXi.class), 0);
                }
                break;
            default:
                break;
        }
    }

    /*****
     * 我的消息
     */
    private void shujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());

        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/getMessageItems", map, new VolleyListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        JSONObject xinxi = jsonObject.getJSONObject("pageResult");
                        if (Integer.valueOf(xinxi.getString("orderMsgNum")) == 0) {
                            ddshuliang.setVisibility(View.GONE);
                            ddneirong.setText("");
                        } else {
                            ddshuliang.setVisibility(View.VISIBLE);
                            ddshuliang.setText(xinxi.getString("orderMsgNum"));
                        }
                        if (!TextUtils.isEmpty(xinxi.get("orderMsg").toString()) && !xinxi.get("orderMsg").toString().equals("null")) {
                            JSONObject object = xinxi.getJSONObject("orderMsg");
                            ddneirong.setText(object.getString("title"));
                        }
                        if (Integer.valueOf(xinxi.getString("sysMsgNum")) == 0) {
                            xtshuliang.setVisibility(View.GONE);
                            xtneirong.setText("");
                        } else {
                            xtshuliang.setVisibility(View.VISIBLE);
                            xtshuliang.setText(xinxi.getString("sysMsgNum"));
                        }
                        if (!TextUtils.isEmpty(xinxi.get("sysMsg").toString()) && !xinxi.get("sysMsg").toString().equals("null")) {
                            xtneirong.setText(xinxi.getJSONObject("sysMsg").getString("title"));
                        }
                        if (Integer.valueOf(xinxi.getString("interactiveMsgNum")) == 0) {
                            hdshuliang.setVisibility(View.GONE);
                            hdneirong.setText("");
                        } else {
                            hdshuliang.setVisibility(View.VISIBLE);
                            hdshuliang.setText(xinxi.getString("interactiveMsgNum"));
                        }
                        if (!TextUtils.isEmpty(xinxi.get("interactiveMsg").toString()) && !xinxi.get("interactiveMsg").toString().equals("null")) {
                            hdneirong.setText(xinxi.getJSONObject("interactiveMsg").getString("title"));
                        }
                    } else {
                        ToastUtils.showCustomToast(XiaoXi.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 0) {
                shujuqingqiu();
            }
        }
    }
}
